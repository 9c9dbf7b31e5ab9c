/*
 * Shows the topics of the selected discipline in a RecyclerView. The discipline id arrives through
 * reloadFromArguments or from saved state. loadTopics clears the list and, for a valid id, asks
 * LearningManager for the topics with a ResponseCallback that posts GetTopicsSuccessEvent to the
 * event bus. onGetTopicsSuccessEvent then installs a fresh TopicAdapter and wires the filter field
 * to it. The adapter keeps the full list and a filtered view of it: typing runs its Filter, which
 * rebuilds the filtered list and refreshes the rows, and a tap on a row reports the topic id to
 * the host.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bo.Topic;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetTopicsFailedEvent;
import com.ralrelin.medicredits.callbacks.GetTopicsSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the topics of one discipline, with a case-insensitive name filter. The discipline id comes
 * through reloadFromArguments and survives recreation.
 */
public class TopicListFragment extends BaseFragment implements Refreshable {

    /**
     * Singleton. Every topic fetch for this screen goes through it.
     */
    private final LearningManager repository = LearningManager.getInstance();
    private RecyclerView recyclerView;
    /**
     * -1 means no discipline. Fetching happens only for ids >= 0, so 0 is a real id here.
     */
    private int disciplineId = -1;
    /**
     * True between onCreateView and onDetach. It keeps reloadFromArguments from touching views
     * before they exist or after the fragment has left its activity.
     */
    private boolean loaded;
    private View emptyView;
    private View loadingView;
    /**
     * Set only when results arrive. The empty placeholder adapters made in onCreateView and
     * loadTopics are never stored here, so the filter watcher never points at them.
     */
    private TopicAdapter adapter;
    private EditText filterField;
    /**
     * Kept so the watcher can be removed once newer results install their own.
     */
    private TextWatcher filterWatcher;
    public TopicListFragment() {
    }

