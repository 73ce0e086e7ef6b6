/*
 * Base for one recorded play of an activity: the activity, course, unit and lesson ids and a
 * playedAt value, each with a getter and setter. Strings start as "" and playedAt as 0, so unset
 * values read as empty, not null.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public abstract class UserAct implements Serializable {

    private static final long serialVersionUID = 1L;

    private String activityId = "";

    private long playedAt = 0;

    private String courseId = "";

    private String unitId = "";

    private String lessonId = "";

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getPlayedAt() {
        return playedAt;
    }

    public void setPlayedAt(long playedAt) {
        this.playedAt = playedAt;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    /**
     * No field stores the kind, so each subclass fixes it and serialized data cannot change it.
     */
    public abstract ActType getActType();
}
