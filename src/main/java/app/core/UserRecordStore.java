package app.core;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.cms.model.UserUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The learner's quiz results. A finished dialogue is kept in the UserActDialog table; a passed one
 * finishes its lesson in the user's unit and course (the cached instances, whose observables the lists
 * follow, and the user-course tables); the result goes to the server through the sync queue (DirtyBody),
 * where it waits while the server cannot be reached.
 */
public class UserRecordStore {

    private static final int PASS_SCORE = 60;

    private static UserRecordStore instance = null;

    private UserRecordStore() {
    }

    public static synchronized UserRecordStore getInstance() {
        if (instance == null) {
            instance = new UserRecordStore();
        }
        return instance;
    }

    /**
     * @param synced the result is on the server already, so it is not queued again
     */
    public void saveActDialog(UserActDialog userActDialog, Act act, List<UserSentence> userSentences, Course course,
                              Lesson lesson, boolean synced) {
        JSONObject body = new JSONObject();
        try {
            JSONArray details = new JSONArray();
            for (UserSentence userSentence : userSentences) {
                details.put(new JSONObject()
                        .put("sentenceId", userSentence.getId())
                        .put("score", userSentence.getScore()));
            }
            userActDialog.setDetails(details.toString());
            body.put("activityId", act.getId())
                    .put("courseId", userActDialog.getCourseId())
                    .put("unitId", userActDialog.getUnitId())
                    .put("lessonId", userActDialog.getLessonId())
                    .put("score", userActDialog.getScore())
                    .put("playedAt", userActDialog.getPlayedAt())
                    .put("details", details);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DatabaseHelper.getInstance().saveById(UserActDialogTable.getInstance(), userActDialog,
                userActDialog.getActivityId());

        if (userActDialog.getScore() >= PASS_SCORE) {
            finishLesson(userActDialog, course, lesson);
        }

        if (!synced) {
            DirtyBody dirtyBody = new DirtyBody();
            dirtyBody.setType(UserActDialog.class.getSimpleName());
            dirtyBody.setResourceId(act.getId());
            dirtyBody.setKeyField("activityId");
            dirtyBody.setBody(body);
            dirtyBody.setHttpUrl("user_activities/" + act.getId());
            dirtyBody.setHttpMethod(HttpMethod.PUT);
            DatabaseHelper.getInstance().saveById(DirtyBodyDao.getInstance(), dirtyBody, dirtyBody.getResourceId());
            SyncManager.getInstance().refresh();
        }
    }

    // the lesson counts once in its unit; the unit counts in its course when all its lessons are finished
    private void finishLesson(UserActDialog userActDialog, Course course, Lesson lesson) {
        UserCourse userCourse = CourseCache.getInstance().getUserCourse(course.getId());
        UserUnit userUnit = userCourse.getOrCreateUserUnit(userActDialog.getUnitId());
        if (!userUnit.getFinishedLessons().contains(lesson.getId())) {
            Unit unit = course.getUnit(userUnit.getUnitId());
            UnitManager.getInstance().fillLessons(unit);
            List<Lesson> lessons = unit.getLessons();
            userUnit.getFinishedLessons().add(lesson.getId());
            // the unit opens on the lesson after this one
            for (int i = 0; i < lessons.size() - 1; i++) {
                if (lessons.get(i).getId().equals(lesson.getId()) && i + 1 > userUnit.getStep()) {
                    userUnit.setStep(i + 1);
                }
            }
            if (userUnit.getFinishedLessons().size() == lessons.size()) {
                userCourse.setFinishedUnitsCount(userCourse.getFinishedUnitsCount() + 1);
            }
            userCourse.setFinishedLessonsCount(userCourse.getFinishedLessonsCount() + 1);
        }
        userCourse.setLastPlayedAt(userActDialog.getPlayedAt());
        userCourse.setNeedUpdate(true);
        UserCourseRepository.getInstance().storeUserCourse(userCourse);
    }
}
