/*
 * Runs the main tabbed screen: a ViewPager of five pages linked to a TabLayout, whose selection
 * sets the toolbar title, shows or clears the back icon on the disciplines page and reloads
 * refreshable pages. Network state arrives through the @Subscribe handler onNetworkChanged and is
 * applied by goOnline and goOffline. These share the connected flag and the offline dialog under
 * one lock, and both call setTabsEnabled to lock or unlock the tabs. Pages report user actions
 * through onFragmentInteraction, whose Bundle keys choose a screen to start, a discipline or topic
 * to show, or a course purchase, with a warning first when the course expires soon.
 */
package com.ralrelin.medicredits.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.BillingActivity;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkStatus;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.ralrelin.medicredits.MediCreditsApplication;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.Date;

public class HomeActivity extends BillingActivity implements OnFragmentInteractionListener {

	private ViewPager viewPager;
	private Toolbar toolbar;
	private TabLayout tabLayout;
	/**
	 * Last network state applied; onNetworkChanged compares against it so only a change of state
	 * switches modes, and setTabsEnabled reads it to pick tab opacity.
	 */
	private volatile boolean connected;
	/**
	 * Dialog made by goOffline; goOnline dismisses whichever one this field holds.
	 */
	private AlertDialog offlineDialog;
	/**
	 * Guards connected and offlineDialog. Intrinsic locks are reentrant, so goOnline and goOffline
	 * can call setTabsEnabled while already holding it.
	 */
	private final Object lock = new Object();

