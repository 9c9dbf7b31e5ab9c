/*
 * Handles the reply to uploading time spent on a learning objective. On success with a true
 * status, it marks the time synced and folds the offline time into the total. On any other reply
 * or a transport failure, it records the unsent offline time as failed. Every outcome ends with a
 * time.sync.done broadcast.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import android.content.Context;
import android.content.Intent;

import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.bo.LearningObject;

import retrofit2.Call;
import retrofit2.Response;

public class TimeSyncCallback extends ResponseCallback<StatusResponse> {

    private LearningObject objective;
    private String objectiveKey;
    private Context context;

    public TimeSyncCallback(Context context, LearningObject objective, String userId) {
        this.objective = objective;
        this.context = context;
        // The store key is built once here from the user id and objective, and each later callback
        // reuses it.
        initKey(userId);
    }

    private void initKey(String userId){
        this.objectiveKey = LearningObjectiveDO.buildId(userId, objective);
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        super.onResponse(call, response);
        if (response.isSuccessful()){
            StatusResponse body = response.body();
            if (body.isStatus()){
                LearningObjectiveStore.getInstance().markTimeSynced(objectiveKey);
                // The server has counted the offline time, so the next upload leaves it out.
                objective.setTimeSpent(objective.getTimeSpent() + objective.getTimeSpentOffline());
                // With 120 spent and 30 offline, the objective now holds 150 and 0.
                objective.setTimeSpentOffline(0);
            } else {
                scheduleRetry();
            }
        } else {
            scheduleRetry();
        }
        sendDoneBroadcast();
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        super.onFailure(call, t);
        scheduleRetry();
        sendDoneBroadcast();
    }

    private void scheduleRetry() {
        // Hands the store the objective key together with the offline time that is still unsent.
        LearningObjectiveStore.getInstance().markTimeSyncFailed(objectiveKey, objective.getTimeSpentOffline());
    }

    //indicates the callers, that a response has been received.
    private void sendDoneBroadcast() {
        Intent intent = new Intent("time.sync.done");
        context.sendBroadcast(intent);
    }

}
