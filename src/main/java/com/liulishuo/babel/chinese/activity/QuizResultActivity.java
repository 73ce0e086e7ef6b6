/*
 * Shows the result screen after a dialogue quiz and lets the learner replay their recorded
 * answers. onCreate reads the attempt, the dialogue, the lesson and the unit from the intent
 * extras that start() packs. It builds one ReportView per sentence, picks the pass or fail styling
 * from the score, fills in the percentile and the stars, and records the finished quiz. It then
 * posts one AnimatorSet that stages the intro. Playback uses a single shared AudioPlayer.
 * currentIndex, playing and paused decide which ReportView plays next, whether the user taps one
 * sentence or presses play-all. onPause and onDestroy stop that player.
 */
package com.liulishuo.babel.chinese.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.ReportView;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.Unit;
import com.liulishuo.block.cms.model.UserActDialog;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.media.MediaController;
import com.liulishuo.block.uicontrol.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.ActivityIdParam;
import app.core.AudioPlayer;
import app.core.AudioPlayerApi;
import app.core.CourseCache;
import app.core.CourseIdParam;
import app.core.KeyValueParam;
import app.core.LessonActRepository;
import app.core.LessonIdParam;
import app.core.ScoreConverter;
import app.core.UnitIdParam;
import app.core.UnitManager;
import app.core.UserRecordStore;

public class QuizResultActivity extends BaseFragmentActivity {
    /**
     * The views below are found in onCreate and animated by the intro set; most start from alpha 0
     * when their animation begins.
     */
    private ImageView flashView;
    private ImageView blinkView;
    private ImageView badgeView;
    private TextView resultView;
    private TextView titleView;
    private CustomFontTextView scoreNumberView;
    private View scoreInfoView;
    private TextView beatTitleView;
    private TextView beatNumberView;
    private TextView beatStarTitleView;
    private TextView reportHeadTitleView;
    private ImageView star1ImageView;
    private ImageView star2ImageView;
    private ImageView star3ImageView;

    /**
     * Filled from ScoreConverter.toStarNum in onCreate. They are cumulative, so star N earned
     * implies every lower star is earned; popInAnimation(View, boolean) reads them to mark a star
     * selected.
     */
    private boolean star1Earn = false;
    private boolean star2Earn = false;
    private boolean star3Earn = false;

    private Handler mHandler;
    /**
     * Time unit in milliseconds for the whole intro. Every duration and start delay is a multiple
     * of it, so changing this value speeds up or slows down the full sequence in proportion.
     */
    private long basisDelay =  50;

    private ScrollView scrollView;
    private ReportView[] reportViews;
    /**
     * True while play-all mode is on. onPlaybackEnded then moves on to the next sentence instead
     * of stopping after one.
     */
    private boolean playing = false;
    private boolean passed = false;
    /**
     * Scores below 60 count as failed; the value is also sent with every tracked event.
     */
    private int score = 0;
    private HashMap<String, UserSentence> userSentenceMap;
    private List<Sentence> sentences;
    /**
     * Filled in sentence order from userSentenceMap and saved by reportFinishedQuiz, so its order
     * matches sentences.
     */
    private ArrayList<UserSentence> userSentenceList;
    private UserActDialog userActDialog;

    private ActDialog actDialog;
    private View toolbarGroup;

    private Lesson lesson;
    private Unit unit;
    private Button stageDetailButton;

    private View backView;
    private View captureView;
    private View contentBottomView;

    /**
     * One player shared by every ReportView, so only one recording is heard at a time; it is
     * released and nulled in onDestroy.
     */
    private AudioPlayerApi audioPlayer = new AudioPlayer();
    /**
     * Index of the ReportView that is playing or was last chosen. Taps, play-all and the
     * end-of-playback callback all read and move it.
     */
    private int currentIndex = 0;
    /**
     * Set in onPause and cleared in onResume; play() does nothing while it is set, so a late
     * playback callback cannot restart audio in the background.
     */
    private boolean paused = false;
    /**
     * True when two consecutive sentences share a role; this picks which quiz activity the
     * try-again button opens.
     */
    private boolean hasMonoRole = false;

