/*
 * Shows a course test result as a coloured label and a ring chart and, after a passed exam,
 * collects three ratings plus free text to send as a course review. newInstance stores the result
 * and course in the arguments, onCreate reads them into fields, and onCreateView binds the views
 * and fills them only when a result is present. The rating listeners enable the send button only
 * while all three ratings are positive. Sending submits the review and then dismisses; the dismiss
 * button only dismisses, and both paths end in dismiss, which notifies resultCallback.
 */
package com.ralrelin.medicredits.ui.widget;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.Evaluation;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.github.ornolfr.ratingview.RatingView;
import com.ralrelin.medicredits.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class ResultDialogFragment extends BaseDialogFragment {

    /**
     * Shared instance, used here only by submitRating to send the review.
     */
    private LearningManager dataManager = LearningManager.getInstance();

    private PieChartView chartView;
    private TextView resultLabel;
    private View dismissButton;
    private View dismissText;
    private View sendButton;
    private TextView sendText;
    private RatingView contentRating;
    private RatingView effectivenessRating;
    private RatingView presentationRating;
    private EditText thoughtsInput;
    private View ratingLayout;
    private View errorRating;

    /**
     * Filled in onCreate from the arguments; both stay null when no arguments were set.
     */
    private CourseResult testResult;
    private Course course;

    /**
     * The keys "TEST_RESULTS" and "COURSE" must match the ones read back in onCreate(Bundle). Renaming
     * one side leaves the field null.
     */
    public static ResultDialogFragment newInstance(Course course, CourseResult testResult) {
        Bundle args = new Bundle();
        args.putParcelable("TEST_RESULTS", testResult);
        args.putParcelable("COURSE", course);

        ResultDialogFragment fragment = new ResultDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            testResult = args.getParcelable("TEST_RESULTS");
            course = args.getParcelable("COURSE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.widget_test_result_dialog, container, false);

        chartView = (PieChartView) v.findViewById(R.id.chart);
        resultLabel = (TextView) v.findViewById(R.id.labelResult);
        dismissButton = v.findViewById(R.id.buttonDismiss);
        dismissText = v.findViewById(R.id.textDismiss);
        sendButton = v.findViewById(R.id.buttonSend);
        sendText = (TextView) v.findViewById(R.id.textSend);
        contentRating = (RatingView) v.findViewById(R.id.rateBarContent);
        effectivenessRating = (RatingView) v.findViewById(R.id.rateBarEffectiveness);
        presentationRating = (RatingView) v.findViewById(R.id.rateBarPresentation);
        thoughtsInput = (EditText) v.findViewById(R.id.inputThoughts);
        ratingLayout = v.findViewById(R.id.ratingLayout);
        errorRating = v.findViewById(R.id.errorRating);

        // Indicator mode is turned off on all three bars so the user can change them and the
        // change listeners below can fire.
        contentRating.setIsIndicator(false);
        effectivenessRating.setIsIndicator(false);
        presentationRating.setIsIndicator(false);

        if (testResult != null) {
            // The colour starts as error and becomes green_dark for any result other than
            // "failed", compared after lower-casing, so "Failed" still counts as a failure and
            // "Passed" as a pass.
            int resultColor = R.color.error;
            if (!"failed".equals(testResult.getResult().toLowerCase())) {
                resultColor = R.color.green_dark;

                // Only a passed exam shows the rating section and the dismiss controls. Send
                // starts disabled until all three ratings are positive, and its label changes; any
                // other result keeps the layout's defaults.
                if (testResult.isExam()) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.VISIBLE);
                    dismissText.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(false);
                    sendText.setText(R.string.label_result_dialog_positive_button);
                }
            }


            String resultString = testResult.getResult();
            // Capitalises the first character, e.g. "passed" shows as "Passed"; the result needs
            // at least one character for substring(0, 1).
            resultString = resultString.substring(0, 1).toUpperCase() + resultString.substring(1);
            resultLabel.setText(resultString);
            resultLabel.setTextColor(ResourcesCompat.getColor(getResources(), resultColor, getActivity().getTheme()));

            // The first slice is the percentage in the result colour, and below 100 a transparent
            // slice fills the rest, e.g. 72 gives slices of 72 and 28, so 72% of the ring is
            // coloured; at 100 or more only one slice is added.
            List<SliceValue> values = new ArrayList<>();
            values.add(new SliceValue(testResult.getPercentage(),
                    ResourcesCompat.getColor(getResources(), resultColor, getActivity().getTheme())));
            if (testResult.getPercentage() < 100f) {
                values.add(new SliceValue(100f - testResult.getPercentage(),
                        ResourcesCompat.getColor(getResources(), android.R.color.transparent, getActivity().getTheme())));
            }

            chartView.setPieChartData(
                    new PieChartData(values)
                            .setCenterCircleScale(0.9f)
                            .setHasCenterCircle(true)
                            .setCenterText1(String.format(Locale.getDefault(), "%.0f%%", testResult.getPercentage()))
                            .setCenterText1Color(ResourcesCompat.getColor(getResources(), resultColor, getActivity().getTheme()))
                            .setCenterText1FontSize(60));
            // Rotates the chart a quarter turn back so the coloured slice starts at the top.
            chartView.setChartRotation(-90, false);
        }

        // Each listener passes its own new value and reads the other two bars, so the check always
        // sees all three current ratings.
        contentRating.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(float oldRating, float newRating) {
                updateSendButton(newRating, effectivenessRating.getRating(), presentationRating.getRating());
            }
        });
        effectivenessRating.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(float oldRating, float newRating) {
                updateSendButton(contentRating.getRating(), newRating, presentationRating.getRating());
            }
        });
        presentationRating.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            @Override
            public void onRatingChange(float oldRating, float newRating) {
                updateSendButton(contentRating.getRating(), effectivenessRating.getRating(), newRating);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultDialogFragment.this.dismiss();
            }
        });

        // submitRating reads the bars and the text first, and then dismiss closes the dialog and
        // notifies resultCallback.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
                ResultDialogFragment.this.dismiss();
            }
        });

        return v;
    }

    /**
     * Both buttons close through here, so resultCallback is notified once per close, after the
     * base call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (resultCallback != null) {
            resultCallback.onResult();
        }
    }

    private void updateSendButton(double ratingContent, double ratingEffectiveness, double ratingPresentation) {
        // Send is enabled only when every rating is above zero, e.g. (4, 0, 5) disables it and (4,
        // 3, 5) enables it.
        if (ratingContent <= 0.0 || ratingEffectiveness <= 0.0 || ratingPresentation <= 0.0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    private void submitRating() {
        // Ratings are cast to int, so 3.5 is sent as 3 and any rating below 1 becomes 0, which
        // blocks the submission.
        int content = (int) contentRating.getRating();
        int effectiveness = (int) effectivenessRating.getRating();
        int presentation = (int) presentationRating.getRating();
        // Repeats the exam, pass and positive-rating checks, so a click that reaches here without
        // them sends nothing. The Evaluation gets presentation before effectiveness, so this order
        // must match its constructor. The dialog is dismissed right after the call and does not
        // wait for the response.
        if (testResult.isExam() &&
                !"failed".equals(testResult.getResult().toLowerCase()) &&
                content > 0 && effectiveness > 0 && presentation > 0) {
            dataManager.submitReview(course.getCourseId(),
                    new Evaluation(content, presentation, effectiveness, thoughtsInput.getText().toString().trim()),
                    new ResponseCallback<StatusResponse>());
        }
    }
}
