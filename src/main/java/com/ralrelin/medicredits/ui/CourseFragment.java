/*
 * Shows one course's syllabus as a list of learning objectives and manages the course's video
 * downloads from the options menu. Loading starts in onCreateView through loadCourse, which either
 * syncs and requests the syllabus from the server or reads the stored copy. Server replies come
 * back as event-bus events handled by the @Subscribe methods, and both the online and offline
 * paths end in showSyllabus, which builds a new CourseListAdapter and reports the objectives and
 * course to the listener. The videos list and the progressBars map are shared by the adapter, the
 * menu and a Timer that polls DownloadManager every 500 ms while downloads recorded in
 * OngoingDownloadStore are active. onResume starts that polling and registers the time-sync
 * receiver, and onPause stops the timer and unregisters the receiver, so the two must stay paired.
 */
package com.ralrelin.medicredits.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.local.AppPreferences;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bc.rest.response.StatusSuccessResponse;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.LearningObjectiveEvent;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.logic.TextToSpeechManager;
import com.zalvivan.nmlearningcore.bl.manager.CourseStore;
import com.zalvivan.nmlearningcore.bl.manager.LearningObjectiveResultStore;
import com.zalvivan.nmlearningcore.bl.manager.OngoingDownloadStore;
import com.zalvivan.nmlearningcore.bl.manager.SyllabusStore;
import com.zalvivan.nmlearningcore.bl.sync.SyncAdapter;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectVideo;
import com.zalvivan.nmlearningcore.bo.database.OngoingDownloadDO;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.zalvivan.nmlearningcore.utils.DurationFormatter;
import com.zalvivan.nmlearningcore.utils.NetworkUtils;
import com.zalvivan.nmlearningcore.utils.ObjectMerger;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.SyllabusErrorCallback;
import com.ralrelin.medicredits.callbacks.SyllabusResponseCallback;
import com.ralrelin.medicredits.ui.widget.CourseDialogs;
import com.ralrelin.medicredits.ui.widget.LoadingView;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Reads the course and the demo flag from its arguments, so it must be created through
 * newInstance. In demo mode the syllabus is not saved locally, and progress flags are overlaid
 * from AppPreferences.
 */
public class CourseFragment extends BaseFragment {

    /**
     * Requests syllabi from the server and resolves the local file path of each objective's video.
     * Whether that file exists is the only test used here for whether a video is downloaded.
     */
    private final LearningManager contentManager = LearningManager.getInstance();
    private final LearningObjectiveResultStore resultStore = LearningObjectiveResultStore.getInstance();
    /**
     * Set by showSyllabus and null until a syllabus arrives. The menu checks, download polling and
     * getActiveDownloadIds all treat null as no videos.
     */
    private List<LearningObjectVideo> videos;
    /**
     * Progress bars of bound video rows, keyed by learning-object id. Filled during binding and
     * read by the polling code and onDownloadVideoSuccess, it is replaced with an empty map each
     * time a new adapter is built.
     */
    private SparseArray<ProgressBar> progressBars;
    private DownloadManager downloadManager;
    /**
     * The polling timer, or null when no download is being watched. scheduleDownloadCheck cancels
     * any previous one before it creates another.
     */
    private Timer refreshTimer;
    private boolean isDemo;
    private Course course;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Objectives in syllabus order. Index 0 is what auto play opens, and the last index is treated
     * as the final exam when it is a test.
     */
    private ArrayList<LearningObject> learningObjectives;
    private OngoingDownloadStore ongoingDownloadStore = OngoingDownloadStore.getInstance();
    private SyllabusStore syllabusStore = SyllabusStore.getInstance();
    private ServerGateway serverGateway = ServerGateway.getInstance();
    private TextToSpeechManager ttsManager = TextToSpeechManager.getInstance();
    /**
     * Reloads the course when a "time.sync.done" broadcast arrives. It is registered only from
     * onResume to onPause.
     */
    private TimeSyncReceiver syncReceiver = new TimeSyncReceiver();


