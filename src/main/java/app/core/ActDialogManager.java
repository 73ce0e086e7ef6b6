/*
 * Lazily created singleton that passes an act dialog's sentence list to SentenceHelper for saving,
 * and does nothing when the dialog is null.
 */
package app.core;

import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

public class ActDialogManager {

    private static ActDialogManager instance = null;

    private ActDialogManager() {
    }

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static ActDialogManager getInstance() {
        if (null == instance) {
            instance = new ActDialogManager();
        }
        return instance;
    }

    public void saveDialog(ActDialog dialog) {
        if (null == dialog) {
            return;
        }

        SentenceHelper.getInstance().saveSentences(dialog.getSentenceList());
    }

}