    public static TopicListFragment newInstance() {
        return new TopicListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discipline, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.disciplinesList);
        loadingView = view.findViewById(R.id.loadingView);
        emptyView = view.findViewById(R.id.noData);
        // An empty placeholder gives the RecyclerView an adapter before any data arrives.
        recyclerView.setAdapter(new TopicAdapter(new ArrayList<Topic>(), listener));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        filterField = (EditText) view.findViewById(R.id.textViewFilter);
        // Puts the search icon on the left of the field. VectorDrawableCompat loads the vector
        // drawable through the support library.
        filterField.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat
                        .create(getResources(), R.drawable.ic_search_grey_24dp, getContext().getTheme()), null, null, null);

        // Restored before the load below, so a recreated screen fetches the same discipline again.
        if (savedInstanceState != null) {
            disciplineId = savedInstanceState.getInt("DISCIPLINE_ID");
        }
        // Set before the first load and cleared on detach. Before it is set, or after detach,
        // reloadFromArguments only stores the id.
        loaded = true;
        // With disciplineId still -1 this only clears the list. A restored id, or one stored
        // earlier by reloadFromArguments, starts a fetch.
        loadTopics();
        return view;
    }

    @Override
    public void onDetach() {
        // From here on, reloadFromArguments only stores new ids, and the next onCreateView loads
        // them.
        loaded = false;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved even when it is -1, so recreating a screen that had no discipline restores "no
        // discipline".
        outState.putInt("DISCIPLINE_ID", disciplineId);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onGetTopicsSuccessEvent(GetTopicsSuccessEvent event) {
        loadingView.setVisibility(View.GONE);

        List<Topic> list = event.getResponse().body();
        // An empty result still replaces the adapter to clear the list. No filter watcher is
        // attached then.
        if (list.isEmpty()) {
            adapter = new TopicAdapter(list, listener);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // Each result set gets its own adapter, so the full list and the filter of the
            // previous result are dropped with the old adapter.
            adapter = new TopicAdapter(list, listener);
            recyclerView.setAdapter(adapter);
            // The watcher of earlier results is replaced. It reads the adapter field when it
            // fires, so it filters the newest adapter.
            filterField.removeTextChangedListener(filterWatcher);
            filterField.addTextChangedListener(
                    filterWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The Filter matches off the UI thread and hands the results back on
                            // it.
                            adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    }
            );
        }
    }

    public void loadTopics() {
        // Clears the list at once, even when no fetch follows.
        recyclerView.setAdapter(new TopicAdapter(new ArrayList<Topic>(), listener));
        // Ids below zero, including the initial -1, stop here. The list stays empty and the
        // loading overlay is left as it was.
        if (disciplineId >= 0) {
            loadingView.setVisibility(View.VISIBLE);
            // The two event classes given here decide which @Subscribe method of this fragment
            // receives the answer.
            ResponseCallback fetchCallback = new ResponseCallback(getEventBus(),
                    GetTopicsSuccessEvent.class, GetTopicsFailedEvent.class);
            repository.fetchDisciplineTopics(disciplineId, fetchCallback);
        }
    }

    @Override
    public void reloadFromArguments(Bundle extras) {
        // A null bundle keeps the current id, so the call only reloads it.
        if (extras != null) {
            // A missing key yields 0, which is a valid id here and triggers a fetch.
            disciplineId = extras.getInt("ID_TO_UPDATE");
        }
        if (loaded) {
            loadTopics();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.topics_title;
    }

    /**
     * Holds the full topic list and the filtered list that is displayed. Row counts, binding and
     * clicks all use the filtered list.
     */
    private class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> implements Filterable {

        /**
         * The host listener handed in by the fragment. When it is null, taps on rows do nothing.
         */
        private final OnFragmentInteractionListener listener;
        private List<Topic> allTopics, filteredTopics;
        // One filter for all keystrokes, so a later query's results replace an earlier one's.
        private Filter filter;

        public TopicAdapter(List<Topic> mValues, OnFragmentInteractionListener mListener) {

            // Both fields start as the same list. Filtering replaces only filteredTopics with a
            // new list, so allTopics stays whole and clearing the text restores every topic.
            filteredTopics = mValues;
            listener = mListener;
            allTopics = mValues;
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_discipline_item, parent, false);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TopicViewHolder holder, int position) {
            // Set on every bind, so a click on a recycled holder reports the topic it shows now.
            holder.topic = filteredTopics.get(position);
            holder.nameView.setText(holder.topic.getTopicName());

            // A new click listener is set on every bind and replaces the one from the holder's
            // previous row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        Bundle b = new Bundle();
                        // The host receives only the topic id, under SELECTED_TOPIC_ID.
                        b.putInt("SELECTED_TOPIC_ID", holder.topic.getTopicId());
                        listener.onFragmentInteraction(b);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {

            // Counts the filtered list, so rows excluded by the current query disappear from the
            // RecyclerView.
            return filteredTopics.size();
        }

        @Override
        public Filter getFilter() {

            return filter != null ? filter : (filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<Topic> filteredArrayNames = new ArrayList<>();
                    String topicName;
                    // This is a substring match on lower-cased text in the default locale. An
                    // empty query matches every topic; for example, "card" matches "Cardiology".
                    charSequence = charSequence.toString().toLowerCase();
                    // Walks allTopics rather than filteredTopics, so widening a query brings back
                    // rows a narrower one dropped: after "cardio", typing "card" matches against
                    // every topic again.
                    for (int i = 0; i < allTopics.size(); i++) {
                        topicName = allTopics.get(i).getTopicName();
                        if (topicName.toLowerCase().contains(charSequence.toString())) {
                            filteredArrayNames.add(allTopics.get(i));
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                    Log.e("VALUES", results.values.toString());

                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults results) {
                    // Always an ArrayList<Topic> built in performFiltering, so the cast holds.
                    filteredTopics = (List<Topic>) results.values;
                    // Refreshes every row, with no diff of which rows changed.
                    notifyDataSetChanged();

                }
            });

        }

        /**
         * Holds the row view, its name TextView and the topic last bound to it.
         */
        public class TopicViewHolder extends RecyclerView.ViewHolder {

            /**
             * Shadows RecyclerView.ViewHolder's own itemView field. Both hold the same view,
             * because the constructor passes the view to super and assigns it here.
             */
            public final View itemView;
            public final TextView nameView;
            public Topic topic;

            public TopicViewHolder(View view) {
                super(view);
                itemView = view;
                nameView = (TextView) view.findViewById(R.id.textViewDisciplineName);
            }
        }


    }
}
