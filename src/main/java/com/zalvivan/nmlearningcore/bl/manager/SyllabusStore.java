/*
 * Saves and rebuilds a course's full content: the course, its learning objectives and its videos.
 * saveSyllabus writes the course through CourseStore, the objectives through
 * LearningObjectiveStore under the course's database id, and the videos directly through VideoDao.
 * getSyllabus reads the course row, then gathers objectives and videos by that same id into one
 * CourseContent. Errors are logged, and a read returns null when the course row is missing.
 */
package com.zalvivan.nmlearningcore.bl.manager;

import android.util.Log;

import com.zalvivan.nmlearningcore.backend.database.CourseDao;
import com.zalvivan.nmlearningcore.backend.database.LearningObjectiveDao;
import com.zalvivan.nmlearningcore.backend.database.VideoDao;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectVideo;
import com.zalvivan.nmlearningcore.bo.database.CourseDO;
import com.zalvivan.nmlearningcore.bo.database.LearningObjectiveDO;
import com.zalvivan.nmlearningcore.bo.database.VideoDO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SyllabusStore {

    private static final String logTag = SyllabusStore.class.getSimpleName();
    private static SyllabusStore instance;
    private final CourseStore courseStore;
    private final LearningObjectiveStore learningObjectiveStore;
    private final CourseDao courseDao;
    private final LearningObjectiveDao learningObjectiveDao;
    private final VideoDao videoDao;

    private SyllabusStore() {
        courseStore = CourseStore.getInstance();
        learningObjectiveStore = LearningObjectiveStore.getInstance();
        courseDao = CourseDao.getInstance();
        learningObjectiveDao = LearningObjectiveDao.getInstance();
        videoDao = VideoDao.getInstance();
    }

    public static SyllabusStore getInstance() {
        if (instance == null) {
            instance = new SyllabusStore();
        }
        return instance;
    }

    /*************************************************************/
    /**
     * Store
     */
    /*************************************************************/

    public void saveSyllabus(String userId, CourseContent syllabus) {
        try {
            // Built only to get the course's database id, which links the objectives and videos to
            // the course row CourseStore saves; this object itself is not saved.
            CourseDO course = new CourseDO(userId, syllabus.getCourse());
            // CourseStore and LearningObjectiveStore catch their own SQL errors, so a failure in
            // either is only logged and the videos are still saved.
            courseStore.saveCourse(userId, syllabus.getCourse());
            learningObjectiveStore.saveLearningObjectives(userId, course.getId(), syllabus.getLearningObjects());
            // getVideos may be null, in which case no videos are written. Videos are saved in
            // turn, so an SQLException keeps earlier ones and skips the rest.
            if (syllabus.getVideos() != null) {
                for (LearningObjectVideo video : syllabus.getVideos()) {
                    videoDao.save(new VideoDO(course.getId(), video));
                }
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot save Syllabus", e);
        }
    }

    /*************************************************************/
    /**
     * Fetch
     */
    /*************************************************************/

    public CourseContent getSyllabus(String userId, int courseId) {
        CourseContent courseContent;
        try {
            // Without a course row, objectives and videos are not read at all and null is
            // returned, even if such rows exist.
            CourseDO courseDO = courseDao.findById(CourseDO.buildId(userId, courseId));
            if (courseDO != null) {
                List<LearningObject> learningObjects = new ArrayList<>();
                // Uses the course's database id string, the same value saveSyllabus passed as
                // courseDBId.
                List<LearningObjectiveDO> learningObjectiveDOList = learningObjectiveDao.findByCourseId(courseDO.getId());
                for (LearningObjectiveDO learningObjectiveDO : learningObjectiveDOList) {
                    learningObjects.add(learningObjectiveDO.toLearningObjective());
                }
                List<LearningObjectVideo> videos = new ArrayList<>();
                List<VideoDO> videoDOList = videoDao.findByCourseId(courseDO.getId());
                for (VideoDO videoDO : videoDOList) {
                    videos.add(videoDO.toVideo());
                }
                courseContent = new CourseContent(courseDO.toCourseDetails(), learningObjects, videos);
                return courseContent;
            }
        } catch (SQLException e) {
            Log.e(logTag, "Cannot syllabus", e);
        }
        return null;
    }
}
