/*
 * Lazily created single instance whose saveSentenceSpeaking persists a sentence-speaking activity
 * by storing only its one sentence through SentenceHelper.
 */
package app.core;

import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

public class ActSentenceSpeakingManager {

    private static ActSentenceSpeakingManager instance;

    private ActSentenceSpeakingManager() {
    }

    public static ActSentenceSpeakingManager getInstance() {
        if (instance == null) {
            instance = new ActSentenceSpeakingManager();
        }
        return instance;
    }

    public void saveSentenceSpeaking(ActSentenceSpeaking sentenceSpeaking) {
        if (sentenceSpeaking == null) {
            return;
        }
        // loadActs later rebuilds the ActSentenceSpeaking wrapper from this stored sentence by
        // matching its actId.
        SentenceHelper.getInstance().saveSentence(sentenceSpeaking.getSentence());
    }
}
