/*
 * Runs a name search and lists the matches. The keyboard's search action sends the keyword through
 * LearningManager with a ResponseCallback that posts a success or failure event to this fragment's
 * event bus, where the subscribed methods handle it. On success the catalog is flattened into two
 * parallel lists, one bundle and one display name per row, and a new adapter is set. Tapping a row
 * passes that row's bundle unchanged to the listener.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;
import com.zalvivan.nmlearningcore.bo.Discipline;
import com.zalvivan.nmlearningcore.bo.SearchKeyword;
import com.zalvivan.nmlearningcore.bo.Topic;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.SearchFailedEvent;
import com.ralrelin.medicredits.callbacks.SearchSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches disciplines, topics and courses by name. A tapped result goes to the listener under
 * disciplineIdKey (int), topicIdKey (int) or courseKey (Course).
 */
public class GlobalSearchFragment extends BaseFragment {

    /**
     * Each result bundle holds exactly one of these keys, and the adapter uses that key to pick
     * the row's type label.
     */
    public static final String disciplineIdKey = "GlobalSearchFragment#DISCIPLINE_ID";
    public static final String topicIdKey = "GlobalSearchFragment#TOPIC_ID";
    public static final String courseKey = "GlobalSearchFragment#COURSE";

    private final LearningManager searchService = LearningManager.getInstance();

    private EditText searchInput;
    private RecyclerView resultList;
    private View loadingView;
    private View noDataView;

    public static GlobalSearchFragment newInstance() {
        return new GlobalSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_global_search, container, false);
        searchInput = (EditText) root.findViewById(R.id.searchInput);
        resultList = (RecyclerView) root.findViewById(R.id.searchResults);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty adapter so the list has one before any search.
        resultList.setAdapter(new ResultAdapter(new ArrayList<Bundle>(), new ArrayList<String>()));
        loadingView = root.findViewById(R.id.loadingView);
        noDataView = root.findViewById(R.id.noData);

        // The keyboard's search action sends the typed text; blank text is not sent.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString().trim();
                // Returning false for other actions or blank text leaves the event to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !keyword.isEmpty()) {
                    hideKeyboard(getActivity());
                    // Hidden again by either event handler, whether the search succeeds or fails.
                    loadingView.setVisibility(View.VISIBLE);
                    searchService.searchContent(new SearchKeyword(keyword),
                            new ResponseCallback<>(getEventBus(), SearchSuccessEvent.class, SearchFailedEvent.class));
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_search;
    }

    /**
     * Rows come in the order disciplines, topics, courses; each row keeps the bundle it hands on.
     */
    @Subscribe
    public void onSearchSuccess(SearchSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        CourseCatalog catalog = event.getResponse().body();
        // Kept in step: names.get(i) is the label for results.get(i).
        List<Bundle> results = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Discipline discipline : catalog.getDiscipline()) {
            Bundle b = new Bundle();
            b.putInt(disciplineIdKey, discipline.getDisciplineId());
            results.add(b);
            names.add(discipline.getDisciplineName());
        }
        for (Topic topic : catalog.getTopic()) {
            Bundle b = new Bundle();
            b.putInt(topicIdKey, topic.getTopicId());
            results.add(b);
            names.add(topic.getTopicName());
        }
        for (Course course : catalog.getCourse()) {
            Bundle b = new Bundle();
            b.putParcelable(courseKey, course);
            results.add(b);
            names.add(course.getCourseName());
        }
        // A new adapter replaces the old one on every search rather than adding to it.
        resultList.setAdapter(new ResultAdapter(results, names));
        // The empty view shows only when no discipline, topic or course matched.
        noDataView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onSearchFailed(SearchFailedEvent event) {
        loadingView.setVisibility(View.GONE);
        DialogUtils.showErrorMessage(getActivity(), event, R.string.error_search);
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        private final List<Bundle> results;
        private final List<String> names;

        ResultAdapter(List<Bundle> results, List<String> names) {
            this.results = results;
            this.names = names;
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            final Bundle result = results.get(position);
            holder.nameText.setText(names.get(position));
            // The discipline key is checked first, then the topic key, and anything else is
            // labelled a course. Example: a bundle holding only topicIdKey shows the topic label.
            holder.typeText.setText(result.containsKey(disciplineIdKey) ? R.string.search_type_discipline
                    : result.containsKey(topicIdKey) ? R.string.search_type_topic : R.string.search_type_course);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener attached, taps on results do nothing.
                    if (listener != null) {
                        listener.onFragmentInteraction(result);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final TextView typeText;

            ResultViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.textSearchName);
                typeText = (TextView) view.findViewById(R.id.textSearchType);
            }
        }
    }
}
