/*
 * Two entry points show the same confirmation dialog with different messages. The shared show
 * method wraps the View.OnClickListener so that it runs only when the start button is pressed.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ralrelin.medicredits.R;

/**
 * Explanations shown before auto play and before reading aloud; the dialog's start button runs the
 * given listener, cancel does nothing.
 */
public class CourseDialogs {

    public static void showAutoPlayDialog(Context context, View.OnClickListener listener) {
        show(context, R.string.message_auto_play, listener);
    }

    public static void showTtsDialog(Context context, View.OnClickListener listener) {
        show(context, R.string.message_read_aloud, listener);
    }

    private static void show(Context context, int messageId, final View.OnClickListener listener) {
        // Cancel has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setMessage(messageId)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.button_label_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the dialog's button for which as the View, so the listener
                        // receives a real View even though the click came through DialogInterface.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }
}
