/*
 * Tracks one user's state in a course: finished unit and lesson counts, last play time, and
 * per-unit records kept both as a list and as a map keyed by unit id. The count setters push each
 * new value to an RxJava BehaviorSubject, but only after an observable getter has created that
 * subject. Values set before then become the subject's initial value instead. getOrCreateUserUnit
 * builds the list lazily and keeps the map in step with it.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class UserCourse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String courseId = "";

    private long lastPlayedAt = 0;

    /**
     * Transient, so it is null after deserialization and is recreated on the next observable
     * request. Until then the setters emit nothing.
     */
    private transient Subject<Integer, Integer> finishedUnitsCountSubject;

    private transient Subject<Integer, Integer> finishedLessonsCountSubject;

    private int finishedUnitsCount = 0;

    private int finishedLessonsCount = 0;

    private boolean needUpdate = true;

    List<UserUnit> userUnits = null;

    private Map<String, UserUnit> userUnitMap = new HashMap<String, UserUnit>();

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getLastPlayedAt() {
        return lastPlayedAt;
    }

    public void setLastPlayedAt(long lastPlayedAt) {
        this.lastPlayedAt = lastPlayedAt;
    }

    public int getFinishedUnitsCount() {
        return finishedUnitsCount;
    }

    public void setFinishedUnitsCount(int finishedUnitsCount) {
        this.finishedUnitsCount = finishedUnitsCount;
        if(finishedUnitsCountSubject!=null) {
            finishedUnitsCountSubject.onNext(finishedUnitsCount);
        }
    }

    public int getFinishedLessonsCount() {
        return finishedLessonsCount;
    }

    public void setFinishedLessonsCount(int finishedLessonsCount) {
        this.finishedLessonsCount = finishedLessonsCount;
        if(finishedLessonsCountSubject!=null){
            finishedLessonsCountSubject.onNext(finishedLessonsCount);
        }
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public List<UserUnit> getUserUnits() {
        return userUnits;
    }

    public void setUserUnits(List<UserUnit> userUnits) {
        this.userUnits = userUnits;
        this.userUnitMap.clear();
        if (userUnits == null || userUnits.size() <= 0) return;
        for (UserUnit u : userUnits) {
            this.userUnitMap.put(u.getUnitId(), u);
        }
    }

    /**
     * Creates the list if absent and resyncs the map on a size mismatch before looking up the
     * unit. A missing unit is built with this course's id, added to both map and list, and
     * returned. Calling this twice with u1 on an empty course returns the same object, and the
     * list size stays one.
     */
    public UserUnit getOrCreateUserUnit(String unitId) {
        if (this.userUnits == null) {
            this.userUnits = new ArrayList<UserUnit>();
        }
        if (this.userUnitMap.size() != this.userUnits.size()) {
            setUserUnits(this.userUnits);
        }
        UserUnit userUnit = this.userUnitMap.get(unitId);
        if (userUnit == null) {
            userUnit = new UserUnit();
            userUnit.setCourseId(this.courseId);
            userUnit.setUnitId(unitId);
            this.userUnitMap.put(unitId, userUnit);
            this.userUnits.add(userUnit);
        }
        return userUnit;
    }

    /**
     * BehaviorSubject.create seeds the subject with the current count, so a subscriber first
     * receives, for example, 3 and then each later setFinishedUnitsCount value.
     */
    public Observable<Integer> GetFinishedUnitsCountObservable(){
        if(finishedUnitsCountSubject == null){
            finishedUnitsCountSubject = BehaviorSubject.create(this.getFinishedUnitsCount());
        }
        return finishedUnitsCountSubject;
    }

    public Observable<Integer> GetFinishedLessonObservable(){
        if(finishedLessonsCountSubject == null){
            finishedLessonsCountSubject = BehaviorSubject.create(this.getFinishedLessonsCount());
        }
        return finishedLessonsCountSubject;
    }
}
