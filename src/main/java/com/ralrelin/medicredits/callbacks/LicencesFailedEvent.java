/*
 * Failure class for a List of Licence call. It is kept apart from GetLicencesFailedEvent by class
 * alone, since both carry the same generic type.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

import retrofit2.Response;

/**
 * Error wrapper for the pre-exam Licence list, from a failed response or a thrown exception.
 */
public class LicencesFailedEvent extends ErrorResponse<List<Licence>> {

    /**
     * Both constructors delegate to ErrorResponse unchanged.
     */
    public LicencesFailedEvent(Response<List<Licence>> response) {
        super(response);
    }

    public LicencesFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
