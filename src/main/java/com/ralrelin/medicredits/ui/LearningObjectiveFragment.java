/*
 * Base screen for a single learning objective of a course. onCreate reads the course, the
 * objective and the demo and auto flags from arguments built by newArguments.
 * loadLearningObjective gets the objective from the server through the event-bus handlers or, when
 * offline, from LearningObjectiveStore. A fetched objective gets the current time fields copied
 * onto it and is saved locally; processObjective then runs the onObjectiveLoaded hook off the UI
 * thread before showObjective enables the next button. Time on screen is measured from
 * startTimeMillis, summed by accumulateTime and flushed in onStop, and bindViews must run before
 * any method that touches nextButton or loadingView.
 */
package com.ralrelin.medicredits.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ObjectiveSyncCallback;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.backend.rest.TimeSyncCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.logic.TextToSpeechManager;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveStore;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.crashlytics.android.Crashlytics;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetLearningObjectiveFailedEvent;
import com.ralrelin.medicredits.callbacks.GetLearningObjectiveSuccessEvent;
import com.ralrelin.medicredits.ui.widget.CourseDialogs;
import com.ralrelin.medicredits.ui.widget.LoadingView;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class LearningObjectiveFragment extends BaseFragment {
	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so it survives re-creation; this
	 * class only stores it.
	 */
	protected boolean descriptionRead;
	protected Course course;
	protected String userId;
	/**
	 * Read against SystemClock.elapsedRealtime(), so it must come from that clock; 0 means timing
	 * has not started, and accumulateTime then adds nothing.
	 */
	protected long startTimeMillis;
	/**
	 * Whole seconds gathered by accumulateTime and not yet flushed; onStop sends them and resets
	 * this to 0.
	 */
	private int accumulatedTimeSpent;

	/**
	 * Set by stopTextToSpeech and cleared by startReading.
	 */
	protected boolean readingStopped = false;

	/**
	 * The keys here must match those read in onCreate; IS_AUTO is also rewritten from the options
	 * menu.
	 */
	protected static Bundle newArguments(Course course, LearningObject learningObjective, boolean demoMode, boolean autoMode) {
		Bundle args = new Bundle();
		args.putParcelable("COURSE", course);
		args.putParcelable("LEARNING_OBJECTIVE", learningObjective);
		args.putBoolean("IS_DEMO", demoMode);
		args.putBoolean("IS_AUTO", autoMode);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are required: without the bundle from newArguments, getArguments() is null and
		// these reads throw.
		this.learningObjective = getArguments().getParcelable("LEARNING_OBJECTIVE");
		this.course = getArguments().getParcelable("COURSE");
		this.demoMode = getArguments().getBoolean("IS_DEMO");
		this.autoMode = getArguments().getBoolean("IS_AUTO");
		// The stored user id is part of every local-store id built here, so offline copies are
		// kept per user.
		this.userId = ServerGateway.getInstance().getStoredUserId(getContext());

		// Only a re-created fragment restores the flag; a fresh one keeps false.
		if (savedInstanceState != null) {
			this.descriptionRead = savedInstanceState.getBoolean("DESCRIPTION_READ");
		}

		if (this.learningObjective != null) {
			// Tags crash reports with the objective id.
			Crashlytics.setInt("lo_id", learningObjective.getLearningObjectId());
		}
	}

	public void reloadLearningObjective() {
		loadLearningObjective();
		setHasOptionsMenu(true);
	}

	protected void loadLearningObjective() {
		// Online, the result arrives later through the two event handlers; offline, the local copy
		// is shown at once.
		if (NetworkUtils.isOnline(getActivity())) {
			this.learningRepository.fetchLearningObject(learningObjective.getLearningObjectId(), new ResponseCallback(getEventBus(), GetLearningObjectiveSuccessEvent.class, GetLearningObjectiveFailedEvent.class));
		}
		else {
			LearningObject learningObjectiveLocal = this.localStore.getLearningObjective(LearningObjectiveDO.buildId(this.userId, this.learningObjective));
			if (learningObjectiveLocal != null) {
				this.showObjective(learningObjectiveLocal);
			} else {
				// With no local copy there is nothing to show, so dismissing the message leaves
				// the screen via a back press.
				DialogUtils.showMessage(getActivity(), R.string.message_lo_no_offline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().onBackPressed();
					}
				});
			}
		}
	}

	protected void bindViews(View view) {
		// showObjective, the text-to-speech paths and resumeTts use these two views, so this must
		// be called before them.
		nextButton = (Button) view.findViewById(R.id.buttonNext);
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Flushes only when time was gathered. With 30 seconds gathered, they are added to the
		// objective's offline time, and in demo mode a stored total of 100 becomes 130. The
		// objective's offline total is then submitted, and the counter goes back to 0 so the next
		// stop does not count those seconds again.
		if (accumulatedTimeSpent > 0) {
			learningObjective.addTimeSpentOffline(accumulatedTimeSpent);
			if (demoMode) {
				int demoTimeSpent = AppPreferences.getInstance(getActivity()).getTimeSpent(learningObjective.getLearningObjectId());
				AppPreferences.getInstance(getActivity()).setTimeSpent(learningObjective.getLearningObjectId(), accumulatedTimeSpent + demoTimeSpent);
			}

			learningRepository.submitTimeSpent(learningObjective.getLearningObjectId(), learningObjective.getTimeSpentOffline(), new TimeSyncCallback(getContext(), learningObjective, this.userId));
			accumulatedTimeSpent = 0;
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_course, menu);
		menu.findItem(R.id.action_tts).setVisible(true);
		// The speak item is shown by default; while auto mode, speech or a speaking engine is
		// active, it and the auto item are swapped for the stop item.
		if (autoMode || ttsEnabled || (ttsManager.getTextToSpeech() != null && ttsManager.getTextToSpeech().isSpeaking())) {
			menu.findItem(R.id.action_auto).setVisible(false);
			menu.findItem(R.id.action_tts).setVisible(false);
			menu.findItem(R.id.action_auto_stop).setVisible(true);
		}

		// Sizes 0, 1 and 2 check small, medium and large; any other value leaves no size checked.
		int fontSize = AppPreferences.getInstance(getActivity()).getFontSize();
		switch (fontSize) {
			case 0:
				menu.findItem(R.id.action_font_small).setChecked(true);
				break;
			case 1:
				menu.findItem(R.id.action_font_medium).setChecked(true);
				break;
			case 2:
				menu.findItem(R.id.action_font_large).setChecked(true);
				break;
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_auto:
				autoMode = true;
				// Written back into the arguments so the mode survives re-creation of the
				// fragment.
				getArguments().putBoolean("IS_AUTO", autoMode);
				startTextToSpeech();
				return true;
			case R.id.action_auto_stop:
				autoMode = false;
				getArguments().putBoolean("IS_AUTO", autoMode);
				stopTextToSpeech();
				return true;
			case R.id.action_tts:
				ttsEnabled = true;
				startTextToSpeech();
				return true;

			// The font items do not return here; after the size is applied, they fall through to
			// the superclass result.
			case R.id.action_font_small:
				FontSizeHelper.applyFontSize(getActivity(), 0);
				break;
			case R.id.action_font_medium:
				FontSizeHelper.applyFontSize(getActivity(), 1);
				break;
			case R.id.action_font_large:
				FontSizeHelper.applyFontSize(getActivity(), 2);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		// Stopped before super.onDetach because stopTextToSpeech calls getActivity().
		stopTextToSpeech();
		super.onDetach();
	}

	private void startTextToSpeech() {
		// The user confirms in a dialog first. If there is no engine yet, the check intent is
		// launched, and onActivityResult starts reading once the engine initialises.
		CourseDialogs.showTtsDialog(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				if (ttsManager.getTextToSpeech() != null) {
					startReading();
				} else {
					// Request code 2377 is also used by resumeTts.
					startActivityForResult(ttsManager.createCheckIntent(), 2377);
				}
			}
		});
	}

	protected void stopTextToSpeech() {
		this.readingStopped = true;
		this.ttsEnabled = false;
		TextToSpeech textToSpeech = ttsManager.getTextToSpeech();
		if (textToSpeech != null) {
			// Speaking empty text with QUEUE_FLUSH drops any queued utterances before stop halts
			// the current one.
			ttsManager.speakText("", TextToSpeech.QUEUE_FLUSH, null);
			textToSpeech.stop();
		}
		// Refreshes the menu so onCreateOptionsMenu recomputes which speech items show.
		getActivity().invalidateOptionsMenu();
	}

	protected void startReading() {
		// In this class it only clears the stop flag and refreshes the menu; it is the common
		// entry for the dialog, the engine init callback and resumeTts.
		this.readingStopped = false;
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("DESCRIPTION_READ", descriptionRead);
		super.onSaveInstanceState(outState);
	}

	protected void saveProgress(int contentPosition) {
		// Nothing is stored for a position of 0 or below, or once the objective is viewed. Demo
		// mode keeps the position but does not record the last course and objective.
		if (contentPosition > 0 && !learningObjective.isViewed()) {
			if (!demoMode) {
				AppPreferences.getInstance(getActivity()).setLastCourse(course.getCourseId());
				AppPreferences.getInstance(getActivity()).setLastLearningObjective(learningObjective.getLearningObjectId());
			}
			AppPreferences.getInstance(getActivity()).setLearningObjectivePosition(learningObjective.getLearningObjectId(), contentPosition);
		}
	}

	@Subscribe
	public void onGetLearningObjectiveFailed(GetLearningObjectiveFailedEvent event) {
		// Shows the failure with this screen's default load-error message.
		DialogUtils.showErrorMessage(getActivity(), event, R.string.error_cannot_load_objective);
	}

	@Subscribe
	public void onGetLearningObjectiveSuccess(GetLearningObjectiveSuccessEvent event) {
		final LearningObject lo = event.getResponse().body();
		// The fetched copy takes the required time and both time counters from the current
		// instance, so time tracked on the device is kept. It is then saved under the course's
		// per-user id before processing.
		lo.setRequiredTime(this.learningObjective.getRequiredTime());
		lo.setTimeSpent(this.learningObjective.getTimeSpent());
		lo.setTimeSpentOffline(this.learningObjective.getTimeSpentOffline());
		localStore.saveLearningObjective(this.userId, CourseDO.buildId(this.userId, this.course.getCourseId()), lo);
		processObjective(lo);
	}

	/**
	 * Runs onObjectiveLoaded in the background, then shows the objective on the UI thread.
	 */
	protected void processObjective(final LearningObject lo) {
		Task.callInBackground(new Callable<Void>() {
			public Void call() throws Exception {
				onObjectiveLoaded(lo);
				return null;
			}
		}).continueWith(new Continuation<Void, Void>() {
			public Void then(Task<Void> t) throws Exception {
				showObjective(lo);
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Empty hook run on a background thread, so anything added here must not touch views.
	 */
	protected void onObjectiveLoaded(LearningObject lo) {
	}

	protected void showObjective(LearningObject learningObjective) {
		// Replaces the current objective, so later time and completion checks use this copy.
		this.learningObjective = learningObjective;

		// In demo mode, completion comes from preferences, where markCompleted stores it.
		if (demoMode && AppPreferences.getInstance(getActivity()).isLearningObjectiveDone(learningObjective.getLearningObjectId())) {
			learningObjective.setViewed(true);
		}

		// Enables next once the objective is viewed and is either optional or past its required
		// time; nothing here disables it again.
		if (learningObjective.isViewed() && (!learningObjective.isRequired() || this.learningObjective.hasMetRequiredTime())) {
			nextButton.setEnabled(true);
		}
	}

	protected void markCompleted() {
		// Guarded so the local mark, the server submission, the demo flag and the position removal
		// happen only on the first completion; the portrait lock below runs every time.
		if (!learningObjective.isViewed()) {
			learningObjective.setViewed(true);
			localStore.markViewed(LearningObjectiveDO.buildId(this.userId, this.learningObjective));
			learningRepository.submitLearningObject(learningObjective.getLearningObjectId(), new ObjectiveSyncCallback(this.userId, this.learningObjective));
			if (demoMode) {
				AppPreferences.getInstance(getActivity()).setLearningObjectiveDone(learningObjective.getLearningObjectId());
			}
			AppPreferences.getInstance(getActivity()).removeLearningObjectivePosition(learningObjective.getLearningObjectId());
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to the manager, with startReading given as the engine's
		// init callback.
		ttsManager.handleActivityResult(requestCode, resultCode, getActivity(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				startReading();
			}
		});
	}

	protected void resumeTts() {
		// Restarts speech only if auto mode or speech was on, using the same engine check as the
		// dialog path without asking again.
		if (autoMode || ttsEnabled) {
			loadingView.setVisibility(View.VISIBLE);
			if (ttsManager.getTextToSpeech() != null) {
				startReading();
			} else {
				startActivityForResult(ttsManager.createCheckIntent(), 2377);
			}
		}
	}

	/**
	 * Adds up the number of seconds spent on the lo.
	 */
	protected void accumulateTime() {
		// startTimeMillis is not moved here, so each call adds the whole time since it; callers
		// must reset it between calls to avoid counting an interval twice.
		if (this.startTimeMillis > 0 && elapsedSeconds() > 0) {
			this.accumulatedTimeSpent += elapsedSeconds();
		}
	}

	/**
	 * @return the number of seconds spent on the lo since startTimeMillis.
	 */
	protected int elapsedSeconds() {
		long timeSpentMillis = SystemClock.elapsedRealtime() - this.startTimeMillis;
		// Rounds to the nearest second: 1,499 ms gives 1 and 1,500 ms gives 2.
		return Math.round(timeSpentMillis / 1000f);
	}

	protected boolean canAdvance() {
		// The host must be CourseActivity, or this cast throws ClassCastException.
		CourseActivity activity = (CourseActivity) getActivity();

		boolean isPenultimateObjective = activity.isPenultimateObjective();
		boolean beforeObjectivesFine = activity.previousObjectivesCompleted();
		// Time so far is server time plus offline time plus the current session: 100 + 20 + 30 =
		// 150 against a required 180 blocks the penultimate objective.
		int thisObjectiveCurrentTime = learningObjective.getTimeSpent() + learningObjective.getTimeSpentOffline() + elapsedSeconds();
		boolean thisObjectiveFine = !learningObjective.isRequired() || thisObjectiveCurrentTime >= learningObjective.getRequiredTime();
		// Only the objective the activity reports as penultimate is gated; every other objective always
		// allows advancing.
		return !isPenultimateObjective || (beforeObjectivesFine && thisObjectiveFine);
	}

	/**
	 * demoMode and autoMode come from the arguments; ttsEnabled is set from the menu and cleared
	 * by stopTextToSpeech.
	 */
	protected boolean demoMode, autoMode, ttsEnabled;
	protected final LearningManager learningRepository = LearningManager.getInstance();

	protected Button nextButton;
	protected LearningObject learningObjective;
	protected LoadingView loadingView;
	protected LearningObjectiveStore localStore = LearningObjectiveStore.getInstance();

	/**
	 * Singleton speech wrapper; when getTextToSpeech() returns null, the check intent is launched
	 * instead of reading.
	 */
	protected TextToSpeechManager ttsManager = TextToSpeechManager.getInstance();
}