	/**
	 * Starts CourseActivity with the course under "COURSE" and the tag of the fragment to show
	 * first; it is static and package-private so PromotionActivity can reuse it with a course
	 * built from an id alone.
	 */
	static void openCourse(Context context, Course course, String courseFragmentTag) {
		final Intent intent = new Intent(context, CourseActivity.class);
		final Bundle data = new Bundle();
		data.putString("CourseActivity#LOAD_FRAGMENT", courseFragmentTag);
		data.putParcelable("COURSE", course);
		intent.putExtras(data);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// Page order fixes tab positions that are used below: position 1 must be the
		// DisciplinesTabFragment, and position 2 is the tab kept selected and opaque while offline.
		// After recreation the adapter takes the pages that the fragment manager restored.
		viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), Arrays.asList(
				PromotionsFragment.newInstance(),
				DisciplinesTabFragment.newInstance(),
				MyCoursesFragment.newInstance(),
				ProfileFragment.newInstance(),
				SettingsFragment.newInstance())));
		// With five pages, a limit of 5 keeps every page attached at once, so switching tabs does
		// not tear pages down.
		viewPager.setOffscreenPageLimit(5);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The title comes from the adapter for the selected position, not from the tab
				// text.
				HomeActivity.this.toolbar.setTitle(((FragmentPageAdapter) viewPager.getAdapter()).getTitleRes(tab.getPosition()));

				// Leaving the disciplines page always clears the back icon; on that page the icon
				// is set only when its inner page is past the first, and is otherwise left as it
				// was.
				if (((FragmentPageAdapter) viewPager.getAdapter()).getTitleRes(tab.getPosition()) != R.string.title_disciplines) {
					toolbar.setNavigationIcon(null);
				} else if (((FragmentPageAdapter) viewPager.getAdapter()).getTitleRes(tab.getPosition()) == R.string.title_disciplines
						&& ((DisciplinesTabFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(1)).getCurrentPage() != 0) {
					HomeActivity.this.toolbar.setNavigationIcon(VectorDrawableCompat.create(getResources(), R.drawable.back_button_white, getTheme()));
				}

				// Selecting or reselecting a tab asks a Refreshable page to reload with null
				// arguments; other pages are left alone.
				refreshTabFragment(tab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				refreshTabFragment(tab);
			}

			void refreshTabFragment(TabLayout.Tab tab) {
				final BaseFragment fragment = ((FragmentPageAdapter) HomeActivity.this.viewPager.getAdapter()).getFragment(tab.getPosition());
				if (fragment instanceof Refreshable) {
					((Refreshable) fragment).reloadFromArguments(null);
				}
			}
		});
		// Builds one tab per adapter page, in adapter order.
		tabLayout.setupWithViewPager(viewPager);
		// The pages are not added yet, so each tab takes its page's title and icon here.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			BaseFragment page = ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(i);
			tabLayout.getTabAt(i).setText(page.getTitleResId());
			if (page.getTabIconResId() != 0) {
				tabLayout.getTabAt(i).setIcon(page.getTabIconResId());
			}
		}
		tabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), android.R.color.white, getTheme()));

		// The starting state comes from a direct connectivity check instead of waiting for a
		// NetworkStatus event.
		if (!NetworkUtils.isOnline(this)) {
			goOffline();
		} else {
			goOnline();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guards against views not yet bound, then reapplies the title of the selected tab on each
		// return to the screen.
		if (toolbar != null && viewPager != null && tabLayout != null) {
			FragmentPageAdapter pageAdapter = (FragmentPageAdapter) viewPager.getAdapter();
			int tabPosition = tabLayout.getSelectedTabPosition();
			if (pageAdapter != null) {
				toolbar.setTitle(pageAdapter.getTitleRes(tabPosition));
			}
		}

		// Runs on every resume, the first included.
		TestActivity.promptLeftTest(this);
	}

	@Override
	protected String getBillingKey() {
		// Supplies the key BillingActivity asks for, taken from the application object.
		return ((MediCreditsApplication) getApplication()).decodeEmbeddedText();
	}

	@Subscribe
	public void onNetworkChanged(NetworkStatus status) {
		synchronized (lock) {
			NetworkInfo info = status.getNetworkInfo();
			// Only transitions act: a connected network while flagged offline goes online and
			// shows a toast, and a missing or disconnected network while flagged online goes
			// offline; repeated events with the same state do nothing.
			if (info != null && info.isConnected() && !connected) {
				goOnline();
				Toast.makeText(HomeActivity.this, R.string.toast_online, Toast.LENGTH_SHORT).show();
			} else if ((info == null || !info.isConnected()) && connected) {
				goOffline();
			}
		}
	}

	private void goOnline() {
		synchronized (lock) {
			connected = true;
			// Null when the activity has never gone offline.
			if (offlineDialog != null) {
				offlineDialog.dismiss();
			}
			setTabsEnabled(true);
		}
	}

	private void goOffline() {
		synchronized (lock) {
			connected = false;
			offlineDialog = DialogUtils.createOkDialog(HomeActivity.this, R.string.message_offline);
			// Selects position 2, the MyCoursesFragment page, before tab clicks are disabled, so
			// the user stays on the one tab left fully opaque.
			TabLayout.Tab tab = tabLayout.getTabAt(2);
			if (tab != null) {
				tab.select();
			}
			setTabsEnabled(false);
		}
	}

	/**
	 * Works on the TabLayout's first child, the strip of tab views, because clickability and
	 * opacity are set on each tab view separately.
	 */
	private void setTabsEnabled(boolean enabled) {
		synchronized (lock) {
			tabLayout.setEnabled(enabled);
			LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				View tab = tabStrip.getChildAt(i);
				tab.setClickable(enabled);
				// The third tab keeps full opacity while offline
				if (i != 2) {
					// Opacity follows the connected flag, not the enabled argument, so connected
					// must be set first, as goOnline and goOffline do.
					tab.setAlpha(connected ? 1 : 0.5f);
				}
			}
		}
	}

	/**
	 * Keys are checked in a fixed order and only the first match acts. The discipline, topic and
	 * search branches cast the current page to DisciplinesTabFragment, so they rely on that tab
	 * being shown.
	 */
	@Override
	public void onFragmentInteraction(Bundle data) {
		if (data != null) {
			if (data.containsKey("ProfileFragment#LICENCE_CLICKED")) {
				startActivity(new Intent(this, ProfileOtherModificationActivity.class)
						.putExtra("ProfileFragment#LICENCE_CLICKED", (Parcelable) data.getParcelable("ProfileFragment#LICENCE_CLICKED")));
			} else if (data.containsKey("SettingsFragment#LOGOUT_CLICKED")) {
				// Finishing here keeps back from the login screen from returning to this one.
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else if (data.containsKey("SELECTED_DISCIPLINE_ID")) {
				((DisciplinesTabFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem()))
						.showDiscipline(data.getInt("SELECTED_DISCIPLINE_ID"));
			} else if (data.containsKey("SELECTED_TOPIC_ID")) {
				((DisciplinesTabFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem()))
						.showTopic(data.getInt("SELECTED_TOPIC_ID"));
			} else if (data.containsKey(GlobalSearchFragment.disciplineIdKey)) {
				((DisciplinesTabFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem()))
						.showDiscipline(data.getInt(GlobalSearchFragment.disciplineIdKey));
			} else if (data.containsKey(GlobalSearchFragment.topicIdKey)) {
				((DisciplinesTabFragment) ((FragmentPageAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem()))
						.showTopic(data.getInt(GlobalSearchFragment.topicIdKey));
			} else if (data.containsKey(GlobalSearchFragment.courseKey)) {
				// A course picked from search always opens on its syllabus.
				openCourse(this, (Course) data.getParcelable(GlobalSearchFragment.courseKey), "SYLLABUS_FRAGMENT");
			} else if (data.containsKey("PROMOTION_CLICKED")) {
				startActivity(new Intent(this, PromotionActivity.class)
						.putExtra("PROMOTION_CLICKED", (Parcelable) data.getParcelable("PROMOTION_CLICKED")));
			} else if (data.containsKey("COURSE_CLICKED")) {
				// Here the page supplies the fragment tag to open in the same bundle.
				openCourse(this, (Course) data.getParcelable("COURSE_CLICKED"), data.getString("CourseActivity#LOAD_FRAGMENT"));
			} else if (data.containsKey("COURSE_HISTORY_CLICKED") && data.containsKey("COURSE_NAME")) {
				// Needs both keys and forwards the whole bundle as extras.
				startActivity(new Intent(this, ExamHistoryActivity.class).putExtras(data));
			} else if (data.containsKey("GET_COURSE_CLICKED")) {
				final Course course = data.getParcelable("GET_COURSE_CLICKED");
				// Warn before buying a course that expires within five days
				if (course != null && course.getValidityEndDate().getTime() < (new Date().getTime() + (DateUtils.DAY_IN_MILLIS * 5))) {
					new AlertDialog.Builder(this, R.style.AlertDialog)
							.setMessage(R.string.warning_course_expire)
							.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel posts a new DefaultErrorResponse to the event bus
									// instead of buying.
									getEventBus().post(new DefaultErrorResponse());
								}
							})
							.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									purchaseCourse(course);
								}
							}).show();
				} else {
					purchaseCourse(course);
				}
			}
		}

	}

}
