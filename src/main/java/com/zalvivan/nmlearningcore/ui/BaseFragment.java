/*
 * Base fragment that requires its host activity to implement OnFragmentInteractionListener and
 * holds it as listener from attach to detach. It stays registered on the default EventBus while
 * started.
 */
package com.zalvivan.nmlearningcore.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

	protected OnFragmentInteractionListener listener;

	/**
	 * The context must be an Activity or the cast throws; when no view has focus, nothing is
	 * hidden.
	 */
	protected void hideKeyboard(Context context) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = ((Activity) context).getCurrentFocus();

		if (view != null) {
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		getEventBus().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		getEventBus().register(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) context;
		} else {
			throw new FragmentAttachException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	protected EventBus getEventBus() {
		return EventBus.getDefault();
	}

	@Subscribe
	@SuppressWarnings("unused")
	public void dummySubscriber(Void dummy) {
	}

	public int getTabIconResId() {
		return 0;
	}

	public int getTitleResId() {
		return 0;
	}
}
