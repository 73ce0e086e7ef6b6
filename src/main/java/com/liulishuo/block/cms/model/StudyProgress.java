/*
 * Serializable pair of integer progress counters, one for units and one for lessons, both starting
 * at zero, with plain accessors that do not check the values set.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class StudyProgress implements Serializable {

    private int unitProgress = 0;

    private int lessonProgress = 0;

    public int getUnitProgress() {
        return unitProgress;
    }

    public void setUnitProgress(int unitProgress) {
        this.unitProgress = unitProgress;
    }

    public int getLessonProgress() {
        return lessonProgress;
    }

    public void setLessonProgress(int lessonProgress) {
        this.lessonProgress = lessonProgress;
    }

}
