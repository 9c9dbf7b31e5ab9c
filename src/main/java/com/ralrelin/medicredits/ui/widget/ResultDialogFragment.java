package com.ralrelin.medicredits.ui.widget;

import android.os.Bundle;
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

import lecho.lib.hellocharts.view.PieChartView;

/**
 * Shows a course result as a pie chart. For a passed exam it also collects three ratings and an
 * optional comment before closing.
 */
public class ResultDialogFragment extends BaseDialogFragment {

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

    private CourseResult testResult;
    private Course course;

    /**
     * The keys "TEST_RESULTS" and "COURSE" must match the ones read back in a(Bundle). Renaming
     * one side leaves the field null.
     */
    public static ResultDialogFragment newInstance(Course course, CourseResult testResult) {
        Bundle args = new Bundle();
        args.putParcelable("TEST_RESULTS", testResult);
        args.putParcelable("COURSE", course);

        ResultDialogFragment fragment = new ResultDialogFragment();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle args = i();
        // With no arguments, testResult and course stay null and the chart and result block is
        // skipped.
        if (args != null) {
            testResult = args.getParcelable("TEST_RESULTS");
            course = args.getParcelable("COURSE");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        contentRating.setIsIndicator(false);
        effectivenessRating.setIsIndicator(false);
        presentationRating.setIsIndicator(false);

        if (testResult != null) {
            int resultColor = R.color.error;
            // Any result other than "failed", in any letter case, counts as a pass. Only a passed
            // exam shows the rating panel, with send disabled until all three bars are rated.
            if (!"failed".equals(testResult.getResult().toLowerCase())) {
                resultColor = R.color.green_dark;

                if (testResult.isExam()) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    dismissButton.setVisibility(View.VISIBLE);
                    dismissText.setVisibility(View.VISIBLE);
                    sendButton.setEnabled(false);
                    sendText.setText(R.string.label_result_dialog_positive_button);
                }
            }


            String resultString = testResult.getResult();
            // Capitalizes only the first letter, e.g. "passed" becomes "Passed". This requires a
            // non-empty result string.
            resultString = resultString.substring(0, 1).toUpperCase() + resultString.substring(1);
            resultLabel.setText(resultString);
            resultLabel.setTextColor(android.support.v4.b.a.d.b(l(), resultColor, k().getTheme()));

            List<lecho.lib.hellocharts.f.g> values = new ArrayList<>();
            values.add(new lecho.lib.hellocharts.f.g(testResult.getPercentage(),
                    android.support.v4.b.a.d.b(l(), resultColor, k().getTheme())));
            // A transparent slice fills the rest of the circle, e.g. 72% gives slices of 72 and
            // 28. At 100 or more no filler is added.
            if (testResult.getPercentage() < 100f) {
                values.add(new lecho.lib.hellocharts.f.g(100f - testResult.getPercentage(),
                        android.support.v4.b.a.d.b(l(), android.R.color.transparent, k().getTheme())));
            }

            chartView.setPieChartData(
                    new lecho.lib.hellocharts.f.e(values)
                            .b(0.9f)
                            .a(true)
                            .a(String.format(Locale.getDefault(), "%.0f%%", testResult.getPercentage()))
                            .a(android.support.v4.b.a.d.b(l(), resultColor, k().getTheme()))
                            .b(60));
            chartView.a(-90, false);
        }

        // Each listener passes newRating for its own bar and reads the other two bars directly.
        contentRating.setOnRatingChangedListener(new RatingView.a_2() {
            @Override
            public void a(float oldRating, float newRating) {
                updateSendButton(newRating, effectivenessRating.getRating(), presentationRating.getRating());
            }
        });
        effectivenessRating.setOnRatingChangedListener(new RatingView.a_2() {
            @Override
            public void a(float oldRating, float newRating) {
                updateSendButton(contentRating.getRating(), newRating, presentationRating.getRating());
            }
        });
        presentationRating.setOnRatingChangedListener(new RatingView.a_2() {
            @Override
            public void a(float oldRating, float newRating) {
                updateSendButton(contentRating.getRating(), effectivenessRating.getRating(), newRating);
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultDialogFragment.this.a();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is submitted before closing, while the views can still be read.
                submitRating();
                ResultDialogFragment.this.a();
            }
        });

        return v;
    }

    /**
     * Both buttons close through here, so dismissListener is notified once per close, after the
     * base call.
     */
    @Override
    public void a() {
        super.a();
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    private void updateSendButton(double ratingContent, double ratingEffectiveness, double ratingPresentation) {
        // Zero or less means unrated. Send is enabled only when all three bars are above zero.
        if (ratingContent <= 0.0 || ratingEffectiveness <= 0.0 || ratingPresentation <= 0.0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    private void submitRating() {
        // Ratings are truncated, e.g. 3.5 becomes 3. Anything below 1 becomes 0 and blocks
        // submission.
        int content = (int) contentRating.getRating();
        int effectiveness = (int) effectivenessRating.getRating();
        int presentation = (int) presentationRating.getRating();
        // The exam, pass and rating conditions are checked again here, so a failed or non-exam
        // result is never submitted.
        if (testResult.isExam() &&
                !"failed".equals(testResult.getResult().toLowerCase()) &&
                content > 0 && effectiveness > 0 && presentation > 0) {
            // Evaluation takes content, presentation, effectiveness in that order. A bare
            // ResponseCallback is passed, so the outcome is not acted on here.
            dataManager.submitReview(course.getCourseId(),
                    new Evaluation(content, presentation, effectiveness, thoughtsInput.getText().toString().trim()),
                    new ResponseCallback<StatusResponse>());
        }
    }
}
