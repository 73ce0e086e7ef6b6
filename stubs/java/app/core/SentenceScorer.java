package app.core;

import com.google.gson.Gson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.scorer.model.SentenceInfo;
import com.liulishuo.block.scorer.model.WordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's on-device speech-assessment engine (native), which cannot be had here.
 * It scores from the PCM it is fed (16 kHz mono, 16 bit): each 20 ms frame is voiced when loud enough;
 * the utterance (first to last voiced frame) is shared out among the units of the sentence (its hanzi),
 * and a unit scores by how much voice its share holds against what one syllable needs, so silence
 * scores low. getStatus() is 1 once speech has been followed by 700 ms of silence (auto-stop).
 * getResult() gives the engine's JSON: overall, words[].word, words[].scores.overall, version.
 */
public class SentenceScorer {

    private static final String VERSION = "standin-1";
    private static final int FRAME = 320;               // 20 ms
    private static final double VOICED_RMS = 1000;      // about -30 dBFS
    private static final int SYLLABLE_FRAMES = 12;      // 240 ms of voice per syllable
    private static final int SPEECH_FRAMES = 5;         // 100 ms of voice is speech
    private static final int END_SILENCE_FRAMES = 35;   // 700 ms of silence after it ends the utterance

    private static SentenceScorer instance;

    private String[] units = new String[0];
    private final List<Boolean> frames = new ArrayList<Boolean>();
    private double frameEnergy;
    private int frameFill;
    private int voicedFrames;
    private int silentRun;

    public static synchronized SentenceScorer getInstance() {
        if (instance == null) {
            instance = new SentenceScorer();
        }
        return instance;
    }

    /**
     * Starts an utterance of the sentence's spoken text (and extraText); returns its units.
     */
    public String[] alignSentence(Sentence sentence, String extraText) {
        return align(sentence.getSpokenText() + extraText, sentence.getSpokenText());
    }

    /**
     * Starts an utterance of text; returns its units, one per hanzi.
     */
    public synchronized String[] align(String text, String spokenText) {
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                found.add(String.valueOf(text.charAt(i)));
            }
        }
        units = found.toArray(new String[found.size()]);
        frames.clear();
        frameEnergy = 0;
        frameFill = 0;
        voicedFrames = 0;
        silentRun = 0;
        return units;
    }

    public synchronized void feed(short[] pcm, int count) {
        for (int i = 0; i < count; i++) {
            frameEnergy += (double) pcm[i] * pcm[i];
            if (++frameFill == FRAME) {
                endFrame();
            }
        }
    }

    private void endFrame() {
        boolean voiced = Math.sqrt(frameEnergy / frameFill) >= VOICED_RMS;
        frames.add(voiced);
        if (voiced) {
            voicedFrames++;
            silentRun = 0;
        } else {
            silentRun++;
        }
        frameEnergy = 0;
        frameFill = 0;
    }

    /**
     * 1 once speech has been followed by enough silence, else 0.
     */
    public synchronized int getStatus() {
        return voicedFrames >= SPEECH_FRAMES && silentRun >= END_SILENCE_FRAMES ? 1 : 0;
    }

    public synchronized void finish() {
        if (frameFill > 0) {
            endFrame();
        }
    }

    public synchronized String getResult() {
        if (units.length == 0) {
            return "{\"error\":\"nothing to score\"}";
        }
        int first = frames.indexOf(true);
        int last = frames.lastIndexOf(true);
        WordInfo[] words = new WordInfo[units.length];
        double total = 0;
        for (int i = 0; i < units.length; i++) {
            double score = 0;
            if (first >= 0) {
                int span = last - first + 1;
                int from = first + span * i / units.length;
                int to = Math.max(from + 1, first + span * (i + 1) / units.length);
                int voiced = 0;
                for (int f = from; f < to; f++) {
                    if (frames.get(f)) {
                        voiced++;
                    }
                }
                // enough voice for a syllable, held without breaks
                score = 100 * Math.min(1.0, (double) voiced / SYLLABLE_FRAMES) * (0.6 + 0.4 * voiced / (to - from));
            }
            WordInfo.Scores scores = new WordInfo.Scores();
            scores.setOverall(Math.round(score));
            words[i] = new WordInfo();
            words[i].setWord(units[i]);
            words[i].setScores(scores);
            total += Math.round(score);
        }
        SentenceInfo info = new SentenceInfo();
        info.setOverall(Math.round(total / units.length));
        info.setWords(words);
        info.setVersion(VERSION);
        return new Gson().toJson(info);
    }

    public String getVersion() {
        return VERSION;
    }
}
