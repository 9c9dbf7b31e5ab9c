package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.LicenceType;

import java.util.List;

/**
 * Success wrapper for calls returning a list of LicenceType entries.
 */
public class ResponseCallbackLicenceTypeList extends SuccessResponse<List<LicenceType>> {

    public ResponseCallbackLicenceTypeList(b.l<List<LicenceType>> response) {
        super(response);
    }
}
