/*
 * Lists disciplines from LearningManager and filters them by name as the user types.
 * loadDisciplines shows the loading view and requests the disciplines with a ResponseCallback,
 * which posts a success or failure event to the fragment's bus. The success handler hides the
 * loading view, installs a new DisciplineAdapter over the returned list and rebinds the filter
 * input to it. Typing runs a case-insensitive substring match over that adapter's full list, and
 * tapping a row hands the discipline id to the listener.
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
import com.zalvivan.nmlearningcore.bo.Discipline;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetDisciplinesFailedEvent;
import com.ralrelin.medicredits.callbacks.GetDisciplinesSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DisciplineListFragment extends BaseFragment implements Refreshable {
    private final LearningManager disciplineService = LearningManager.getInstance();

    private RecyclerView disciplinesList;
    private EditText filterInput;
    private DisciplineAdapter adapter;
    private TextWatcher filterWatcher;
    private View loadingView;

    public static DisciplineListFragment newInstance() {
        return new DisciplineListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_discipline, container, false);
        filterInput = (EditText) root.findViewById(R.id.textViewFilter);
        filterInput.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_search_grey_24dp, getActivity().getTheme()), null, null, null);
        disciplinesList = (RecyclerView) root.findViewById(R.id.disciplinesList);
        // An empty adapter stays installed until the first load returns.
        disciplinesList.setAdapter(new DisciplineAdapter(new ArrayList<Discipline>(), listener));
        disciplinesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingView = root.findViewById(R.id.loadingView);
        loadDisciplines();
        return root;
    }

    protected void loadDisciplines() {
        loadingView.setVisibility(View.VISIBLE);
        disciplineService.fetchDisciplines(new ResponseCallback(getEventBus(), GetDisciplinesSuccessEvent.class, GetDisciplinesFailedEvent.class));
    }

    @Subscribe
    public void onGetDisciplinesSuccessEvent(GetDisciplinesSuccessEvent event) {
        loadingView.setVisibility(View.GONE);
        // The returned list becomes the adapter's full list as it is; filtering never changes it.
        List<Discipline> disciplines = event.getResponse().body();
        adapter = new DisciplineAdapter(disciplines, listener);
        disciplinesList.setAdapter(adapter);
        // The watcher reads the adapter field on each keystroke, so it always filters whichever
        // adapter was installed last; the one of an earlier load is replaced.
        filterInput.removeTextChangedListener(filterWatcher);
        // Removing the old watcher first leaves one watcher on the input, so each keystroke
        // filters once however many loads have run.
        filterInput.addTextChangedListener(filterWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not just the edit, to the filter.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    @Override
    public int getTitleResId() {
        return R.string.title_disciplines;
    }

    /**
     * The bundle is ignored; any call reloads the whole list.
     */
    @Override
    public void reloadFromArguments(Bundle bundle) {
        // getActivity() is null while the fragment is detached, and then no fetch is made.
        if (getActivity() != null) {
            loadDisciplines();
        }
    }

    private class DisciplineAdapter extends RecyclerView.Adapter<DisciplineAdapter.DisciplineViewHolder> implements Filterable {

        private List<Discipline> allDisciplines;
        private List<Discipline> visibleDisciplines;
        private final OnFragmentInteractionListener listener;
        // One filter for all keystrokes, so a later query's results replace an earlier one's.
        private Filter filter;

        /**
         * Both lists start as the same list. Filtering replaces only visibleDisciplines, so
         * allDisciplines stays complete and each query filters the full set. Typing "card" and
         * then deleting back to "ca" widens the results again.
         */
        public DisciplineAdapter(List<Discipline> mValues, OnFragmentInteractionListener mListener) {
            visibleDisciplines = mValues;
            listener = mListener;
            allDisciplines = mValues;
        }

        @Override
        public DisciplineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_discipline_item, parent, false);
            return new DisciplineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DisciplineViewHolder holder, int position) {
            // Positions index the visible, filtered list, not the full one.
            final Discipline discipline = visibleDisciplines.get(position);
            holder.nameText.setText(discipline.getDisciplineName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, taps do nothing.
                    if (listener != null) {
                        Bundle b = new Bundle();
                        b.putInt("SELECTED_DISCIPLINE_ID", discipline.getDisciplineId());
                        listener.onFragmentInteraction(b);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return visibleDisciplines.size();
        }

        @Override
        public Filter getFilter() {

            // Created on first use and then reused for this adapter.
            return filter != null ? filter : (filter = new Filter() {

                @Override
                protected void publishResults(CharSequence charSequence,
                                              FilterResults results) {
                    // publishResults runs on the thread that called filter, here the main thread
                    // through the text watcher. It swaps the visible list and redraws every row.
                    visibleDisciplines = (List<Discipline>) results.values;
                    notifyDataSetChanged();
                }

                // Runs on a worker thread and builds a new list, leaving allDisciplines untouched.
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<Discipline> filteredDisciplines = new ArrayList<Discipline>();

                    // Lowercasing both the query and the names with the default locale makes the
                    // match case-insensitive, so "CARD" matches a name such as "Cardiology". An
                    // empty query is contained in every name, so it brings back the full list.
                    charSequence = charSequence.toString().toLowerCase();

                    for (int i = 0; i < allDisciplines.size(); i++) {
                        // Each discipline name must be non-null, since it is lowercased here.
                        String disciplineName = allDisciplines.get(i).getDisciplineName();
                        if (disciplineName.toLowerCase().contains(charSequence.toString())) {
                            filteredDisciplines.add(allDisciplines.get(i));
                        }
                    }

                    results.count = filteredDisciplines.size();
                    results.values = filteredDisciplines;
                    Log.e("VALUES", results.values.toString());
                    return results;
                }
            });
        }

        /**
         * Keeps the row view and its name label for binding.
         */
        public class DisciplineViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final TextView nameText;

            public DisciplineViewHolder(View view) {
                super(view);
                itemView = view;
                nameText = (TextView) view.findViewById(R.id.textViewDisciplineName);
            }
        }
    }
}
