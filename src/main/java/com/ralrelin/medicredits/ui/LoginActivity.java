/*
 * Hosts the login flow full-screen: content is laid out behind the system bars, the action bar is
 * hidden, the login page is shown and Play services are checked. Results from its pages either pop
 * the back stack or move to the password change screen.
 */
package com.ralrelin.medicredits.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.utils.PlayServicesChecker;
import com.ralrelin.medicredits.R;

public class LoginActivity extends AppCompatActivity implements OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// These flags let content extend under the status bar while keeping the layout stable as
		// the bars change.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, LoginFragment.newInstance())
				.commit();

		PlayServicesChecker.checkPlayServices(this);
	}

	@Override
	public void onFragmentInteraction(Bundle data) {
		if (data != null) {
			if (data.containsKey("NEW PASSWORD WAS SENT")) {
				getSupportFragmentManager().popBackStack();
			} else if (data.containsKey("SHOULD_CHANGE_PASSWORD")) {
				startActivity(new Intent(this, ChangePasswordActivity.class));
				// Finishing keeps the login screen from staying under the password change screen.
				finish();
			}
		}
	}

}
