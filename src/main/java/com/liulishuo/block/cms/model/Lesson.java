/*
 * Serializable description of one lesson: its titles, description, cover and package URLs,
 * activity and sentence counts, order, and the id of its unit. Strings start empty and numbers at
 * 0, but actList starts null, so it is usable only after setActList.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

public class Lesson implements Serializable {

    /**
     * Explicit version id keeps serialized lessons readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    private String title = "";

    private String translatedTitle = "";

    private String description = "";

    private String coverUrl = "";

    private String packageUrl = "";

    /**
     * A stored count, not derived from actList, so it can differ from that list's size.
     */
    private int activitiesCount = 0;

    /**
     * Stored as given; nothing here counts the sentences.
     */
    private int sentenceCount = 0;

    /**
     * A stored position; nothing in this class sorts by it.
     */
    private int order = 0;

    private String unitId = "";

    /**
     * Null means the activities have not been set; callers must check before iterating.
     */
    private List<Act> actList = null;

    /**
     * UserRecordStore compares this id with equals to find the lesson's place in its unit and to
     * record it as finished.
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

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getActivitiesCount() {
        return activitiesCount;
    }

    public void setActivitiesCount(int activitiesCount) {
        this.activitiesCount = activitiesCount;
    }

    public int getSentenceCount() {
        return sentenceCount;
    }

    public void setSentenceCount(int sentenceCount) {
        this.sentenceCount = sentenceCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public List<Act> getActList() {
        return actList;
    }

    public void setActList(List<Act> actList) {
        this.actList = actList;
    }
}
