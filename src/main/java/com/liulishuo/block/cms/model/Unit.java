/*
 * Serializable description of one course unit: its titles, description, cover URL, order, owning
 * course id and lessons. Strings start empty and order at 0, while lessons starts null until set.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

public class Unit implements Serializable {

    /**
     * Explicit version id keeps serialized units readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    private String title = "";

    private String translatedTitle = "";

    /**
     * A stored position as given; this class enforces no ordering.
     */
    private int order = 0;

    private String description = "";

    private String coverUrl = "";

    private String courseId = "";

    /**
     * Null until set. UserRecordStore fills it through UnitManager.fillLessons before reading it.
     * It then compares the list's size with the finished-lesson count to decide that the unit is
     * done.
     */
    private List<Lesson> lessons = null;

    /**
     * UserRecordStore looks a unit up in its course by this id, taken from the user's unit record.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTranslatedTitle() {
        return translatedTitle;
    }

    public void setTranslatedTitle(String translatedTitle) {
        this.translatedTitle = translatedTitle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}
