package com.liulishuo.babel.chinese.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import app.core.FlacRecorder;
import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.activity.QuizActivity;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.UserSentence;

import java.util.HashMap;

/**
 * Shows the quiz sentences and scrolls through them with animations.
 */
public class QuizLayout extends LinearLayout {

    // two supported actions
    private static int SHOW = 1;
    /**
     * Actions run by advanceItems once its scroll ends: SHOW opens the recorder, PLAY plays the
     * sentence audio.
     */
    private static int PLAY = 2;

    // whitespace between each item
    private int itemSpacing = 0;

    // full measured height
    private int mHeight = 0;

    // how far from the top we need to scroll
    private int scrollOffset = 0;

    // conversation mode
    private QuizActivity.QuizMode quizMode = QuizActivity.QuizMode.A;

    // the current index being played
    private int currentIndex = 0;

    // list of sentences displayed
    private Sentence[] sentences;

    // list of user sentences spoken
    private HashMap<String, UserSentence> userSentences;

    // all sentence views are added to this container
    private ItemContainer sentenceContainer;

    // contains drawables for the 'speak first' display
    private View speakFirstView;

    // indicates if quiz is cancelled
    private boolean cancelled = false;

    // the actDialog
    private ActDialog actDialog;

    public QuizLayout(Context context) {
        super(context);
        init();
    }

    public QuizLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Setup view by adding necessary sub-components, such as sentence container
     */
    private void init() {
        // create container to hold all sentence views
        sentenceContainer = new ItemContainer(getContext());
        // The container is added before quiz_indicator is inflated into this layout, so it is
        // child 0 and is drawn under the indicator.
        addView(sentenceContainer);

        // add the 'speak first' elements
        LayoutInflater.from(getContext()).inflate(R.layout.quiz_indicator, this, true);
        speakFirstView = findViewById(R.id.quiz_speak_first);
    }

    /**
     * Spacing and scroll offset scale with the height given here, whatever the measure mode. For
     * example, a height of 1000 gives itemSpacing 100 and scrollOffset 230.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // compute for full size
        int height = mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // compute for offsets
        itemSpacing = (int) Math.ceil(height * 0.1f);
        scrollOffset = (int) Math.ceil(height * 0.23f);

        // The fields must be set before super.onMeasure, because measuring ItemContainer reads
        // mHeight and itemSpacing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed by hand, bypassing LinearLayout stacking. The container fills
        // the whole view.
        sentenceContainer.layout(0, 0, r - l, b - t);

        int indicatorLeft = getResources().getDimensionPixelOffset(R.dimen.dp_16);
        int indicatorRight = indicatorLeft + getResources().getDimensionPixelOffset(R.dimen.dp_48);
        // The indicator is a 12dp-tall box whose bottom sits 10dp above mHeight, so it starts just
        // below the area that createSlideIn later moves it into.
        int indicatorTop = mHeight
            - getResources().getDimensionPixelOffset(R.dimen.dp_10)
            - getResources().getDimensionPixelOffset(R.dimen.dp_12);
        int indicatorBottom =  mHeight - getResources().getDimensionPixelOffset(R.dimen.dp_10);

        speakFirstView.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
    }

    /**
     * This only stops the end-of-animation callbacks from playing audio or showing the recorder.
     * Running animations still finish.
     */
    public void cancel() {
        cancelled = true;
    }

    public void resume() {
        cancelled = false;
    }

    /**
     * Define the conversation used in the quiz
     *
     * @param actDialog
     */
    public void setActDialogue(ActDialog actDialog) {
        this.actDialog = actDialog;
        // Items are rebuilt with the quizMode current at this point, which decides the left or
        // right layout of each item.
        populateSentences();
    }

