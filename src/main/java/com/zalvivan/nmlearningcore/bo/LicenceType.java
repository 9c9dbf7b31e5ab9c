/*
 * Pairs a licence type id with its display name.
 */
package com.zalvivan.nmlearningcore.bo;

public class LicenceType {
    private int licenceTypeId;
    private String name;

    public LicenceType() {
    }

    public int getLicenceTypeId() {
        return licenceTypeId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, so list widgets that call toString, such as ArrayAdapter, show it. Null if
     * the name is unset.
     */
    @Override
    public String toString() {
        return getName();
    }
}
