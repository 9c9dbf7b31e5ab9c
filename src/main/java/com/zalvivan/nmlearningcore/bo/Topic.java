/*
 * Holds a topic id and name, with no constructor or setters to fill them.
 */
package com.zalvivan.nmlearningcore.bo;

public class Topic {
    private int topicId;
    private String topicName;

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }
}
