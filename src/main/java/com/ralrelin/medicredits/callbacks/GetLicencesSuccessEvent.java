/*
 * Success class for a List of Licence. LicencesSuccessEvent has the same payload type, so handlers
 * must match on the class, not the body, to tell them apart.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of Licence entries.
 */
public class GetLicencesSuccessEvent extends SuccessResponse<List<Licence>> {

    public GetLicencesSuccessEvent(Response<List<Licence>> response) {
        super(response);
    }
}
