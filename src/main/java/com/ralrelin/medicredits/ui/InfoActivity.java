/*
 * Shows the about-us page in a container with its title on the action bar, and pops the fragment
 * back stack when a hosted page reports an OK press or a sent message.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;

public class InfoActivity extends AppCompatActivity implements OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.info_contact_us_title);
		}

		AboutUsFragment fragment = AboutUsFragment.newInstance();
		// The page is replaced on every creation, recreation included.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment)
				.commit();

		// The contact title set earlier is replaced by the fragment's own title once the fragment
		// exists.
		if (actionBar != null) {
			actionBar.setTitle(fragment.getTitleResId());
		}
	}

	@Override
	public void onFragmentInteraction(Bundle data) {
		if (data != null && (
				data.containsKey("TermsAndConditionsFragment#OK_PRESSED_INTERACTION")
						|| data.containsKey("PrivacyFragment#OK_PRESSED_INTERACTION")
						|| data.containsKey("MESSAGE_SENT")
						|| data.containsKey("FaqFragment#OK_PRESSED_INTERACTION"))) {
			getSupportFragmentManager().popBackStack();
		}
	}
}
