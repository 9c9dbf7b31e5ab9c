/*
 * Shows a learning objective as a series of flash cards, one child fragment per card, and can read
 * them aloud. showObjective parses the objective's content into the card list, and populatePager
 * builds the pager from it and resumes at the card saved for this objective. The Next, Previous
 * and Flip buttons and the page change listener all act on the current pager page. In auto mode,
 * speakCard tags each utterance, and its onDone callback uses the tag to post delayed steps on the
 * main handler: flip and read the answer, then move to the next card and read again. onStop saves
 * the position, drops the adapter and cancels pending steps, and onStart rebuilds everything, so
 * pager.getAdapter() is null in between.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.bl.logic.ApiManager;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.FlashCard;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.google.gson.reflect.TypeToken;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.FragmentPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a learning objective's flash cards in a pager with next, previous and flip buttons. In
 * auto mode, text to speech reads the question, flips the card, reads the answer and moves on.
 */
public class FlashCardLearningObjectiveFragment extends LearningObjectiveFragment {

    /**
     * Between onStop and onStart this has no adapter, which is why several listeners check for
     * null.
     */
    private ViewPager pager;
    private Button previousButton;
    private Button flipButton;
    /**
     * Null until showObjective parses the content. The card at index i is the pager page at index
     * i.
     */
    private List<FlashCard> flashCards;
    /**
     * Bound to the main looper, so the delayed auto mode steps run on the UI thread that owns the
     * views.
     */
    private Handler handler;
    /**
     * Set only after the flash cards are parsed. onStart rebuilds the pager only once this is
     * true.
     */
    private boolean loaded = false;

    /**
     * The arguments are built by LearningObjectiveFragment.newArguments, so they use the same
     * layout as the other objective types.
     */
    public  static FlashCardLearningObjectiveFragment newInstance(Course course, LearningObject lo,
                                                          boolean isDemo, boolean autoMode) {
        FlashCardLearningObjectiveFragment fragment = new FlashCardLearningObjectiveFragment();
        fragment.setArguments(LearningObjectiveFragment.newArguments(course, lo, isDemo,
                autoMode));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists before any view callback can post to it.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flash_card_learning_objective, container, false);

        bindViews(rootView);

