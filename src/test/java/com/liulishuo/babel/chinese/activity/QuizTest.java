/*
 * Robolectric tests drive the dialogue quiz from QuizPreviewActivity through QuizActivity or
 * MonoQuizActivity to QuizResultActivity, with lessons of the greetings course downloaded from the
 * test server. setUp counts MediaPlayer plays through a media info provider, feeds AudioRecord
 * from FlacRecorderTest.Microphones, signs up a new account and caches the course and the user
 * course. The helpers chain preview, start and quiz, and finish() steps the main looper, stopping
 * each recording once the microphone source is done, until the result screen starts. Progress is
 * then checked in CourseCache, the local database, the sync queue sent to the server and the home
 * list after a new launch.
 */
package com.liulishuo.babel.chinese.activity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.StartApp;
import com.liulishuo.babel.chinese.widget.RecorderSuit;
import com.liulishuo.babel.chinese.widget.ReportView;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.DirtyBody;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.media.MediaController;

import com.google.common.util.concurrent.Uninterruptibles;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import app.core.CourseCache;
import app.core.CourseListFragment;
import app.core.CourseRepository;
import app.core.DatabaseHelper;
import app.core.DirtyBodyDao;
import app.core.FlacRecorderTest;
import app.core.LessonManager;
import app.core.LessonManagerTest;
import app.core.TestApp;
import app.core.UnitManager;
import app.core.UserActDialogTable;
import app.core.UserCourseRepository;
import app.core.UserLessonStore;
import app.core.UserSession;
import rx.functions.Action1;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogue quiz, driven from its screens with a lesson downloaded from the stand-in server: the
 * sentence mp3s play through Robolectric's MediaPlayer, the learner speaks into Robolectric's AudioRecord
 * (a tone, or silence) and stops each recording with the recorder button.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * The greetings course fetched in setUp; preview() looks its unit and lessons up here.
     */
    private Course course;
    /**
     * Incremented on each call to the media info provider, which the tests count as one played
     * sentence.
     */
    private int plays;
    /**
     * Incremented by finish() each time it stops a recording.
     */
    private int recordings;
    /**
     * The AudioRecord source for every test. The one-role test sets its toneMs to 0 so the learner
     * records silence, and finish() reads its current source.
     */
    private final FlacRecorderTest.Microphones mics = new FlacRecorderTest.Microphones(2000, 300);

    @Before
    public void setUp() {
        // Each data source is reported as 400 ms long with no preparation delay, so played
        // sentences end after 400 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                plays++;
                return new ShadowMediaPlayer.MediaInfo(400, 0);
            }
        });
        ShadowAudioRecord.setSourceProvider(mics);
        // a new account for each test: the server keeps its progress for the whole run
        UserSession.getInstance().setCurrentUser(APIManager.Instance.getService(
                com.liulishuo.block.login.api.APIService.class)
                .signUpObservable("learner" + System.nanoTime() + "@example.com", "Learner", "secret1", "male", "")
                .toBlocking().first());
        // as UnitActivity does: the course with its units and lessons, and the user's course
        course = APIManager.Instance.getService(APIService.class).getCourseObservable("greetings", "")
                .toBlocking().first();
        // The fetched units and lessons get their parent ids set, which local storage and progress
        // look up by.
        for (Unit unit : course.getUnits()) {
            unit.setCourseId(course.getId());
            for (Lesson lesson : unit.getLessons()) {
                lesson.setUnitId(unit.getId());
            }
        }
        CourseRepository.getInstance().saveCourse(course);
        CourseCache.getInstance().addCourse(course);
        // Posts the user course, stores the server's answer locally and caches the stored result,
        // so progress exists before any screen opens.
        CourseCache.getInstance().cacheUserCourse(UserCourseRepository.getInstance().storeUserCourseResponse(
                APIManager.Instance.getService(APIService.class, true).postUserCourseObservable("greetings")
                        .toBlocking().first()).toBlocking().first());
    }

    @After
    public void tearDown() {
        // Removes the AudioRecord source so it does not carry over into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void previewListsTheDialogueAndStartsTheQuizForItsRoles() throws Exception {
        QuizPreviewActivity twoRoles = preview("greetings-l1");
        // Two roles: rows alternate between the START and END sides.
        assertEquals(Arrays.asList(Gravity.START, Gravity.END), sides(twoRoles));
        View row = ((ListView) twoRoles.findViewById(R.id.quiz_list)).getAdapter().getView(1, null, null);
        assertEquals("我叫小明。", ((TextView) row.findViewById(R.id.quiz_sentence_text)).getText().toString());
        assertEquals(QuizActivity.class.getName(), start(twoRoles).getComponent().getClassName());
        // Starting the quiz marks the classroom finished, both in the store and in the cache.
        assertTrue(UserLessonStore.getInstance().find("greetings-l1").isClassroomFinished());
        assertTrue(CourseCache.getInstance().getUserLesson("greetings-l1").isClassroomFinished());

        // greetings-l2: A, A, B
        QuizPreviewActivity oneRole = preview("greetings-l2");
        // greetings-l2 has one role for the learner, so every row is on the START side and the
        // quiz is the mono one.
        assertEquals(Arrays.asList(Gravity.START, Gravity.START, Gravity.START), sides(oneRole));
        assertEquals(MonoQuizActivity.class.getName(), start(oneRole).getComponent().getClassName());
    }

    @Test
    public void twoRoleQuizPlaysTheOtherRoleAndScoresTheLearnersLinesBothWays() throws Exception {
        BaseFragmentActivity quiz = quiz("greetings-l1");
        // Advances looper time in 100 ms steps, up to 10 s, until the first line plays.
        for (int i = 0; i < 100 && plays == 0; i++) {
            looper.idleFor(Duration.ofMillis(100));
        }
        // pausing offers quit, restart and continue: continue plays the line again, restart counts in again
        View menu = quiz.findViewById(R.id.operate_group);
        quiz.findViewById(R.id.pause_view).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Continue hides the menu and plays the current line again, the second play.
        quiz.findViewById(R.id.continue_text).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(2, plays);
        quiz.findViewById(R.id.pause_view).performClick();
        // Restart shows a dialog before counting in again.
        quiz.findViewById(R.id.rodo_text).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent result = finish(quiz);
        // A's line three times, then, roles changed, B's line; the learner said B's line, then A's
        assertEquals(4, plays);
        assertEquals(2, recordings);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.trans_role_text).getVisibility());
        // Both learner lines score at least 60 with the tone source.
        assertScored(result, 60, "g1-s2", "g1-s3");
    }

    @Test
    public void oneRoleQuizPlaysEachSentenceThenScoresTheLearnersTurn() throws Exception {
        // Silence from the microphone, so each sentence scores low.
        mics.toneMs = 0;
        Intent result = finish(quiz("greetings-l2"));
        assertEquals(3, plays);
        assertEquals(3, recordings);
        assertScored(result, 0, "g2-s2", "g2-s3", "g2-s4");
        // Overall score under 20 for a silent learner.
        assertTrue(((UserActDialog) result.getSerializableExtra("extra_key_uad")).getScore() < 20);

        BaseFragmentActivity again = quiz("greetings-l2");
        again.findViewById(R.id.pause_view).performClick();
        // Back from the pause menu closes the quiz.
        again.findViewById(R.id.back_text).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void resultShowsTheScoreStoresItAndAPassFinishesTheLesson() throws Exception {
        Intent result = finish(quiz("greetings-l1"));
        UserActDialog userActDialog = (UserActDialog) result.getSerializableExtra("extra_key_uad");
        UserCourse userCourse = CourseCache.getInstance().getUserCourse("greetings");
        final List<Integer> finished = new ArrayList<Integer>();
        // Collects each finished-lesson count the user course emits; the subscription receives the
        // current count 0 at once.
        userCourse.GetFinishedLessonObservable().subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                finished.add(count);
            }
        });

        // 59 is a fail; 60 below is a pass.
        userActDialog.setScore(59);
        QuizResultActivity failed = Robolectric.buildActivity(QuizResultActivity.class, result).setup().get();
        // Gives the result screen's animations 3 s of looper time.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals("FAILED", text(failed, R.id.quiz_result_text));
        assertEquals("20% users", text(failed, R.id.quiz_beat_percent_text));
        assertFalse(failed.findViewById(R.id.star1_image).isSelected());
        // A fail emits no new count.
        assertEquals(Arrays.asList(0), finished);
        failed.findViewById(R.id.quiz_btn).performClick();
        // Retry starts the quiz again.
        assertEquals(QuizActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        userActDialog.setScore(60);
        QuizResultActivity passed = Robolectric.buildActivity(QuizResultActivity.class, result).setup().get();
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals("PASSED", text(passed, R.id.quiz_result_text));
        assertEquals("60", text(passed, R.id.quiz_score_text));
        // The beat percentage differs between 59 and 60: 20% versus 25%.
        assertEquals("25% users", text(passed, R.id.quiz_beat_percent_text));
        // A score of 60 selects only the first star.
        assertTrue(passed.findViewById(R.id.star1_image).isSelected());
        assertFalse(passed.findViewById(R.id.star2_image).isSelected());

        // a row plays the learner's own recording (a FLAC: its length sets the row's progress); play-all plays each in turn
        LinearLayout rows = (LinearLayout) passed.findViewById(R.id.sentence_group);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertTrue(rows.getChildAt(1).isSelected());
        waitUntilStopped((ReportView) rows.getChildAt(1));
        assertTrue(played(rows.getChildAt(1)));
        // Only the tapped row has played.
        assertFalse(played(rows.getChildAt(0)));
        View playAll = passed.findViewById(R.id.playall_view);
        playAll.performClick();
        assertTrue(playAll.isSelected());
        // Play-all stays selected while it plays each row in turn; poll up to about 10 s.
        for (int i = 0; i < 1000 && playAll.isSelected(); i++) {
            looper.idle();
            Thread.sleep(10);
        }
        assertFalse(playAll.isSelected());
        assertTrue(played(rows.getChildAt(0)));

        // a row tapped twice while another plays (the first tap stops the other): the other's playback ends
        // before the row's starts, and each track is released. The speaker takes each block as it plays it
        final Set<AudioTrack> tracks = new CopyOnWriteArraySet<AudioTrack>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                tracks.add(track);
                // Sleeps audioData.length / 32 ms per block, so playback takes real time: a
                // 3200-byte block holds the writer for 100 ms.
                Uninterruptibles.sleepUninterruptibly(audioData.length / 32, TimeUnit.MILLISECONDS);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Waits up to 5 s until row 0's track has written audio, so row 1 is tapped during
        // playback.
        rows.getChildAt(0).performClick();
        for (int i = 0; i < 500 && tracks.isEmpty(); i++) {
            Thread.sleep(10);
        }
        rows.getChildAt(1).performClick();
        rows.getChildAt(1).performClick();
        // Polls up to 1000 rounds until both tracks exist and each is released.
        for (int i = 0; i < 1000 && !(tracks.size() == 2 && released(tracks)); i++) {
            looper.idle();
            Thread.sleep(10);
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
        assertEquals(2, tracks.size());
        assertTrue(released(tracks));

        // kept, counted in the unit and course the lists observe and stored, queued for the server
        assertEquals(Arrays.asList(0, 1), finished);
        assertEquals(Arrays.asList("greetings-l1"), userCourse.getOrCreateUserUnit("greetings-u1").getFinishedLessons());
        // Finishing the first lesson moves the unit's step to 1.
        assertEquals(1, userCourse.getOrCreateUserUnit("greetings-u1").getStep());
        UserCourse stored = UserCourseRepository.getInstance().getLocalUserCourses().toBlocking().first().get(0);
        assertEquals(1, stored.getFinishedLessonsCount());
        assertEquals(Arrays.asList("greetings-l1"), stored.getOrCreateUserUnit("greetings-u1").getFinishedLessons());
        assertEquals(1, stored.getOrCreateUserUnit("greetings-u1").getStep());
        // The dialogue score is also kept in UserActDialogTable under its activity id.
        assertEquals(60, DatabaseHelper.getInstance().query(UserActDialogTable.getInstance(), "activityid=?",
                new String[]{"g1-dialog"}).get(0).getScore());
        // The queued body the server received carries the score and one detail per learner
        // sentence.
        JSONObject sent = new JSONObject(sent("user_activities/g1-dialog").text());
        assertEquals(60, sent.getInt("score"));
        assertEquals(2, sent.getJSONArray("details").length());

        // the course opened again syncs with the server, which counted the pass too; so does the next start
        openUnits(new Intent(RuntimeEnvironment.getApplication(), UnitActivity.class)
                .putExtra("courseId", "greetings").putExtra("unitIndex", 0));
        assertEquals(1, userCourse.getFinishedLessonsCount());
        MainActivity home = assertHomeProgress("1/3");

        // the next lesson passed after that, from the course opened on the home list, counts too
        ((ListView) home.findViewById(R.id.course_list)).performItemClick(null, 0, 0);
        openUnits(shadowOf(home).getNextStartedActivity());
        // The second lesson's quiz, started after the course was opened from the home list.
        result = finish(quiz("greetings-l2"));
        ((UserActDialog) result.getSerializableExtra("extra_key_uad")).setScore(80);
        Robolectric.buildActivity(QuizResultActivity.class, result).setup();
        looper.idleFor(Duration.ofSeconds(3));
        // Waits for the queue to empty and asserts the last sync request was this lesson's.
        sent("user_activities/g2-dialog");
        assertHomeProgress("2/3");
    }

    // the body the server received from the sync queue, once the queue is empty
    private static StandInServer.Received sent(String path) throws InterruptedException {
        for (int i = 0; i < 500 && !DatabaseHelper.getInstance().query(DirtyBodyDao.getInstance(), null, null).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(DatabaseHelper.getInstance().query(DirtyBodyDao.getInstance(), null, null).isEmpty());
        List<StandInServer.Received> received = TestApp.server().received("sync");
        StandInServer.Received last = received.get(received.size() - 1);
        assertEquals(path, last.path);
        return last;
    }

    // a course's units screen, once it has synced with the server and lists the units
    private void openUnits(Intent intent) throws InterruptedException {
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && ((ListView) units.findViewById(R.id.unit_list)).getAdapter() == null; i++) {
            looper.idle();
            Thread.sleep(10);
        }
    }

    // the first course's progress on the home list after a start of the app
    private MainActivity assertHomeProgress(String expected) throws InterruptedException {
        // A new launch, so the progress shown comes from a fresh start.
        MainActivity main = TestApp.launch().get();
        ListView list = (ListView) StartApp.awaitPage(main, CourseListFragment.class).findViewById(R.id.course_list);
        String progress = "";
        // Re-renders row 0 each round, up to 500 times, until its progress text matches or time
        // runs out.
        for (int i = 0; i < 500 && !progress.equals(expected); i++) {
            looper.idle();
            progress = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.course_progress_text))
                    .getText().toString();
            Thread.sleep(10);
        }
        assertEquals(expected, progress);
        return main;
    }

    private QuizPreviewActivity preview(String lessonId) throws InterruptedException {
        Unit unit = course.getUnit("greetings-u1");
        Lesson lesson = UnitManager.getInstance().findLesson(unit, lessonId);
        // Downloads the lesson package first; the helper returns "[success]" on success.
        assertEquals("[success]", LessonManagerTest.download(lesson));
        // as LessonActivity.onStartQuiz hands it on
        LessonManager.getInstance().fillActs(lesson);
        Bundle bundle = new Bundle();
        // The dialogue act's item is handed on under "dialogue"; if there were several, the last
        // would win.
        for (Act act : lesson.getActList()) {
            if (act.getActType() == ActType.Dialog) {
                bundle.putSerializable("dialogue", (ActDialog) act.getItem());
            }
        }
        bundle.putSerializable("lesson", lesson);
        bundle.putSerializable("unit", unit);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizPreviewActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(QuizPreviewActivity.class, intent).setup().get();
    }

    /**
     * Tapping the quiz button finishes the preview; the returned intent names the quiz screen it
     * chose.
     */
    private Intent start(BaseFragmentActivity preview) {
        preview.findViewById(R.id.quiz_btn).performClick();
        assertTrue(preview.isFinishing());
        return shadowOf(preview).getNextStartedActivity();
    }

    private BaseFragmentActivity quiz(String lessonId) throws InterruptedException {
        Intent intent = start(preview(lessonId));
        // Builds the screen the preview picked, matched on the end of the class name.
        Class<? extends BaseFragmentActivity> screen = intent.getComponent().getClassName().endsWith("MonoQuizActivity")
                ? MonoQuizActivity.class : QuizActivity.class;
        // Also delivers window focus, as a shown screen would receive.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    // runs the quiz until it starts the result; the learner stops each recording once it has all been said
    private Intent finish(BaseFragmentActivity quiz) throws InterruptedException {
        RecorderSuit recorder = (RecorderSuit) quiz.findViewById(R.id.audio_recorder);
        // Each round returns the started intent if there is one; otherwise it stops a finished
        // recording and advances 100 ms of looper time.
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(quiz).getNextStartedActivity();
            if (next != null) {
                assertTrue(quiz.isFinishing());
                return next;
            }
            // Stops only a live recording whose microphone source has been read out; clearing
            // current keeps the same source from being counted twice.
            if (recorder.isShown() && recorder.isRecording() && mics.current != null && mics.current.done()) {
                mics.current = null;
                recordings++;
                recorder.performClick();
            }
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Ends after 1000 rounds, 100 s of looper time, with no result screen started.
        throw new AssertionError("the quiz did not end");
    }

    /**
     * The sentence map must have exactly these ids, each scoring at least atLeast and each with
     * its recording file on disk.
     */
    private static void assertScored(Intent result, int atLeast, String... sentenceIds) {
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        Map<?, ?> userSentences = (Map<?, ?>) result.getSerializableExtra("extra_key_us");
        assertEquals(sentenceIds.length, userSentences.size());
        for (String id : sentenceIds) {
            UserSentence userSentence = (UserSentence) userSentences.get(id);
            assertTrue(id + " " + userSentence.getScore(), userSentence.getScore() >= atLeast);
            assertTrue(new File(userSentence.getUserAudioFile()).exists());
        }
    }

    private List<Integer> sides(BaseFragmentActivity preview) {
        ListView list = (ListView) preview.findViewById(R.id.quiz_list);
        List<Integer> sides = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            // The relative horizontal mask keeps only START or END: START | CENTER_VERTICAL gives
            // START.
            sides.add(row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        }
        return sides;
    }

    /**
     * Polls until the row reports Stopped, then checks that it was deselected.
     */
    private void waitUntilStopped(ReportView row) throws InterruptedException {
        for (int i = 0; i < 1000 && row.getStatus() != MediaController.PlayStatus.Stopped; i++) {
            looper.idle();
            Thread.sleep(10);
        }
        assertFalse(row.isSelected());
    }

    /**
     * True when every track is back in STATE_UNINITIALIZED, which AudioTrack reports after
     * release.
     */
    private static boolean released(Set<AudioTrack> tracks) {
        for (AudioTrack track : tracks) {
            if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                return false;
            }
        }
        return true;
    }

    // the progress bar's max of 100 gives way to the length of the recording the row played
    private static boolean played(View row) {
        return ((ProgressBar) row.findViewById(R.id.progress)).getMax() != 100;
    }

    private static String text(BaseFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
