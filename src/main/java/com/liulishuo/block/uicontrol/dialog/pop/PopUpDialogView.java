/*
 * A RelativeLayout that forms the body of a pop-up dialog. Once inflation finishes it caches its
 * title, message, extra message and three button views, and its setters write text or backgrounds
 * into them. Setting a title or message also makes the enclosing panel visible, so panels can
 * start hidden and appear only when filled. The cached fields stay null until onFinishInflate
 * runs, so setters work only after the view is inflated from XML that holds every looked-up id.
 */
package com.liulishuo.block.uicontrol.dialog.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.block.uicontrol.R;

public class PopUpDialogView extends RelativeLayout {
    /**
     * Looks the panel up on every call instead of caching it. Takes a View visibility constant:
     * VISIBLE, INVISIBLE or GONE.
     */
    public void setMessageVisiable(int visibility) {
        findViewById(R.id.dialog_message_panel).setVisibility(visibility);
    }

    public void setTitleVisiable(int visibility) {
        findViewById(R.id.dialog_title_panel).setVisibility(visibility);
    }

    /**
     * Returns null if called before onFinishInflate.
     */
    public View getTitleView() {
        return titleText;
    }

    public PopUpDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUpDialogView(Context context) {
        super(context);
    }

    private TextView titleText, messageText, messagePlusText;
    private Button yesButton, noButton, cancelButton;

    /**
     * Runs after the XML children are attached, so the lookups find them. Each cast throws if an
     * id names a view of another type.
     */
    @Override
    protected void onFinishInflate() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        messagePlusText = (TextView) findViewById(R.id.dialog_message_plus);
        yesButton = (Button) findViewById(R.id.dialog_yes);
        noButton = (Button) findViewById(R.id.dialog_no);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
        super.onFinishInflate();
    }

    public void setTitle(int resId) {
        setTitleVisiable(View.VISIBLE);
        titleText.setText(resId);
    }

    public void setTitle(CharSequence text) {
        setTitleVisiable(View.VISIBLE);
        titleText.setText(text);
    }

    public void setMessage(int resId) {
        setMessageVisiable(View.VISIBLE);
        messageText.setText(resId);
    }

    public void setMessage(CharSequence text) {
        setMessageVisiable(View.VISIBLE);
        messageText.setText(text);
    }

    /**
     * Unlike setMessage, this shows only the text view itself, not a panel.
     */
    public void setMessagePlus(int resId) {
        messagePlusText.setVisibility(View.VISIBLE);
        messagePlusText.setText(resId);
    }

    public void setMessagePlus(CharSequence text) {
        messagePlusText.setVisibility(View.VISIBLE);
        messagePlusText.setText(text);
    }

    /**
     * The arguments are drawable resource ids, used as backgrounds in yes, no, cancel order.
     */
    public void setBtnColor(int yes, int no, int cancel) {
        yesButton.setBackgroundResource(yes);
        noButton.setBackgroundResource(no);
        cancelButton.setBackgroundResource(cancel);
    }
}
