/*
 * Displays one learning object and decides when the user may move on. showObjective builds a
 * TextContentWidget or VideoPlayerView by type, attaches its listeners and restores the saved
 * position; the widget's prepared callback hides loading and resumes speech. For text,
 * startReading queues title and description, then chains chunks of about 2000 characters through
 * utterance ids while a Timer scrolls in step. Reaching the bottom, the widget finishing or the
 * last chunk calls markCompleted, which enables Next and, in auto mode once isReadingDone and
 * isScrollDone both hold, clicks it. proceedToNext adds this session's seconds and passes the
 * object on in a Bundle.
 */
package com.ralrelin.medicredits.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;

import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.ContentWidget;
import com.ralrelin.medicredits.ui.widget.TextContentWidget;
import com.ralrelin.medicredits.ui.widget.VideoPlayerView;

/**
 * Shows one learning objective: type 1 as scrolling text, type 2 as video, type 4 as the flash
 * card introduction, any other type with no content widget. It can read the objective aloud and,
 * in auto mode, press Next by itself.
 */
public class ContentLearningObjectiveFragment extends LearningObjectiveFragment {

	private TextView titleView;
	private TextView descriptionView;
	private FrameLayout contentContainer;
	/**
	 * Null for types other than text and video; showObjective clears it before choosing, and every
	 * use checks for null or instanceof first.
	 */
	private ContentWidget contentWidget;
	private NestedScrollView scrollView;

	private boolean isPlaying;
	/**
	 * Together with isScrollDone, gates the automatic Next in markCompleted; set when the
	 * HTML_READ utterance finishes, or up front for video.
	 */
	private boolean isReadingDone;
	/**
	 * Set when the scroll timer finds no more room below or the fragment is no longer added; video
	 * sets it at setup.
	 */
	private boolean isScrollDone;

	/**
	 * Scroll offset in pixels for text, widget position for video. Zero is read as nothing
	 * restored, so showObjective then falls back to the stored preference.
	 */
	private int contentPosition;
	/**
	 * Pending automatic Next, kept across recreation through the saved state and consumed at the
	 * end of showObjective.
	 */
	private boolean shouldClickNext;
	/**
	 * Null when no scrolling is running; stopScrollTimer cancels and clears it.
	 */
	private Timer scrollTimer;
	/**
	 * Tag-free copy of the content, set in onObjectiveLoaded; when it is empty, startReading skips
	 * speech and only scrolls.
	 */
	private String plainText;

	/**
	 * Arguments go through setArguments rather than a constructor, so the framework can restore
	 * them when it recreates the fragment.
	 */
	public static ContentLearningObjectiveFragment newInstance(Course course, LearningObject learningObjective, boolean isDemo, boolean autoMode) {
		ContentLearningObjectiveFragment fragment = new ContentLearningObjectiveFragment();

		fragment.setArguments(newArguments(course, learningObjective, isDemo, autoMode));

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores a pending auto-advance, the content position and the playing flag after the
		// fragment is recreated.
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState.
			shouldClickNext = savedInstanceState.getBoolean("SHOULD_CLICK_NEXT");
			contentPosition = savedInstanceState.getInt("CONTENT_POSITION");
			isPlaying = savedInstanceState.getBoolean("IS_PLAYING");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learning_objective, container, false);
		bindViews(view);

		titleView = (TextView) view.findViewById(R.id.learningObjectiveTitle);
		descriptionView = (TextView) view.findViewById(R.id.learningObjectiveDescription);
		contentContainer = (FrameLayout) view.findViewById(R.id.learningObjectiveContent);

