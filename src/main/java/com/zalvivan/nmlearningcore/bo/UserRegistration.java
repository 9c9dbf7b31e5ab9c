/*
 * Carries the fields used to register a user: first, middle and last name, email, zip code, city,
 * address and state id. All of them are set in the constructor, there are no getters, and nothing
 * here checks that any field is filled.
 */
package com.zalvivan.nmlearningcore.bo;

public class UserRegistration {
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String zipCode;
    private String city;
    private String address;
    private int stateId;

    public UserRegistration(String firstName, String middleName, String lastName, String email, String zipCode, String city, String address, int stateId) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.email = email;
        this.zipCode = zipCode;
        this.city = city;
        this.address = address;
        this.stateId = stateId;
    }
}
