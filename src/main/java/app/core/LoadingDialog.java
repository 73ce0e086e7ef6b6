/*
 * A titleless dialog whose only content is a progress hud; create builds it and setText changes
 * the hud's message.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.liulishuo.block.uicontrol.dialog.progress.ProgressHud;

/**
 * A dialog showing the progress hud while work goes on.
 */
public class LoadingDialog extends Dialog {

    private final ProgressHud progressHud;

    private LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressHud = new ProgressHud(context);
        setContentView(progressHud);
        // A transparent window background leaves only the hud visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void setText(String text) {
        progressHud.setMessage(text);
    }
}
