/*
 * Shows a list of courses in one of two modes, chosen by the IS_MY_COURSES argument. The first
 * mode shows the user's own courses, with retakes, history and certificate actions. The second is
 * a catalogue with rating, price and a get or learn button. reloadCourses swaps in an empty
 * CourseAdapter and shows the loading view, and showCourses replaces it with the given courses and
 * toggles the no-data view. Event-bus handlers for failures, purchases and finished exams either
 * hide the loading view or reload. Row taps are passed as Bundles to the fragment's listener,
 * which decides what to open.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bc.rest.response.StatusSuccessResponse;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.zalvivan.nmlearningcore.utils.CertificateDownloader;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.github.ornolfr.ratingview.RatingView;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.Countdown;
import com.ralrelin.medicredits.callbacks.GetCoursesFailedEvent;
import com.ralrelin.medicredits.ui.widget.LoadingView;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseListFragment extends BaseFragment {

    final LearningManager courseService = LearningManager.getInstance();
    final ServerGateway userService = ServerGateway.getInstance();

    private RecyclerView courseList;
    private LoadingView loadingView;
    private View noDataView;
    /**
     * Read once in onCreate and not changed afterwards, so every adapter this fragment builds
     * binds its rows in the same mode.
     */
    private boolean isMyCourses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment stays in catalogue mode, since isMyCourses keeps its
        // default of false.
        if (getArguments() != null) {
            isMyCourses = getArguments().getBoolean("IS_MY_COURSES", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_list, container, false);
        courseList = (RecyclerView) root.findViewById(R.id.courseList);
        loadingView = (LoadingView) root.findViewById(R.id.loadingView);
        noDataView = root.findViewById(R.id.noData);
        // Set the adapter
        courseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<Course> courses = new ArrayList<>();
        // Starts with an empty list so the RecyclerView has an adapter before any courses arrive.
        courseList.setAdapter(new CourseAdapter(courses, listener));
        // Leaves the loading view showing until showCourses or a failure handler hides it.
        reloadCourses();
        return root;
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.ic_mycourses;
    }

    @Override
    public int getTitleResId() {
        // Read from the arguments: Home asks before onCreate has copied them to isMyCourses.
        return getArguments() != null && getArguments().getBoolean("IS_MY_COURSES", false) ? R.string.title_my_courses : R.string.title_course_list;
    }

    public void reloadCourses() {
        // courseList is null until onCreateView has run, so an earlier call, for example from a
        // purchase event, changes nothing.
        if (courseList != null) {
            // A fresh empty adapter drops the rows of the last load instead of leaving old courses
            // on screen while loading.
            courseList.setAdapter(new CourseAdapter(new ArrayList<Course>(), listener));
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the views from onCreateView to exist. It hides the loading view, shows the no-data
     * view for an empty list and hides it for any other list.
     */
    protected void showCourses(List<Course> courses) {
        loadingView.setVisibility(View.GONE);
        courseList.setAdapter(new CourseAdapter(courses, listener));
        if (courses.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }


    @Subscribe
    public void onGetCoursesFailed(GetCoursesFailedEvent event) {
        // Only the error dialog and the loading view change; rows already shown stay in place.
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_course_list);
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onPurchaseSuccess(StatusSuccessResponse event) {
        // A successful purchase clears the rows and shows the loading view through reloadCourses.
        reloadCourses();
    }

    @Subscribe(sticky = true)
    public void onPurchaseFailed(DefaultErrorResponse event) {
        // Removing the sticky event first means it is handled once here and is not delivered again
        // when a subscriber registers later.
        getEventBus().removeStickyEvent(event);
        loadingView.setVisibility(View.GONE);
        // An event with neither a response nor a throwable only hides the loading view and shows
        // no dialog.
        if (event.getResponse() != null || event.getThrowable() != null) {
            DialogUtils.showErrorMessage(getActivity(), event, R.string.error_purchase);
        }
    }

    /**
     * Each delivery decrements the countdown, and the event is removed only once isFinished()
     * holds. The list is reloaded on every delivery, finished or not.
     */
    @Subscribe(sticky = true)
    public void onExamFinished(Countdown event) {
        event.decrement();
        if (event.isFinished()) {
            getEventBus().removeStickyEvent(event);
        }
        reloadCourses();
    }

    /**
     * Keeps the list it is given and binds each row from it. It reads isMyCourses, loadingView,
     * strings and resources from the enclosing fragment.
     */
    class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

        private final List<Course> courses;
        private final OnFragmentInteractionListener listener;

        public CourseAdapter(List<Course> mValues, OnFragmentInteractionListener mListener) {
            courses = mValues;
            listener = mListener;
        }

        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_course_list_course, parent, false);
            CourseViewHolder holder = new CourseViewHolder(view);
            // The arrow icon is the same for every row, so it is set once per holder here rather
            // than on each bind.
            holder.historyButton.setCompoundDrawablesWithIntrinsicBounds(null, null, VectorDrawableCompat.
                    create(getResources(), R.drawable.ic_arrow_forward, getActivity().getTheme()), null);
            return holder;
        }

        @Override
        public void onBindViewHolder(final CourseViewHolder holder, int position) {
            final Course course = courses.get(position);
            // isMyCourses is fixed for the fragment, so a holder is always rebound in the same
            // branch and this branch need not reset what the other one sets.
            if (isMyCourses) {
                holder.ratingBar.setVisibility(View.GONE);
                holder.reviewCountText.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.GONE);
                holder.retakesText.setVisibility(View.VISIBLE);
                holder.retakesText.setText(getString(R.string.text_retakes_count,
                        course.getCourseChancesLeft()));
                // In this mode the learn button always opens the course screen, whatever the
                // course status.
                holder.learnButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putParcelable("COURSE_CLICKED", course);
                        b.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
                        listener.onFragmentInteraction(b);

                    }
                });
                holder.historyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        // The history screen is keyed by the course's history id, with the course
                        // name passed alongside.
                        b.putInt("COURSE_HISTORY_CLICKED", course.getHistoryId());
                        b.putString("COURSE_NAME", course.getCourseName());
                        listener.onFragmentInteraction(b);
                    }
                });
                holder.certificateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CertificateDownloader.downloadCertificate(getActivity(), course);
                    }
                });
            } else {
                // Both inner branches set retakesText's visibility and the learn button's label
                // and click, so a recycled holder keeps nothing from the other status.
                if ("not_purchased".equals(course.getCourseStatus())) {
                    holder.retakesText.setVisibility(View.GONE);
                    holder.learnButton.setText(R.string.get_course);
                    holder.learnButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The fragment-wide loading view is shown at once. onPurchaseFailed
                            // hides it again, and onPurchaseSuccess reloads the list.
                            loadingView.setVisibility(View.VISIBLE);
                            Bundle b = new Bundle();
                            b.putParcelable("GET_COURSE_CLICKED", course);
                            listener.onFragmentInteraction(b);
                        }
                    });
                } else {
                    holder.retakesText.setVisibility(View.VISIBLE);
                    holder.retakesText.setText(getString(R.string.text_retakes_count,
                            course.getCourseChancesLeft()));
                    holder.learnButton.setText(R.string.button_label_learn);
                    holder.learnButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putParcelable("COURSE_CLICKED", course);
                            b.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
                            listener.onFragmentInteraction(b);
                        }
                    });
                }
                // In catalogue mode history is always hidden, while the rating, review count and
                // price are always shown.
                holder.historyButton.setVisibility(View.GONE);
                holder.priceText.setVisibility(View.VISIBLE);
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.reviewCountText.setVisibility(View.VISIBLE);
                holder.ratingBar.setRating(course.getCourseAvgRate());
                holder.reviewCountText.setText(getString(R.string.text_review_count,
                        course.getCourseReviewCount()));
            }

            // Milliseconds until the course's validity ends, so the validity end date must be
            // non-null. A past end date gives a negative value, which is also below a week.
            long timeLeft = course.getValidityEndDate().getTime() - System.currentTimeMillis();
            // 7 × 24 × 3600 × 1000 = 604,800,000 ms. An end date 3 days away leaves 259,200,000
            // ms, below a week, so the expiration line is shown. An end date 10 days away leaves
            // 864,000,000 ms and hides it.
            long week = 7 * 24 * 3600 * 1000L;
            if (timeLeft < week) {
                holder.expirationText.setVisibility(View.VISIBLE);
                holder.expirationText.setText(getString(R.string.text_expiration, new SimpleDateFormat(getString(R.string.date_format_course_expiration), Locale.getDefault()).format(course.getValidityEndDate())));

            } else {
                holder.expirationText.setVisibility(View.GONE);
            }

            String resultString = "";
            // Expired, not_purchased and any status the switch doesn't match keep this blue. An
            // unmatched status also leaves the result text empty.
            int color = R.color.blue_light;
            // The certificate button is hidden for every row first. It is shown again only for a
            // passed course that has a certificate, so a recycled holder never keeps it.
            // The button's frame holds its word too.
            ((View) holder.certificateButton.getParent()).setVisibility(View.GONE);
            // A switch on a String throws NullPointerException for a null value, so every bound
            // course needs a status.
            switch (course.getCourseStatus()) {
                case "failed":
                    color = R.color.red;
                    resultString = getString(R.string.course_status_failed);
                    break;
                case "passed":
                    color = R.color.green;
                    resultString = getString(R.string.course_status_passed);
                    // A passed course never shows the expiration line, even when its validity ends
                    // within a week; this overrides the check above.
                    holder.expirationText.setVisibility(View.GONE);
                    if (course.getCertificate() != null)
                        ((View) holder.certificateButton.getParent()).setVisibility(View.VISIBLE);
                    break;
                case "in_progress":
                    color = R.color.orange;
                    resultString = getString(R.string.course_status_in_progress);
                    break;
                case "expired":
                    resultString = getString(R.string.course_status_expired);
                    break;
                case "not_purchased":
                    resultString = getString(R.string.course_status_not_purchased);
                    break;
            }
            holder.resultText.setText(resultString);
            // The same status color backs both the result label and the retakes label.
            holder.resultText.setBackgroundColor(ResourcesCompat.getColor(getResources(), color, getActivity().getTheme()));
            holder.retakesText.setBackgroundColor(ResourcesCompat.getColor(getResources(), color, getActivity().getTheme()));

            // Bound in both modes; it opens the syllabus screen for this course.
            holder.syllabusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putParcelable("COURSE_CLICKED", course);
                    b.putString("CourseActivity#LOAD_FRAGMENT", "SYLLABUS_FRAGMENT");
                    listener.onFragmentInteraction(b);
                }
            });


            holder.courseNameText.setText(course.getCourseName());
            holder.creditValueText.setText(String.valueOf(course.getCourseCredits()));
            // The price is set in both modes, although the my-courses branch keeps it hidden.
            holder.priceText.setText(getString(R.string.text_course_price, course.getCoursePrice()));
            holder.descriptionText.setText(course.getCourseDescription());
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }

        /**
         * Looks up each row view once, when the row is inflated, so binding only has to set
         * values.
         */
        public class CourseViewHolder extends RecyclerView.ViewHolder {

            private TextView resultText;
            private TextView retakesText;
            private TextView expirationText;
            private TextView courseNameText;
            private TextView creditValueText;
            private TextView priceText;
            private TextView descriptionText;
            private RatingView ratingBar;
            private TextView reviewCountText;
            private TextView historyButton;
            private View syllabusButton;
            private Button learnButton;
            private ImageView certificateButton;

            public CourseViewHolder(View view) {
                super(view);
                resultText = (TextView) view.findViewById(R.id.textResult);
                retakesText = (TextView) view.findViewById(R.id.textRetakes);
                expirationText = (TextView) view.findViewById(R.id.textExpiration);
                courseNameText = (TextView) view.findViewById(R.id.textCourseName);
                creditValueText = (TextView) view.findViewById(R.id.textCreditValue);
                priceText = (TextView) view.findViewById(R.id.textPrice);
                descriptionText = (TextView) view.findViewById(R.id.textCourseDescription);
                ratingBar = (RatingView) view.findViewById(R.id.rateBar);
                reviewCountText = (TextView) view.findViewById(R.id.textReviewCount);
                historyButton = (TextView) view.findViewById(R.id.buttonHistory);
                syllabusButton = view.findViewById(R.id.buttonSeeSyllabus);
                learnButton = (Button) view.findViewById(R.id.buttonLearn);
                certificateButton = (ImageView) view.findViewById(R.id.buttonDownloadCertificate);
            }
        }
    }
}
