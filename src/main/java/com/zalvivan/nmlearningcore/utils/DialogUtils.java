/*
 * Shows modal alert dialogs in the app's AlertDialog style. The showMessage overloads resolve
 * string resource ids and fill in defaults, then all end in the four-argument String version. That
 * version builds and shows a dialog that can't be cancelled and has a single "Ok" button.
 * showErrorMessage turns a failed REST call into one of these messages, using RestErrorHelper to
 * read the server's error body.
 */
package com.zalvivan.nmlearningcore.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zalvivan.nmlearningcore.R;
import com.zalvivan.nmlearningcore.bc.rest.response.ErrorResponse;

public class DialogUtils {

    public static void showMessage(Context context, int messageId) {
        showMessage(context, context.getString(messageId));
    }

    /**
     * Unlike showMessage, this returns the dialog after it is already shown, so the caller can
     * dismiss it or add listeners; the button has no listener and only closes the dialog.
     */
    public static AlertDialog createOkDialog(Context context, int messageId) {
        return new AlertDialog.Builder(context, R.style.AlertDialog)
                .setMessage(context.getString(messageId))
                .setCancelable(false)
                .setPositiveButton("Ok", null)
                .show();
    }

    public static void showMessage(Context context, int messageId, final DialogInterface.OnClickListener positive) {
        showMessage(context, context.getString(messageId), positive);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null);
    }

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener positive) {
        // An empty title is passed when the caller gives none.
        showMessage(context, message, "", positive);
    }

    public static void showMessage(Context context, int message, int title, DialogInterface.OnClickListener positive) {
        showMessage(context, context.getString(message), context.getString(title), positive);
    }

    public static void showMessage(Context context, String message, String title, DialogInterface.OnClickListener positive) {
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", positive)
                .show();
    }

    public static void showErrorMessage(Context context, ErrorResponse event, int error) {
        showErrorMessage(context, event, error, null);
    }

    /**
     * With a response, the text is the error resource, a newline, then errorString or, when that
     * is null, the message parsed from the server body. Without a response, a fixed
     * unreachable-server message is shown instead, and both error and errorString are ignored.
     */
    public static void showErrorMessage(Context context, ErrorResponse event, int error, String errorString) {
        String errorMessage = errorString;
        if (errorMessage == null && event.getResponse() != null) {
            errorMessage = RestErrorHelper.getErrorMessage(context, event.getResponse());
        }
        showMessage(context, event.getResponse() != null
                ? context.getString(error) + "\n" + errorMessage
                : context.getString(R.string.error_server_unreachable));
    }


}
