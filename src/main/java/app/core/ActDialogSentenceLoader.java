package app.core;

import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

public class ActDialogSentenceLoader {

    private static ActDialogSentenceLoader instance = null;

    private ActDialogSentenceLoader() {
    }

    public static ActDialogSentenceLoader getInstance() {
        if (null == instance) {
            instance = new ActDialogSentenceLoader();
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