		titleView.setText(learningObjective.getLearningObjectName());
		descriptionView.setText(learningObjective.getDescription());
		scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type 4: flash card introduction
				if ((learningObjective.getTypeId() != LearningObject.TYPE_FLASH_CARD)) {
					// Next is blocked only when the required time is not reached and canAdvance()
					// also refuses. Type 4 is never blocked.
					if (!hasSpentRequiredTime() && !canAdvance()) {
						DialogUtils.showMessage(getActivity(), R.string.spend_required_time_on_all_learning_objectives_for_exam);
						return;
					}
				}
				if (getActivity() != null) {
					proceedToNext();
				}
			}
		});

		// Type 4 shows a fixed heading and button label; showObjective later skips the title for
		// this type, so the heading stays.
		if (LearningObject.TYPE_FLASH_CARD == learningObjective.getTypeId()) {
			titleView.setText(R.string.title_how_it_works);
			nextButton.setText(R.string.button_label_begin_flash_card);
		}

		reloadLearningObjective();
		return view;
	}

	/**
	 * Stored total plus this session. For example, 50 s stored plus 15 s elapsed against a
	 * required 60 s passes.
	 */
	private boolean hasSpentRequiredTime() {
		int timeSpentOnLearningObjectives = learningObjective.getTotalTimeSpent();

		timeSpentOnLearningObjectives += elapsedSeconds();

		return timeSpentOnLearningObjectives >= learningObjective.getRequiredTime();
	}

	/**
	 * Stops speech and scrolling and releases any video before the objective leaves this screen,
	 * then shows loading while the listener takes over. For example, 40 s already in timeSpent
	 * plus 25 s this session sends 65 s.
	 */
	private void proceedToNext() {
		stopTextToSpeech();
		if (contentWidget instanceof VideoPlayerView) {
			((VideoPlayerView)contentWidget).release();
		}
		loadingView.setVisibility(View.VISIBLE);

		Bundle bundle = new Bundle();
		// The time is added before the object goes into the bundle, so the receiver gets the
		// updated value.
		learningObjective.setTimeSpent(learningObjective.getTimeSpent() + elapsedSeconds());
		if (learningObjective.getTypeId() == LearningObject.TYPE_FLASH_CARD) {
			bundle.putParcelable("LearningObjectiveFragment#START_FLASH_CARD_PRESSED", learningObjective);
		} else {
			bundle.putParcelable("LearningObjectiveFragment#NEXT_BUTTON_PRESSED", learningObjective);
		}

		bundle.putBoolean("AUTO", autoMode);
		listener.onFragmentInteraction(bundle);
	}

	/**
	 * Pauses the widget, then stops speech in the superclass, then cancels auto-scrolling, so
	 * nothing keeps moving once reading is interrupted.
	 */
	@Override
	protected void stopTextToSpeech() {
		// Clearing this makes the next reading (startReading()) begin again with the title and
		// description.
		descriptionRead = false;
		if (contentWidget != null) {
			contentWidget.pause();
		}
		super.stopTextToSpeech();
		stopScrollTimer();
	}

	@Override
	protected void startReading() {
		// TextUtils.isEmpty treats null as empty, so an object with no loaded text also takes the
		// scroll-only branch.
		if (!TextUtils.isEmpty(plainText)) {
			// Utterance ids drive the reading order: DESCRIPTION_READ, then chunks u_1, u_2 and so
			// on, and finally HTML_READ.
			ttsManager.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					// Reported off the main thread, which owns the views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
						}
					});

					switch (utteranceId) {

						// Auto-scrolling starts with the first text chunk, so the scrolling
						// follows the speech.
						case "u_1":
							startScrollTimer();
							break;

						default:
							break;
					}
				}

				@Override
				public void onDone(String utteranceId) {
					// While reading is stopped, finished utterances are ignored and no
					// further chunk is queued.
					if (readingStopped) {
						return;
					}
					// TextToSpeech reports progress off the main thread, and the views and widget
					// must be touched on it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							switch (utteranceId) {
								case "DESCRIPTION_READ":
									descriptionRead = true;
									if (contentWidget instanceof TextContentWidget) {
										// The first chunk ends at the first space at or after
										// index 2000, or at the end of the text.
										String subText = plainText.substring(0, spaceOrEnd(2000));
										// Added behind the description so speech continues without
										// a gap; u_1's own onDone then queues the following chunk.
										ttsManager.speakText(subText, TextToSpeech.QUEUE_ADD, "u_1");
									} else {
										// For video or no widget, reading ends with the
										// description and control passes to playContent.
										playContent();
									}
									break;

								case "HTML_READ":
									// Set before markCompleted runs, because markCompleted reads
									// it to decide on the automatic Next.
									isReadingDone = true;
									stopTextToSpeech();
									markCompleted();
									break;

								default:
									break;
							}

							// The text is read in chunks of about 2000 characters, split at spaces; "u_<n>" marks chunk n
							if (utteranceId.startsWith("u_")) {
								// n comes from the id "u_n".
								int currentSplit = Integer.parseInt(utteranceId.replace("u_", ""));

								// A text under 2000 characters was read whole as u_1, so
								// only the empty rest carries HTML_READ.
								int startIndex = plainText.length();
								// Chunk n runs from the first space at or after n*2000 to the
								// first space at or after (n+1)*2000. For a 5000-character text,
								// u_1 queues 2000..4000 as u_2. u_2 then queues the rest as
								// HTML_READ, because 2 >= 5000/2000. If there is no space at or
								// after n*2000 or (n+1)*2000, the chunk starts or ends at the end
								// of the text.
								if (plainText.length() >= 2000) {
									startIndex = spaceOrEnd(currentSplit * 2000);
								}
								if (startIndex > 0 || currentSplit == 0) {
									String subText;
									// For a text of exactly 4000 characters, u_1 finishing gives
									// 2*2000 = 4000, not below 4000, so the rest from the space
									// after 2000 is queued as u_2 (1 < 4000/2000); u_2 finishing
									// finds no space at or after 4000 and queues the empty rest as
									// HTML_READ (2 >= 2).
									if (((currentSplit + 1) * 2000) < plainText.length()) {
										subText = plainText.substring(startIndex, spaceOrEnd((currentSplit + 1) * 2000));
									} else {
										subText = plainText.substring(startIndex);
									}
									// The last chunk carries HTML_READ, which marks the reading as
									// done and the objective as completed.
									ttsManager.speakText(subText, TextToSpeech.QUEUE_ADD, currentSplit >= (plainText.length() / 2000) ? "HTML_READ" : "u_" + (currentSplit + 1));
								}
							}
						}
					});
				}

				@Override
				public void onError(String utteranceId) {
					// Only logged: no further chunk is queued, so HTML_READ and the completion it
					// brings are not reached through this chain.
					Log.e(getClass().getSimpleName(), utteranceId);
				}
			});

			// DESCRIPTION_READ goes on the last utterance. When there is no description, the title
			// carries it.
			if (!descriptionRead) {
				// Flash cards speak the fixed heading behind anything already queued; other types
				// flush the queue and start with the object's name.
				if (learningObjective.getTypeId() == LearningObject.TYPE_FLASH_CARD) {
					ttsManager.speakText(getText(R.string.title_how_it_works).toString(), TextToSpeech.QUEUE_ADD, learningObjective.getDescription() == null ? "DESCRIPTION_READ" : null);
				} else {
					ttsManager.speakText(learningObjective.getLearningObjectName(), TextToSpeech.QUEUE_FLUSH, learningObjective.getDescription() == null ? "DESCRIPTION_READ" : null);
				}
				if (learningObjective.getDescription() != null) {
					ttsManager.speakText(learningObjective.getDescription(), TextToSpeech.QUEUE_ADD, "DESCRIPTION_READ");
				}
			} else {
				// Title and description were already spoken, so they are skipped and control goes
				// straight to playContent.
				playContent();
			}

			super.startReading();
		} else {
			// With no text to read, the content is only scrolled.
			startScrollTimer();
		}
	}

	/**
	 * When TTS is off, the widget plays directly. With no widget, the fragment advances at once.
	 */
	protected void playContent() {
		// With speech on, this call does nothing.
		if (!ttsEnabled) {
			if (contentWidget != null) {
				contentWidget.start();
			} else {
				// callOnClick runs the Next listener, so the required-time check can still stop
				// the advance with a message.
				nextButton.callOnClick();
			}
		}
	}

	/**
	 * Scrolls by text_scroll_speed every 200 ms on the main thread. It stops, and sets
	 * isScrollDone, at the bottom or once the fragment is detached.
	 */
	/** The first space at or after from, or the end of the text when there is none. */
	private int spaceOrEnd(int from) {
		// String.indexOf returns -1 when no space follows from or from is beyond the length; for
		// example spaceOrEnd(2000) on a 1500-character text returns 1500.
		int position = plainText.indexOf(" ", from);
		return position == -1 ? plainText.length() : position;
	}

	private void startScrollTimer() {

		// A new Timer is created on each call; its task runs on the Timer's own thread, so every
		// tick posts the scroll step to the main looper. The first tick and the period are both
		// 200 ms.
		scrollTimer = new Timer();
		scrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The activity and isAdded checks come before getResources, which needs an
						// attached fragment; failing any check counts as scroll done and ends the
						// timer.
						if (scrollView.canScrollVertically(1) && getActivity() != null && isAdded()) {
							scrollView.setScrollY(scrollView.getScrollY() + getResources().getInteger(R.integer.text_scroll_speed));
						} else {
							isScrollDone = true;
							stopScrollTimer();
						}
					}
				});
			}
		}, 200, 200);
	}

	private void stopScrollTimer() {
		if (scrollTimer != null) {
			// cancel stops future ticks; a step already posted to the main looper can still run
			// once.
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nothing is saved for objects without a widget.
		if (contentWidget != null) {
			if (contentWidget instanceof TextContentWidget) {
				// Text position is the scroll offset, while video uses the widget's own position.
				// The value is persisted so reopening resumes there.
				contentPosition = scrollView.getScrollY();
				// Text time is added here; video time is added by the StartStopListener's onStop
				// instead.
				accumulateTime();
			} else {
				contentPosition = contentWidget.getPosition();
			}
			if (contentWidget instanceof VideoPlayerView) {
				contentWidget.pause();
			}
			saveProgress(contentPosition);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the widget has loaded, the prepared listeners set the start time and position, so
		// resume skips both.
		if (contentWidget instanceof TextContentWidget && contentWidget.isLoaded()) {
			// The text time clock restarts here, and video reloads at the saved position.
			startTimeMillis = SystemClock.elapsedRealtime();
		} else if (contentWidget instanceof VideoPlayerView && contentWidget.isLoaded()) {
			contentWidget.load(learningObjective.getContent(), contentPosition);
		}
	}

	@Override
	protected void onObjectiveLoaded(LearningObject learningObject) {
		// HTML is reduced to plain text. All chunk offsets refer to this string.
		plainText = Jsoup.parse(learningObject.getContent()).text();
	}

	@Override
	protected void showObjective(LearningObject learningObjective) {
		contentWidget = null;
		this.learningObjective = learningObjective;

		// Zero means no restored position, so the stored preference is used instead.
		if (contentPosition == 0) {
			// Looked up by learning object id, so each object resumes where it was left.
			contentPosition = AppPreferences.getInstance(getActivity()).getLearningObjectivePosition(learningObjective.getLearningObjectId());
		}

		// In demo mode a done flag kept in preferences marks the object viewed, which unlocks Next
		// below.
		if (demoMode && AppPreferences.getInstance(getActivity()).isLearningObjectiveDone(learningObjective.getLearningObjectId())) {
			learningObjective.setViewed(true);
		}

		// Next is enabled only when the completion and answer requirements each either don't apply
		// or are met.
		if (!learningObjective.isRequired() || learningObjective.isRequired() && learningObjective.isViewed()) {
			if (!learningObjective.isMustPass() || learningObjective.isMustPass() && learningObjective.isPassed()) {
				nextButton.setEnabled(true);
			}
		}

		// Type 4 and any other unlisted type fall to the default branch.
		switch (learningObjective.getTypeId()) {
			// text content
			case LearningObject.TYPE_TEXT:
				setupTextContent(learningObjective);
				break;

			// video content
			case LearningObject.TYPE_VIDEO:
				setupVideoContent(learningObjective);
				break;

			// Other types have nothing to load, so the fragment unlocks at once and resumes
			// reading.
			default:
				nextButton.setEnabled(true);
				loadingView.setVisibility(View.GONE);
				resumeTts();
				break;
		}

		if (LearningObject.TYPE_FLASH_CARD != learningObjective.getTypeId()) {
			titleView.setText(learningObjective.getLearningObjectName());
		}
		descriptionView.setText(learningObjective.getDescription());

		// Performs an auto-advance that was deferred in landscape.
		if (shouldClickNext) {
			shouldClickNext = false;
			nextButton.callOnClick();
		}
	}

	/**
	 * Does nothing when no widget was created. The listeners tie widget events back to this
	 * fragment: errors hide loading and show a message, finishing completes the objective, and
	 * orientation requests go to the activity.
	 */
	private void attachContentWidget(LearningObject learningObjective) {
		if (contentWidget != null) {
			contentContainer.addView(contentWidget);

			contentWidget.setErrorListener(new ContentWidget.ErrorListener() {
				@Override
				public void onError(int cause) {
					loadingView.setVisibility(View.GONE);
					DialogUtils.showMessage(getActivity(), cause);
				}
			});
			// The widget stays disabled until markCompleted() enables it.
			contentWidget.setEnabled(learningObjective.isViewed());
			contentWidget.setFinishedListener(new ContentWidget.FinishedListener() {
				@Override
				public void onFinished() {
					// The finish can arrive after the fragment is detached, and markCompleted
					// needs the activity for its orientation check.
					if (getActivity() != null) {
						markCompleted();
					}
				}
			});

			contentWidget.setRequestOrientationChangeListener(new ContentWidget.OrientationChangeListener() {
				@Override
				public void onOrientationChange(int screenOrientation) {
					getActivity().setRequestedOrientation(screenOrientation);
				}
			});
		}
	}

	/**
	 * The StartStopListener times only actual playback: start resets the clock and stop adds the
	 * elapsed span.
	 */
	private void setupVideoContent(LearningObject learningObjective) {
		// Video has no reading or scrolling, so auto mode waits only on playback finishing.
		isReadingDone = true;
		isScrollDone = true;
		contentWidget = new VideoPlayerView(getActivity());
		((VideoPlayerView) contentWidget).setStartStopListener(new VideoPlayerView.StartStopListener() {
			@Override
			public void onStart() {
				startTimeMillis = SystemClock.elapsedRealtime();
			}

			@Override
			public void onStop() {
				accumulateTime();
			}
		});
		attachContentWidget(learningObjective);

		// A downloaded file is played in preference to loading the remote content.
		String localUrl = learningRepository.getVideoPath(getActivity(), learningObjective.getLearningObjectId());
		// A downloaded file plays from the saved position through playUri; otherwise the content
		// value is loaded from the same position.
		if (new File(localUrl).exists()) {
			((VideoPlayerView) contentWidget).playUri(Uri.parse(localUrl), contentPosition);
		} else {
			contentWidget.load(learningObjective.getContent(), contentPosition);
		}

		contentWidget.setPreparedListener(new ContentWidget.PreparedListener() {
			@Override
			public void onPrepared() {
				// Loading stays visible until the video is prepared, and reading resumes only
				// then.
				loadingView.setVisibility(View.GONE);
				resumeTts();
			}
		});
	}

	/**
	 * The text clock starts only when the widget is prepared, so load time is not counted.
	 */
	private void setupTextContent(LearningObject learningObjective) {
		contentWidget = new TextContentWidget(getActivity());
		contentWidget.setPreparedListener(new ContentWidget.PreparedListener() {
			@Override
			public void onPrepared() {
				loadingView.setVisibility(View.GONE);
				startTimeMillis = SystemClock.elapsedRealtime();
				scrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After 150 ms the layout is measured. Text that fits without scrolling
						// counts as completed at once.
						if (!scrollView.canScrollVertically(1)) {
							markCompleted();
						}
						// The bottom check runs before the saved offset is applied, so it judges
						// the text from the top.
						scrollView.setScrollY(contentPosition);
					}
				}, 150);
				resumeTts();
			}
		});
		attachContentWidget(learningObjective);
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Reaching the bottom completes the text objective.
				if (!v.canScrollVertically(1)) {
					markCompleted();
				}
			}
		});
		// Loads at 0. The saved scroll offset is applied in onPrepared.
		contentWidget.load(learningObjective.getContent(), 0);
	}

	@Override
	protected void markCompleted() {
		// super.markCompleted runs first; Next and the widget are enabled only if the object
		// counts as viewed afterwards.
		super.markCompleted();
		if (learningObjective.isViewed()) {
			nextButton.setEnabled(true);
			if (contentWidget != null) {
				contentWidget.setEnabled(true);
			}
		}
		// Auto mode advances only after both reading and scrolling are done. Outside portrait the
		// click is kept in shouldClickNext, which is saved and applied on the next bind.
		if (autoMode && isReadingDone && isScrollDone) {
			// Checks the requested orientation, not the current one. In portrait the click is
			// posted to run 500 ms later on the button.
			if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				nextButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						nextButton.callOnClick();
					}
				}, 500);
			} else {
				shouldClickNext = true;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onCreate. The position comes from the widget for both
		// types, and IS_PLAYING is written only for video.
		outState.putBoolean("SHOULD_CLICK_NEXT", shouldClickNext);
		if (contentWidget != null) {
			outState.putInt("CONTENT_POSITION", contentWidget.getPosition());
			if (contentWidget instanceof VideoPlayerView) {
				outState.putBoolean("IS_PLAYING", ((VideoPlayerView)contentWidget).isPlaying());
			}
		}
		super.onSaveInstanceState(outState);
	}

}
