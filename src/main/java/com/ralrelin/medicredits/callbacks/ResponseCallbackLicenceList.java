package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

/**
 * Success wrapper for calls returning a list of Licence entries.
 */
public class ResponseCallbackLicenceList extends SuccessResponse<List<Licence>> {

    public ResponseCallbackLicenceList(b.l<List<Licence>> response) {
        super(response);
    }
}
