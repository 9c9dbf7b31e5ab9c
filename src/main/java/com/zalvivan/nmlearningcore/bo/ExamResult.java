/*
 * Holds an exam outcome: whether it passed, when it was solved, and the certificate string.
 */
package com.zalvivan.nmlearningcore.bo;

import java.util.Date;

public class ExamResult {
    private boolean passed;
    private Date solvingDate;
    private String certificate;

    /**
     * Passed is unboxed on assignment, so a null Boolean throws NullPointerException. The date is
     * stored as a copy, and null stays null.
     */
    public ExamResult(Boolean passed, Date solvingDate, String certificate) {
        this.passed = passed;
        if (solvingDate != null) {
            this.solvingDate = (Date) solvingDate.clone();
        } else {
            this.solvingDate = null;
        }
        this.certificate = certificate;
    }

    public Boolean getPassed() {
        return passed;
    }

    /**
     * Returns a copy, so the stored solving date cannot be changed through the result.
     */
    public Date getSolvingDate() {
        return (solvingDate != null ? (Date) solvingDate.clone() : null);
    }

    public String getCertificate() {
        return certificate;
    }
}
