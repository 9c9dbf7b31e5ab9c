/*
 * Links a learning object, by its id, to the URL of its video.
 */
package com.zalvivan.nmlearningcore.bo;

public class LearningObjectVideo {
    private int learningObjectId;
    private String url;

    /**
     * Leaves the id at 0 and the URL null.
     */
    public LearningObjectVideo() {

    }

    public LearningObjectVideo(int learningObjectId, String url) {
        this.learningObjectId = learningObjectId;
        this.url = url;
    }

    public int getLearningObjectId() {
        return learningObjectId;
    }

    public String getUrl() {
        return url;
    }
}