    /**
     * Start the quiz, this also depends on the conversation mode.
     */
    public void startQuiz(QuizActivity.QuizMode mode) {
        // remember the mode
        quizMode = mode;

        // reset current index
        currentIndex = 0;

        // remember this first
        final Sentence currentSentence = getCurrentSentence();

        // play after the items are in place if first mode
        if (quizMode == QuizActivity.QuizMode.A) {
            AnimatorSet initAnimator = getInitAnimator();
            initAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        ((QuizActivity) getContext()).playSentenceAudio(currentSentence);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            });
            // initialize items first
            initAnimator.start();
        }
        // or show the 'speak first' action animation here
        else {
            // force populate all items now
            populateSentences();

            AnimatorSet combineAnimator = new AnimatorSet();
            AnimatorSet roleChangeAnimator = ((QuizActivity) getContext()).createRoleChangeAnimator();
            AnimatorSet countDownAnimator = getCountDownAnimator();

            AnimatorSet initAnimator = new AnimatorSet();
            initAnimator.playTogether(createSlideIn(speakFirstView), getInitAnimator());

            combineAnimator.playSequentially(roleChangeAnimator, initAnimator, countDownAnimator);
            combineAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // then show recorder at the end
                    if (!cancelled) {
                        ((QuizActivity) getContext()).showRecorder(currentSentence);
                    }

                    // okay, reset view since not needed anymore
                    speakFirstView.setTranslationY(0);
                    // The reset runs even when cancelled, so a later start slides the indicator in
                    // again from its laid-out position.
                    speakFirstView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            });

            // get rid of role change, and show 'speak first' elements
            combineAnimator.start();
        }
    }

    /**
     * Continue to next item and show the recorder for it
     */
    public void next() {
        // check if have more item
        if (currentIndex < sentenceContainer.getChildCount() - 1) {
            advanceItems(SHOW);
        } else {
            // push flow forward to next state
            ((QuizActivity) getContext()).onQuizModeChanged(quizMode, userSentences);
        }
    }

    /**
     * Record the current result and continue playing next item
     *
     * @param result
     */
    public void recordResult(FlacRecorder result) {
        Sentence currentSentence = getCurrentSentence();
        int score = 0;

        if (userSentences == null) {
            userSentences = new HashMap<String, UserSentence>();
        }

        // record the user sentence
        UserSentence userSentence = new UserSentence();
        if (result != null) {
            score = result.getScore();
            userSentence.setUserAudioFile(result.getFilePath());
            //取score
            int[] wordScores = result.getWordScores();
            if (wordScores != null && wordScores.length > 0){
                userSentence.setWordScores(wordScores);
            }
        }
        userSentence.setLessonId(currentSentence.getId());
        userSentence.setScore(score);
        userSentence.setTranslatedText(currentSentence.getTranslatedText());
        userSentence.setIpaText(currentSentence.getIpaText());
        userSentence.setText(currentSentence.getText());
        userSentence.setSentence(currentSentence);

        userSentences.put(currentSentence.getId(), userSentence);

        // check if have more item
        if (currentIndex < sentenceContainer.getChildCount() - 1) {
            advanceItems(PLAY);
        } else {
            // push flow forward to next state
            ((QuizActivity) getContext()).onQuizModeChanged(quizMode, userSentences);
        }
    }

    /**
     * Play audio or show recorder based on mode
     */
    public void playCurrentSentence() {
        Sentence currentSentence = getCurrentSentence();

        // Audio plays on the same parity that populateSentences uses for quiz_item_left. Each side
        // therefore always gets the same action: heard in mode A on even indexes, otherwise on odd
        // ones.
        if (quizMode == QuizActivity.QuizMode.A) {
            // on even index, play audio, otherwise show recorder
            if (currentIndex % 2 == 0) {
                ((QuizActivity) getContext()).playSentenceAudio(currentSentence);
            } else {
                ((QuizActivity) getContext()).showRecorder(currentSentence);
            }
        } else {
            // on odd index, play audio, otherwise show recorder
            if (currentIndex % 2 != 0) {
                ((QuizActivity) getContext()).playSentenceAudio(currentSentence);
            } else {
                ((QuizActivity) getContext()).showRecorder(currentSentence);
            }
        }
    }

    /**
     * Get the current sentence
     *
     * @return the current sentence
     */
    private Sentence getCurrentSentence() {
        // Requires setActDialogue to have run and currentIndex to be below the sentence count.
        return sentences[currentIndex];
    }

    /**
     * Just add all sentences to this layout
     */
    private void populateSentences() {
        // Rebuilds every item from scratch; views from a previous call are discarded.
        sentenceContainer.removeAllViews();
        sentences = actDialog.getSentenceList().toArray(new Sentence[actDialog.getSentenceList().size()]);

        // add all sentences here
        for (int i = 0, size = sentences.length; i < size; i++) {
            View sentenceView = null;

            if (quizMode == QuizActivity.QuizMode.A) {
                if (i % 2 == 0) {
                    sentenceView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_item_left, this, false);
                } else {
                    sentenceView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_item_right, this, false);
                }
            } else {
                if (i % 2 != 0) {
                    sentenceView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_item_left, this, false);
                } else {
                    sentenceView = LayoutInflater.from(getContext()).inflate(R.layout.quiz_item_right, this, false);
                }
            }

            // apply alpha if first one
            if (i == 0) {
                // These alphas only hold until getInitAnimator, which resets every item to 0 and
                // fades them in again.
                sentenceView.setAlpha(1.0f);
            } else {
                sentenceView.setAlpha(0.3f);
            }

            // set the sentence here
            final Sentence sentence = sentences[i];
            final FuriganaView furiganaView = (FuriganaView) sentenceView.findViewById(R.id.quiz_sentence_text);
            // The text is applied later through post, not during this loop. Any exception is
            // printed and swallowed, so one bad sentence leaves its item blank without stopping
            // the others.
            furiganaView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        furiganaView.setTextAndIpa(sentence.getText(), sentence.getIpaText());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // set the view finally
            sentenceContainer.addView(sentenceView);
        }
    }

    /**
     * Animate the items in order to consume the current item
     * and continue advancing like scrolling.
     *
     * @param onCompleteAction either SHOW or PLAY
     */
    private void advanceItems(final int onCompleteAction) {
        // Callers only advance when another item follows, so index currentIndex + 1 always exists
        // here.
        if (currentIndex < sentenceContainer.getChildCount()) {
            AnimatorSet[] animatorSets = new AnimatorSet[sentenceContainer.getChildCount() - currentIndex];
            ObjectAnimator translateAnimator;
            ObjectAnimator alphaAnimator;
            View sentenceView;
            // The next item's top lies one current-item height plus spacing below the current top.
            // Moving it up by exactly that lands it where the current item was. For example, with
            // scrollOffset 230, height 150 and spacing 100, it moves from 480 to 230.
            int itemHeight = sentenceContainer.getChildAt(currentIndex).getHeight() + itemSpacing;

            for (int i = currentIndex, size = sentenceContainer.getChildCount(); i < size; i++) {
                sentenceView = sentenceContainer.getChildAt(i);

                if (i == currentIndex) {
                    // The consumed item rises by scrollOffset, to the top edge, while fading out.
                    translateAnimator = ObjectAnimator.ofFloat(sentenceView,
                        "translationY",
                        sentenceView.getTranslationY(),
                        -scrollOffset + sentenceView.getTranslationY());

                    alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 1.0f, 0.0f);
                } else if (i == currentIndex + 1) {
                    translateAnimator = ObjectAnimator.ofFloat(sentenceView,
                        "translationY",
                        sentenceView.getTranslationY(),
                        -itemHeight + sentenceView.getTranslationY());

                    alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.3f, 1.0f);
                } else if (i == currentIndex + 2) {
                    translateAnimator = ObjectAnimator.ofFloat(sentenceView,
                        "translationY",
                        sentenceView.getTranslationY(),
                        -itemHeight + sentenceView.getTranslationY());

                    alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.0f, 0.3f);
                } else {
                    translateAnimator = ObjectAnimator.ofFloat(sentenceView,
                        "translationY",
                        sentenceView.getTranslationY(),
                        -itemHeight + sentenceView.getTranslationY());

                    alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.0f, 0.0f);
                }

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translateAnimator, alphaAnimator);
                animatorSets[i - currentIndex] = animatorSet;
            }

            // update the index position
            currentIndex++;

            AnimatorSet items = new AnimatorSet();
            items.playTogether(animatorSets);
            items.setDuration(500);
            items.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        Sentence sentence = getCurrentSentence();

                        if (onCompleteAction == PLAY) {
                            ((QuizActivity) getContext()).playSentenceAudio(sentence);
                        } else {
                            ((QuizActivity) getContext()).showRecorder(sentence);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing
                }
            });

            items.start();
        }
    }

    /**
     * Dialog initialization, this slides all items up from below the visible area
     * so that the first one ends scrollOffset below the top.
     *
     * @return the combined animation
     */
    private AnimatorSet getInitAnimator() {
        // get all items with animations for slide up and fade in
        View sentenceView;
        ObjectAnimator translateAnimator;
        ObjectAnimator alphaAnimator;
        AnimatorSet[] animatorSets = new AnimatorSet[sentenceContainer.getChildCount()];

        for (int i = 0; i < sentenceContainer.getChildCount(); i++) {
            sentenceView = sentenceContainer.getChildAt(i);
            // Resetting first makes the translate start from 0, so a rerun does not add to an
            // earlier offset.
            sentenceView.setTranslationY(0);
            sentenceView.setAlpha(0);

            // translate the views
            translateAnimator = ObjectAnimator.ofFloat(sentenceView,
                "translationY",
                sentenceView.getTranslationY(),
                -(mHeight - scrollOffset) + sentenceView.getTranslationY());

            if (i == 0) {
                alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.0f, 1.0f);
            } else if (i == 1) {
                alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.0f, 0.3f);
            } else {
                // Only the first item is opaque and the second a 0.3 preview, matching the alphas
                // advanceItems keeps.
                alphaAnimator = ObjectAnimator.ofFloat(sentenceView, "alpha", 0.0f, 0.0f);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(translateAnimator, alphaAnimator);
            animatorSets[i] = animatorSet;
        }

        AnimatorSet sentenceAnimator = new AnimatorSet();
        sentenceAnimator.playTogether(animatorSets);
        sentenceAnimator.setDuration(1000);

        return sentenceAnimator;
    }

    /**
     * Countdown 3 to 1
     *
     * @return the combined animator to perform countdown
     */
    private AnimatorSet getCountDownAnimator() {
        View countDown3 = speakFirstView.findViewById(R.id.quiz_countdown_3);
        View countDown2 = speakFirstView.findViewById(R.id.quiz_countdown_2);
        View countDown1 = speakFirstView.findViewById(R.id.quiz_countdown_1);

        // createFadeOut makes each digit visible at alpha 1 as soon as it is created, so all three
        // stay shown until their own fade runs. The sequence lasts 3 × 250 ms of fades plus 2 ×
        // 250 ms delays, 1250 ms in all.
        AnimatorSet countDown3Animator = createFadeOut(countDown3);
        AnimatorSet countDown2Animator = createFadeOut(countDown2);
        countDown2Animator.setStartDelay(250);
        AnimatorSet countDown1Animator = createFadeOut(countDown1);
        countDown1Animator.setStartDelay(250);

        AnimatorSet combineAnimators = new AnimatorSet();
        combineAnimators.playSequentially(countDown3Animator, countDown2Animator, countDown1Animator);
        combineAnimators.setInterpolator(new DecelerateInterpolator());
        return combineAnimators;
    }

    /**
     * Create a fadeout animator for a view
     *
     * @param fadeOut
     * @return the animator
     */
    private AnimatorSet createFadeOut(final View fadeOut) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(fadeOut, "alpha", 1.0f, 0.0f));
        // The view is shown at creation time, not when the animation starts.
        fadeOut.setVisibility(View.VISIBLE);
        fadeOut.setAlpha(1.0f);
        animatorSet.setDuration(250);

        return animatorSet;
    }

    /**
     * Create slide in for the given view, which means it will slide
     * and fade in at the same time
     *
     * @param slideIn
     * @return the animator
     */
    private AnimatorSet createSlideIn(final View slideIn) {
        AnimatorSet transAnimatorSet = new AnimatorSet();

        // The view travels the same distance as the items in getInitAnimator, over the same 1000
        // ms, so both move together.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(slideIn,
            "translationY",
            slideIn.getTranslationY(),
            -(mHeight - scrollOffset) + slideIn.getTranslationY());

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(slideIn, "alpha", 0.0f, 1.0f);

        transAnimatorSet.playTogether(translateAnimator, alphaAnimator);
        transAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is hidden until the set starts, so during the role change before it
                // nothing is visible.
                slideIn.setAlpha(0.0f);
                slideIn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // do nothing
            }
        });

        transAnimatorSet.setDuration(1000);

        return transAnimatorSet;
    }

    /**
     * Stacks children from mHeight downward, one itemSpacing apart, so every item starts below the
     * visible area. Measured height is mHeight plus each child's height and spacing. For example,
     * mHeight 1000 and three children of 150 with spacing 100 give 1750.
     */
    class ItemContainer extends LinearLayout {

        public ItemContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            // compute for the height of the children, starting below the full height
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mHeight;

            for (int i = 0, size = getChildCount(); i < size; i++) {
                height += (getChildAt(i).getMeasuredHeight() + itemSpacing);
            }

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = mHeight;

            for (int i = 0, size = getChildCount(); i < size; i++) {
                View child = getChildAt(i);

                // left never changes since base is always 0
                int childLeft = 0;
                int childTop = top;
                int childRight = childLeft + child.getMeasuredWidth();

                // update top
                top += child.getMeasuredHeight();
                int childBottom = top;
                top += itemSpacing;

                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }
}
