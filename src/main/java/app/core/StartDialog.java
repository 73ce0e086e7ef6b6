/*
 * Shows a non-cancelable dialog whose text counts 3, 2, 1 through a Handler on the thread that
 * built it. When the count is spent, it dismisses itself and calls the listener.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.liulishuo.babel.chinese.R;

/**
 * The 3-2-1 count before a quiz starts. When it has counted down, it goes and tells its listener.
 */
public class StartDialog extends Dialog {

    /**
     * How long each number stays on screen; with three numbers the listener fires 1800 ms after
     * show.
     */
    private static final long STEP_MILLIS = 600;

    private Listener listener;
    private TextView countText;
    private int count;
    private Handler handler = new Handler();

    public static StartDialog create(Context context) {
        return new StartDialog(context);
    }

    private StartDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quiz_start_dialog);
        // Not cancelable, so the back key cannot close it mid-count.
        setCancelable(false);
        countText = (TextView) findViewById(R.id.start_count_text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Reset on every show, so a reused dialog counts from 3 again.
        count = 3;
        handler.post(countDown);
    }

    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                // Shows the number, then lowers it. The first three runs show 3, 2 and 1, and the
                // fourth run, with count at 0, dismisses the dialog.
                countText.setText(String.valueOf(count--));
                handler.postDelayed(this, STEP_MILLIS);
            } else {
                dismiss();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }
    };

    public interface Listener {
        void onAnimationEnd();
    }
}
