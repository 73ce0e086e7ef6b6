/*
 * Tracks progress in one unit: the step reached and the ids of finished lessons, with the step
 * also offered as an Observable. setStep pushes each new value only once GetSetpObservable has
 * created the subject.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class UserUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String courseId = "";

    private String unitId = "";

    /**
     * Marked transient, so a deserialized copy has no subject until its next GetSetpObservable
     * call builds one from its own step.
     */
    private transient Subject<Integer, Integer> stepSubject;

    private int step = 0;

    private List<String> finishedLessons = new ArrayList<String>();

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
        if (stepSubject != null) {
            stepSubject.onNext(step);
        }
    }

    public List<String> getFinishedLessons() {
        return finishedLessons;
    }

    public void setFinishedLessons(List<String> finishedLessons) {
        this.finishedLessons = finishedLessons;
    }

    public Observable<Integer> GetSetpObservable() {
        if (stepSubject == null) {
            // Seeded with the current step, so with step 2 a new subscriber gets 2 at once, then 3
            // after setStep(3).
            stepSubject = BehaviorSubject.create(this.getStep());
        }
        return stepSubject;
    }
}
