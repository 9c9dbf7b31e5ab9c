/*
 * Lists the courses of one topic, fetched by topic id and refreshed when the host passes a new id
 * through reloadFromArguments. The id survives recreation through the saved state, and the fetch
 * result arrives as an event whose body goes to showCourses.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.ralrelin.medicredits.callbacks.GetCoursesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetTopicCoursesSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public class TopicCoursesFragment extends CourseListFragment implements Refreshable {

    private int topicId;
    /**
     * True from view creation until detach; reloads requested outside that span only store the id.
     */
    private boolean ready;

    public TopicCoursesFragment() {
    }

    public static TopicCoursesFragment newInstance() {
        return new TopicCoursesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            topicId = savedInstanceState.getInt("TOPIC_ID");
        }
        ready = true;
        return view;
    }


    @Override
    public void onDetach() {
        ready = false;
        super.onDetach();
    }

    @Override
    public void reloadCourses() {
        super.reloadCourses();
        // An id of 0, which is also what a bundle without the key yields, triggers no request.
        if (topicId > 0) {
            courseService.fetchTopicCourses(topicId, new ResponseCallback<>(getEventBus(), GetTopicCoursesSuccessEvent.class
                    , GetCoursesFailedEvent.class));
        }
    }

    @Subscribe
    public void onGetCoursesSuccess(GetTopicCoursesSuccessEvent event) {
        showCourses(event.getResponse().body());
    }

    @Override
    public void reloadFromArguments(Bundle extras) {
        // A null bundle keeps the current id.
        if (extras != null) {
            topicId = extras.getInt("ID_TO_UPDATE");
        }
        if (ready) {
            reloadCourses();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView, so the topic is kept across recreation.
        outState.putInt("TOPIC_ID", topicId);
        super.onSaveInstanceState(outState);
    }
}