    /**
     * Puts the course and demo flag into the arguments bundle under "COURSE" and "IS_DEMO". These
     * are the keys that onCreate, onCreateView, refreshSyllabus and the purchase handlers read
     * back.
     */
    public static CourseFragment newInstance(Course course, boolean isDemo) {
        CourseFragment fragment = new CourseFragment();
        Bundle args = new Bundle();
        args.putParcelable("COURSE", course);
        args.putBoolean("IS_DEMO", isDemo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the flag here, before onCreateView, matters because loadCourse and the adapter
        // already branch on it.
        isDemo = getArguments().getBoolean("IS_DEMO");
        // Without this, the fragment's onCreateOptionsMenu is not called and the download,
        // auto-play and font items do not appear.
        setHasOptionsMenu(true);
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.learningObjectiveList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadingView = (LoadingView) root.findViewById(R.id.loadingView);
        // The loading view stays visible until showSyllabus or a failure handler hides it.
        loadingView.setVisibility(View.VISIBLE);

        // The argument course is only a starting point. loadCourse may replace it with the stored
        // copy, and a successful non-demo fetch merges server data into it.
        course = getArguments().getParcelable("COURSE");
        loadCourse();

        return root;
    }

    private void loadCourse() {
        // A missing argument course falls back to id 0, which is passed on unchanged to the store
        // lookups and the server request.
        final int courseId;
        if (course != null) {
            courseId = course.getCourseId();
        } else {
            courseId = 0;
        }

        // A locally stored course for the current user takes precedence over the one passed in
        // arguments. When none is stored, the argument copy is kept.
        final Course courseFromLocal = CourseStore.getInstance()
                .getCourse(ServerGateway.getInstance().getStoredUserId(getActivity()), courseId);
        if (courseFromLocal != null) {
            course = courseFromLocal;
        }

        // When online, pending local data is synced before the syllabus is requested. When
        // offline, the stored syllabus is shown straight away and no request is made.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Connectivity is checked again on the background thread because it may have
                    // dropped since the check on the main thread.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        SyncAdapter.syncPendingData(getActivity());
                    }
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // continueWith runs after the sync task finishes whether it succeeded or
                    // threw, so the syllabus request is made even if syncing failed. The reply
                    // arrives as a SyllabusResponseCallback or SyllabusErrorCallback event on the
                    // subscribers below.
                    contentManager.fetchLearningObjects(courseId, new ResponseCallback(getEventBus(), SyllabusResponseCallback.class, SyllabusErrorCallback.class));
                    return null;
                }
            });
        } else {
            // Reads the syllabus stored for the current user and course id, which is the copy
            // saved by onGetSyllabusSuccess on an earlier online load.
            CourseContent syllabus = syllabusStore.getSyllabus(serverGateway.getStoredUserId(getActivity()), courseId);
            showSyllabus(syllabus);
        }
    }

    @Subscribe
    public void onGetSyllabusSuccess(SyllabusResponseCallback event) {
        // The server body becomes the syllabus shown. For demo courses it is used as is.
        final CourseContent syllabus = event.getResponse().body();

        if (!isDemo) {
            // Combines the server's course with the locally held one and writes the result back
            // into the syllabus. The saved copy, the adapter and the listener therefore all get
            // the same merged course object.
            course = ObjectMerger.merge(syllabus.getCourse(), course, 0);
            syllabus.setCourse(course);

            // Saving runs on a background thread and is not awaited. showSyllabus below does not
            // wait for it to finish.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    syllabusStore.saveSyllabus(serverGateway.getStoredUserId(getActivity()), syllabus);
                    return null;
                }
            });
        }

        showSyllabus(syllabus);
    }

    @Subscribe
    public void onGetSyllabusFailed(SyllabusErrorCallback event) {
        // Only the loading view is hidden. The list keeps whatever adapter it had, which on a
        // first load is none.
        loadingView.setVisibility(View.GONE);
    }

    private void showSyllabus(CourseContent syllabus) {
        // Both fields are replaced on every call, so download checks and menu state follow the
        // latest syllabus.
        videos = syllabus.getVideos();
        learningObjectives = new ArrayList<>(syllabus.getLearningObjects());

        // Demo progress is kept on the device, so each objective's viewed, passed and time-spent
        // values are overlaid from AppPreferences before the adapter constructor computes lock
        // states. Viewed and passed are only ever raised to true here, while the time spent is
        // overwritten.
        if (isDemo) {
            for (LearningObject learningObject : learningObjectives) {
                if (AppPreferences.getInstance(getActivity()).isLearningObjectiveDone(learningObject.getLearningObjectId())) {
                    learningObject.setViewed(true);
                }
                if (AppPreferences.getInstance(getActivity()).isDemoPassed(learningObject.getLearningObjectId())) {
                    learningObject.setPassed(true);
                }
                learningObject.setTimeSpent(AppPreferences.getInstance(getActivity()).getTimeSpent(learningObject.getLearningObjectId()));
            }
        }

        // A fresh adapter recomputes which objectives are unlocked and resets progressBars, so
        // every syllabus refresh rebuilds the whole list.
        recyclerView.setAdapter(new CourseListAdapter(getContext(), learningObjectives));
        loadingView.setVisibility(View.GONE);
        // Invalidating the menu makes onCreateOptionsMenu run again with the new videos list, so
        // the download, stop and delete items match the files on disk.
        getActivity().invalidateOptionsMenu();
        // Resumes progress polling for downloads that were started earlier and are still recorded
        // in the store.
        scheduleDownloadCheck();

        // The listener gets the objectives and course on each display. When no listener is
        // attached, this step is skipped.
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("LEARNING_OBJECTIVES", learningObjectives);
            bundle.putParcelable("COURSE", course);
            listener.onFragmentInteraction(bundle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_course, menu);
        // Item visibility is decided here rather than in the menu resource because it depends on
        // the current videos and active downloads.
        updateMenuItems(menu);

        // Values 0, 1 and 2 map to small, medium and large, the same numbers passed to
        // FontSizeHelper in onOptionsItemSelected. Any other stored value leaves no size checked.
        int fontSize = AppPreferences.getInstance(getActivity()).getFontSize();
        switch (fontSize) {
            case 0:
                menu.findItem(R.id.action_font_small).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.action_font_medium).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.action_font_large).setChecked(true);
                break;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only ever makes items visible, and with a null or empty videos list none of the three is
     * touched. Download and delete are turned on only while no download is active, and stop only
     * while one is.
     */
    private void updateMenuItems(Menu menu) {
        MenuItem downloadItem = menu.findItem(R.id.action_download_videos);
        MenuItem deleteItem = menu.findItem(R.id.action_delete_videos);
        MenuItem stopItem = menu.findItem(R.id.action_stop_download);

        if ((videos != null) && (videos.size() > 0)) {
            if (!areAllVideosDownloaded() && getActiveDownloadIds().isEmpty()) {
                downloadItem.setVisible(true);
            }
            if (!getActiveDownloadIds().isEmpty()) {
                stopItem.setVisible(true);
            }
            if (hasDownloadedVideos() && getActiveDownloadIds().isEmpty()) {
                deleteItem.setVisible(true);
            }
        }
    }

    /**
     * Returns false when there is no syllabus yet, but true for an empty video list because no
     * video is missing. A video counts as downloaded when its file exists at the path from
     * getVideoPath.
     */
    private boolean areAllVideosDownloaded() {
        boolean result = false;

        if (videos != null) {
            result = true;
            for (LearningObjectVideo video : videos) {
                if (!new File(contentManager.getVideoPath(getActivity(), video.getLearningObjectId())).exists()) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * True as soon as one video file exists, and false for a null or empty list.
     */
    private boolean hasDownloadedVideos() {
        boolean result = false;

        if (videos != null) {
            for (LearningObjectVideo video : videos) {
                if (new File(contentManager.getVideoPath(getActivity(), video.getLearningObjectId())).exists()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Auto play needs text-to-speech. If the engine is available, the first objective
            // opens at once in auto mode. Otherwise the loading view is shown and the check intent
            // is started with request code 2377, and the flow continues in onActivityResult.
            case R.id.action_auto:
                CourseDialogs.showAutoPlayDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ttsManager.getTextToSpeech() != null) {
                            if (learningObjectives != null && !learningObjectives.isEmpty()) {
                                openLearningObjective(learningObjectives.get(0), true);
                            }
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            startActivityForResult(ttsManager.createCheckIntent(), 2377);
                        }
                    }
                });
                break;
            case R.id.action_download_videos:
                // This is the same guard as in updateMenuItems, checked again because the menu may
                // be stale. No new downloads start while any are active.
                if (!areAllVideosDownloaded() && getActiveDownloadIds().isEmpty()) {
                    for (LearningObjectVideo video : videos) {
                        // Only missing videos are queued, so a partly downloaded course fetches
                        // just the rest. The URL is the rest_api_url string followed by the
                        // video's relative URL.
                        if (!new File(contentManager.getVideoPath(getActivity(), video.getLearningObjectId())).exists()) {
                            DownloadManager.Request request =
                                    new DownloadManager.Request(Uri.parse(getString(R.string.rest_api_url) + video.getUrl()));

                            // With the Wi-Fi-only preference set, DownloadManager is limited to
                            // Wi-Fi for this request instead of also using mobile data.
                            if (AppPreferences.getInstance(getActivity()).isWifiOnlyDownload()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            }

                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setVisibleInDownloadsUi(false);
                            long downloadId = downloadManager.enqueue(request);
                            // Recording the download id against the objective lets
                            // getActiveDownloadIds and the progress poller find this download
                            // later. Without the record, the request would run but never be
                            // tracked here.
                            ongoingDownloadStore.saveOngoingDownload(downloadId, video.getLearningObjectId());
                        }
                    }

                    // Starts polling at once for the ids just stored.
                    scheduleDownloadCheck();
                }
                break;
            case R.id.action_delete_videos:
                // Deletes every video file of the course whether or not it exists; File.delete
                // returns false for missing ones. Rebinding then sets the video rows back to 0
                // progress.
                for (LearningObjectVideo video : videos) {
                    new File(contentManager.getVideoPath(getActivity(), video.getLearningObjectId())).delete();
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.action_stop_download:
                // Both the local record and the DownloadManager entry are removed. The ids then
                // drop out of getActiveDownloadIds, and a running poll finds no rows and stops its
                // timer.
                List<Long> downloadsToCheck = getActiveDownloadIds();
                if (!downloadsToCheck.isEmpty()) {
                    for (Long downloadId : downloadsToCheck) {
                        ongoingDownloadStore.deleteOngoingDownload(downloadId);
                        downloadManager.remove(downloadId);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.action_font_small:
                // The size is applied first, and the item is then passed to the superclass, whose
                // return value becomes the result.
                FontSizeHelper.applyFontSize(getActivity(), 0);
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.action_font_medium:
                FontSizeHelper.applyFontSize(getActivity(), 1);
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.action_font_large:
                FontSizeHelper.applyFontSize(getActivity(), 2);
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                // Unrecognised items go to the superclass. The non-font cases above leave handled
                // at true.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the polling that onPause stopped, in case downloads are still running.
        scheduleDownloadCheck();
        // The receiver registered here must be unregistered in onPause(). Registering it twice, or
        // unregistering it when it is not registered, throws.
        getContext().registerReceiver(syncReceiver, new IntentFilter("time.sync.done"));
    }

    private void scheduleDownloadCheck() {
        // The id list is captured once. Downloads started later are not polled by this timer until
        // scheduleDownloadCheck is called again, as the download action does.
        final List<Long> toCheck = getActiveDownloadIds();

        // With nothing to watch, no timer is created and any existing one is left as it is.
        if (!toCheck.isEmpty()) {
            getActivity().invalidateOptionsMenu();

            // Cancelling the old timer keeps at most one poller running. Without this, each call
            // would add another thread querying every 500 ms.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            // The task runs on the timer's own thread with no delay and then every 500 ms. View
            // updates are posted to the main thread in updateDownloadProgress.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    updateDownloadProgress(toCheck);
                }
            }, 0, 500);
        }
    }

    /**
     * Collects the ids of downloads still recorded in OngoingDownloadStore for this course's
     * videos, at most one per video. An empty list means nothing is being downloaded.
     */
    private List<Long> getActiveDownloadIds() {
        final List<Long> toCheck = new ArrayList<>();
        if (videos != null) {
            for (LearningObjectVideo video : videos) {
                OngoingDownloadDO ongoingDownload = ongoingDownloadStore.getOngoingDownloadByObjective(video.getLearningObjectId());
                if (ongoingDownload != null) {
                    toCheck.add(ongoingDownload.getDownloadId());
                }
            }
        }
        return toCheck;
    }

    /**
     * Called from the timer thread. The query is filtered to the given ids, so the cursor holds
     * only rows DownloadManager still has for them.
     */
    private void updateDownloadProgress(final List<Long> toCheck) {
        if (!toCheck.isEmpty()) {
            DownloadManager.Query query = new DownloadManager.Query();
            // DownloadManager.Query takes primitive longs, so the boxed list is converted first.
            query.setFilterById(ArrayUtils.toPrimitive(toCheck.toArray(new Long[toCheck.size()])));
            final Cursor cursor = downloadManager.query(query);

            // While any row is left, the cursor is handed to a main-thread runnable that updates
            // the bars and closes it, and the timer keeps running. When no row is left, none of
            // the watched ids is known to DownloadManager any more, so the menu is refreshed and
            // polling stops.
            if (cursor.getCount() > 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        while (cursor.moveToNext()) {
                            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long downloadId = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));

                            // Rows whose id no longer has a stored record, such as downloads
                            // stopped from the menu, are skipped.
                            OngoingDownloadDO ongoingDownload = ongoingDownloadStore.getOngoingDownload(downloadId);
                            if (ongoingDownload != null) {
                                Integer learningObjectiveId = ongoingDownload.getLearningObjectiveId();

                                // DownloadManager reports a total size of -1 while the size is
                                // unknown, which makes the bar indeterminate. With a known size,
                                // the percentage is bytes so far over total, times 100, truncated:
                                // 2,500,000 of 10,000,000 bytes gives 25.
                                if (totalSize >= 0) {
                                    long downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                    // A bar is updated only when its row has been bound. Rows that
                                    // were never bound have no entry in progressBars.
                                    if ((progressBars != null) && (progressBars.get(learningObjectiveId.intValue()) != null)) {
                                        progressBars.get(learningObjectiveId.intValue()).setIndeterminate(false);
                                        progressBars.get(learningObjectiveId.intValue()).setProgress((int) (((float) downloadedBytes / totalSize) * 100));
                                    }
                                } else {
                                    if ((progressBars != null) && (progressBars.get(learningObjectiveId.intValue()) != null)) {
                                        progressBars.get(learningObjectiveId.intValue()).setIndeterminate(true);
                                    }
                                }
                            }
                        }
                        // The cursor is closed on the main thread after it has been read there,
                        // not on the timer thread.
                        cursor.close();
                    }
                });
            } else {
                cursor.close();

                // The activity may be gone by the time the timer fires, in which case the menu
                // refresh is skipped.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }

                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            }
        }
    }

    /**
     * Sets a finished video's bar to 100, if that row's bar is registered.
     */
    @Subscribe
    public void onDownloadVideoSuccess(LearningObjectiveEvent event) {
        if ((progressBars != null) && (progressBars.get(event.getLearningObjectiveId()) != null)) {
            progressBars.get(event.getLearningObjectiveId()).setProgress(100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer is stopped so polling does not continue between onResume() and the next call.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Because of this, a time sync that finishes while the fragment is paused does not trigger
        // loadCourse.
        getContext().unregisterReceiver(syncReceiver);
    }

    /**
     * Uses the course id from the arguments, not the possibly merged course field, and does not
     * sync pending data first. The result reaches onGetSyllabusSuccess or onGetSyllabusFailed,
     * which hide the loading view shown here.
     */
    public void refreshSyllabus() {
        Course course = getArguments().getParcelable("COURSE");
        contentManager.fetchLearningObjects(course != null ? course.getCourseId() : 0,
                new ResponseCallback(getEventBus(), SyllabusResponseCallback.class, SyllabusErrorCallback.class));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The bundle carries the clicked objective under its own key, the full objective list, the
     * course, and whether auto play started it.
     */
    private void openLearningObjective(LearningObject learningObjective, boolean isAuto) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CourseFragment#LEARNING_OBJECTIVE_CLICKED", learningObjective);
        bundle.putParcelableArrayList("LEARNING_OBJECTIVES", learningObjectives);
        bundle.putParcelable("COURSE", course);
        bundle.putBoolean("AUTO", isAuto);
        listener.onFragmentInteraction(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the text-to-speech manager together with an init listener. The
        // listener hides the loading view that the auto-play action showed.
        ttsManager.handleActivityResult(requestCode, resultCode, getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                loadingView.setVisibility(View.GONE);
                // Auto play always starts from the first objective, once there is one.
                if (learningObjectives != null && !learningObjectives.isEmpty()) {
                    openLearningObjective(learningObjectives.get(0), true);
                }
            }
        });
    }

    /**
     * After a purchase succeeds, the syllabus is fetched again for the argument course id, and the
     * list is rebuilt from the reply through onGetSyllabusSuccess.
     */
    @Subscribe
    public void onPurchaseSuccess(StatusSuccessResponse event) {
        Course course = getArguments().getParcelable("COURSE");
        contentManager.fetchLearningObjects(course != null ? course.getCourseId() : 0, new ResponseCallback(getEventBus(), SyllabusResponseCallback.class, SyllabusErrorCallback.class));
    }

    /**
     * Sticky delivery hands over a failure posted before this fragment subscribed. Removing the
     * event right away stops it from being delivered again.
     */
    @Subscribe(sticky = true)
    public void onPurchaseFailed(DefaultErrorResponse event) {
        getEventBus().removeStickyEvent(event);
        loadingView.setVisibility(View.GONE);
        // An error dialog is shown only when there is a server response or a throwable to report.
        // Otherwise the loading view is just hidden.
        if ((event.getResponse() != null) || (event.getThrowable() != null)) {
            DialogUtils.showErrorMessage(getActivity(), event, R.string.error_purchase);
        }
    }

    /**
     * The rows are one title row of type 0, one type 1 row per objective in syllabus order, and a
     * closing summary row of type 2. The objective at list index i therefore sits at adapter
     * position i + 1, and the last objective is at position learningObjectives.size().
     */
    private class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ItemHolder> {

        private final List<ListItem> items;
        private int enabledColor;
        private int disabledColor;
        /**
         * Sum of every objective's required time, shown in the title row.
         */
        private long totalRequiredTime = 0;

        CourseListAdapter(Context context, List<LearningObject> values) {
            enabledColor = ContextCompat.getColor(context, R.color.green);
            disabledColor = ContextCompat.getColor(context, R.color.red_light);
            items = new ArrayList<>();
            // The title row shows the demo title string in demo mode and the course name
            // otherwise.
            items.add(new ListItem(isDemo ? getString(R.string.title_demo_course) : course.getCourseName(), 0));
            // Tracks the index of the last unlocked objective. It starts at 0 because
            // computeEnabled always unlocks the first objective.
            int lastEnabledPosition = 0;
            for (int i = 0; i < values.size(); i++) {
                final LearningObject learningObjective = values.get(i);
                final LearningObject previous = (i > 0) ? values.get(i - 1) : null;

                // Lock state is fixed when the adapter is built. Later progress shows only after
                // showSyllabus creates a new adapter.
                boolean loEnabled = computeEnabled(i, lastEnabledPosition, previous);

                if (loEnabled) {
                    lastEnabledPosition = i;
                }
                items.add(new ListItem(learningObjective, loEnabled));
                totalRequiredTime += learningObjective.getRequiredTime();
            }

            // Demo courses show a fixed count of 3 retries, and other courses show their remaining
            // chances.
            items.add(new ListItem(getString(R.string.label_course_retries, isDemo ? 3 : course.getCourseChancesLeft()), 2));
            // Reset here, so bars from a previous adapter are dropped and only rows bound by this
            // adapter get updated.
            progressBars = new SparseArray<>();
        }

        // An objective stays locked while an earlier one is locked or the previous one still has to be finished.
        private boolean computeEnabled(final int currentPosition, final int lastEnabledPosition, final LearningObject previous) {
            boolean enabled = true;

            if (currentPosition > 0) {
                final boolean prevMustPass = previous.isMustPass();
                final boolean prevPassed = previous.isPassed();
                final boolean prevViewed = previous.isViewed();
                final boolean prevRequired = previous.isRequired();
                final boolean prevIsExam = previous.getTypeId() == LearningObject.TYPE_TEST;

                // Locked when an earlier objective is locked, in which case the last unlocked
                // index lags behind the previous one, or when the previous objective blocks. A
                // required non-test blocks until viewed. A required test blocks until viewed, and
                // if it is must-pass, until passed. Example: a required must-pass test that was
                // viewed but not passed gives true && (false || true) && (false || true), so the
                // next objective is locked; once passed, the last factor is false and it unlocks.
                // Optional previous objectives never block.
                if (lastEnabledPosition < currentPosition - 1 ||
                        ((!prevIsExam && prevRequired && !prevViewed) ||
                                (prevIsExam &&
                                        (prevRequired &&
                                                (!prevViewed || prevMustPass) &&
                                                (!prevViewed || !prevPassed))))) {
                    enabled = false;
                }
            }
            return enabled;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
            ItemHolder holder;
            // Types 0 and 2 get the title and summary layouts. Any other type, which in this list
            // is 1, gets the objective row.
            switch (viewType) {
                case 0:
                    holder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_course_list_title_item, parent, false));
                    break;
                case 2:
                    holder = new SummaryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_course_list_summary_item, parent, false));
                    break;
                default:
                    holder = new LearningObjectiveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_course_learning_objective, parent, false));
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, final int position) {
            ListItem listItem = items.get(position);
            switch (listItem.type) {
                // The title row shows total required time, total time spent on non-test
                // objectives, and that spent total coloured by colorTotalTime.
                case 0:
                    ((TitleHolder) holder).courseNameView.setText(listItem.text);
                    ((TitleHolder) holder).titleNeedTimeView.setText(formatTime(totalRequiredTime));
                    final TextView labelCourseSpentTime = ((TitleHolder) holder).titleSpentTimeView;
                    labelCourseSpentTime.setText(getTotalTimeText());
                    colorTotalTime(labelCourseSpentTime);
                    break;

                case 2:
                    // The summary row shows only while the course end date plus 5 days is still
                    // after now. Otherwise both views are hidden.
                    if (DateUtils.addDays(course.getValidityEndDate(), 5).after(new Date())) {
                        // Within the window, a non-demo course with no chances left shows the
                        // get-course button instead of the retry text. Tapping it shows the
                        // loading view and sends the course under GET_COURSE_CLICKED to the
                        // listener. The other branch clears the click listener because holders are
                        // reused.
                        if (!isDemo && course.getCourseChancesLeft() <= 0) {
                            ((SummaryHolder) holder).summaryView.setVisibility(View.GONE);
                            ((SummaryHolder) holder).actionButton.setVisibility(View.VISIBLE);
                            ((SummaryHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("GET_COURSE_CLICKED", course);
                                    listener.onFragmentInteraction(bundle);
                                }
                            });
                        } else {
                            ((SummaryHolder) holder).actionButton.setVisibility(View.GONE);
                            ((SummaryHolder) holder).actionButton.setOnClickListener(null);
                            ((SummaryHolder) holder).summaryView.setVisibility(View.VISIBLE);
                            ((SummaryHolder) holder).summaryView.setText(listItem.text);
                        }
                    } else {
                        ((SummaryHolder) holder).actionButton.setVisibility(View.GONE);
                        ((SummaryHolder) holder).summaryView.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // Every view is set on each bind because the holder may have shown a different
                    // objective before.
                    final LearningObject learningObjective = listItem.objective;
                    ((LearningObjectiveHolder) holder).titleView.setText(learningObjective.getLearningObjectName());
                    ((LearningObjectiveHolder) holder).needTimeView.setText(formatTime(learningObjective.getRequiredTime()));

                    final TextView labelNeedTime = ((LearningObjectiveHolder) holder).needTimeView;
                    final TextView labelSpentTime = ((LearningObjectiveHolder) holder).spentTimeView;
                    final TextView labelTimeDivider = ((LearningObjectiveHolder) holder).timeDividerView;

                    // Tests show only the required time. Other types also show time spent and the
                    // divider, and for required ones the spent time is coloured green or red_light
                    // by whether the required time was met.
                    if (learningObjective.getTypeId() == LearningObject.TYPE_TEST) {
                        labelNeedTime.setText(formatTime(learningObjective.getRequiredTime()));
                        labelSpentTime.setVisibility(View.GONE);
                        labelTimeDivider.setVisibility(View.GONE);
                    } else {
                        labelSpentTime.setText(formatTime(learningObjective.getTotalTimeSpent()));
                        labelSpentTime.setVisibility(View.VISIBLE);
                        labelTimeDivider.setVisibility(View.VISIBLE);

                        if (learningObjective.isRequired()) {
                            colorSpentTime(learningObjective, labelSpentTime);
                        }
                    }

                    String typeString;
                    // The last objective, when it is a test, uses entry 0 of the type array. Every
                    // other row indexes the array by its type id, so type ids must stay within the
                    // array's length.
                    if ((LearningObject.TYPE_TEST == learningObjective.getTypeId()) && (position == learningObjectives.size())) {
                        typeString = getResources().getStringArray(R.array.learning_objective_type)[0];
                    } else {
                        typeString = getResources().getStringArray(R.array.learning_objective_type)[learningObjective.getTypeId()];
                    }
                    ((LearningObjectiveHolder) holder).typeView.setText(typeString);

                    String needText = null;
                    // Must-pass takes precedence over required, and an objective that is neither
                    // hides the label.
                    if (learningObjective.isMustPass()) {
                        needText = getString(R.string.must_pass);
                    } else if (learningObjective.isRequired()) {
                        needText = getString(R.string.required);
                    }

                    TextView labelNeedType = ((LearningObjectiveHolder) holder).needTypeView;
                    labelNeedType.setVisibility((needText == null) ? View.GONE : View.VISIBLE);
                    labelNeedType.setText(needText);

                    // Locked rows keep the disabled icon. For unlocked rows the checks below run
                    // in order and a later match overrides an earlier one, so completed takes
                    // priority over in progress.
                    int imageResource = R.drawable.ic_learning_objective_disabled;
                    if (listItem.isEnabled()) {
                        imageResource = R.drawable.ic_learning_objective_enabled;
                        if (learningObjective.getTypeId() == LearningObject.TYPE_TEST) {
                            // A test is in progress when it must be passed, was taken and is not
                            // passed. It is completed when it was taken without a pass
                            // requirement, or when it was passed and a pass is required.
                            if (learningObjective.isMustPass() && learningObjective.isViewed() && !learningObjective.isPassed()) {
                                imageResource = R.drawable.ic_learning_objective_inprogress;
                            }
                            if (((!learningObjective.isMustPass() && learningObjective.isViewed()) ||
                                    (learningObjective.isMustPass() && learningObjective.isPassed()))) {
                                imageResource = R.drawable.ic_learning_objective_completed;
                            }
                        } else {
                            // A non-test is in progress when a playback position above 0 is stored
                            // for it, or when it is required and only one of "viewed" and
                            // "required time met" holds. Example: viewed, required, required time
                            // met and a stored position of 30 first gives in progress, then the
                            // next check makes it completed.
                            if ((AppPreferences.getInstance(getActivity()).getLearningObjectivePosition(learningObjective.getLearningObjectId()) > 0) ||
                                    (learningObjective.isViewed() && learningObjective.isRequired() && !learningObjective.hasMetRequiredTime()) ||
                                    (!learningObjective.isViewed() && learningObjective.isRequired() && learningObjective.hasMetRequiredTime())) {
                                imageResource = R.drawable.ic_learning_objective_inprogress;
                            }
                            if (learningObjective.isViewed() &&
                                    ((!learningObjective.isRequired()) || learningObjective.hasMetRequiredTime())) {
                                imageResource = R.drawable.ic_learning_objective_completed;
                            }
                        }

                        // Only the final test is gated by validity. Outside demo mode it opens
                        // only while the course's validity end date plus 5 days is after now, and
                        // otherwise an expired message appears. Other unlocked rows open directly.
                        if ((LearningObject.TYPE_TEST == learningObjective.getTypeId()) && (position == learningObjectives.size())) {
                            holder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isDemo || DateUtils.addDays(course.getValidityEndDate(), 5).after(new Date())) {
                                        openLearningObjective(learningObjective, false);
                                    } else {
                                        DialogUtils.showMessage(getActivity(), R.string.message_expired_exam);
                                    }
                                }
                            });
                        } else {
                            holder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openLearningObjective(learningObjective, false);
                                }
                            });
                        }
                    } else {
                        // Locked rows still react to taps, showing a message instead of opening
                        // the objective.
                        holder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogUtils.showMessage(getActivity(), R.string.message_learning_objective_not_available);
                            }
                        });
                    }

                    ((LearningObjectiveHolder) holder).statusIcon.setImageResource(imageResource);

                    // The stored result for this user and objective picks the result icon.
                    // "average" and "perfect" get their own icons, any other non-empty value gets
                    // the failed icon, and null or empty clears the icon.
                    String userId = AppPreferences.getInstance(getActivity()).getUserId();
                    String state = resultStore.getResultValue(userId, learningObjective.getLearningObjectId());
                    if ((state != null) && !state.isEmpty()) {
                        int percentageIcon = R.drawable.ic_learning_objective_failed;
                        if ("average".equals(state)) {
                            percentageIcon = R.drawable.ic_learning_objective_avarage;
                        } else if ("perfect".equals(state)) {
                            percentageIcon = R.drawable.ic_learning_objective_passed;
                        }

                        ((LearningObjectiveHolder) holder).percentIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), percentageIcon, getActivity().getTheme()));
                    } else {
                        ((LearningObjectiveHolder) holder).percentIcon.setImageDrawable(null);
                    }

                    final ProgressBar progressBar = ((LearningObjectiveHolder) holder).progressBar;
                    // Only video rows show a bar. Registering it under the objective id lets the
                    // poller and onDownloadVideoSuccess find it. An existing file shows 100;
                    // otherwise the bar is reset to 0 and made determinate.
                    if (learningObjective.getTypeId() == LearningObject.TYPE_VIDEO) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBars.put(learningObjective.getLearningObjectId(), progressBar);

                        if (new File(contentManager.getVideoPath(getActivity(), learningObjective.getLearningObjectId())).exists()) {
                            progressBar.setProgress(100);
                        } else {
                            progressBar.setProgress(0);
                            progressBar.setIndeterminate(false);
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Adds up the time spent on every objective row except tests, matching what the objective
         * rows display.
         */
        private String getTotalTimeText() {
            long timeSpent = 0;

            for (ListItem item : items) {
                if (item.type == 1) {
                    if (item.objective.getTypeId() != LearningObject.TYPE_TEST) {
                        timeSpent += item.objective.getTotalTimeSpent();
                    }
                }
            }

            return formatTime(timeSpent);
        }

        private String formatTime(long time) {
            return DurationFormatter.formatDuration(time);
        }

        private void colorSpentTime(final LearningObject objective, final TextView labelTarget) {
            setTimeColor(labelTarget, objective.hasMetRequiredTime());
        }

        /**
         * Green only when every required non-test objective has met its required time. Tests and
         * optional objectives are ignored, so with no such objective the colour stays green.
         */
        private void colorTotalTime(final TextView labelTarget) {
            boolean allRequiredPassed = true;

            for (ListItem item : items) {
                if (item.type == 1) {
                    final LearningObject objective = item.objective;
                    if (objective.getTypeId() != LearningObject.TYPE_TEST) {
                        boolean timeGood = objective.hasMetRequiredTime();
                        if (objective.isRequired() && !timeGood) {
                            allRequiredPassed = false;
                        }
                    }
                }
            }

            setTimeColor(labelTarget, allRequiredPassed);
        }

        private void setTimeColor(final TextView labelTarget, final boolean timeIsGood) {
            labelTarget.setTextColor(timeIsGood ? enabledColor : disabledColor);
        }

        /**
         * One row of the list. Objective rows carry the objective and lock state with type 1.
         * Title and summary rows carry text and their type, with enabled left false.
         */
        private class ListItem {
            int type;
            String text;
            LearningObject objective;
            private boolean enabled;

            ListItem(LearningObject objective, boolean enabled) {
                this.objective = objective;
                this.type = 1;
                this.enabled = enabled;
            }

            ListItem(String text, int type) {
                this.text = text;
                this.type = type;
            }

            public boolean isEnabled() {
                return enabled;
            }
        }

        /**
         * Common holder that keeps the row's root view, where click listeners are attached.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            View rootView;

            ItemHolder(View view) {
                super(view);
                rootView = view;
            }
        }

        class TitleHolder extends ItemHolder {
            private final TextView courseNameView;
            private final TextView titleNeedTimeView;
            private final TextView titleSpentTimeView;

            TitleHolder(View view) {
                super(view);
                rootView = view;
                courseNameView = (TextView) rootView.findViewById(R.id.labelCourseName);
                titleNeedTimeView = (TextView) rootView.findViewById(R.id.labelNeedTime);
                titleSpentTimeView = (TextView) rootView.findViewById(R.id.labelSpentTime);
            }
        }

        class SummaryHolder extends ItemHolder {
            private final TextView summaryView;
            private final Button actionButton;

            SummaryHolder(View view) {
                super(view);
                rootView = view;
                summaryView = (TextView) rootView.findViewById(R.id.labelCourseSummary);
                actionButton = (Button) rootView.findViewById(R.id.buttonGetCourse);
            }
        }

        class LearningObjectiveHolder extends ItemHolder {
            private final ImageView statusIcon;
            private final ImageView percentIcon;
            private final TextView titleView;
            private final TextView typeView;
            private final ProgressBar progressBar;
            private final TextView needTimeView;
            private final TextView spentTimeView;
            private final TextView timeDividerView;
            private final TextView needTypeView;

            LearningObjectiveHolder(View view) {
                super(view);
                rootView = view;
                statusIcon = (ImageView) rootView.findViewById(R.id.learningObjectiveStatusIcon);
                percentIcon = (ImageView) rootView.findViewById(R.id.learningObjectivePercentIndicator);
                titleView = (TextView) rootView.findViewById(R.id.labelSectionName);
                typeView = (TextView) rootView.findViewById(R.id.labelSectionType);
                progressBar = (ProgressBar) rootView.findViewById(R.id.downloadProgress);
                needTimeView = (TextView) rootView.findViewById(R.id.labelNeedTime);
                spentTimeView = (TextView) rootView.findViewById(R.id.labelSpentTime);
                timeDividerView = (TextView) rootView.findViewById(R.id.labelTimingDivider);
                needTypeView = (TextView) rootView.findViewById(R.id.labelNeedType);
            }
        }
    }

    /**
     * Acts only on the "time.sync.done" action, the one it is registered for in onResume. It runs
     * loadCourse again, which re-reads the stored course and, when online, syncs and requests the
     * syllabus again.
     */
    private class TimeSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("time.sync.done".equals(intent.getAction())) {
                loadCourse();
            }
        }
    }
}
