/*
 * Declares the Retrofit calls for course content: browsing disciplines, topics and courses,
 * loading a course's learning objects, syllabus, reviews, history and chances, buying a course,
 * and reporting progress on a learning object. Each {id} is filled from the @Path argument.
 */
package com.zalvivan.nmlearningcore.backend.rest;

import com.zalvivan.nmlearningcore.bo.CourseReview;
import com.zalvivan.nmlearningcore.bo.Evaluation;
import com.zalvivan.nmlearningcore.bo.SearchKeyword;
import com.zalvivan.nmlearningcore.bo.CourseCatalog;
import com.zalvivan.nmlearningcore.bo.StudyTime;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.bo.CourseContent;
import com.zalvivan.nmlearningcore.bo.LearningMap;
import com.zalvivan.nmlearningcore.bo.LearningObjectiveResult;
import com.zalvivan.nmlearningcore.bo.CourseResult;
import com.zalvivan.nmlearningcore.bo.Topic;
import com.zalvivan.nmlearningcore.bo.Discipline;
import com.zalvivan.nmlearningcore.bo.RetryChance;
import com.zalvivan.nmlearningcore.bo.ExamResult;
import com.zalvivan.nmlearningcore.bo.LearningObject;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.StudentCourse;
import com.zalvivan.nmlearningcore.bo.Licence;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CourseApi {

    /**
     * GET, POST and PUT on the same learning_object/{id} path load the object, submit it without a
     * body, and send a LearningObjectiveResult that is answered with a CourseResult.
     */
    @GET("client/content/learning_object/{id}")
    Call<LearningObject> getLearningObject(@Path("id") int id);

    @POST("client/content/learning_object/{id}")
    Call<StatusResponse> submitLearningObject(@Path("id") int id);

    @PUT("client/content/learning_object/{id}")
    Call<CourseResult> updateLearningObject(@Path("id") int id, @Body LearningObjectiveResult objectiveResult);

    /**
     * Posts a RetryChance for the learning object and receives a LearningMap.
     */
    @POST("client/content/learning_object/{id}/tasks")
    Call<LearningMap> createTasks(@Path("id") int id, @Body RetryChance retryChance);

    @POST("client/content/search")
    Call<CourseCatalog> searchContent(@Body SearchKeyword searchKeyword);

    @GET("client/content/discipline")
    Call<List<Discipline>> getDisciplines();

    /**
     * The id is a discipline id and the reply lists its topics; getTopicCourses works the same way
     * one level down and lists a topic's courses.
     */
    @GET("client/content/discipline/{id}")
    Call<List<Topic>> getDisciplineTopics(@Path("id") int disciplineId);

    @GET("client/content/topic/{id}")
    Call<List<Course>> getTopicCourses(@Path("id") int topicId);

    @GET("client/content/course/{id}")
    Call<Course> getCourse(@Path("id") int id);

    @GET("client/content/course/demo")
    Call<Course> getDemoCourse();

    /**
     * getLearningObjects and getSyllabus both return CourseContent for a course, from different
     * sub-paths.
     */
    @GET("client/content/course/{id}/learning_objects")
    Call<CourseContent> getLearningObjects(@Path("id") int id);

    @GET("client/content/course/{id}/chances")
    Call<List<StudentCourse>> getChances(@Path("id") int id);

    @GET("client/content/course/{id}/syllabus")
    Call<CourseContent> getSyllabus(@Path("id") int id);

    @GET("client/content/course/{id}/reviews")
    Call<List<CourseReview>> getReviews(@Path("id") int id);

    @GET("client/content/course/{id}/history")
    Call<List<ExamResult>> getHistory(@Path("id") int id);

    @GET("client/content/course/{id}/valid_licence_types")
    Call<List<Licence>> getValidLicenceTypes(@Path("id") int id);

    @PUT("client/content/course/{id}/purchase")
    Call<StatusResponse> purchaseCourse(@Path("id") int id);

    /**
     * Unlike its neighbours this posts under learning_object, so the id is a learning object id,
     * not a course id.
     */
    @POST("client/content/learning_object/{id}/time")
    Call<StatusResponse> recordLearningObjectTime(@Path("id") int learningObjectId, @Body StudyTime studyTime);

    /**
     * PUT on the reviews path writes an Evaluation, while GET on that path reads the list of
     * CourseReview.
     */
    @PUT("client/content/course/{id}/reviews")
    Call<StatusResponse> updateReviews(@Path("id") int id, @Body Evaluation evaluation);
}