    private LinearLayout sentenceGroup;

    /**
     * The extras must be present under the exact keys start() uses: actDialog, userSentenceMap and
     * userActDialog are dereferenced here without null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_result);
        setModuleAndPage("challenge", "challenge4");
        setKeepScreenOn(true);
        userSentenceMap = (HashMap<String, UserSentence>) getIntent().getSerializableExtra("extra_key_us");
        userActDialog = (UserActDialog) getIntent().getSerializableExtra("extra_key_uad");
        actDialog = (ActDialog) getIntent().getSerializableExtra("extra_key_acd");
        lesson = (Lesson) getIntent().getSerializableExtra("extra_key_lesson");
        sentences = actDialog.getSentenceList();
        unit = (Unit) getIntent().getSerializableExtra("unit");

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        flashView = (ImageView) findViewById(R.id.flash_view);
        blinkView = (ImageView) findViewById(R.id.blink_view);
        badgeView = (ImageView) findViewById(R.id.badge_image);
        resultView = (TextView) findViewById(R.id.quiz_result_text);
        titleView = (TextView) findViewById(R.id.quiz_title_text);
        scoreNumberView = (CustomFontTextView) findViewById(R.id.quiz_score_text);
        scoreInfoView = findViewById(R.id.score_info_view);
        beatTitleView = (TextView) findViewById(R.id.quiz_beat_title_text);
        beatNumberView  = (TextView) findViewById(R.id.quiz_beat_percent_text);
        beatStarTitleView = (TextView) findViewById(R.id.quiz_beat_star_title);
        reportHeadTitleView = (TextView) findViewById(R.id.quiz_report_head_title_text);
        star1ImageView = (ImageView)findViewById(R.id.star1_image);
        star2ImageView = (ImageView)findViewById(R.id.star2_image);
        star3ImageView = (ImageView)findViewById(R.id.star3_image);

        toolbarGroup = findViewById(R.id.toolbar_group);

        backView = findViewById(R.id.back_view);
        captureView = findViewById(R.id.capture_view);
        contentBottomView = findViewById(R.id.quiz_content_bottom);

        stageDetailButton = (Button) findViewById(R.id.practice_btn);
        stageDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Compares each sentence's role with the one before it. For roles A,B,A,B the flag stays
        // false; for A,A,B it turns true at i=1 and the loop stops.
        for (int i = 1; i < sentences.size(); i++) {
            if (sentences.get(i - 1).getRole().equals(sentences.get(i).getRole())) {
                hasMonoRole = true;
                break;
            }
        }

        playAllView = findViewById(R.id.playall_view);
        playAllView.setOnClickListener(replayClickListener);

        // Covers the sentence list during play-all and eats its taps, so a user tap cannot fight
        // the automatic advance; it starts hidden.
        disableTouchView = findViewById(R.id.disabletouch_view);
        disableTouchView.setVisibility(View.GONE);
        disableTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks so the views below can't be touched while playing all
            }
        });

        // Logs the retry, opens the matching quiz type for the same lesson and unit, then closes
        // this screen so the old result is not left on the back stack.
        View tryAgainView = findViewById(R.id.quiz_btn);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("click_try_again",
                        new CourseIdParam(unit.getCourseId()),
                        new UnitIdParam(unit.getId()),
                        new LessonIdParam(lesson.getId()),
                        new ActivityIdParam(sentences.get(0).getActId()),
                        new KeyValueParam("score", String.valueOf(score)));

                if (hasMonoRole) {
                    MonoQuizActivity.start(currentActivity,
                            lesson,
                            unit);
                } else {
                    QuizActivity.start(currentActivity,
                            lesson,
                            unit);
                }

                finish();
            }
        });

        if (userSentenceList == null) {
            userSentenceList = new ArrayList<>();
        }

        sentenceGroup = (LinearLayout)findViewById(R.id.sentence_group);
        // Each view sits at the same position as its sentence; the map is looked up by sentence
        // id, so every sentence id needs an entry or the bind call below gets a null UserSentence.
        reportViews = new ReportView[userSentenceMap.size()];
        for (int i = 0; i < sentences.size(); i++) {
            final int index = i;
            final UserSentence userSentence = userSentenceMap.get(sentences.get(i).getId());
            userSentenceList.add(userSentence);
            reportViews[i] = new ReportView(currentActivity);
            reportViews[i].bind(audioPlayer, userSentence.getUserAudioFile(),
                    i,
                    userSentence.getText(),
                    userSentence.getIpaText(),
                    userSentence.getWordScores(),
                    userSentence.getScore(),
                    userSentence.getTranslatedText());
            reportViews[i].setListener(reportListener);
            sentenceGroup.addView(reportViews[i]);
            // Tap handling keeps one sentence active at a time. If the current view is stopped,
            // the tapped one starts. If the tapped view is the current one, it pauses or resumes.
            // Otherwise only the old view is stopped; currentIndex still moves to the tapped
            // index, so when the old view reports its playback ended, onPlaybackEnded sees the
            // mismatch and plays the tapped sentence.
            reportViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportViews[currentIndex].getStatus() == MediaController.PlayStatus.Stopped) {
                        play(index);
                    } else {
                        if (index == currentIndex) {
                            reportViews[index].togglePlay();
                        } else {
                            reportViews[currentIndex].stop();
                        }
                    }

                    // Runs after the branch so the stop path above still sees the old index.
                    currentIndex = index;
                }
            });
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        score = userActDialog.getScore();

        // The pass line is 60: a score of 59 fails and 60 passes.
        if (score < 60) {
            passed = false;
        } else {
            passed = true;
        }

        // The failed branch hides the practice button with INVISIBLE rather than GONE, so the
        // layout keeps its space.
        if (!passed) {
            resultView.setText("FAILED");
            contentBottomView.setBackgroundColor(getResources().getColor(R.color.quiz_failed));
            captureView.setBackgroundColor(getResources().getColor(R.color.quiz_failed));
            badgeView.setImageResource(R.drawable.badge_failed);
            flashView.setImageResource(R.drawable.bg_flash_failed);
            blinkView.setImageResource(R.drawable.bg_blink_failed);
            stageDetailButton.setVisibility(View.INVISIBLE);
        } else {
            resultView.setText("PASSED");
            captureView.setBackgroundColor(getResources().getColor(R.color.quiz_success));
            contentBottomView.setBackgroundColor(getResources().getColor(R.color.quiz_success));
            badgeView.setImageResource(R.drawable.badge_passed);
            flashView.setImageResource(R.drawable.bg_flash_passed);
            blinkView.setImageResource(R.drawable.bg_blink_passed);
            stageDetailButton.setVisibility(View.VISIBLE);
        }

        scoreNumberView.setText(String.valueOf(score));
        // For example, a score of 63 gives 35, shown as "35% users".
        beatNumberView.setText(percentileOf(score) + "% users");

        // Any star count other than 1, 2 or 3 leaves all three flags false, so every star then
        // pops in unselected.
        int star = ScoreConverter.toStarNum(score);
        if (star == 1) {
            star1Earn = true;
        } else if (star == 2) {
            star1Earn = true;
            star2Earn = true;
        } else if (star == 3) {
            star1Earn = true;
            star2Earn = true;
            star3Earn = true;
        }
        // Logs and saves the attempt once, before the intro starts.
        reportFinishedQuiz();

        // Posting to the main looper builds and starts the intro after onCreate returns, on the UI
        // thread.
        mHandler = new Handler(getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // All child sets play together, and their start delays create the timeline. With
                // 50 ms units, the flash runs 0 to 150 ms and the blink bounces 50 to 200 ms then
                // shrinks 200 to 300. The badge fades in 150 to 300, settles 300 to 400 and
                // returns 400 to 500. The texts slide in from 600 ms, the stars from 1750 ms, and
                // the report heading last, at 2350 ms.
                AnimatorSet initIntroSet = new AnimatorSet();

                AnimatorSet badgeFlashInAnim = popInAnimation(flashView);

                AnimatorSet bounceInAnim = bounceInAnimation(blinkView);
                bounceInAnim.setStartDelay(basisDelay);
                AnimatorSet shrinkbackAnim = shrinkBackAnimation(blinkView);
                // Delay 4 equals the bounce's delay 1 plus its 3-unit duration, so the shrink
                // picks up at the 1.2 scale the bounce ends on.
                shrinkbackAnim.setStartDelay(basisDelay * 4);

                AnimatorSet badgeAlphaAnim = popAlphaAnimation(badgeView);
                badgeAlphaAnim.setStartDelay(basisDelay * 3);
                AnimatorSet settleAnim = settleAnimation(badgeView);
                // The badge grows to 1.2 by 300 ms; settle then takes it to 0.95 and settleBack
                // returns it to 1.0 at 400 ms, each back to back.
                settleAnim.setStartDelay(basisDelay * 6);
                AnimatorSet badgeShrinkBackAnim = settleBackAnimation(badgeView);
                badgeShrinkBackAnim.setStartDelay(basisDelay * 8);

                AnimatorSet resultTextAnim = textPopInAnimation(resultView);
                resultTextAnim.setStartDelay(basisDelay * 8);
                AnimatorSet resultTextShrinkbackAnim = textShrinkAnimation(resultView);
                resultTextShrinkbackAnim.setStartDelay(basisDelay * 10);

                AnimatorSet titleSlideInAnim = textSlideInAnimation(titleView);
                titleSlideInAnim.setStartDelay(basisDelay * 12);

                AnimatorSet scoreNumberTranslationAnim = slideInAnimation(scoreInfoView);
                scoreNumberTranslationAnim.setStartDelay(basisDelay * 15);

                AnimatorSet beatTitleSlideInAnim = textSlideInAnimation(beatTitleView);
                beatTitleSlideInAnim.setStartDelay(basisDelay * 21);

                AnimatorSet beatNumberTranslationAnim = slideInAnimation(beatNumberView);
                beatNumberTranslationAnim.setStartDelay(basisDelay * 23);

                AnimatorSet beatStarTitleSlideInAnim = textSlideInAnimation(beatStarTitleView);
                beatStarTitleSlideInAnim.setStartDelay(basisDelay * 31);

                AnimatorSet reportHeadTitleSlideInAnim = riseInAnimation(reportHeadTitleView);
                reportHeadTitleSlideInAnim.setStartDelay(basisDelay * 47);

                // Each star's pop (2 units), overshoot (2) and recover (2) start at delays 35, 37
                // and 39. Each step therefore begins when the last ends: 1.35 scale, down to 0.9,
                // back to 1.0. Star 2 and star 3 repeat this 2 units (100 ms) later each.
                AnimatorSet star1FlashInAnim = popInAnimation(star1ImageView, star1Earn);
                star1FlashInAnim.setStartDelay(basisDelay * 35);
                AnimatorSet star1OverShootAnim = overshootAnimation(star1ImageView);
                star1OverShootAnim.setStartDelay(basisDelay * 37);
                AnimatorSet star1RecoverAnim = recoverAnimation(star1ImageView);
                star1RecoverAnim.setStartDelay(basisDelay * 39);

                AnimatorSet star2FlashInAnim = popInAnimation(star2ImageView, star2Earn);
                star2FlashInAnim.setStartDelay(basisDelay * 37);
                AnimatorSet star2OverShootAnim = overshootAnimation(star2ImageView);
                star2OverShootAnim.setStartDelay(basisDelay * 39);
                AnimatorSet star2RecoverAnim = recoverAnimation(star2ImageView);
                star2RecoverAnim.setStartDelay(basisDelay * 41);

                AnimatorSet star3FlashInAnim = popInAnimation(star3ImageView, star3Earn);
                star3FlashInAnim.setStartDelay(basisDelay * 39);
                AnimatorSet star3OverShootAnim = overshootAnimation(star3ImageView);
                star3OverShootAnim.setStartDelay(basisDelay * 41);
                AnimatorSet star3RecoverAnim = recoverAnimation(star3ImageView);
                star3RecoverAnim.setStartDelay(basisDelay * 43);

                // Only the animators listed here run; an AnimatorSet built above but not passed to
                // playTogether never starts.
                initIntroSet.playTogether(
                        badgeFlashInAnim,
                        bounceInAnim,
                        badgeAlphaAnim,
                        shrinkbackAnim,
                        settleAnim,
                        badgeShrinkBackAnim,
                        resultTextAnim,
                        titleSlideInAnim,
                        scoreNumberTranslationAnim,
                        beatTitleSlideInAnim,
                        beatNumberTranslationAnim,
                        beatStarTitleSlideInAnim,

                        star1FlashInAnim,
                        star1OverShootAnim,
                        star1RecoverAnim,
                        star2FlashInAnim,
                        star2OverShootAnim,
                        star2RecoverAnim,
                        star3FlashInAnim,
                        star3OverShootAnim,
                        star3RecoverAnim,

                        reportHeadTitleSlideInAnim);

                initIntroSet.start();
            }
        });
    }

    /**
     * Stops and releases the shared player, then nulls it so a second call skips the block.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
        setKeepScreenOn(true);
    }

    /**
     * Ends any playback and resets play-all, including the play-all button and the touch blocker,
     * so the screen comes back idle after onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        audioPlayer.stop();
        playing = false;
        playAllView.setSelected(false);
        disableTouchView.setVisibility(View.GONE);
    }

    private View disableTouchView;
    private View playAllView;

    /**
     * Badge flash: fades in from 0.75 scale to full size while making one near-full turn (0 to 359
     * degrees) over 3 units.
     */
    private AnimatorSet popInAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .75f, 1f),
                ObjectAnimator.ofFloat(v, "scaleY", .75f, 1f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(v, "rotation", 0f, 359f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Zeroes alpha when the set starts, so the view is not visible at its layout alpha
                // before the fade drives it; the other builders do the same.
                v.setAlpha(0);
            }
            @Override
            public void onAnimationEnd(Animator animation) {

            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(basisDelay * 3);
        return animatorSet;
    }

    /**
     * Grows to 1.2 and fades in over 3 units; shrinkBackAnimation is meant to follow at 1.2 so the
     * view lands at 1.0.
     */
    private AnimatorSet bounceInAnimation(final View v) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .75f, 1.2f),
                ObjectAnimator.ofFloat(v, "scaleY", .75f, 1.2f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 3);
        return animatorSet;
    }

    /**
     * Brings a view from 1.2 back to 1.0 over 2 units; it has no alpha step, so it must follow an
     * animation that has already made the view visible.
     */
    private AnimatorSet shrinkBackAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1.f),
                ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.f)
        );
        animatorSet.setDuration(basisDelay* 2);
        return animatorSet;
    }

    /**
     * Same curve as bounceInAnimation; here it is used for the badge, and settleAnimation
     * continues from its 1.2 end value.
     */
    private AnimatorSet popAlphaAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .75f, 1.2f),
                ObjectAnimator.ofFloat(v, "scaleY", .75f, 1.2f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 3);
        return animatorSet;
    }

    /**
     * Takes the view from 1.2 down past its resting size to 0.95 over 2 units; settleBackAnimation
     * then restores 1.0.
     */
    private AnimatorSet settleAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1.2f, .95f),
                ObjectAnimator.ofFloat(v, "scaleY", 1.2f, .95f)
        );
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    private AnimatorSet settleBackAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .95f, 1.f),
                ObjectAnimator.ofFloat(v, "scaleY", .95f, 1.f)
        );
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    /**
     * Pops text to 1.1 and fades it only to 0.45, so the result word stays semi-transparent.
     */
    private AnimatorSet textPopInAnimation(final TextView v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .75f, 1.1f),
                ObjectAnimator.ofFloat(v, "scaleY", .75f, 1.1f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, .45f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    private AnimatorSet textShrinkAnimation(final TextView v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1.1f, 1.f),
                ObjectAnimator.ofFloat(v, "scaleY", 1.1f, 1.f)
        );
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    /**
     * Slides text 50 px in from the right while fading to 0.5 over 4 units; the label keeps that
     * half alpha afterwards.
     */
    private AnimatorSet textSlideInAnimation(final TextView v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "translationX", 50.0f, 0.0f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, .5f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 4);
        return animatorSet;
    }

    /**
     * Same slide as textSlideInAnimation but ends fully opaque; it is used for the score and
     * percentile values.
     */
    private AnimatorSet slideInAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "translationX", 50.0f, 0.0f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 4);
        return animatorSet;
    }

    /**
     * Rises 20 px into place and stops at 0.4 alpha; used for the report heading, the last item of
     * the intro.
     */
    private AnimatorSet riseInAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "translationY", 20.0f, 0.0f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, .4f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 4);
        return animatorSet;
    }

    /**
     * Star variant of the pop. It scales up to 1.35 for overshootAnimation to continue from. It
     * only marks the view selected when the star was earned, so unearned stars still animate but
     * keep their unselected state.
     */
    private AnimatorSet popInAnimation(final View v, final boolean selected) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .75f, 1.35f),
                ObjectAnimator.ofFloat(v, "scaleY", .75f, 1.35f),
                ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setAlpha(0);
                if (selected) {
                    v.setSelected(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    /**
     * Drops a star from 1.35 to 0.9 over 2 units; recoverAnimation finishes the bounce.
     */
    private AnimatorSet overshootAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1.35f, .9f),
                ObjectAnimator.ofFloat(v, "scaleY", 1.35f, .9f)
        );
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    /**
     * Final step of the star bounce: from 0.9 back to the resting 1.0 over 2 units.
     */
    private AnimatorSet recoverAnimation(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", .9f, 1.f),
                ObjectAnimator.ofFloat(v, "scaleY", .9f, 1.f)
        );
        animatorSet.setDuration(basisDelay * 2);
        return animatorSet;
    }

    /**
     * Maps a score to a percentile in steps of 5. The loop returns 5 times the position of the
     * first threshold above the score. Example: 63 passes 51 through 62 (positions 0 to 6) and
     * stops at 64 (position 7), giving 35. A score under 51 gives 0, 85 gives 95, and 86 or more
     * clears all 20 entries and gives 100.
     */
    private int percentileOf(int score) {
        int[] quizScoreTable = {51, 54, 56, 58, 60, 61, 62, 64, 65,
                66, 67, 68, 69, 70, 71, 73, 74, 76, 79, 86};

        int index = 0;
        for(int threshold: quizScoreTable)
        {
            if(score < threshold) {
                return 5 * index;
            }
            index++;
        }

        return 100;
    }

    /**
     * Scrolls so the sentence is in view, then starts its playback; it does nothing while the
     * activity is paused.
     */
    private void play(int index) {
        if (paused) return;

        int[] location = new int[2];
        // For later sentences, scrolling by the previous view's window y moves that previous
        // sentence to the top of the window, leaving the target just below it.
        if (index >= 1) {
            reportViews[index - 1].getLocationInWindow(location);
            scrollView.smoothScrollBy(0, location[1]);
        } else {
            // The first sentence has no predecessor, so the scroll subtracts the toolbar height
            // and 58dp, which leaves it below the toolbar.
            reportViews[0].getLocationInWindow(location);
            scrollView.smoothScrollBy(0, (int)(location[1]
                    - (toolbarGroup.getHeight() + getResources().getDimension(R.dimen.dp_58))));
        }

        reportViews[index].play();
    }

    /**
     * Only the end of playback drives anything; the prepare and start callbacks are empty.
     */
    private ReportView.PlaybackListener reportListener = new ReportView.PlaybackListener() {
        @Override
        public void onPrepare(int index) {

        }

        @Override
        public void onPlaybackStarted(int index) {

        }

        @Override
        public void onPlaybackEnded(int index) {
            // A mismatch means currentIndex was moved while the old view was playing (a tap or
            // play-all); the newly chosen sentence starts now that the old one has ended.
            if (currentIndex != index) {
                play(currentIndex);
            } else if (playing) {
                // In play-all, this advances one sentence per ended playback. After the last
                // sentence it leaves play-all and drops the touch blocker; currentIndex stays on
                // the last sentence, so the next play-all resets to 0.
                if (currentIndex < sentences.size() - 1) {
                    currentIndex++;
                    play(currentIndex);
                } else {
                    playing = false;
                    playAllView.setSelected(false);
                    disableTouchView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Toggles play-all. Turning it off stops the current view and hides the touch blocker. Turning
     * it on starts from the current sentence, or from the first when the current one is the last.
     */
    private View.OnClickListener replayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackEvent("click_replay",
                    new CourseIdParam(unit.getCourseId()),
                    new UnitIdParam(unit.getId()),
                    new LessonIdParam(lesson.getId()),
                    new ActivityIdParam(sentences.get(0).getActId()),
                    new KeyValueParam("score", String.valueOf(score)));

            if (playing) {
                reportViews[currentIndex].stop();
                playAllView.setSelected(false);
                disableTouchView.setVisibility(View.GONE);
            } else {
                if (currentIndex >= sentences.size() - 1) {
                    currentIndex = 0;
                }

                playAllView.setSelected(true);
                disableTouchView.setVisibility(View.VISIBLE);
                // If the current view is already playing, it is only stopped; with playing set
                // true below, onPlaybackEnded then goes on from that sentence as in normal
                // play-all advance.
                if (reportViews[currentIndex].getStatus() == MediaController.PlayStatus.Stopped) {
                    play(currentIndex);
                } else {
                    reportViews[currentIndex].stop();
                }
            }

            // Flipped last so both branches above read the state from before the click.
            playing = !playing;
        }
    };

    /**
     * Sends the finish_quiz event with the same course, unit, lesson, activity and score
     * parameters as the other events, then saves the attempt with its per-sentence results through
     * UserRecordStore.
     */
    private void reportFinishedQuiz() {
        trackEvent("finish_quiz",
                new CourseIdParam(unit.getCourseId()),
                new UnitIdParam(unit.getId()),
                new LessonIdParam(lesson.getId()),
                new ActivityIdParam(sentences.get(0).getActId()),
                new KeyValueParam("score", String.valueOf(score)));

        UserRecordStore.getInstance()
                .saveActDialog(userActDialog,
                        LessonActRepository.getInstance().find(userActDialog.getActivityId()),
                        userSentenceList,
                        CourseCache.getInstance().getCourse(unit.getCourseId()),
                        UnitManager.getInstance().findLesson(unit, lesson.getId()), false);
    }

    /**
     * Packs the attempt, the sentence results by id, the dialogue, the lesson and the unit as
     * Serializable extras; the key strings must match the ones onCreate reads back.
     */
    public static void start(BaseFragmentActivity startingActivity,
                             UserActDialog userActDialog,
                             HashMap<String, UserSentence> userSentenceMap,
                             ActDialog actDialog, Lesson lesson, Unit unit) {

        Bundle extras = new Bundle();
        extras.putSerializable("extra_key_uad", userActDialog);
        extras.putSerializable("extra_key_us", userSentenceMap);
        extras.putSerializable("extra_key_acd", actDialog);
        extras.putSerializable("extra_key_lesson", lesson);
        extras.putSerializable("unit", unit);

        startingActivity.launchActivity(QuizResultActivity.class, extras);
    }
}
