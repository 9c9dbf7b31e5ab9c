/*
 * Holds one optional callback for subclasses to call. The class itself never calls it.
 */
package com.ralrelin.medicredits.ui.widget;

import android.support.v4.app.DialogFragment;

/**
 * A dialog that reports back to its caller once, through ResultCallback, when it closes.
 */
public class BaseDialogFragment extends DialogFragment {

	public interface ResultCallback {
		void onResult();
	}

	/**
	 * Stays null until setResultCallback is called.
	 */
	protected ResultCallback resultCallback;

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}
}
