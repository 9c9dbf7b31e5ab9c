/*
 * Stores course reviews in the local database, one ReviewDO per review tagged with the course id,
 * and reads them back as CourseReview lists. SQL errors are logged and swallowed.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.ReviewDao;
import com.zalvivan.nmlearningcore.bo.CourseReview;
import com.zalvivan.nmlearningcore.bo.database.ReviewDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReviewStore {

    private static final String logTag = ReviewStore.class.getSimpleName();
    private static ReviewStore instance;
    private final ReviewDao reviewDao;

    private ReviewStore() {
        reviewDao = ReviewDao.getInstance();
    }

    public static ReviewStore getInstance() {
        if (instance == null) {
            instance = new ReviewStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveReviews(int courseId, List<CourseReview> toSave) {
        try {
            // Saved one by one: an SQLException ends the loop, so reviews before the failing one
            // stay stored and the rest are skipped. An empty list saves nothing.
            for (CourseReview review : toSave) {
                reviewDao.save(new ReviewDO(courseId, review));
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Review", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public List<CourseReview> getReviews(int courseId) {
        // Returned empty, not null, both when the query fails and when the course has no reviews.
        List<CourseReview> reviews = new ArrayList<>();
        try {
            List<ReviewDO> reviewDOList = reviewDao.findByCourseId(courseId);
            for (ReviewDO reviewDO : reviewDOList) {
                reviews.add(reviewDO.toReview());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get reviews", e);
        }
        return reviews;
    }
}
