/*
 * Drives ActActivity through a lesson that is fetched and downloaded from the test server before
 * each test, and checks its acts through the views a learner taps. setUp makes every MediaPlayer
 * source last 400 ms and points AudioRecord at a shared microphone source. Tests can therefore
 * finish playback by advancing the paused main looper, and can control what a recording hears
 * through the tone length. Each test builds the activity from the same intent, and helpers move to
 * the speaking act, make one recording and read back texts, the current fragment and the word
 * colours. The main looper runs only when a test idles it, so each tap that posts work is followed
 * by idle, idleFor or a polling loop.
 */
package com.liulishuo.babel.chinese.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.FuriganaView;
import com.liulishuo.babel.chinese.widget.RecorderSuit;
import com.liulishuo.block.cms.api.APIService;
import com.liulishuo.block.cms.model.Course;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.engzo.jni.FLACStreamDecoder;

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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AudioPlayer;
import app.core.FlacRecorderTest;
import app.core.LessonManagerTest;
import app.core.ListenFragment;
import app.core.ReminderSettings;
import app.core.SpeakingFragment;
import app.core.StoragePaths;
import app.core.ThemeManager;
import app.core.UnitManager;
import app.core.UserLessonStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom from ActActivity, with greetings-l1 downloaded from the stand-in server (teaching, speaking,
 * dialogue, practice): its mp3s play through Robolectric's MediaPlayer, the learner speaks into its AudioRecord.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    /**
     * The paused main looper: posted work and media timing advance only through idle and idleFor.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Intent intent;
    /**
     * The AudioRecord source for every recording in a test. record() sets its toneMs and clears
     * current before each try, then polls current.done() to see when the recording has read that
     * source through.
     */
    private final FlacRecorderTest.Microphones mics = new FlacRecorderTest.Microphones(0, 1000);

    @Before
    public void setUp() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source reports a 400 ms duration with no preparation delay, so advancing
                // the looper by 500 ms carries any playback to completion.
                return new ShadowMediaPlayer.MediaInfo(400, 0);
            }
        });
        ShadowAudioRecord.setSourceProvider(mics);
        // as LessonActivity starts a downloaded lesson
        Course course = APIManager.Instance.getService(APIService.class).getCourseObservable("greetings", "")
                .toBlocking().first();
        Unit unit = course.getUnit("greetings-u1");
        // The unit is given its course's id before findLesson, matching how a downloaded lesson is
        // started.
        unit.setCourseId(course.getId());
        Lesson lesson = UnitManager.getInstance().findLesson(unit, "greetings-l1");
        // The lesson's files must download successfully, or no act can play its mp3s.
        assertEquals("[success]", LessonManagerTest.download(lesson));
        intent = new Intent(RuntimeEnvironment.getApplication(), ActActivity.class)
                .putExtra("lesson", lesson).putExtra("unit", unit);
    }

    @After
    public void tearDown() {
        // The source provider is static in ShadowAudioRecord, so it is cleared after each test so
        // it does not carry over to the next one.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void listeningActPlaysItsTeachingAndNextGoesToTheNextAct() throws Exception {
        ActActivity classroom = classroom();
        assertTrue(current(classroom) instanceof ListenFragment);
        assertEquals("1/3", text(classroom, R.id.progress_text));
        View audio = classroom.findViewById(R.id.audio_view);
        // Tapping the audio view plays the act's teaching mp3; the view stays selected while it
        // plays.
        audio.performClick();
        assertTrue(audio.isSelected());
        assertTrue(classroom.getActMediaController().getUrl().endsWith("greetings-l1/g1-teach.mp3"));
        // 500 ms passes the 400 ms duration, so playback completes and the view is deselected.
        looper.idleFor(Duration.ofMillis(500));
        assertFalse(audio.isSelected());

        classroom.findViewById(R.id.next_btn).performClick();
        // The idle lets the act change that NEXT posted take effect before the new fragment is
        // checked.
        looper.idle();
        assertTrue(current(classroom) instanceof SpeakingFragment);
        assertEquals("2/3", text(classroom, R.id.progress_text));
        assertEquals(2, ((ProgressBar) classroom.findViewById(R.id.titleProgressBar)).getProgress());
    }

    @Test
    public void speakingActScoresSpeechAboveSilenceAndAutoStopsInGradeTwoColours() throws Exception {
        // Auto stop and theme 2 are set before the classroom is built, so the speaking act starts
        // with them.
        ReminderSettings.getInstance().setAutoStop(true);
        ThemeManager.getInstance().setTheme(2);
        ActActivity classroom = speaking();
        View model = classroom.findViewById(R.id.lesson_player);
        model.performClick();
        assertTrue(classroom.getActMediaController().getUrl().endsWith("greetings-l1/g1-s1.mp3"));
        assertTrue(classroom.getActMediaController().isPlaying());
        // The model recording plays to its end before the learner records.
        looper.idleFor(Duration.ofMillis(500));

        // silence: stopped by hand, a low score, each word in the bad colour, and no NEXT
        record(classroom, 0, true);
        assertEquals("", text(classroom, R.id.score_text));
        assertEquals(Arrays.asList(Color.parseColor("#000000"), Color.parseColor("#000000")), wordColours(classroom));
        // NEXT is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, classroom.findViewById(R.id.next_btn).getVisibility());

        // speech, then the speaker stops: the recording ends by itself and passes
        record(classroom, 2000, false);
        // A passing try needs a score of at least 60.
        assertTrue(Integer.parseInt(text(classroom, R.id.score_text)) >= 60);
        assertEquals(View.VISIBLE, classroom.findViewById(R.id.next_btn).getVisibility());
        int colour = ((ColorDrawable) classroom.findViewById(R.id.score_imageview).getBackground()).getColor();
        assertTrue(colour == 0xcce69f00 || colour == 0xcc0072b2);
        assertEquals(Arrays.asList(Color.parseColor("#0072b2"), Color.parseColor("#0072b2")), wordColours(classroom));

        // the recording, a FLAC, plays back to its end: all its sound reaches the speaker, and once the
        // player has completed its progress is gone
        String recording = StoragePaths.getInstance().getFlacPath("g1-s1");
        byte[] flac = Files.readAllBytes(new File(recording).toPath());
        // A FLAC stream starts with the four ASCII bytes "fLaC".
        assertEquals("fLaC", new String(flac, 0, 4, "US-ASCII"));
        final AtomicInteger played = new AtomicInteger();
        // Adds up the bytes written to any AudioTrack during playback.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                played.addAndGet(audioData.length);
            }
        });
        View user = classroom.findViewById(R.id.user_player);
        user.performClick();
        View progress = user.findViewById(R.id.player_roundBar);
        // The player is a private field, so it is read through reflection to check its status.
        Field player = SpeakingFragment.class.getDeclaredField("userAudioPlayer");
        player.setAccessible(true);
        AudioPlayer userAudioPlayer = (AudioPlayer) player.get(current(classroom));
        // Polls every 10 ms, up to 1000 times (about 10 s), until the player has completed and its
        // round progress bar is gone.
        for (int i = 0; i < 1000 && (userAudioPlayer.getStatus() != MediaController.PlayStatus.PlaybackCompleted
                || progress.getVisibility() != View.GONE); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        assertEquals(MediaController.PlayStatus.PlaybackCompleted, userAudioPlayer.getStatus());
        assertEquals(View.GONE, progress.getVisibility());
        // Two bytes reach the speaker for each sample the decoder counts, so a recording of 16000
        // samples must write 32000 bytes.
        assertEquals(2 * new FLACStreamDecoder(recording).totalSamples(), played.get());
    }

    @Test
    public void nextShowsAfterThreeTries() throws Exception {
        ActActivity classroom = speaking();
        // Before each of the three silent tries NEXT is still hidden, and after the third it
        // shows.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, classroom.findViewById(R.id.next_btn).getVisibility());
            record(classroom, 0, true);
        }
        assertEquals(View.VISIBLE, classroom.findViewById(R.id.next_btn).getVisibility());
    }

    @Test
    public void leavingAsksSavesTheStepAndReopeningResumesThereUpToTheQuiz() throws Exception {
        ActActivity classroom = speaking();
        classroom.findViewById(R.id.back_view).performClick();
        // Back does not leave at once; it opens a confirm dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_yes).performClick();
        // The finish after the confirmation is not immediate, so the looper is advanced 300 ms
        // before checking.
        looper.idleFor(Duration.ofMillis(300));
        assertTrue(classroom.isFinishing());
        // Step 1 is the second act, the speaking one.
        assertEquals(1, UserLessonStore.getInstance().find("greetings-l1").getClassroomStep());

        // A new classroom built from the same intent opens at the saved step instead of the first
        // act.
        ActActivity again = classroom();
        assertTrue(current(again) instanceof SpeakingFragment);
        assertEquals("2/3", text(again, R.id.progress_text));
        // NEXT on this step finishes the classroom and starts QuizPreviewActivity, as the
        // activity's recorded next start shows.
        again.findViewById(R.id.next_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(QuizPreviewActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private ActActivity classroom() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(ActActivity.class, intent).setup().get();
    }

    /**
     * Builds the classroom and moves it from the first act to the speaking act; the idle lets the
     * act change take effect.
     */
    private ActActivity speaking() {
        ActActivity classroom = classroom();
        classroom.findViewById(R.id.next_btn).performClick();
        looper.idle();
        return classroom;
    }

    private static Object current(ActActivity classroom) {
        // The fragment shown in activity_container is the current act.
        return classroom.getSupportFragmentManager().findFragmentById(R.id.activity_container);
    }

    // one try: the learner speaks for toneMs and is then silent; the recorder button starts and, by hand, stops it
    private void record(ActActivity classroom, int toneMs, boolean byHand) throws InterruptedException {
        mics.toneMs = toneMs;
        // Clearing current makes the wait below hold until this try's recording has opened its own
        // source.
        mics.current = null;
        RecorderSuit recorder = (RecorderSuit) classroom.findViewById(R.id.audio_recorder);
        recorder.performClick();
        // Waits, up to 1000 times 10 ms, until the recording has read the whole microphone source.
        for (int i = 0; i < 1000 && (mics.current == null || !mics.current.done()); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        if (byHand) {
            recorder.performClick();
        }
        // Waits, up to 500 times 10 ms, for the recorder to stop, either by auto stop or after the
        // second click.
        for (int i = 0; i < 500 && recorder.isRecording(); i++) {
            Thread.sleep(10);
            looper.idle();
        }
        // One more idle runs what the stop posted, such as the score and colours, before the
        // checks.
        looper.idle();
        assertFalse(recorder.isRecording());
    }

    private static List<Integer> wordColours(ActActivity classroom) {
        Spanned words = (Spanned) ((FuriganaView) classroom.findViewById(R.id.speaking_text)).getText();
        List<Integer> colours = new ArrayList<Integer>();
        // Collects the colour of each ForegroundColorSpan over the whole text, in the order
        // getSpans returns them.
        for (ForegroundColorSpan span : words.getSpans(0, words.length(), ForegroundColorSpan.class)) {
            colours.add(span.getForegroundColor());
        }
        return colours;
    }

    private static String text(ActActivity classroom, int id) {
        return ((TextView) classroom.findViewById(id)).getText().toString();
    }
}
