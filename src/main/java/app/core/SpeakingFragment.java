/*
 * Runs one sentence-speaking step: the learner hears a reference recording, records an attempt,
 * gets a score with per-word marks and can replay the recording. Reference audio goes through the
 * media controller borrowed from the host. The learner's recording plays through a separate
 * AudioPlayer owned by this fragment. A FlacRecorder lives in recordTask only while a recording
 * runs: toggleRecording creates it, and finishRecording scores it, updates the views and clears
 * it. The next button stays hidden until the lesson's classroom part is finished, a score reaches
 * 60, or three attempts have been made.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.ActActivity;
import com.liulishuo.babel.chinese.widget.FuriganaView;
import com.liulishuo.babel.chinese.widget.PlayerSuit;
import com.liulishuo.babel.chinese.widget.RecorderSuit;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.UserLesson;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.RoundImageView;
import com.liulishuo.block.uicontrol.widget.ScoreView;

import java.io.File;

public class SpeakingFragment extends BaseFragment {

    private ActActivity activity;
    private ActSentenceSpeaking actSentence;
    private String unitId;
    private String courseId;

    private TextView translateText;
    private FuriganaView speakingText;
    private ScoreView scoreView;
    private RoundImageView avatarImage;
    private PlayerSuit lessonPlayer;
    private PlayerSuit userPlayer;
    private RecorderSuit recorder;
    private Button nextButton;

    private Sentence sentence;

    /**
     * Counts finished recordings, scored or not; together with passed it decides when the next
     * button appears.
     */
    private int attemptCount = 0;
    /**
     * Once set it stays true, so a later low score never hides the next button again.
     */
    private boolean passed = false;

    /**
     * Non-null exactly while a recording is in progress; toggleRecording and finishRecording treat
     * it as the recording state.
     */
    private FlacRecorder recordTask;
    private MediaController mediaController;
    private AudioPlayer userAudioPlayer = new AudioPlayer();
    /**
     * Set only by finishRecording, so it holds the latest finished take; the user player becomes
     * visible at the same moment.
     */
    private String recordFilePath;

    /**
     * lastAct only changes the next button's label, to CHALLENGE instead of NEXT.
     */
    public static SpeakingFragment newInstance(ActSentenceSpeaking actSpeaking, boolean lastAct, String courseId, String unitId) {
        SpeakingFragment fragment = new SpeakingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("actSpeaking", actSpeaking);
        bundle.putBoolean("lastAct", lastAct);
        bundle.putString("courseId", courseId);
        bundle.putString("unitId", unitId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_sentence_speaking, container, false);

        setPageInfo("lesson", "lesson3");

        activity = (ActActivity) getActivity();

        mediaController = activity.getActMediaController();
        actSentence = (ActSentenceSpeaking) getArguments().getSerializable("actSpeaking");

        unitId = getArguments().getString("unitId");
        courseId = getArguments().getString("courseId");

        boolean lastAct = getArguments().getBoolean("lastAct");

        sentence = actSentence.getSentence();

        translateText = (TextView) view.findViewById(R.id.translate_text);
        speakingText = (FuriganaView) view.findViewById(R.id.speaking_text);
        scoreView = (ScoreView) view.findViewById(R.id.feedback_view);
        scoreView.setVisibility(View.INVISIBLE);

        avatarImage = (RoundImageView) view.findViewById(R.id.avatar_image);

        String avatarFile = StoragePaths.getInstance().getLessonDir()
                + File.separatorChar + sentence.getLessonId() + File.separatorChar + sentence.getAvatarFilename();

        ImageLoaderHelper.getInstance().displayImage(avatarImage, avatarFile, R.drawable.default_avatar);

        // The three colors differ when the theme is 2; setColor is called on the ScoreView class,
        // not on this fragment's scoreView instance.
        if (ThemeManager.getInstance().getTheme() == 2) {
            ScoreView.setColor(0xcc000000, 0xcce69f00, 0xcc0072b2);
        } else {
            ScoreView.setColor(0xccf61111, 0xccff9900, 0xcc3ec702);
        }

        nextButton = (Button) view.findViewById(R.id.next_btn);
        nextButton.setVisibility(View.INVISIBLE);

        // If the stored lesson's classroom part is finished, the next button shows at once and
        // skips the pass-or-three-attempts rule; with no stored lesson it stays hidden.
        UserLesson lesson = UserLessonStore.getInstance().find(sentence.getLessonId());

        if (lesson != null) {
            if (lesson.isClassroomFinished()) {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        if (lastAct) {
            nextButton.setText("CHALLENGE");
        } else {
            nextButton.setText("NEXT");
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("click_next", new CourseIdParam(courseId),
                                                   new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                                   new ActivityIdParam(actSentence.getSentence().getId()));
                activity.nextStep();

            }
        });

        recorder = (RecorderSuit) view.findViewById(R.id.audio_recorder);
        lessonPlayer = (PlayerSuit) view.findViewById(R.id.lesson_player);
        userPlayer = (PlayerSuit) view.findViewById(R.id.user_player);

        userPlayer.setUserMode(true);
        userPlayer.setVisibility(View.INVISIBLE);
        String userAvatar = UserSession.getInstance().getCurrentUser().getAvatar();
        userPlayer.setAvatarImage(userAvatar);

        translateText.setText(sentence.getTranslatedText());

        // Posting defers the call to the view's message queue, so it runs after onCreateView has
        // returned. Any exception from setTextAndIpa is dropped, so the text may stay unset.
        speakingText.post(new Runnable() {
            @Override
            public void run() {
                try {
                    speakingText.setTextAndIpa(sentence.getText(), sentence.getIpaText());
                } catch (Exception e) {
                }
            }
        });

        lessonPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("click_play_refaudio", new CourseIdParam(courseId),
                                                   new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                                   new ActivityIdParam(actSentence.getSentence().getId()));
                playLessonAudio();
            }
        });

        userPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("play_self", new CourseIdParam(courseId),
                                                   new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                                   new ActivityIdParam(actSentence.getSentence().getId()));
                playUserAudio();
            }
        });

        recorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecording();
            }
        });

        // This first listener starts a recording when reference playback completes.
        // playLessonAudio replaces it with lessonPlayListener, which only updates the player view,
        // so from then on a completed playback no longer starts recording.
        mediaController.setListener(new MediaController.ProgressListener() {
            @Override
            public void onStatusChanged(MediaController.PlayStatus status) {
                lessonPlayer.setStatus(status);
                if (status == MediaController.PlayStatus.PlaybackCompleted) {
                    toggleRecording();
                }
            }

            @Override
            public void onProgress(int progress) {
                lessonPlayer.setProgress(progress);
            }
        });

        return view;
    }

    /**
     * Used for reference playback started from playLessonAudio; it mirrors status and progress
     * onto the lesson player and nothing else.
     */
    MediaController.ProgressListener lessonPlayListener = new MediaController.ProgressListener() {
        @Override
        public void onStatusChanged(MediaController.PlayStatus status) {
            lessonPlayer.setStatus(status);
        }

        @Override
        public void onProgress(int progress) {
            lessonPlayer.setProgress(progress);
        }
    };

    /**
     * Maps the AudioPlayer callbacks onto the user player view; the buffering callback supplies
     * the duration used as the progress maximum and also marks the view as Started.
     */
    AudioPlayerApi.PlayerListener userPlayListener = new AudioPlayerApi.PlayerListener() {
        @Override
        public void onBufferingUpdate(int duration) {
            userPlayer.setProgressMax(duration);
            userPlayer.setStatus(MediaController.PlayStatus.Started);
        }

        @Override
        public void onError(Exception e) {
            userPlayer.setStatus(MediaController.PlayStatus.Error);
        }

        @Override
        public void onCompletion() {
            userPlayer.setStatus(MediaController.PlayStatus.PlaybackCompleted);
        }

        @Override
        public void onPositionChanged(int milliseconds) {
            userPlayer.setProgress(milliseconds);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Finishing first means a recording cut off by pausing is still stopped, scored and
        // counted as an attempt before both players are stopped.
        finishRecording();
        mediaController.stop();
        userAudioPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void toggleRecording() {
        // A null recordTask means idle, so this call starts a new recording; otherwise it finishes
        // the current one.
        if (recordTask == null) {
            // start
            trackEvent("click_record", new CourseIdParam(courseId),
                                               new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                               new ActivityIdParam(actSentence.getSentence().getId()));
            recordTask = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath(sentence.getId()));
            // Auto-send follows the same isAutoStop setting that onFinished reads to choose
            // between the auto and click finish events.
            recordTask.setAutoSend(ReminderSettings.getInstance().isAutoStop(false));

            recordTask.setListener(new ProgressCallback.ProgressListener() {

                @Override
                public void onProgress(float power) {
                    recorder.setVolumeNumByPower(power);
                }

                @Override
                public void onFinished() {
                    // The setting is read again when the recorder finishes, so the event reflects
                    // its value at that moment rather than when recording began.
                    if (ReminderSettings.getInstance().isAutoStop(false)) {
                        trackEvent("auto_finish_record", new CourseIdParam(courseId),
                                                           new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                                           new ActivityIdParam(actSentence.getSentence().getId()));
                    } else {
                        trackEvent("click_finish_record", new CourseIdParam(courseId),
                                                           new UnitIdParam(unitId), new LessonIdParam(sentence.getLessonId()),
                                                           new ActivityIdParam(actSentence.getSentence().getId()));
                    }
                    finishRecording();

                }
            });
            // Both players are stopped before startRecording, so neither is playing while the
            // recording runs.
            setRecording(true);
            stopPlaybackAndRecord();
        } else {
            // finish
            finishRecording();
        }
    }

    private void setRecording(boolean isRecording) {
        recorder.setRecordingState(isRecording);
    }

    private void stopPlaybackAndRecord() {
        mediaController.stop();
        userAudioPlayer.stop();
        if (recordTask != null) {
            recordTask.startRecording();
        }
    }

    private void finishRecording() {
        // The null check makes repeat calls harmless: onFinished, onPause, both play buttons and a
        // second record click can all reach here, and only the first call scores the attempt.
        if (recordTask != null) {
            recordTask.stopRecording();
            setRecording(false);
            int score = recordTask.getScore();
            recordFilePath = recordTask.getFilePath();
            userPlayer.setVisibility(View.VISIBLE);
            int[] wps = recordTask.getWordScores();

            // Without word scores the attempt is shown as 0, whatever getScore returned.
            if (wps != null && wps.length > 0) {
                try {
                    speakingText.setTextAndScores(sentence.getText(), sentence.getIpaText(), wps);
                } catch (Exception e) {
                }
            } else {
                score = 0;
            }

            scoreView.setVisibility(View.VISIBLE);
            scoreView.setScore(score);

            // the next button shows after a passing score or three attempts
            attemptCount++;
            // Example: scores of 40, 55 and 30 show the button after the third attempt, while a
            // first score of 72 shows it at once.
            if (score >= 60) {
                passed = true;
            }

            if (passed || attemptCount >= 3) {
                nextButton.setVisibility(View.VISIBLE);
            }
            // Clearing it returns the fragment to the idle state, so the next toggleRecording
            // builds a fresh recorder.
            recordTask = null;
        }
    }

    // play
    private void playLessonAudio() {
        // Any running recording is ended and scored before the reference audio plays.
        finishRecording();

        if (mediaController.isPlaying()) {
            mediaController.stop();
        }

        // Once this listener is set, the auto-record listener from onCreateView is gone for the
        // rest of the fragment's life.
        mediaController.setListener(lessonPlayListener);
        mediaController.setData(sentence.getAudioFile());

        mediaController.start();
    }

    /**
     * Any running recording is finished first, which also points recordFilePath at the latest
     * take, and reference playback is stopped.
     */
    private void playUserAudio() {
        finishRecording();

        mediaController.stop();

        // For the same file, Started pauses, Paused resumes and any other status prepares it
        // again. For a different file, the player is stopped and the new take prepared. The
        // listener is set after prepare in both paths.
        if (recordFilePath.equals(userAudioPlayer.getUrl())) {
            switch (userAudioPlayer.getStatus()) {
                case Started:
                    userAudioPlayer.pause();
                    break;
                case Paused:
                    userAudioPlayer.play();
                    break;
                default:
                    userAudioPlayer.prepare(recordFilePath, true);
                    userAudioPlayer.setListener(userPlayListener);
                    break;
            }
        } else {
            userAudioPlayer.stop();
            userAudioPlayer.prepare(recordFilePath, true);
            userAudioPlayer.setListener(userPlayListener);
        }
    }
}
