/*
 * Serializable record of one lesson activity: its id, type, owning lesson id, position and an
 * untyped item. Every field except item starts with a non-null default.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class Act implements Serializable {

    /**
     * Explicit version id, so serialized instances still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    private ActType actType = ActType.UnKnow;

    private String lessonId = "";

    private int order = 0;

    /**
     * Holds any object and stays null until set; readers must cast it and check for null.
     */
    private Object item = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ActType getActType() {
        return actType;
    }

    public void setActType(ActType actType) {
        this.actType = actType;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }
}
