/*
 * Persists courses per user in the local database and reads them back as Course objects. Before
 * any save, toCourseDO builds a fresh CourseDO and merges it with the row already stored under the
 * same id, so single and list saves go through the same merge. SQL errors are logged, not thrown;
 * loads then return an empty list or null.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.CourseDao;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.utils.ObjectMerger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CourseStore {

    private static final String logTag = CourseStore.class.getSimpleName();
    private static CourseStore instance;
    private final CourseDao courseDao;

    private CourseStore() {
        courseDao = CourseDao.getInstance();
    }

    public static CourseStore getInstance() {
        if (instance == null) {
            instance = new CourseStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveCourse(String userId, Course course) {
        try {
            courseDao.save(toCourseDO(userId, course));
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save course", e);
        }
    }

    public void saveCourses(String userId, List<Course> courses) {
        try {
            List<CourseDO> daos = new ArrayList<>();
            for (Course course : courses) {
                daos.add(toCourseDO(userId, course));
            }
            // All rows reach the DAO in one saveAll call after every merge has succeeded; if a
            // lookup inside toCourseDO fails, nothing from the list is saved.
            courseDao.saveAll(daos);
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save courses", e);
        }
    }

    /**
     * Looks up the stored row under the new object's id and returns the merge of the incoming data
     * with it; that merged object, not the fresh one, is what gets saved.
     */
    private CourseDO toCourseDO(String userId, Course course) throws SQLException {
        CourseDO courseDO = new CourseDO(userId, course);
        CourseDO savedCourseDO = courseDao.findById(courseDO.getId());
        return ObjectMerger.merge(courseDO, savedCourseDO, 1);
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public List<Course> loadCourses(String userId) {
        ArrayList<Course> courses = new ArrayList<>();
        try {
            List<CourseDO> daos = courseDao.findByUserId(userId);
            for (CourseDO dao : daos) {
                courses.add(dao.toCourseDetails());
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get courses", e);
        }
        return courses;
    }

    /**
     * The id is rebuilt from user and course id with CourseDO.buildId; null comes back both when
     * no row exists and when the query fails.
     */
    public Course getCourse(String userId, int courseId) {
        try {
            CourseDO courseDO = courseDao.findById(CourseDO.buildId(userId, courseId));
            if (courseDO != null) {
                return courseDO.toCourseDetails();
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot get course", e);
        }
        return null;
    }

}
