/*
 * Finishes downloads started through the system DownloadManager. On a completion broadcast it
 * moves the work to a Bolts background task. The download id is looked up in OngoingDownloadStore,
 * and downloads not tracked there are ignored. For a successful one, the file is copied into the
 * app's video path for its learning objective, and a LearningObjectiveEvent is posted on the
 * EventBus. The DownloadManager entry and the stored record are then removed.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.zalvivan.nmlearningcore.bl.manager.OngoingDownloadStore;
import com.zalvivan.nmlearningcore.bo.database.OngoingDownloadDO;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import bolts.Task;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // File copying and database work run off the main thread because onReceive runs on it.
        Task.callInBackground(new Callable<Void>(){

            @Override
            public Void call() throws Exception {
                return processDownload();
            }

            public Void processDownload() {
                // Bundle.getLong returns 0 when the extra is absent, and such an id would normally
                // have no stored record.
                Long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                // Only downloads registered in OngoingDownloadStore are processed. Unrelated
                // downloads return early.
                OngoingDownloadDO download = OngoingDownloadStore.getInstance().getOngoingDownload(downloadId);
                if (download != null) {
                    // Search in DownloadManager for the download
                    Cursor query = queryDownload(context, downloadId);
                    // An empty cursor means DownloadManager no longer knows the id, so nothing is
                    // done.
                    if (query.moveToFirst()) {
                        // Download finished success
                        if (query.getInt(query.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            // The path where the completed download is stored
                            String uri = query.getString(query.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            onDownloadFinished(context, download.getLearningObjectiveId(), uri, downloadId);
                        }
                    }
                    // The cursor is closed whether or not a row or success was found. Failed
                    // downloads keep their stored record.
                    query.close();
                }

                return null;
            }
        });
    }

    /**
     * Runs only for successful downloads. The event is posted and cleanup happens even when
     * opening or copying the file fails.
     */
    private void onDownloadFinished(Context context, Integer learningObjectId, String uri, long downloadedId) {
        // Copies the downloaded file to the app's internal video path
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
            if (pfd != null) {
                // The target is LearningManager's video path, for example the files directory
                // followed by videos/42 for objective 42.
                copyFile(pfd.getFileDescriptor(), LearningManager.getInstance().getVideoPath(context, learningObjectId));
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Cannot read downloaded file", e);
        }

        // Posts event to notify that download is complete
        EventBus.getDefault().post(new LearningObjectiveEvent(learningObjectId));

        // Cleans the database
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing the DownloadManager entry comes after the copy, because it can delete the
        // downloaded file.
        downloadManager.remove(downloadedId);

        OngoingDownloadStore.getInstance().deleteOngoingDownload(downloadedId);
    }

    /**
     * Returns a cursor filtered to the single id. The caller owns it and must close it.
     */
    private Cursor queryDownload(Context context, Long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.query(query);
    }

    /**
     * Streams the descriptor into the target file in 4096-byte chunks. Failures are only logged,
     * so a partial file can remain.
     */
    private void copyFile(FileDescriptor fd, String targetPath) {
        File output = new File(targetPath);
        // Creates the videos directory on first use, because FileOutputStream does not create
        // parent directories.
        output.getParentFile().mkdirs();
        try (InputStream inputStream = new FileInputStream(fd);
             OutputStream outputStream = new FileOutputStream(output)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
