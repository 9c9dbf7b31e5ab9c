/*
 * Displays one flash card as a front (question) view and a back (answer) view, and flips between
 * them with a pair of loaded animators when the card is tapped. The card comes from the fragment
 * arguments; with no card the front shows a description string and taps do nothing. Two listeners
 * track whether each animator is running so flips cannot overlap, while the flipped flag records
 * which side faces up and lets resetCard return to the question.
 */
package com.ralrelin.medicredits.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.bo.FlashCard;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.ralrelin.medicredits.R;

public class FlashCardFragment extends BaseFragment {

    private View frontView;
    private View backView;

    private FlashCard flashCard;
    private String description;
    private boolean flipped = false;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;
    private AnimationStateListener outListener;
    private AnimationStateListener inListener;

    public static FlashCardFragment newInstance(FlashCard flashCard) {
        Bundle b = new Bundle();
        b.putParcelable("FLASH_CARD", flashCard);
        FlashCardFragment fragment = new FlashCardFragment();
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flashCard = getArguments().getParcelable("FLASH_CARD");
        // newInstance puts only the card, so this stays null unless the caller adds a DESCRIPTION
        // entry to the arguments.
        description = getArguments().getString("DESCRIPTION");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_flash_card, container, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flip();
            }
        });

        // Views must be bound before the animators and camera distance, since applyCameraDistance
        // uses frontView and backView.
        bindViews(view);
        setupAnimators();
        applyCameraDistance();

        return view;
    }

    private void applyCameraDistance() {
        // Scaled by screen density, for example 2.0 × 8000 = 16000, so the rotation looks about
        // the same on every display.
        int distance = 8000;
        float scale = getResources().getDisplayMetrics().density * distance;

        frontView.setCameraDistance(scale);
        backView.setCameraDistance(scale);
    }

    private void setupAnimators() {
        outListener = new AnimationStateListener();
        inListener = new AnimationStateListener();
        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.out_animation);
        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.in_animation);
        // Each listener stays on its set; flip only retargets the sets, so one pair serves both
        // directions.
        hideAnimator.addListener(outListener);
        showAnimator.addListener(inListener);
    }

    private void bindViews(View view) {
        frontView = view.findViewById(R.id.card_front);
        backView = view.findViewById(R.id.card_back);

        TextView questionText = (TextView) frontView.findViewById(R.id.cardText);
        ImageView questionImage = (ImageView) frontView.findViewById(R.id.cardImage);

        TextView answerText = (TextView) backView.findViewById(R.id.cardText);
        answerText.setTextColor(getResources().getColor(R.color.grey));
        ImageView answerImage = (ImageView) backView.findViewById(R.id.cardImage);

        // Each of the four parts is hidden when null, so a card may be text only, image only or a
        // mix.
        if (flashCard != null) {
            if (flashCard.getQuestionText() == null) {
                questionText.setVisibility(View.GONE);
            } else {
                questionText.setText(flashCard.getQuestionText());
            }

            if (flashCard.getQuestionImage() == null) {
                questionImage.setVisibility(View.GONE);
            } else {
                questionImage.setImageBitmap(flashCard.getQuestionImage());
            }

            if (flashCard.getAnswerText() == null) {
                answerText.setVisibility(View.GONE);
            } else {
                answerText.setText(flashCard.getAnswerText());
            }

            if (flashCard.getAnswerImage() == null) {
                answerImage.setVisibility(View.GONE);
            } else {
                answerImage.setImageBitmap(flashCard.getAnswerImage());
            }
        } else {
            // Showing flash cards for objective
            questionText.setText(description);
            // The title is shown only in this description mode.
            frontView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
    }
    
    public void resetCard() {
        // If a flip is already animating, flip ignores the call and the card stays on its current
        // side.
        if (flipped) {
            // Flip back to question side if flashcard is flipped
            flip();
        }
    }
    
    public void flip() {
        // No card means no flipping; taps during a rotation are ignored so the targets are not
        // swapped mid-animation.
        if (flashCard != null && !isAnimating()) {
            if (!flipped) {
                // Flip to answer side
                hideAnimator.setTarget(frontView);
                showAnimator.setTarget(backView);
                hideAnimator.start();
                showAnimator.start();
                // The flag changes as soon as the animation starts, not when it ends, so isFlipped
                // reports the side being turned to.
                flipped = true;
            } else {
                // Flip back to question side
                hideAnimator.setTarget(backView);
                showAnimator.setTarget(frontView);
                hideAnimator.start();
                showAnimator.start();
                flipped = false;
            }
        }
    }

    public boolean isFlipped() {
        return flipped;
    }

    private boolean isAnimating() {
        // True while either half of the flip runs, based on the listeners' start and end
        // callbacks.
        return inListener.isRunning() || outListener.isRunning();
    }

    /**
     * Tracks a single animator: running is set on start and cleared on end or cancel, and repeats
     * leave it unchanged.
     */
    private class AnimationStateListener implements Animator.AnimatorListener {
        private boolean running;

        @Override
        public void onAnimationStart(Animator animation) {
            running = true;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }


        @Override
        public void onAnimationEnd(Animator animation) {
            running = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            running = false;
        }

        boolean isRunning() {
            return running;
        }
    }

}
