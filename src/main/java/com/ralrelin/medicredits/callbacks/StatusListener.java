package com.ralrelin.medicredits.callbacks;

import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;
import com.zalvivan.nmlearningcore.bo.AboutContent;

/**
 * Success handler fixed to AboutContent; the response goes straight to SuccessResponse.
 */
public class StatusListener extends SuccessResponse<AboutContent> {
    public StatusListener(b.l<AboutContent> response) {
        super(response);
    }
}
