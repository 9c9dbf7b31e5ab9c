/*
 * Handles the server reply to uploading a learning objective. It keeps the base class logging and,
 * on a successful HTTP status, marks the stored objective synced.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.bo.LearningObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Built with the no-argument base constructor, so no success or failure events are posted; the
 * base class only logs warnings.
 */
public class ObjectiveSyncCallback extends ResponseCallback<StatusResponse> {

    private final LearningObject objective;
    private final String userId;

    public ObjectiveSyncCallback(String userId, LearningObject learningObjective) {
        this.objective = learningObjective;
        this.userId = userId;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            LearningObjectiveStore.getInstance().markSynced(LearningObjectiveDO.buildId(userId, objective));
        }
    }
}
