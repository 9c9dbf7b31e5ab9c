/*
 * Extends the compat radio button with a multiple-choice toggle and two custom drawable states.
 * setCorrect and setIncorrect store a flag and refresh the drawable state, and
 * onCreateDrawableState adds the matching attribute so the selector drawable can change its look.
 */
package com.ralrelin.medicredits.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;

import com.ralrelin.medicredits.R;

/**
 * One answer of a test task. In single choice it is checked like a radio button; in multiple
 * choice (setMulti) a tap also unchecks it. The review marks it with the correct and incorrect
 * drawable states, which button_answer_icon shows.
 */
public class AnswerButton extends AppCompatRadioButton {

	/**
	 * Single-entry arrays, the form mergeDrawableStates takes.
	 */
	private static final int[] STATE_CORRECT = {R.attr.state_correct};
	private static final int[] STATE_INCORRECT = {R.attr.state_incorrect};

	private boolean multi;
	private boolean correct;
	private boolean incorrect;

	public AnswerButton(Context context) {
		super(context);
		setButtonDrawable(R.drawable.button_answer_icon);
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
		refreshDrawableState();
	}

	public void setIncorrect(boolean incorrect) {
		this.incorrect = incorrect;
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		if (multi) {
			// Flips in both directions, so a second tap unchecks the button. The radio button's
			// own toggle only ever checks it.
			setChecked(!isChecked());
		} else {
			super.toggle();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves two extra slots, one for each custom state, so both can be merged when both
		// flags are set.
		int[] state = super.onCreateDrawableState(extraSpace + 2);
		if (correct) {
			mergeDrawableStates(state, STATE_CORRECT);
		}
		if (incorrect) {
			mergeDrawableStates(state, STATE_INCORRECT);
		}
		return state;
	}
}
