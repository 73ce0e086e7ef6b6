/*
 * Builds and shows the quit confirmation through DialogBuilder; no listener is set on the negative
 * button, so choosing it runs nothing of the caller's.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import com.liulishuo.babel.chinese.R;

public class DialogHelper {

    /**
     * Asks whether to leave; onQuit runs when the learner confirms.
     */
    public static void showQuitConfirm(Context context, DialogInterface.OnClickListener onQuit) {
        new DialogBuilder(context)
                .setMessageRes(R.string.quit_confirm)
                .setPositiveButtonRes(R.string.positive, onQuit)
                .setNegativeButtonRes(R.string.negative, null)
                .create().show();
    }
}
