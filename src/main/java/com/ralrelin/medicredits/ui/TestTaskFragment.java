/*
 * Shows one step of a test: either an intro page with a begin button and, when the test is not
 * required, a skip button, or one task with its answer buttons. The factory methods store the data
 * in the arguments, onCreate reads it back, and onCreateView builds the screen from whichever keys
 * were present. setResult adds the correct and chosen answers, which puts a task in review mode,
 * where buttons are locked and marked right or wrong. Each button click reports a flag to the
 * host's interaction listener, and next also carries the chosen answer ids while not reviewing.
 */
package com.ralrelin.medicredits.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.bo.Answer;
import com.zalvivan.nmlearningcore.bo.Task;
import com.zalvivan.nmlearningcore.bo.TaskAnswer;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.ui.widget.AnswerButton;

import java.util.ArrayList;

public class TestTaskFragment extends BaseFragment {

    private Task task;
    /**
     * The correct answers; when set, the task is shown in review mode.
     */
    private TaskAnswer result;
    /**
     * The answers the user picked; read only in review mode, so it must be set whenever result is.
     */
    private TaskAnswer userAnswer;
    private TextView titleView;
    private WebView questionView;
    private LinearLayout answersLayout;
    /**
     * Position of this task, counted from 1, as the back check for values above 1 and the
     * last-task check against totalCount show.
     */
    private int currentIndex;
    private int totalCount;
    private ArrayList<AnswerButton> answerButtons;
    private Button nextButton;
    private Button backButton;
    private Button skipButton;
    private String description;
    private boolean required;

    public static TestTaskFragment newTaskInstance(Task task, int current, int all) {
        TestTaskFragment taskFragment = new TestTaskFragment();
        // With a null task no arguments are set, so the fragment falls through to intro mode with
        // no description.
        if (task != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("TASK", task);
            bundle.putInt("CURRENT", current);
            bundle.putInt("ALL", all);
            taskFragment.setArguments(bundle);
        }
        return taskFragment;
    }

    public static TestTaskFragment newDescriptionInstance(String description, boolean required) {
        TestTaskFragment descriptionFragment = new TestTaskFragment();
        if (description != null) {
            Bundle bundle = new Bundle();
            bundle.putString("DESCRIPTION", description);
            bundle.putBoolean("REQUIRED", required);
            descriptionFragment.setArguments(bundle);
        }
        return descriptionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            if (getArguments().containsKey("TASK")) {
                task = getArguments().getParcelable("TASK");
                // RESULT and USER_ANSWERS exist only after setResult stored them, so a fresh task
                // gets null here and starts unanswered; keeping them in the arguments lets review
                // mode survive recreation.
                result = getArguments().getParcelable("RESULT");
                userAnswer = getArguments().getParcelable("USER_ANSWERS");
                currentIndex = getArguments().getInt("CURRENT");
                totalCount = getArguments().getInt("ALL");
            }

            if (getArguments().containsKey("DESCRIPTION")) {
                description = getArguments().getString("DESCRIPTION");
                required = getArguments().getBoolean("REQUIRED");

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_task, container, false);
        titleView = (TextView) view.findViewById(R.id.textTaskTitle);

        questionView = (WebView) view.findViewById(R.id.textQuestion);
        questionView.getSettings()
                .setDefaultFontSize(ThemeHelper.resolveAttribute(getActivity(),
                        R.attr.font_medium));
        answersLayout = (LinearLayout) view.findViewById(R.id.layoutAnswers);
        nextButton = (Button) view.findViewById(R.id.buttonNext);
        backButton = (Button) view.findViewById(R.id.buttonBack);
        skipButton = (Button) view.findViewById(R.id.buttonSkip);

        if (task != null) {
            // For example, task 3 of 10 fills the a_per_b string with 3 and 10.
            titleView.setText(getString(R.string.a_per_b, currentIndex, totalCount));
            if (task.getContent() != null) {
                questionView.loadDataWithBaseURL("", task.getContent().getQuestion(), "text/html", "UTF-8", "");
                // A RadioGroup allows only one checked child; single select keeps every button in
                // this group, while multi-select gives each button its own group so several can be
                // checked.
                RadioGroup radioGroup = new RadioGroup(getContext());
                answerButtons = new ArrayList<>();
                for (Answer answer : task.getContent().getAnswers()) {
                    AnswerButton button = new AnswerButton(getContext());
                    // State saving is off, so the framework does not restore the checked state by
                    // id; in review mode it is rebuilt from userAnswer below.
                    button.setSaveEnabled(false);
                    button.setText(answer.getText());
                    // The answer id becomes the view id, which is what the next button collects as
                    // the chosen answer.
                    button.setId(answer.getId());
                    if(Build.VERSION.SDK_INT==23) {
                        button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.button_answer_icon), null, null, null);
                    }
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin=((int) getResources().getDimension(R.dimen.answer_button_top_margin));
                    button.setLayoutParams(params);

                    // Review mode: buttons are locked, picked answers are checked, and only
                    // answers both picked and correct are marked correct.
                    if (result != null) {
                        if (userAnswer.getAnswers().contains(answer.getId())) {
                            button.setChecked(true);
                        }
                        button.setEnabled(false);
                        button.setCorrect(userAnswer.getAnswers().contains(answer.getId())
                                && result.getAnswers().contains(answer.getId()));
                        // Marked incorrect when picked but not correct, or correct but not picked.
                        // Example: correct {2}, picked {3}: answer 3 is a wrong pick and answer 2
                        // a missed one, both marked incorrect, and answer 1 gets neither mark.
                        button.setIncorrect(userAnswer.getAnswers().contains(answer.getId())
                                && !result.getAnswers().contains(answer.getId())
                                || !userAnswer.getAnswers().contains(answer.getId())
                                && result.getAnswers().contains(answer.getId()));
                    }
                    answerButtons.add(button);

                    radioGroup.addView(button);
                    radioGroup.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
                    if (task.getTypeId() == Task.TYPE_MULTI_SELECT) {
                        button.setMulti(true);
                        // The current group is added and a new one started, so each multi-select
                        // answer sits in a group of its own.
                        answersLayout.addView(radioGroup);
                        radioGroup = new RadioGroup(getContext());
                    }
                }

                // Single select adds the one shared group only after every button is in it.
                if(task.getTypeId()==Task.TYPE_SINGLE_SELECT) {
                    answersLayout.addView(radioGroup);
                }
            }

