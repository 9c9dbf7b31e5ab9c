package com.ralrelin.medicredits.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bc.rest.response.StatusSuccessResponse;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.ReviewStore;
import com.zalvivan.nmlearningcore.bl.manager.SyllabusStore;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.CourseReview;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.ConnectivityUtils;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.DurationFormatter;
import com.github.ornolfr.ratingview.RatingView;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.ErrorCallbackReviews;
import com.ralrelin.medicredits.callbacks.ErrorCallbackSyllabus;
import com.ralrelin.medicredits.callbacks.ResponseCallbackReviews;
import com.ralrelin.medicredits.callbacks.ResponseCallbackSyllabus;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.Subscribe;

/**
 * Syllabus screen shows detailed informations about a course. (name, description, objectives,
 * reviews, price, etc.)
 *
 */
public class SyllabusFragment extends BaseFragment {
    // Fields
    private TextView courseNameView;
    private TextView courseDescriptionView;
    private TextView priceView;
    private TextView needTimeView;
    private TextView creditValueView;
    private RecyclerView objectivesList;
    private RecyclerView reviewsList;
    private RatingView ratingBar;
    private TextView reviewCountView;
    private Button learnButton;
    private View loadingView;
    private CourseContent syllabus;
    /**
     * This is set once the first of the two loads has reported back; see hideLoading().
     */
    private boolean firstLoadDone = false;
    private TextView resultView;
    private TextView retakesView;
    private TextView expirationView;
    private ImageView certificateImage;

    private Course course;

