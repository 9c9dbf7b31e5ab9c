/*
 * Bridges Retrofit callbacks to an EventBus. On a successful HTTP status it posts a
 * SuccessResponse subclass, and on an error status or transport failure it posts an ErrorResponse
 * subclass, each built by reflection from the given class. Error cases are also logged together
 * with the request. With the no-argument constructor nothing is posted and errors are only logged.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import android.util.Log;

import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;
import com.zalvivan.nmlearningcore.bc.rest.response.SuccessResponse;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.InvocationTargetException;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T>{

    private static final String TAG = ResponseCallback.class.getSimpleName();

    private EventBus eventBus;
    private Class<? extends SuccessResponse<T>> successEventClass;
    private Class<? extends ErrorResponse<T>> failureEventClass;

    public ResponseCallback(){

    }

    /**
     * Either event class may be null to skip that kind of event.
     */
    public ResponseCallback(EventBus eventBus, Class<? extends SuccessResponse<T>> successEventClass,
                            Class<? extends ErrorResponse<T>> failureEventClass){
        this.eventBus = eventBus;
        this.successEventClass = successEventClass;
        this.failureEventClass = failureEventClass;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try{
            if (response.isSuccessful()){
                if (successEventClass != null && eventBus != null) {
                    // The event class needs a public constructor taking a Response, because
                    // getConstructor finds only public constructors.
                    eventBus.post(successEventClass.getConstructor(Response.class).newInstance(response));
                }
            } else {
                if (failureEventClass != null && eventBus != null) {
                    // A reflection failure here jumps to the catch blocks before the warning below
                    // is logged.
                    eventBus.post(failureEventClass.getConstructor(Response.class).newInstance(response));
                }
                Log.w(TAG, "Error happened while communicating with server: \n"
                        + response.code() + " " + response.message() + "\n"
                        + describeRequest(call.request()));
            }
        } catch (NoSuchMethodException e) {
            // Reflection problems are logged and swallowed, so the caller sees no exception.
            Log.e(TAG, "", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try{
            if (failureEventClass != null){
                // Failure events need a public constructor taking a Throwable instead of a
                // Response.
                eventBus.post(failureEventClass.getConstructor(Throwable.class).newInstance(t));
            }
            Log.w(TAG, "Error happened while communicating with server: " + describeRequest(call.request()), t);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
        }
    }

    private String describeRequest(Request request){
        return request.toString();
    }

}
