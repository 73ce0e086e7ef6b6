/*
 * Records a user's classroom step and finished flag for one lesson. Changes to the flag are pushed
 * to a lazily created BehaviorSubject once some caller has asked for its observable.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class UserLesson implements Serializable {

    private String lessonId = "";

    /**
     * Transient and created on demand, so it is absent after deserialization until
     * getIsClassRoomFinishedObservable runs again.
     */
    private transient Subject<Boolean,Boolean> isClassRoomFinishedSubject;

    private int classroomStep = 0;

    private boolean classroomFinished = false;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public int getClassroomStep() {
        return classroomStep;
    }

    public void setClassroomStep(int classroomStep) {
        this.classroomStep = classroomStep;
    }

    public boolean isClassroomFinished() {
        return classroomFinished;
    }

    public void setClassroomFinished(boolean classroomFinished) {
        this.classroomFinished = classroomFinished;
        if(isClassRoomFinishedSubject!=null){
            isClassRoomFinishedSubject.onNext(classroomFinished);
        }
    }

    /**
     * New subscribers first receive the current flag, then every later setClassroomFinished value,
     * including repeats of the same value.
     */
    public Observable<Boolean> getIsClassRoomFinishedObservable(){
        if(isClassRoomFinishedSubject == null){
            isClassRoomFinishedSubject = BehaviorSubject.create(this.isClassroomFinished());
        }
        return isClassRoomFinishedSubject;
    }

}