            // The last task shows the finish-test label; in review mode the label below replaces
            // it.
            if (currentIndex == totalCount) {
                nextButton.setText(R.string.label_button_finish_test);
            }

            // Back appears only when reviewing and past the first task; the horizontal margin is
            // then split, half beside each button, with the full margin around the row.
            if (result != null && currentIndex > 1) {
                backButton.setVisibility(View.VISIBLE);
                if (currentIndex == totalCount) {
                    nextButton.setText(R.string.label_button_finish);
                }
                LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.buttonsLayout);
                LinearLayout.LayoutParams paramsNext = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
                paramsNext.setMarginStart(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 2);
                nextButton.setLayoutParams(paramsNext);

                LinearLayout.LayoutParams paramsMain = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                paramsMain.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
                paramsMain.setMarginStart(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
                mainLayout.setLayoutParams(paramsMain);

                LinearLayout.LayoutParams paramsBack = (LinearLayout.LayoutParams) backButton.getLayoutParams();
                paramsBack.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 2);
                backButton.setLayoutParams(paramsBack);
            }
        } else {
            // Intro mode: the description HTML is shown and next starts the test.
            titleView.setText(R.string.title_how_it_works);
            questionView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
            nextButton.setText(R.string.button_label_begin_test);
            // Skipping is offered only for a test that is not required.
            if (!required) {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putBoolean("TestTaskFragment#SKIP_PRESSED_INTERACTION", true);
                        listener.onFragmentInteraction(b);
                    }
                });
            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("TestTaskFragment#NEXT_PRESSED_INTERACTION", true);
                // Answers are collected only for a task with buttons that is not in review; intro
                // mode has no buttons and review mode reports just the flag. With nothing checked
                // an empty list is sent.
                if (answerButtons != null && !answerButtons.isEmpty() && result == null) {
                    ArrayList<Integer> answers = new ArrayList<>();
                    for (AnswerButton button : answerButtons) {
                        if (button.isChecked()) {
                            answers.add(button.getId());
                        }
                    }
                    // Checked ids, in button order, are paired with the task id.
                    b.putParcelable("TASK_ANSWER", new TaskAnswer(task.getTaskId(), answers));
                }
                listener.onFragmentInteraction(b);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("TestTaskFragment#BACK_PRESSED_INTERACTION", true);
                listener.onFragmentInteraction(b);
            }
        });

        return view;
    }

    /**
     * Writes into the existing arguments so onCreate finds both answers after recreation, and sets
     * the fields for a view built later; a view already on screen is not redrawn here.
     */
    public void setResult(TaskAnswer result, TaskAnswer userAnswer) {
        Bundle args = getArguments();
        args.putParcelable("RESULT", result);
        args.putParcelable("USER_ANSWERS", userAnswer);
        this.result = result;
        this.userAnswer = userAnswer;
    }
}