        previousButton = (Button) rootView.findViewById(R.id.prevFlashCard);
        flipButton = (Button) rootView.findViewById(R.id.buttonFlip);
        pager = (ViewPager) rootView.findViewById(R.id.viewPager);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last card, Next leaves the objective only if canAdvance() allows it.
                // Otherwise it shows the required-time message.
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    if (canAdvance()) {
                        openNextObjective();
                    } else {
                        DialogUtils.showMessage(getActivity(), R.string.spend_required_time_on_all_learning_objectives_for_exam);
                    }
                } else {
                    // Moving to the last card this way fires onPageSelected, which changes the
                    // label to finish and marks the objective completed.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }

        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first card Previous does nothing.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }

        });

        // Sets the starting labels. Previous stays hidden until a page after the first is
        // selected.
        showNextLabel();
        showPreviousLabel();
        previousButton.setVisibility(View.GONE);

        flipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap between onStop and onStart, when the adapter is null, is ignored.
                if (pager.getAdapter() != null) {
                    ((FlashCardFragment) ((FragmentPageAdapter) pager.getAdapter()).getItem(
                            pager.getCurrentItem())).flip();
                }
            }

        });
        // The flip icon goes in the left slot of the compound drawables. The others stay empty.
        flipButton.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(getResources(), R.drawable.ic_flip_card, getActivity().getTheme()), null,
                null, null);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Resets the card at pos to its question side every time this is called.
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                if (pager.getAdapter() != null) {
                    ((FlashCardFragment) ((FragmentPageAdapter) pager.getAdapter()).getItem(
                            pos)).resetCard();
                }
            }

            // Reaching the last card switches Next to the finish label and marks the objective
            // completed. Flip and Previous are shown on any page but the first.
            @Override
            public void onPageSelected(int pos) {
                // Example: with 5 cards, positions 0 to 3 keep the Next label, and position 4
                // shows the finish label and calls markCompleted again each time it is selected.
                if (pos < pager.getAdapter().getCount() - 1) {
                    showNextLabel();
                } else {
                    showFinishLabel();
                    markCompleted();
                }
                if (pos == 0) {
                    previousButton.setVisibility(View.GONE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    flipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Loads the objective through the base class. The pager is filled only once showObjective
        // has the cards.
        reloadLearningObjective();

        return rootView;
    }

    /**
     * This only sets the Next label.
     */
    private void showNextLabel() {
        nextButton.setText(R.string.button_label_next);
    }

    private void showFinishLabel() {
        nextButton.setText(R.string.label_button_next_lo);
    }

    private void showPreviousLabel() {
        previousButton.setText(R.string.button_label_previous);
    }

    private void openNextObjective() {
        // The loading view stays visible while the listener handles the bundle, whose key marks
        // Next as pressed and which carries the auto mode flag.
        loadingView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("LearningObjectiveFragment#NEXT_BUTTON_PRESSED", learningObjective);
        bundle.putBoolean("AUTO", autoMode);
        listener.onFragmentInteraction(bundle);
    }

    /**
     * The current card index is saved, the adapter is dropped and pending auto mode steps are
     * removed. onStart restarts the timer, rebuilds the pager and reads the card again, so time
     * while stopped is not counted.
     */
    @Override
    public void onStop() {
        super.onStop();
        // The index is read before the adapter is removed. populatePager later resumes from the
        // position stored for this objective.
        saveProgress(pager.getCurrentItem());
        pager.setAdapter(null);
        // Passing null removes every pending callback on this handler, including the 3000 ms auto
        // mode steps and any queued hiding of the loading view.
        handler.removeCallbacksAndMessages(null);
        accumulateTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the cards are not parsed yet, and showObjective does this setup once
        // they are.
        if (loaded) {
            // The timer restarts from now, since onStop already added the earlier stretch with
            // accumulateTime.
            startTimeMillis = SystemClock.elapsedRealtime();
            populatePager();
            resumeTts();
        }
    }

    @Override
    protected void startReading() {
        super.startReading();

        // The loading view stays up until speech starts, when the utterance listener hides it.
        loadingView.setVisibility(View.VISIBLE);
        speakCard();
    }

    /**
     * Reads the current card's visible side. The flash cards must already be loaded and the
     * adapter set.
     */
    private void speakCard() {
        // Captured as final so the callbacks below keep this card and index even after the pager
        // moves on.
        final int currentPage = pager.getCurrentItem();
        final FlashCard currentFlashcard = flashCards.get(currentPage);
        // A new listener replaces the old one on every call, so only the latest card's callbacks
        // run.
        ttsManager.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {
                // Reported off the main thread, which owns the views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Nothing runs while readingStopped is set. Each delayed step checks it again,
                // because it can change during the 3000 ms wait.
                if (!readingStopped) {
                    if (autoMode) {
                        Runnable runnable;
                // @formatter:off
                switch (utteranceId) {
                // After the question, wait 3000 ms, flip the card, then read the answer. The last
                // card's answer is tagged LAST_ANSWER_READ.
                case "QUESTION_READ":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!readingStopped) {
                                // Text to speech completed, flip flashcard
                                flipButton.callOnClick();
                                // Example: with 5 cards and currentPage 4, 4 >= 4 tags the answer
                                // LAST_ANSWER_READ. Any earlier card gets ANSWER_READ.
                                ttsManager.speakText(
                                        currentFlashcard.getAnswerText(),
                                        TextToSpeech.QUEUE_FLUSH,
                                        currentPage >=
                                                pager.getAdapter().getCount() -
                                                1 ?
                                                "LAST_ANSWER_READ" :
                                                "ANSWER_READ"
                                );
                            }
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                    break;

                // After an answer, wait 3000 ms, move to the next card and read it.
                case "ANSWER_READ":
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!readingStopped) {
                                // Text to speech completed, go to next page
                                nextButton.callOnClick();
                                speakCard();
                            }
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                    break;

                // Speech stops at once, which sets readingStopped, so only the end of auto mode
                // cancels this. After 3000 ms, Next opens the next objective or shows the
                // required-time message.
                case "LAST_ANSWER_READ":
                    // A later manual or auto Next press is not blocked by this, because the
                    // runnable below checks only autoMode.
                    stopTextToSpeech();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (autoMode) {
                                // Text to speech completed, go to next objective
                                nextButton.callOnClick();
                            }
                        }
                    };
                    // This runnable is also removed by onStop, so leaving the screen during the
                    // wait cancels the move to the next objective.
                    handler.postDelayed(runnable, 3000);
                    break;
                }
                        // @formatter:on
                    } else {
                        // Not in auto mode, stop after reading one side
                        stopTextToSpeech();
                    }
                }
            }});

        // The side read aloud follows the card's flipped state. QUEUE_FLUSH drops anything still
        // queued.
        if (((FlashCardFragment) ((FragmentPageAdapter) pager.getAdapter()).getItem(
                currentPage)).isFlipped()) {
            // Flashcard answer is displayed, so read the answer text
            ttsManager.speakText(currentFlashcard.getAnswerText(), TextToSpeech.QUEUE_FLUSH,
                    "ANSWER_READ");
        } else {
            // QUESTION_READ starts the auto chain described in onDone.
            ttsManager.speakText(currentFlashcard.getQuestionText(), TextToSpeech.QUEUE_FLUSH,
                    "QUESTION_READ");
        }
    }

    @Override
    protected void showObjective(LearningObject lo) {
        // The content is parsed as a JSON list of flash cards. A null result shows a toast and
        // leaves the screen.
        flashCards = ApiManager.getInstance().getGson().fromJson(lo.getContent(), new TypeToken<List<FlashCard>>(){}.getType());
        if (flashCards == null) {
            Toast.makeText(getActivity(), R.string.error_cannot_load_objective,
                    Toast.LENGTH_SHORT).show();
            loadingView.setVisibility(View.GONE);
            // Leaves the objective through the activity's back handling after the toast.
            getActivity().onBackPressed();
        } else {
            populatePager();
            // resumeTts comes after populatePager because speaking reads the card from the pager's
            // adapter.
            resumeTts();
            loadingView.setVisibility(View.GONE);
            // The timer starts only after the cards are shown.
            startTimeMillis = SystemClock.elapsedRealtime();
            loaded = true;
        }
    }

    /**
     * Requires flashCards to be non-null, so it runs only after showObjective has succeeded.
     */
    private void populatePager() {
        List<BaseFragment> fragments = new ArrayList<>();
        // New card fragments are built on each call, since onStop drops the adapter.
        for (FlashCard flashCard : flashCards) {
            fragments.add(FlashCardFragment.newInstance(flashCard));
        }
        // The child fragment manager keeps the card fragments tied to this fragment's lifecycle.
        pager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(), fragments));

        // Stored per objective id, so every objective resumes at its own card.
        int savedPage = AppPreferences.getInstance(getActivity()).getLearningObjectivePosition(
                learningObjective.getLearningObjectId());
        // Resumes at the saved card for this objective. A value of 0 or less starts at the first
        // card with Previous hidden.
        if (savedPage > 0) {
            pager.setCurrentItem(savedPage, false);
        } else {
            previousButton.setVisibility(View.GONE);
        }
    }

}
