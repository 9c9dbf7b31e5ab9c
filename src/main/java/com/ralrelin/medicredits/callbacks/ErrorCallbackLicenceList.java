package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

/**
 * Error wrapper for Licence list calls, built from a failed response or a thrown exception.
 */
public class ErrorCallbackLicenceList extends ErrorResponse<List<Licence>> {

    public ErrorCallbackLicenceList(b.l<List<Licence>> response) {
        super(response);
    }

    public ErrorCallbackLicenceList(Throwable throwable) {
        super(throwable);
    }
}
