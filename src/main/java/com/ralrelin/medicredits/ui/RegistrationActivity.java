/*
 * Walks the user through registration, privacy and terms pages in a ViewPager, updating the action
 * bar title as pages change. The registration and privacy pages advance to the next page through
 * onFragmentInteraction. Accepting the terms returns to the first page and marks the terms
 * accepted on the registration fragment.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import java.util.Arrays;

public class RegistrationActivity extends AppCompatActivity implements OnFragmentInteractionListener {

	private ViewPager viewPager;
	private FragmentPageAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);
		pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(),
				Arrays.asList(RegistrationFragment.newInstance(), PrivacyFragment.newInstance(), TermsAndConditionsFragment.newInstance()));

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The title follows each newly selected page; the first page's title is set
				// instead by onCreateOptionsMenu.
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setTitle(pagerAdapter.getFragment(position).getTitleResId());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onFragmentInteraction(Bundle data) {
		if (data != null) {
			if (data.containsKey("RegistrationFragment#OPEN_TERMS_AND_CONDITIONS_INTERACTION") ||
					data.containsKey("PrivacyFragment#OK_PRESSED_INTERACTION")) {
				moveToNextPage();
			}
			// This is a separate check, not an else branch, so a bundle with both kinds of key
			// advances and then returns to page zero.
			if (data.containsKey("TermsAndConditionsFragment#OK_PRESSED_INTERACTION")) {
				viewPager.setCurrentItem(0);
				// The cast holds because page zero is the RegistrationFragment given to the
				// adapter.
				final RegistrationFragment fragment = (RegistrationFragment) pagerAdapter.getFragment(0);
				fragment.acceptTerms();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Sets the create-account title whenever the options menu is built.
			actionBar.setTitle(R.string.title_create_account);
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the whole screen instead of stepping back a page.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void moveToNextPage() {
		if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
	}
}
