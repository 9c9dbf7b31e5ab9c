/*
 * Shows the signed-in user's courses, fetching them when the network is up and caching them per
 * stored user id in CourseStore, or showing the cached list when offline.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.manager.CourseStore;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.ralrelin.medicredits.callbacks.GetCoursesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetCoursesSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class MyCoursesFragment extends CourseListFragment implements Refreshable {

    /**
     * The IS_MY_COURSES argument is set to true on every instance this factory creates.
     */
    public static MyCoursesFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("IS_MY_COURSES", true);
        MyCoursesFragment fragment = new MyCoursesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private final CourseStore courseStore = CourseStore.getInstance();

    @Subscribe
    public void onGetCoursesSuccess(GetCoursesSuccessEvent event) {
        List<Course> courses = event.getResponse().body();
        // The list is saved under the current stored user id before it is shown, so a later
        // offline reload finds it.
        courseStore.saveCourses(userService.getStoredUserId(getActivity()), courses);
        showCourses(courses);
    }

    @Override
    public void reloadCourses() {
        super.reloadCourses();
        // A reload can arrive while the fragment is detached; with no activity there is no
        // context, so nothing is done.
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                userService.fetchCourses(new ResponseCallback<>(getEventBus(), GetCoursesSuccessEvent.class,
                        GetCoursesFailedEvent.class));
            } else {
                // Offline, the last list cached for this user is shown without any request.
                showCourses(courseStore.loadCourses(userService.getStoredUserId(getActivity())));
            }
        }
    }

    @Override
    public void reloadFromArguments(Bundle arguments) {
        reloadCourses();
    }
}
