/*
 * Alert dialog that applies a zoom-in window animation before each show and sends every dismiss
 * through dismissImmediately. applyWindowAnimation is static so other dialogs can reuse it.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.liulishuo.block.uicontrol.R;

public class AnimatedAlertDialog extends AlertDialog {

    public AnimatedAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Any exception from styling or showing is swallowed, so a failed show leaves the dialog
        // hidden and the caller sees no error.
        try {
            applyWindowAnimation(this, R.style.animstyle_dialog_in_zoom);
            super.show();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void dismiss() {
        dismissImmediately(true);
    }

    public void dismissImmediately(boolean animate) {
        super.dismiss();
    }

    public static void applyWindowAnimation(Dialog dialog, int styleResId) {
        final Window window = dialog.getWindow();
        window.setWindowAnimations(styleResId);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialog.onWindowAttributesChanged(lp);
    }

}