    // Logic
    private final LearningManager courseService = LearningManager.getInstance();
    private SyllabusStore syllabusStore = SyllabusStore.getInstance();
    private final ReviewStore reviewStore = ReviewStore.getInstance();

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment SyllabusFragment.
     */
    public static SyllabusFragment newInstance(Course course) {
        SyllabusFragment fragment = new SyllabusFragment();
        Bundle args = new Bundle();
        args.putParcelable("COURSE", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This stays 0 when no course argument was given, and the requests are then made for id 0.
        int courseId = 0;

        // Inflate fragment and assign it's view items to fields.
        View view = inflater.inflate(R.layout.fragment_syllabus, container, false);

        resultView = (TextView) view.findViewById(R.id.textResult);
        retakesView = (TextView) view.findViewById(R.id.textRetakes);
        expirationView = (TextView) view.findViewById(R.id.textExpiration);
        certificateImage = (ImageView) view.findViewById(R.id.buttonDownloadCertificate);
        courseNameView = (TextView) view.findViewById(R.id.textCourseName);
        courseDescriptionView = (TextView) view.findViewById(R.id.textCourseDescription);
        priceView = (TextView) view.findViewById(R.id.textPrice);
        creditValueView = (TextView) view.findViewById(R.id.textCreditValue);
        learnButton = (Button) view.findViewById(R.id.buttonLearn);

        objectivesList = (RecyclerView) view.findViewById(R.id.learningObjectiveList);
        // Disable nested scrolling of the list
        objectivesList.setNestedScrollingEnabled(false);

        reviewCountView = (TextView) view.findViewById(R.id.textReviewCount);
        ratingBar = (RatingView) view.findViewById(R.id.rateBar);
        reviewsList = (RecyclerView) view.findViewById(R.id.reviewList);
        // Disable nested scrolling of the list
        reviewsList.setNestedScrollingEnabled(false);
        loadingView = view.findViewById(R.id.loadingView);

        needTimeView = (TextView) view.findViewById(R.id.labelNeedTime);

        NestedScrollView scroll = (NestedScrollView) view
                .findViewById(R.id.syllabusNestedScrollView);
        scroll.setSmoothScrollingEnabled(true);

        // Get Course object from the arguments and get courseId from the course object.
        course = getArguments().getParcelable("COURSE");
        if (course != null) {
            courseId = course.getCourseId();
        }

        // If network is available get informations from server about the course, if not, than
        // get course informations from local storage
        if (ConnectivityUtils.isNetworkAvailable(getActivity())) {
            // Get syllabus information.
            courseService.fetchSyllabus(courseId, new ResponseCallback(getEventBus(),
                    ResponseCallbackSyllabus.class,
                    ErrorCallbackSyllabus.class));
            // Get course reviews.
            courseService.fetchReviews(courseId, new ResponseCallback(getEventBus(),
                    ResponseCallbackReviews.class,
                    ErrorCallbackReviews.class));
        } else {
            // Offline data is keyed by the stored user id and the course id. A missing syllabus
            // makes showSyllabus only count towards hiding the loader.
            showSyllabus(
                    syllabusStore.getSyllabus(ServerGateway.getInstance().getStoredUserId(getActivity()),
                            courseId));
            showReviews(reviewStore.getReviews(courseId));
        }

        return view;
    }

    /**
     * Inflate the MENU xml to the menu element that allows to share detailed informations from a
     * course with others.
     *
     * @param menu The menu to be inflated.
     * @param inflater the object that inflates the menu into the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_syllabus, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the menu items' behaviour.
     * Intent starts sharing information from the course to a messenger.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Sharing does nothing until a syllabus has arrived; the call still falls through
                // to the superclass.
                if (syllabus == null) {
                    // Nothing to share until the syllabus is loaded
                    break;
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Name and description are passed in this order and must match the placeholders of
                // syllabus_share_message.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                        getString(
                                R.string.syllabus_share_message),
                        syllabus.getCourse().getCourseName(),
                        syllabus
                                .getCourse()
                                .getCourseDescription()));

                // Without a matching app, startActivity would throw ActivityNotFoundException, so
                // the share is skipped instead.
                if (sharingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sharingIntent,
                            getResources().getString(R.string.share_with_friends_chooser)));
                }
                break;
            default:
                break;
        }
        // The superclass result is returned even after the share was handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Load informations about course and save it in local storage.
     *
     * @param event Return with server response to be displayed or saved in local storage..
     */
    @Subscribe
    public void onGetSyllabusSuccess(ResponseCallbackSyllabus event) {
        final CourseContent newSyllabus = event.getResponse()
                .body();
        showSyllabus(newSyllabus);
        // showSyllabus has just replaced course with the returned syllabus's course, so this
        // checks the status the server sent. Syllabi that are not purchased are never stored
        // locally.
        if (!"not_purchased".equals(course.getCourseStatus())) {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    syllabusStore
                            .saveSyllabus(ServerGateway.getInstance().getStoredUserId(getActivity()),
                                    newSyllabus);
                    return null;
                }
            });
        }
    }

    /**
     * Display information about a course on UI.
     *
     * @param newSyllabus Have all information about a course.
     */
    private void showSyllabus(CourseContent newSyllabus) {
        if (newSyllabus != null) {
            syllabus = newSyllabus;
            // From here on the field holds the server copy, so status checks, button clicks and
            // the review save all use it.
            course = syllabus.getCourse();

            // If the course is not purchased, show these informations.
            if ("not_purchased".equals(course.getCourseStatus())) {
                expirationView.setVisibility(View.GONE);
                retakesView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                learnButton.setText(R.string.button_label_get_course);
                learnButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setVisibility(View.VISIBLE);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("GET_COURSE_CLICKED", course);
                        listener.onFragmentInteraction(bundle);
                    }
                });
            } else {// If the course is already purchased, show these informations.
                // If expiration date of the course is soon than the button with the date will be
                // visible.
                if (((course.getValidityEndDate().getTime() - System.currentTimeMillis())
                        < (1000 * 60 * 60 * 24 * 7))) {
                    expirationView.setVisibility(View.VISIBLE);
                    expirationView.setText(getString(R.string.text_expiration,
                            new SimpleDateFormat(
                                    getString(R.string.date_format_course_expiration),
                                    Locale.getDefault()).format(
                                    course.getValidityEndDate())));
                } else {
                    expirationView.setVisibility(View.GONE);
                }

                // Setup retakes button, showing remaining chances of user.
                retakesView.setText(getString(R.string.text_retakes_count, course.getCourseChancesLeft()));

                // Statuses without their own colour, including expired, keep red; an unknown
                // status also gets empty text.
                int statusResultColorId = R.color.red;
                String statusResultText = "";

                // Setup result button, showing result of user.
                switch (course.getCourseStatus()) {
                    case "in_progress":
                        statusResultColorId = R.color.orange;
                        statusResultText = getString(R.string.course_status_in_progress);
                        break;
                    case "not_purchased":
                        statusResultText = getString(R.string.course_status_not_purchased);
                        break;
                    case "passed":
                        statusResultColorId = R.color.green;
                        statusResultText = getString(R.string.course_status_passed);
                        break;
                    case "failed":
                        statusResultColorId = R.color.red;
                        statusResultText = getString(R.string.course_status_failed);
                        break;
                    case "expired":
                        statusResultText = getString(R.string.course_status_expired);
                        break;
                    default:
                        break;
                }

                // Setup status view, showing the user if the course is in progress, passed,
                // failed ot expired.
                resultView.setText(statusResultText);
                resultView.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), statusResultColorId, getActivity().getTheme()));
                retakesView.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), statusResultColorId, getActivity().getTheme()));

                learnButton.setText(R.string.button_label_learn);

                learnButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle result = new Bundle();
                        result.putString("CourseActivity#LOAD_FRAGMENT", "COURSE_FRAGMENT");
                        // The field is read at click time, so the latest received course is passed
                        // on.
                        result.putParcelable("COURSE", course);
                        listener.onFragmentInteraction(result);
                    }
                });
            }

            courseNameView.setText(course.getCourseName());
            courseDescriptionView.setText(course.getCourseDescription());
            priceView.setText(getString(R.string.text_course_price, course.getCoursePrice()));
            creditValueView.setText(String.valueOf(course.getCourseCredits()));

            objectivesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            objectivesList.setAdapter(new ObjectivesAdapter(syllabus.getLearningObjects()));

            reviewCountView.setText(getString(R.string.text_review_count, course.getCourseReviewCount()));
            ratingBar.setRating(course.getCourseAvgRate());

            showNeedTime();
        }

        // This is called even for null, so an empty offline cache still counts as a finished load.
        hideLoading();
    }

    /**
     * Show necessary time to complete a course
     */
    private void showNeedTime() {
        needTimeView.setTextColor(ContextCompat.getColor(getContext(),
                R.color.white_soft));
        // This uses the syllabus field, which showSyllabus has set just before.
        needTimeView.setText(formatRequiredTime(syllabus.getLearningObjects()));
    }

    /**
     * Calculate necessary time to complete all objective in a course
     *
     * @param learningObjects all objective in a course
     * @return the result text
     */
    private String formatRequiredTime(List<LearningObject> learningObjects) {
        // Times are summed as a long, and an empty list gives 0. For example, required times 30
        // and 45 give 75 for formatDuration.
        long sum = 0;
        for (int i = 0; i < learningObjects.size(); i++) {
            sum += learningObjects.get(i).getRequiredTime();
        }

        return DurationFormatter.formatDuration(sum);
    }

    /**
     * Show information about retrieving syllabus data failed.
     */
    @Subscribe
    public void onGetSyllabusFailed(ErrorCallbackSyllabus errorCallback) {
        hideLoading();
        DialogUtils.showErrorMessage(getActivity(), errorCallback, R.string.error_syllabus);
    }

    /**
     * Load levels of rates user can vote and comments of other users
     */
    @Subscribe
    public void onGetReviewsSuccess(ResponseCallbackReviews event) {
        final List<CourseReview> newReviews = event
                .getResponse()
                .body();
        showReviews(newReviews);
        // Reviews are stored under the current course id so the offline path in onCreateView can
        // read them back.
        reviewStore.saveReviews(course.getCourseId(), newReviews);
    }

    /**
     * Display rating informations about a course and users comments
     */
    private void showReviews(List<CourseReview> reviews) {
        reviewsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reviewsList.setAdapter(new ReviewsAdapter(reviews));
        hideLoading();
    }

    /**
     * Display information about retrieving review data failed.
     */
    @Subscribe
    public void onGetReviewsFailed(ErrorCallbackReviews errorCallback) {
        hideLoading();
        DialogUtils.showErrorMessage(getActivity(), errorCallback, R.string.error_review_list);
    }

    /**
     * After successfully complete a purchase, it calls for syllabus info to fetch it correctly.
     */
    @Subscribe
    public void onPurchaseSuccess(StatusSuccessResponse purchaseEvent) {
        // The id comes from the original argument, not from the field that showSyllabus updates.
        // The refetched syllabus lands in onGetSyllabusSuccess, which stores it once the returned
        // status is no longer not_purchased.
        final Course course = getArguments().getParcelable("COURSE");
        int courseId = 0;
        if (course != null) {
            courseId = course.getCourseId();
        }
        courseService.fetchSyllabus(courseId, new ResponseCallback(
                getEventBus(), ResponseCallbackSyllabus.class,
                ErrorCallbackSyllabus.class));
    }

    /**
     * Show error message about purchase failed. This is handled as a sticky event.
     */
    @Subscribe(sticky = true)
    public void onPurchaseFailed(DefaultErrorResponse errorResponse) {
        // Sticky delivery means this also runs for a failure posted before this fragment
        // subscribed.
        getEventBus().removeStickyEvent(errorResponse);
        loadingView.setVisibility(View.GONE);
        // A dialog appears only when the error carries a response or a throwable; otherwise the
        // loader is just hidden.
        if ((errorResponse.getResponse() != null) || (errorResponse.getThrowable() != null)) {
            DialogUtils.showErrorMessage(getActivity(), errorResponse, R.string.error_purchase);
        }
    }

    /**
     * In case both objectives and reviews information are loaded we can hide the loading indicator.
     */
    private void hideLoading() {
        // Two loads, syllabus and reviews, each end with one call here, failures included. The
        // first call only sets the flag and the second hides the loader. The flag is never reset,
        // so after both have reported, every later call hides the loader at once, such as the
        // refetch after a purchase.
        if (firstLoadDone) {
            loadingView.setVisibility(View.GONE);
        }
        firstLoadDone = true;
    }

    // UI helper adapter Classes for RecyclerViews.
    private class ObjectivesAdapter extends RecyclerView.Adapter {

        private final List<LearningObject> objectives;

        /**
         * The list is kept by reference, and it must not be null because getItemCount() calls
         * size() on it.
         */
        public ObjectivesAdapter(List<LearningObject> learningObjects) {
            objectives = learningObjects;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ObjectiveViewHolder holder = new ObjectiveViewHolder(LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.list_item_learning_objective, parent,
                    false));

            // The listener is set once per holder here, not in onBindViewHolder, so recycled rows
            // keep it.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle first, then read the new state to rotate the arrow: -180 degrees when
                    // open, 0 when closed.
                    holder.expandableLayout.toggle();
                    if (holder.expandableLayout.isExpanded()) {
                        holder.openButton.animate().rotation(-180);
                    } else {
                        holder.openButton.animate().rotation(0);
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LearningObject learningObjective = objectives.get(position);
            ((ObjectiveViewHolder) holder).titleView
                    .setText(learningObjective.getLearningObjectName());
            ((ObjectiveViewHolder) holder).descriptionView
                    .setText(learningObjective.getDescription());
        }

        @Override
        public int getItemCount() {
            return objectives.size();
        }

        private class ObjectiveViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;
            private final View openButton;
            private final TextView descriptionView;
            private final View itemView;
            private final ExpandableLayout expandableLayout;

            public ObjectiveViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.learningObjectiveTitle);
                openButton = itemView.findViewById(R.id.buttonOpen);
                descriptionView = (TextView) itemView
                        .findViewById(R.id.learningObjectiveDescription);
                expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandableLayout);
            }
        }
    }

    private class ReviewsAdapter extends RecyclerView.Adapter {

        private final List<CourseReview> reviews;

        public ReviewsAdapter(List<CourseReview> reviews) {
            this.reviews = reviews;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_review,
                            parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CourseReview review = reviews.get(position);
            ((ReviewViewHolder) holder).userNameView.setText(review.getUserName());
            ((ReviewViewHolder) holder).ratingView.setRating(review.getCourseAvgRate());
            // Both branches set visibility because a recycled row may still carry the state of an
            // earlier review.
            if (!review.getUserComment().isEmpty()) {
                ((ReviewViewHolder) holder).reviewTextView.setVisibility(View.VISIBLE);
                ((ReviewViewHolder) holder).reviewTextView.setText(review.getUserComment());
            } else {
                ((ReviewViewHolder) holder).reviewTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        private class ReviewViewHolder extends RecyclerView.ViewHolder {

            private final TextView userNameView;
            private final RatingView ratingView;
            private final TextView reviewTextView;

            public ReviewViewHolder(View itemView) {
                super(itemView);
                userNameView = (TextView) itemView.findViewById(R.id.reviewUserName);
                ratingView = (RatingView) itemView.findViewById(R.id.rateBar);
                reviewTextView = (TextView) itemView.findViewById(R.id.reviewText);
            }
        }
    }

}
