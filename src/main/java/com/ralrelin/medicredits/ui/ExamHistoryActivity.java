/*
 * Shows the past exam attempts for one course history id. It reads the course name and id from the
 * intent or from saved state, then fetches the history from the server when connected, or loads
 * the stored copy when offline. The server reply arrives as an event on the event bus, is
 * displayed, and is saved locally so an offline start can show it. Each row shows pass or fail and
 * the solving date; passed attempts also get a certificate download button.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.manager.HistoryStore;
import com.zalvivan.nmlearningcore.bo.ExamResult;
import com.zalvivan.nmlearningcore.ui.WakeLockActivity;
import com.zalvivan.nmlearningcore.utils.CertificateDownloader;
import com.zalvivan.nmlearningcore.utils.ConnectivityUtils;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetExamHistoryFailedEvent;
import com.ralrelin.medicredits.callbacks.GetExamHistorySuccessEvent;

import org.greenrobot.eventbus.Subscribe;

import java.text.DateFormat;
import java.util.List;

public class ExamHistoryActivity extends WakeLockActivity {
    private RecyclerView historyList;
    private HistoryStore examHistoryManager;
    private View noDataView;
    private View loadingView;
    /**
     * Id sent under COURSE_HISTORY_CLICKED. It is used for the server request and, with the stored
     * user id, as the key for the locally stored histories.
     */
    private int courseHistoryId;
    /**
     * Set from the intent on a fresh start, and from the saved state after recreation.
     */
    private boolean hasHistoryRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam_history);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setElevation(0.0F);
            actionBar.setTitle(R.string.exam_history);
        }
        examHistoryManager = HistoryStore.getInstance();

        TextView textExamName = (TextView) findViewById(R.id.textExamName);
        historyList = (RecyclerView) findViewById(R.id.historyList);
        loadingView = findViewById(R.id.loadingView);
        noDataView = findViewById(R.id.noData);

        historyList.setLayoutManager(new LinearLayoutManager(this));
        // On a fresh start the values come from the intent extras. After recreation they come from
        // saved state, so the request is made again with the same id.
        if (null == savedInstanceState) {
            final Bundle args = getIntent().getExtras();
            if (args.containsKey("COURSE_NAME")) {
                textExamName.setText(args.getString("COURSE_NAME"));
            } else {
                hasHistoryRequest = false;
            }

            if (args.containsKey("COURSE_HISTORY_CLICKED")) {
                courseHistoryId = args.getInt("COURSE_HISTORY_CLICKED");
                hasHistoryRequest = true;
            } else {
                hasHistoryRequest = false;
            }
        } else {
            textExamName.setText(savedInstanceState.getString("COURSE_NAME"));
            courseHistoryId = savedInstanceState.getInt("COURSE_HISTORY_CLICKED");
            hasHistoryRequest = savedInstanceState.getBoolean("HAS_HISTORY_REQUEST");
        }
        // Without a history id nothing is requested and showHistories never runs, so the loading
        // and no-data views keep their layout state.
        if (hasHistoryRequest) {
            // Offline, the stored list is shown at once. Online, the list is shown only when the
            // success event arrives; the failure event shows a message and leaves the loading view
            // as it is.
            if (ConnectivityUtils.isConnected(this)) {
                LearningManager.getInstance().fetchHistory(courseHistoryId,
                        new ResponseCallback<>(getEventBus(), GetExamHistorySuccessEvent.class,
                                GetExamHistoryFailedEvent.class));
            } else {
                final List<ExamResult> histories = examHistoryManager.loadHistories(
                        ServerGateway.getInstance().getStoredUserId(this), courseHistoryId);
                showHistories(histories);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The course name is read back from the text view, because no field holds it.
        outState.putString("COURSE_NAME", ((TextView) findViewById(R.id.textExamName)).getText().toString());
        outState.putInt("COURSE_HISTORY_CLICKED", courseHistoryId);
        outState.putBoolean("HAS_HISTORY_REQUEST", hasHistoryRequest);
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives the success event posted by the ResponseCallback. The body is shown, then stored
     * under the user id and course history id so loadHistories can return it on an offline start.
     */
    @Subscribe
    public void getExamHistorySuccess(GetExamHistorySuccessEvent event) {
        final List<ExamResult> histories = event.getResponse().body();
        showHistories(histories);

        examHistoryManager.saveHistories(ServerGateway.getInstance().getStoredUserId(this),
                courseHistoryId, histories);
    }

    private void showHistories(List<ExamResult> histories) {
        // A new adapter is set on each call. An empty list shows the no-data view, and the loading
        // view is hidden in both cases.
        HistoryAdapter adapter = new HistoryAdapter(histories);
        historyList.setAdapter(adapter);
        if (histories.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void getExamHistoryFailed(GetExamHistoryFailedEvent event) {
        // Status 420 maps to the server error text; any other status to the exam history one.
        final int errorMessageId = event.getResponse().code() == 420 ? R.string.error_server_error : R.string.error_exam_history;
        DialogUtils.showMessage(this, errorMessageId);
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        /**
         * The list passed in is kept as is and read for every bind and count.
         */
        private final List<ExamResult> histories;

        public HistoryAdapter(List<ExamResult> histories) {
            this.histories = histories;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new HistoryViewHolder(
                    LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.widget_history_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            final ExamResult history = histories.get(position);

            // Rows are recycled and keep their previous binding, so each branch sets the colour,
            // image, frame visibility and click listener. Leaving one out would, for example, show
            // a download button on a failed row.
            holder.statusText.setText(history.getPassed() ? R.string.label_passed : R.string.label_failed);
            if (!history.getPassed()) {
                holder.statusText.setBackgroundResource(R.color.red_light);
                holder.certificateImage.setImageDrawable(null);
                // The image's frame holds its word too.
                ((View) holder.certificateImage.getParent()).setVisibility(View.INVISIBLE);
                holder.certificateImage.setOnClickListener(null);
            } else {
                holder.statusText.setBackgroundResource(R.color.green);
                ((View) holder.certificateImage.getParent()).setVisibility(View.VISIBLE);
                holder.certificateImage.setImageDrawable(VectorDrawableCompat.create(getResources(),
                        R.drawable.ic_download_cert, getTheme()));
                // The listener captures this row's ExamResult, so each passed row downloads its
                // own certificate.
                holder.certificateImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CertificateDownloader.downloadCertificate(ExamHistoryActivity.this, history);
                    }
                });
            }
            // A missing solving date shows a placeholder label; otherwise the date is formatted in
            // the device locale's short style.
            if (history.getSolvingDate() != null) {
                holder.dateText.setText(
                        DateFormat.getDateInstance(DateFormat.SHORT).format(history.getSolvingDate()));
            } else {
                holder.dateText.setText(R.string.label_no_date);
            }
        }

        @Override
        public int getItemCount() {
            return this.histories.size();
        }

        /**
         * Holds the three row views, looked up once when the row is inflated.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            private TextView statusText;
            private TextView dateText;
            private ImageView certificateImage;

            public HistoryViewHolder(View view) {
                super(view);
                statusText = (TextView) view.findViewById(R.id.textExamStatus);
                dateText = (TextView) view.findViewById(R.id.textExamDate);
                certificateImage = (ImageView) view.findViewById(R.id.imageCertificate);
            }
        }
    }
}
