/*
 * Success class for a List of Licence. The constructor passes the Response through without reading
 * it, so any body handling is up to the receiver.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for the Licence list checked before an exam, kept separate from
 * GetLicencesSuccessEvent.
 */
public class LicencesSuccessEvent extends SuccessResponse<List<Licence>> {

    public LicencesSuccessEvent(Response<List<Licence>> response) {
        super(response);
    }
}
