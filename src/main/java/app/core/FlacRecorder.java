/*
 * Records 16 kHz mono 16-bit microphone audio on its own thread and sends each chunk both to the
 * shared SentenceScorer and into a FLAC file. When recording ends, it parses the scorer's JSON
 * into an overall score and per-word scores. Progress, auto-stop and finish events reach the
 * listener only through the Handler that setListener creates, so setListener must be called before
 * startRecording if any events are to arrive. stopRecording clears the flag and joins the thread.
 * After that, results can be read through the getters or packed into a cached UserSentence, which
 * is also passed by reflection to the object given to setTarget.
 */
package app.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.cms.model.UserSentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;
import com.liulishuo.block.scorer.model.SentenceInfo;
import com.liulishuo.engzo.jni.FLACStreamEncoder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 对单句use case进行Flac编码和录音
 */
public class FlacRecorder extends Thread implements ProgressCallback {
    private final String TAG = "FLACRecorder";
    private int score = 0;
    private String text = "";
    private ProgressCallback.ProgressListener listener;
    private volatile boolean recording = false;
    private String filePath;
    private Handler mHandler;
    private SentenceInfo sentenceInfo;
    private AudioRecord audioRecord = null;
    private boolean autoSend = true;
    private String extraText = "";
    private String altText = "";
    public static int MAX_LENGTH = 20000;
    private static Method putMethod = null;
    private Sentence sentence;
    private String json;
    private int[] wordScores;
    private static Object target;
    private static int bufferSize = 0;
    private Date startDate;
    /**
     * Target and put method are static, so every recorder reports to the same object. If the
     * lookup throws, for example on a null target, the error is printed and putMethod keeps its
     * previous value, so run skips the call while it is null.
     */
    public static void setTarget(Object obj) {
        target = obj;
        try {
            putMethod = target.getClass().getDeclaredMethod("put", UserSentence.class, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param sentence use case
     * @param filePath Flac file path
     */
    public FlacRecorder(Sentence sentence, String filePath) {
        this.sentence = sentence;
        this.filePath = filePath;
        // The text is kept so getDetailedScore can highlight words of this sentence.
        text = sentence.getText();
    }

    /**
     * This is the full-scale level of 16-bit audio in dB, about 45.15 (10 × log10 32768), and it
     * divides measured levels into a 0 to 1 progress value.
     */
    private static final float SCALE_DB = (float) (Math.log10(32768.0) * 10);
    private static String version = "";
    /**
     * start recording
     */
    public void startRecording() {
        // Timing and result state are reset before the thread starts. Thread.start may run only
        // once per object, so a second call throws IllegalThreadStateException, which is swallowed
        // here, and each recorder records only once.
        try {
            startTime = 0;
            mDuration = 0;
            this.startDate = null;
            sentenceInfo = null;
            recording = true;
            this.start();
        } catch (Exception ex) {

        }
    }

    private long mDuration;

    /**
     * While recording (mDuration still 0, startTime set), this returns the time elapsed so far.
     * After run's finally block sets mDuration, it returns that fixed value.
     */
    public long getDuration() {
        if (mDuration == 0 && startTime > 0) {
            return System.currentTimeMillis() - startTime;
        }

        return mDuration;
    }

    /**
     * stop recording
     */
    public void stopRecording() {
        // Clearing the flag ends the read loop in run. A null audioRecord means run never created
        // one or has already released it, so the finish message is posted from here. join then
        // waits until run ends, so the scores are final when this returns.
        try {
            this.recording = false;
            if (audioRecord == null) {
                sendMessage(2, null);
            }
        } catch (Exception ex) {

        }
        try {
            this.join();
        } catch (InterruptedException ex) {

        }
    }

    /**
     * Reusing an existing handler drops any pending stop requests (what 0). Otherwise a new
     * Handler is bound to the calling thread's Looper.
     */
    public void setListener(ProgressCallback.ProgressListener listener) {
        this.listener = listener;
        if (mHandler != null) {
            mHandler.removeMessages(0, null);
        } else {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Message codes: 0 is an auto-stop request, 1 carries a progress value in
                        // [0, 1), and 2 means finished. Code 2 also drops the listener and
                        // handler, so later messages are ignored.
                        switch (msg.what) {
                            case 0:
                                stopRecording();
                                break;
                            case 1:
                                if (FlacRecorder.this.listener != null) {
                                    FlacRecorder.this.listener.onProgress((Float) msg.obj);
                                }
                                break;
                            case 2:
                                if (FlacRecorder.this.listener != null) {
                                    FlacRecorder.this.listener.onFinished();
                                }
                                FlacRecorder.this.listener = null;
                                mHandler = null;
                                startDate = null;
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            };
        }
    }

    public int getScore() {
        return score;
    }

    public int[] getWordScores() {
        return wordScores;
    }

    /**
     * wordScores is null until a recording has been scored.
     */
    public String getDetailedScore() {
        return SentenceHelper.highlightWords(wordScores, this.text);
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    long startTime = 0;
    @Override
    public void run() {
        FLACStreamEncoder encoder = null;
        // mkdir creates only the last directory level of the parent path.
        File f = new File(FileUtils.getParentPath(filePath));
        if (!f.exists()) {
            f.mkdir();
        }
        int wordCount = 0;
        SentenceScorer scorer = SentenceScorer.getInstance();
        try {
            // The size is cached statically for all recorders and is twice the platform minimum.
            // For example, a minimum of 1280 bytes gives 2560 bytes, which is 1280 samples or 80
            // ms at 16 kHz. A negative error code resets the cache and ends run, and the finally
            // block still posts finish.
            if (bufferSize == 0) {
                bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
                if (bufferSize < 0) {
                    bufferSize = 0;
                    return;
                }
            }

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // If the microphone cannot be initialized, run returns and the finally block releases
            // the recorder.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }

            encoder = new FLACStreamEncoder(filePath, 16000, 1, 16);

            // Alignment primes the scorer with the reference before any audio is fed, and its
            // length sets how many word scores are parsed later. A non-empty altText is aligned
            // against the spoken text; otherwise the sentence plus extraText is used.
            if (altText != null && !TextUtils.isEmpty(altText)) {
                wordCount = scorer.align(altText, sentence.getSpokenText()).length;
            } else {
                wordCount = scorer.alignSentence(sentence, extraText).length;
            }

            ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

            int numOfBytes = 0;

            startDate = new Date();
            long lastUpdate = System.currentTimeMillis();
            startTime = lastUpdate;
            audioRecord.startRecording();
            while (recording) {
                // Error codes from read skip the chunk, and the loop tries again while recording
                // is still true.
                numOfBytes = audioRecord.read(buffer, bufferSize);
                switch (numOfBytes) {
                    case AudioRecord.ERROR_INVALID_OPERATION:
                        continue;
                    case AudioRecord.ERROR_BAD_VALUE:
                        continue;
                    default:
                        if (numOfBytes > 0) {
                            // The bytes are viewed as little-endian 16-bit samples for the scorer,
                            // so 2560 bytes become 1280 shorts. The rewind keeps the encoder
                            // reading the same bytes from the start of the buffer.
                            short[] data = new short[numOfBytes / 2];
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.asShortBuffer().get(data, 0, numOfBytes / 2);
                            scorer.feed(data, data.length);
                            ((Buffer) buffer).rewind();
                            encoder.write(buffer, numOfBytes);
                            // If a stop arrived during this chunk, the level update and auto-stop
                            // are skipped and the loop exits.
                            if (!recording)
                                continue;
                            
                            long current = System.currentTimeMillis();
                            // Level updates run at most every 50 ms. For example, an amplitude of
                            // 20000 gives 100, which is 40 dB and progress 40/45.15 ≈ 0.89.
                            // Amplitudes of 200 or below send nothing.
                            if(current - lastUpdate >= 50) {
                                float db = encoder.getMaxAmplitude() / 200.0f;
                                if (db > 1.0f) {
                                    db = (float) (Math.log10(db) * 20);
                                    float progress = db / SCALE_DB;
                                    if (progress < 1)
                                        sendMessage(1, Math.max(0, progress));
                                }
                                lastUpdate = current;
                                // The 20000 ms cap is checked only on these throttled updates. It
                                // ends the loop without a stop message.
                                if(lastUpdate - startTime > MAX_LENGTH) {
                                    recording = false;
                                }
                            }

                            // scorer status 1 stops the recording automatically
                            if (autoSend && scorer.getStatus() == 1) {
                                // The stop request is posted for each chunk while the status stays
                                // 1, and the handler thread then calls stopRecording.
                                sendMessage(0, null);
                            }
                        }
                }
            }
            // A result that is not a JSON object throws ClassCastException, which is caught below
            // and leaves score 0 and wordScores null.
            scorer.finish();
            json = scorer.getResult();

            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject result = (JSONObject) jsonParser.nextValue();

            score = SentenceHelper.getOverallScore(result);
            wordScores = SentenceHelper.getWordScores(result, wordCount);
            // The scorer version is fetched once and kept statically for all recorders.
            if(TextUtils.isEmpty(version)){
                version = SentenceScorer.getInstance().getVersion();
            }
            // This runs after the scores are set, so the cached UserSentence built here carries
            // the final results.
            if (target != null && putMethod != null) {
                putMethod.invoke(target, getUserSentence(), UserSession.getInstance().getCurrentUser());
            }
        } catch (Exception ex) {
            if(ex != null && !TextUtils.isEmpty(ex.getMessage())){
                Log.e(TAG, ex.getMessage());
            }else{
                Log.e(TAG, "error");
            }
        } finally {
            // The duration is fixed before release. Clearing recording and posting finish in the
            // finally block means the listener gets onFinished on every exit path, as long as a
            // handler exists.
            try {
                if (audioRecord != null) {
                    try {
                        if (startTime > 0)
                            mDuration = System.currentTimeMillis() - startTime;
                        else
                            mDuration = 0;
                        audioRecord.release();
                        audioRecord = null;
                    } catch (Exception e) {
                    }

                }
                if (encoder != null) {
                    encoder.release();
                }
            } catch (Exception ex) {

            }


            recording = false;
            sendMessage(2, null);
        }


    }

    /**
     * Without a handler this does nothing. Code 2 is sent without a payload, and codes other than
     * 0, 1 and 2 are ignored.
     */
    private void sendMessage(int what, Object data) {
        if (mHandler != null) {
            try {
                if (what == 1)
                    mHandler.obtainMessage(what, data).sendToTarget();
                else if (what == 0)
                    mHandler.obtainMessage(what, data).sendToTarget();
                else if (what == 2)
                    mHandler.obtainMessage(what).sendToTarget();
            } catch (Exception e) {

            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Values are read from the getters at call time, so calling this before run ends copies
     * partial results.
     */
    public void fillSentence(UserSentence userSentence){
        if(userSentence != null){
            userSentence.setActId(this.sentence.getActId());
            userSentence.setUserAudioFile(getFilePath());
            userSentence.setDetailedScore(getDetailedScore());
            userSentence.setDuration(getDuration());
            userSentence.setLessonId(this.sentence.getLessonId());
            userSentence.setScore(getScore());
            userSentence.setWordScores(getWordScores());
            userSentence.setSentence(this.sentence);
        }
    }
    private UserSentence userSentence;
    /**
     * The first call builds and caches the object, and later calls return that same object.
     */
    public UserSentence getUserSentence(){
        if(this.userSentence == null){
            this.userSentence = new UserSentence();
            fillSentence(this.userSentence);
        }

        return this.userSentence;
    }
}
