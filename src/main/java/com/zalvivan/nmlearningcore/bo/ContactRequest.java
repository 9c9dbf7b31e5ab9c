/*
 * Bundles the email, name, subject and description of a contact message. All four are set once in
 * the constructor, and the class has no getters.
 */
package com.zalvivan.nmlearningcore.bo;

public class ContactRequest {

    private String email;
    private String name;
    private String subject;
    private String description;

    public ContactRequest(String email, String name, String subject, String description) {
        this.email = email;
        this.name = name;
        this.subject = subject;
        this.description = description;
    }
}
