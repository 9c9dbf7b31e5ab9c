/*
 * Opens one profile-editing page chosen by the launching intent: the PROFILE_MODIFICATION string
 * selects the create-password, change-password or add-licence page, and a licence extra opens the
 * licence page for that licence. Each page's title goes to the action bar, and the activity
 * finishes when a page reports a password success or a deleted licence.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;

public class ProfileOtherModificationActivity extends AppCompatActivity implements OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_other_modification);

		ActionBar actionBar = getSupportActionBar();
		BaseFragment fragment = null;

		// Pages are added only on first creation; after recreation the fragment manager restores
		// the one added before.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			// PROFILE_MODIFICATION takes precedence over a licence extra; an unrecognised value,
			// or an intent with neither key, adds no page.
			if (bundle != null && bundle.containsKey("PROFILE_MODIFICATION")) {
				String profileItemModification = bundle.getString("PROFILE_MODIFICATION");
				if (profileItemModification != null) {
					// compareTo returning 0 means an exact, case-sensitive match.
					if (profileItemModification.compareTo("PASSWORD_CREATE") == 0) {
						fragment = CreatePasswordFragment.newInstance();
						if (actionBar != null) {
							actionBar.setTitle(fragment.getTitleResId());
						}
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment)
								.commit();
					} else if (profileItemModification.compareTo("PASSWORD_CHANGE") == 0) {
						fragment = ChangePasswordFragment.newInstance();
						if (actionBar != null) {
							actionBar.setTitle(fragment.getTitleResId());
						}
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment)
								.commit();
					} else if (profileItemModification.compareTo("ADD_LICENCES") == 0) {
						fragment = LicenceFragment.newInstance();
						if (actionBar != null) {
							actionBar.setTitle(fragment.getTitleResId());
						}
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.container, fragment)
								.commit();
					}
				}
			} else if (bundle != null && bundle.containsKey("ProfileFragment#LICENCE_CLICKED")) {
				Licence licence = bundle.getParcelable("ProfileFragment#LICENCE_CLICKED");
				fragment = LicenceFragment.newInstanceWithLicence(licence);
				if (actionBar != null) {
					actionBar.setTitle(fragment.getTitleResId());
				}
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, fragment)
						.commit();
			}
		}
	}

	@Override
	public void onFragmentInteraction(Bundle data) {
		if (data != null) {
			// Keys are matched as literal text, spaces included; any of the three success keys
			// closes the screen.
			if (data.containsKey("Password created successfully")
					|| data.containsKey("Password changed successfully")) {
				finish();
			} else if (data.containsKey("LICENCE_DELETED_SUCCESS")) {
				finish();
			}
		}
	}

}
