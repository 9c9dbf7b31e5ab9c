/*
 * Holds three on-or-off switches for system, promo and email notifications. They are set in the
 * constructor and read through the is-getters.
 */
package com.zalvivan.nmlearningcore.bo;

public class NotificationSettings {
    private boolean system;
    private boolean promo;
    private boolean email;

    public NotificationSettings(boolean system, boolean promo, boolean email) {
        this.system = system;
        this.promo = promo;
        this.email = email;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isPromo() {
        return promo;
    }

    public boolean isEmail() {
        return email;
    }
}
