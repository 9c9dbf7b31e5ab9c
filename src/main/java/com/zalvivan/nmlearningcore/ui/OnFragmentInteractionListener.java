/*
 * Callback a host activity must implement so that fragments can hand it a Bundle.
 */
package com.zalvivan.nmlearningcore.ui;

import android.os.Bundle;

public interface OnFragmentInteractionListener {
	void onFragmentInteraction(Bundle data);
}
