/*
 * Starts a system download of the certificate for a course or an exam result. Both public
 * overloads take the certificate path from their object and pass it to one private method. That
 * method joins the path to the REST base URL from resources and queues it with the
 * DownloadManager.
 */
package com.zalvivan.nmlearningcore.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvivan.nmlearningcore.R;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.ExamResult;

public class CertificateDownloader {

    public static void downloadCertificate(Context context, Course course) {
        downloadCertificate(context, course.getCertificate());
    }

    public static void downloadCertificate(Context context, ExamResult history) {
        downloadCertificate(context, history.getCertificate());
    }

    private static void downloadCertificate(Context context, String certificateUrl) {

        // A null or empty path queues nothing and gives the caller no feedback.
        if (!TextUtils.isEmpty(certificateUrl)) {
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(context.getString(R.string.rest_api_url) + certificateUrl));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download id returned by enqueue is dropped, so this class cannot track or cancel
            // the download.
            downloadManager.enqueue(request);
        }
    }
}
