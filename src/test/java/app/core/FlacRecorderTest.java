package app.core;

import android.media.AudioRecord;
import android.os.Looper;

import com.liulishuo.block.cms.model.Sentence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speaking act's recorder: the microphone (Robolectric's AudioRecord) gives PCM made here, a tone
 * for speech and zeros for silence; the recording is scored, written as FLAC and played back.
 */
@RunWith(RobolectricTestRunner.class)
public class FlacRecorderTest {

    private final List<String> events = new ArrayList<String>();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void speechIsScoredPerWordAndItsFlacPlaysBack() throws Exception {
        FlacRecorder speech = record(microphone(1000, 300), false);
        FlacRecorder silence = record(microphone(0, 1300), false);

        assertEquals(2, speech.getWordScores().length);
        assertTrue(speech.getWordScores()[0] > 50 && speech.getWordScores()[1] > 50);
        assertTrue(speech.getScore() >= 60);
        assertTrue(silence.getScore() < 20);
        assertTrue(events.contains("finished"));

        File flac = new File(speech.getFilePath());
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(flac);
        in.read(head);
        in.close();
        assertEquals("fLaC", new String(head, "US-ASCII"));

        AudioPlayer player = new AudioPlayer();
        player.prepare(flac.getPath(), true);
        player.setListener(new AudioPlayerApi.PlayerListener() {
            public void onBufferingUpdate(int duration) {
                events.add("duration");
            }

            public void onCompletion() {
                events.add("completed");
            }

            public void onError(Exception e) {
                events.add("error " + e);
            }

            public void onPositionChanged(int position) {
                events.add("position");
            }
        });
        waitFor("completed");
        assertTrue(events.toString(), events.contains("duration") && events.contains("position"));
        assertFalse(events.toString(), events.toString().contains("error"));
    }

    @Test
    public void autoSendStopsWhenTheSpeakerStops() throws Exception {
        // the speaker says the sentence and is then silent: the recorder stops by itself
        FlacRecorder auto = record(microphone(800, 1000), true);
        assertTrue(auto.getScore() > 0);

        // without auto-send it goes on recording until it is stopped
        Microphone mic = microphone(800, 1000);
        FlacRecorder manual = start(mic, false);
        while (!mic.done()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manual.isAlive());
        manual.stopRecording();
    }

    private FlacRecorder record(Microphone mic, boolean autoSend) throws Exception {
        events.remove("finished");
        FlacRecorder recorder = start(mic, autoSend);
        if (!autoSend) {
            while (!mic.done()) {
                Thread.sleep(10);
            }
            recorder.stopRecording();
        }
        waitFor("finished");
        return recorder;
    }

    private FlacRecorder start(Microphone mic, boolean autoSend) {
        ShadowAudioRecord.setSource(mic);
        Sentence sentence = new Sentence();
        sentence.setId("g1-s1");
        sentence.setText("你好！");
        sentence.setSpokenText("你好");
        FlacRecorder recorder = new FlacRecorder(sentence, StoragePaths.getInstance().getFlacPath(sentence.getId()));
        recorder.setAutoSend(autoSend);
        recorder.setListener(new ProgressCallback.ProgressListener() {
            public void onProgress(float progress) {
            }

            public void onFinished() {
                events.add("finished");
            }
        });
        recorder.startRecording();
        return recorder;
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    // also the microphone of the quiz tests
    public static Microphone microphone(int toneMs, int silenceMs) {
        ByteBuffer pcm = ByteBuffer.allocate((toneMs + silenceMs) * 32).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < toneMs * 16; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * i / 16000)));
        }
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

        Microphone(ByteBuffer pcm) {
            this.pcm = pcm;
        }

        public synchronized boolean done() {
            return !pcm.hasRemaining();
        }

        @Override
        public synchronized int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            int n = Math.min(size, pcm.remaining());
            if (n == 0) {
                try {
                    wait(10);
                } catch (InterruptedException e) {
                }
                return 0;
            }
            for (int i = 0; i < n; i++) {
                buffer.put(i, pcm.get());
            }
            return n;
        }
    }
}
