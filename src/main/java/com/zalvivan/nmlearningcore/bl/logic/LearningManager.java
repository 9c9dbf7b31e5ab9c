/*
 * Singleton front for the course-related CourseApi endpoints. Methods come in pairs: fetchX
 * enqueues the call and reports through a callback, while requestX executes it synchronously on
 * the calling thread and throws IOException on network failure, so requestX must not run on the
 * main thread. It also builds the local storage path for downloaded videos, which
 * DownloadCompleteReceiver uses.
 */
package com.zalvivan.nmlearningcore.bl.logic;

import android.content.Context;

import retrofit2.Callback;
import retrofit2.Response;

import com.zalvivan.nmlearningcore.backend.rest.CourseApi;
import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.CourseReview;
import com.zalvivan.nmlearningcore.bo.Discipline;
import com.zalvivan.nmlearningcore.bo.Evaluation;
import com.zalvivan.nmlearningcore.bo.ExamResult;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.Licence;
import com.zalvivan.nmlearningcore.bo.RetryChance;
import com.zalvivan.nmlearningcore.bo.SearchKeyword;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.StudentCourse;
import com.zalvivan.nmlearningcore.bo.StudyTime;
import com.zalvivan.nmlearningcore.bo.Topic;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LearningManager {

    private static LearningManager instance;
    /**
     * Initialized with the instance, so the first getInstance throws ManagerException if
     * ApiManager is not yet built.
     */
    private final CourseApi api = ApiManager.getInstance().getCourseApi();

    private LearningManager() {}

    public static LearningManager getInstance() {
        if (instance == null) {
            instance = new LearningManager();
        }

        return instance;
    }

    /**
     * Asynchronous. The callback runs on Retrofit's callback executor, which is the main thread on
     * Android.
     */
    public void fetchDemoCourse(Callback<Course> callback) {
        api.getDemoCourse().enqueue(callback);
    }

    /**
     * Blocking. The returned Response may carry an error status with a null body, so callers must
     * check isSuccessful.
     */
    public Response<Course> requestCourse(int id) throws IOException {
        return api.getCourse(id).execute();
    }

    public void fetchLearningObjects(int id, Callback<CourseContent> callback) {
        api.getLearningObjects(id).enqueue(callback);
    }

    public Response<CourseContent> requestLearningObjects(int id) throws IOException {
        return api.getLearningObjects(id).execute();
    }

    public void fetchSyllabus(int id, Callback<CourseContent> callback) {
        api.getSyllabus(id).enqueue(callback);
    }

    public Response<CourseContent> requestSyllabus(int courseId) throws IOException {
        return api.getSyllabus(courseId).execute();
    }

    public void fetchReviews(int id, Callback<List<CourseReview>> callback) {
        api.getReviews(id).enqueue(callback);
    }

    public Response<List<CourseReview>> requestReviews(int id) throws IOException {
        return api.getReviews(id).execute();
    }

    public void fetchLearningObject(int id, Callback<LearningObject> callback) {
        api.getLearningObject(id).enqueue(callback);
    }

    public Response<LearningObject> requestLearningObject(int id) throws IOException {
        return api.getLearningObject(id).execute();
    }

    /**
     * Posts to the submitLearningObject endpoint with only the id and no request body.
     */
    public void submitLearningObject(int id, Callback<StatusResponse> callback) {
        api.submitLearningObject(id).enqueue(callback);
    }

    public Response<StatusResponse> requestLearningObjectSubmission(int id) throws IOException {
        return api.submitLearningObject(id).execute();
    }

    public void fetchChances(int id, Callback<List<StudentCourse>> callback) {
        api.getChances(id).enqueue(callback);
    }

    /**
     * The retry chance id is wrapped in a RetryChance body. The server's answer arrives as a
     * LearningMap.
     */
    public void fetchTasks(int id, int retryChanceId, Callback<LearningMap> callback) {
        api.createTasks(id, new RetryChance(retryChanceId)).enqueue(callback);
    }

    public Response<LearningMap> requestTasks(int id, int retryChanceId) throws IOException {
        return api.createTasks(id, new RetryChance(retryChanceId)).execute();
    }

    /**
     * Sends the answer to updateLearningObject for that objective and receives the resulting
     * CourseResult.
     */
    public void submitAnswer(int learningObjectiveId, LearningObjectiveResult answer, Callback<CourseResult> callback) {
        api.updateLearningObject(learningObjectiveId, answer).enqueue(callback);
    }

    public Response<CourseResult> requestAnswerSubmission(int learningObjectiveId, LearningObjectiveResult answer) throws IOException {
        return api.updateLearningObject(learningObjectiveId, answer).execute();
    }

    /**
     * Unlike the other methods, this one takes the ResponseCallback type.
     */
    public void submitReview(int courseId, Evaluation reviewParams, ResponseCallback<StatusResponse> callback) {
        api.updateReviews(courseId, reviewParams).enqueue(callback);
    }

    public void fetchDisciplines(Callback<List<Discipline>> callback) {
        api.getDisciplines().enqueue(callback);
    }

    public void fetchDisciplineTopics(int id, Callback<List<Topic>> callback) {
        api.getDisciplineTopics(id).enqueue(callback);
    }

    public void fetchTopicCourses(int id, Callback<List<Course>> callback) {
        api.getTopicCourses(id).enqueue(callback);
    }

    public void searchContent(SearchKeyword searchKeyword, Callback<CourseCatalog> callback) {
        api.searchContent(searchKeyword).enqueue(callback);
    }

    /**
     * Builds the file name from the objective id. For example, id 42 gives the files directory,
     * then /videos/42.
     */
    public String getVideoPath(Context context, int learningObjectiveId) {
        return context.getFilesDir() + File.separator + "videos" + File.separator + learningObjectiveId;
    }

    public void fetchHistory(int historyId, Callback<List<ExamResult>> callback) {
        api.getHistory(historyId).enqueue(callback);
    }

    public Response<List<ExamResult>> requestHistory(int historyId) throws IOException {
        return api.getHistory(historyId).execute();
    }

    /**
     * Despite the method's name, this enqueues the purchaseCourse call for the given id.
     */
    public void fetchLessonStatus(int classId, Callback<StatusResponse> callback) {
        api.purchaseCourse(classId).enqueue(callback);
    }

    /**
     * Enqueues getValidLicenceTypes for the given id, and the result is a list of Licence.
     */
    public void fetchBookmarks(int classId, Callback<List<Licence>> callback) {
        api.getValidLicenceTypes(classId).enqueue(callback);
    }

    /**
     * The spent time is wrapped in a StudyTime body, and its unit is whatever the server expects
     * for that field.
     */
    public void submitTimeSpent(int learningObjectiveId, int spentTime, Callback<StatusResponse> callback) {
        api.recordLearningObjectTime(learningObjectiveId, new StudyTime(spentTime)).enqueue(callback);
    }

    public Response<StatusResponse> requestTimeSpent(int learningObjectiveId, int spentTime) throws IOException {
        return api.recordLearningObjectTime(learningObjectiveId, new StudyTime(spentTime)).execute();
    }



}
