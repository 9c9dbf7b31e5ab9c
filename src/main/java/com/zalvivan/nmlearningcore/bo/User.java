/*
 * Holds a user's token, role, state id, email, account flags, and name and address fields. None of
 * the fields has a setter. isProfileComplete checks some of them to decide whether the profile is
 * complete.
 */
package com.zalvivan.nmlearningcore.bo;

import android.text.TextUtils;

/**
 * Stores the data of a user
 */
public class User {
    private String xToken;

    private int stateId;

    private int role;

    private String email;

    private boolean isTemporaryPassword;

    private boolean isEmailAuthenticated;

    private boolean isFacebookAccount;

    private boolean isPasswordSet;

    private String firstName;

    private String middleName;

    private String lastName;

    private String zipCode;

    private String city;

    private String address;

    public static final String DEMO_USER_ID = "demo";

    public int getStateId() {
        return stateId;
    }

    public String getEmail() {
        return email;
    }

    public boolean isTemporaryPassword() {
        return isTemporaryPassword;
    }

    public boolean isEmailAuthenticated() {
        return isEmailAuthenticated;
    }

    public boolean isFacebookAccount() {
        return isFacebookAccount;
    }

    public boolean isPasswordSet() {
        return isPasswordSet;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public int getRole() {
        return role;
    }

    /**
     * Returns if the user's profile is complete
     */
    public boolean isProfileComplete() {
        // Requires a nonzero stateId and a nonempty firstName, lastName, city and email, with
        // TextUtils.isEmpty treating null and "" the same. Middle name, zip code and address are
        // not checked. For example, stateId 5 with city null returns false.
        return stateId != 0
                && !TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(email);
    }
}
