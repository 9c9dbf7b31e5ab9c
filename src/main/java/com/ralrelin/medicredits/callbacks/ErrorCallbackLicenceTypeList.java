package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.LicenceType;

import java.util.List;

/**
 * Error wrapper for LicenceType list calls, built from a failed response or a thrown exception.
 */
public class ErrorCallbackLicenceTypeList extends ErrorResponse<List<LicenceType>> {

    public ErrorCallbackLicenceTypeList(b.l<List<LicenceType>> response) {
        super(response);
    }

    public ErrorCallbackLicenceTypeList(Throwable throwable) {
        super(throwable);
    }
}
