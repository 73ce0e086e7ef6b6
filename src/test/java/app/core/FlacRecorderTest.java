package app.core;

import android.media.AudioRecord;
import android.os.Looper;

import com.liulishuo.block.cms.model.Sentence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder without auto-send (the auto-stop setting off): the microphone (Robolectric's AudioRecord)
 * gives PCM made here, a tone for speech and zeros for silence. The speaking act with auto-stop on, its
 * scores and playback are ClassroomTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class FlacRecorderTest {

    /**
     * Clears the source so the next test's AudioRecord does not read this test's microphone.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void withoutAutoSendItGoesOnRecordingUntilStopped() throws Exception {
        // the speaker says the sentence and is then silent, long enough for auto-send to stop
        Microphone mic = microphone(800, 1000);
        ShadowAudioRecord.setSource(mic);
        Sentence sentence = new Sentence();
        sentence.setId("g1-s1");
        sentence.setText("你好！");
        sentence.setSpokenText("你好");
        FlacRecorder recorder = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath(sentence.getId()));
        recorder.setAutoSend(false);
        recorder.setListener(new ProgressCallback.ProgressListener() {
            public void onProgress(float progress) {
            }

            public void onFinished() {
            }
        });
        recorder.startRecording();
        // the recorder asks for more once it has fed all of it to the scorer
        for (int i = 0; i < 500 && !mic.drained(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, SentenceScorer.getInstance().getStatus());
        // Runs what the recorder posted to the main looper, so a stop posted there takes effect
        // before isAlive is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isAlive());
        recorder.stopRecording();
    }

    // a tap on stop right after the tap on record: the recorder must not start recording after the stop
    // (its thread may start late; a few rounds, as it may also be quick), nor keep the tap waiting. The speaker
    // says more than a quick thread could take in before the stop
    @Test(timeout = 20000)
    public void stoppedRightAfterStartingItRecordsNothing() throws Exception {
        Sentence sentence = new Sentence();
        sentence.setText("你好！");
        sentence.setSpokenText("你好");
        for (int i = 0; i < 3; i++) {
            Microphone mic = microphone(10000, 0);
            ShadowAudioRecord.setSource(mic);
            FlacRecorder recorder = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath("g1-s1"));
            recorder.startRecording();
            recorder.stopRecording();
            // 10000 ms of tone is 320,000 bytes, far more than one read takes, so a recording that
            // started before the stop could not empty the microphone.
            assertFalse(mic.done());
        }
    }

    // also the microphone of the quiz tests
    public static Microphone microphone(int toneMs, int silenceMs) {
        // 16 kHz mono 16-bit PCM is 16 samples, so 32 bytes, per ms. For example, 800 ms of tone
        // and 1000 ms of silence give 57,600 bytes. The silence is the zeros left by allocate.
        ByteBuffer pcm = ByteBuffer.allocate((toneMs + silenceMs) * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < toneMs * 16; i++) {
            // A 220 Hz sine wave at amplitude 8000, well inside the short range.
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * i / 16000)));
        }
        // Rewinds the position to the first sample. The limit stays at the capacity, so the
        // trailing silence is read too.
        pcm.rewind();
        return new Microphone(pcm);
    }

    /**
     * One microphone for each recording (the shadow asks at each read): the speaker says toneMs, then is silent.
     */
    public static class Microphones implements ShadowAudioRecord.AudioRecordSourceProvider {
        public volatile int toneMs;
        public volatile Microphone current;
        private final int silenceMs;
        private AudioRecord recording;

        public Microphones(int toneMs, int silenceMs) {
            this.toneMs = toneMs;
            this.silenceMs = silenceMs;
        }

        @Override
        public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
            // The shadow asks at each read, so only a new AudioRecord gets a new microphone. Reads
            // from the same record keep draining the current one.
            if (record != recording) {
                recording = record;
                current = microphone(toneMs, silenceMs);
            }
            return current;
        }
    }

    /**
     * Gives its PCM, then nothing, as a microphone whose speaker is done.
     */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final ByteBuffer pcm;
        private boolean drained;

        Microphone(ByteBuffer pcm) {
            this.pcm = pcm;
        }

        public synchronized boolean done() {
            return !pcm.hasRemaining();
        }

        // asked again after all was given
        public synchronized boolean drained() {
            return drained;
        }

        @Override
        public synchronized int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            int n = Math.min(size, pcm.remaining());
            // wait(10) releases the monitor, so done() and drained() can still be read. It also
            // keeps an emptied microphone from spinning the recorder's read loop.
            if (n == 0) {
                drained = true;
                try {
                    wait(10);
                } catch (InterruptedException e) {
                }
                return 0;
            }
            for (int i = 0; i < n; i++) {
                // This is an absolute put, so the buffer's position is unchanged. Only pcm's
                // position advances.
                buffer.put(i, pcm.get());
            }
            return n;
        }
    }
}
