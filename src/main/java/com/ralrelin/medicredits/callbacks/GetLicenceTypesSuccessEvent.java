/*
 * Success class for a List of LicenceType reply. The Response passes straight to SuccessResponse,
 * and the class exists only to give this result its own type.
 */
package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LicenceType;

import java.util.List;

import retrofit2.Response;

/**
 * Success wrapper for calls returning a list of LicenceType entries.
 */
public class GetLicenceTypesSuccessEvent extends SuccessResponse<List<LicenceType>> {

    public GetLicenceTypesSuccessEvent(Response<List<LicenceType>> response) {
        super(response);
    }
}
