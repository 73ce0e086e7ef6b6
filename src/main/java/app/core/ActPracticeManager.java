/*
 * Lazily created single instance whose savePractice persists a practice activity by passing only
 * its sentence list to SentenceHelper.
 */
package app.core;

import com.liulishuo.block.cms.model.ActPractice;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

public class ActPracticeManager {

    private static ActPracticeManager instance;

    private ActPracticeManager() {
    }

    public static ActPracticeManager getInstance() {
        if (instance == null) {
            instance = new ActPracticeManager();
        }
        return instance;
    }

    public void savePractice(ActPractice activePractice){
        // Null is ignored, so saveAct may pass an act whose item is unset.
        if (activePractice == null){
            return;
        }
        SentenceHelper.getInstance().saveSentences(activePractice.getSentenceList());
    }
}
