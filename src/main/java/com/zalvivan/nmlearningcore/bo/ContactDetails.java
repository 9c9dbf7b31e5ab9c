/*
 * Holds the email, name, subject, description and color of a contact message. All five are set
 * once through the constructor, and the class shows no getter or setter for them.
 */
package com.zalvivan.nmlearningcore.bo;

public class ContactDetails {
    private String email;
    private String name;
    private String subject;
    private String description;
    private String color;

    public ContactDetails(String email, String name, String subject, String description, String color) {
        this.email = email;
        this.name = name;
        this.subject = subject;
        this.description = description;
        this.color = color;
    }
}
