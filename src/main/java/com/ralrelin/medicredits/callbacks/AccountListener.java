package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;

/**
 * Success handler fixed to CourseCatalog; the response goes straight to SuccessResponse.
 */
public class AccountListener extends SuccessResponse<CourseCatalog> {

    public AccountListener(b.l<CourseCatalog> response) {
        super(response);
    }
}
