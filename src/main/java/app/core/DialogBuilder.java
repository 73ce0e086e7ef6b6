/*
 * Builder that keeps the AlertDialog.Builder API but fills in a PopupDialog, whose body is an
 * inflated custom view, instead of building a platform dialog. Every setter it declares, including
 * the overridden platform ones, writes straight into one dialog instance made in the constructor.
 * So create returns that same object every time, and settings made after create still take effect.
 * Button setters reach three PopupDialog action methods, which show the matching button, route its
 * click through dispatchClick and also register the text and listener with the base AlertDialog.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.liulishuo.block.uicontrol.R;
import com.liulishuo.block.uicontrol.dialog.pop.PopUpDialogView;

public class DialogBuilder extends AlertDialog.Builder {

    /**
     * Created once in the constructor and shared by every setter and by create; the builder never
     * makes a second dialog.
     */
    private PopupDialog dialog;
    private Context context;

    /**
     * Creates a dialog for display to the user with the optional buttons and message.
     *
     * @param context Used to extract resources and to supply a context for creating the Dialog.
     */
    public DialogBuilder(Context context) {
            super(context);
        dialog = new PopupDialog(context);
        this.context = context;
    }

    public DialogBuilder setMessageRes(int id) {
        // The resource id is resolved into text through the builder's context; an empty string is
        // then ignored by PopupDialog.setMessage.
        dialog.setMessage(context.getResources().getString(id));
        return this;
    }

    public DialogBuilder setMessageText(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public DialogBuilder setTitleRes(int id) {
        dialog.setTitle(context.getResources().getString(id));
        return this;
    }

    public DialogBuilder setTitleText(CharSequence message) {
        // Empty or null titles are dropped here and again in PopupDialog.setTitle, so any earlier
        // title is kept.
        if(!TextUtils.isEmpty(message)) {
            dialog.setTitle(message);
        }
        return this;
    }

    public DialogBuilder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButtonText(context.getResources().getString(textId), listener);
        return this;
    }

    public DialogBuilder setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        // The short forms pass dismiss=true, which makes a click dismiss the dialog and call the
        // listener after a delay.
        return setPositiveButtonFull(text, listener, true);
    }

    public DialogBuilder setPositiveButtonFull(
            CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        dialog.setPositiveAction(text, listener, dismiss);
        return this;
    }

    public DialogBuilder setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButtonText(context.getResources().getString(textId), listener);
        return this;
    }

    public DialogBuilder setNeutralButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNeutralButtonFull(text, listener, true);
    }

    public DialogBuilder setNeutralButtonFull(
            CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        // The neutral button maps to the dialog_no view through setNegativeAction, while the
        // builder's negative button maps to dialog_cancel through setCancelAction.
        dialog.setNegativeAction(text, listener, dismiss);
        return this;
    }

    public DialogBuilder setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButtonText(context.getResources().getString(textId), listener);
        return this;
    }

    public DialogBuilder setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButtonFull(text, listener, true);
    }

    public DialogBuilder setNegativeButtonFull(
            CharSequence text, DialogInterface.OnClickListener listener, boolean dismiss) {
        dialog.setCancelAction(text, listener, dismiss);
        return this;
    }

    /**
     * Each argument is a style code that buttonDrawableRes turns into a drawable, applied in
     * positive, neutral, negative order.
     */
    public DialogBuilder setButtonColors(int positiveColor, int neutralColor, int negativeColor) {
        dialog.setBtnColor(positiveColor, neutralColor, negativeColor);
        return this;
    }

    public PopupDialog getDialog() {
        return dialog;
    }

    @Override
    public AlertDialog create() {
        // No build step runs here; calling create twice returns the same PopupDialog.
        return getDialog();
    }

    @Override
    public AlertDialog.Builder setTitle(int id) {
        return setTitleRes(id);
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence message) {
        return setTitleText(message);
    }

    @Override
    public AlertDialog.Builder setMessage(int id) {
        return setMessageRes(id);
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return setMessageText(message);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButtonText(text, listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButtonRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNeutralButtonText(text, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButtonRes(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButtonText(text, listener);
    }

    /**
     * Inner dialog tied to its builder, whose content is an inflated PopUpDialogView; each action
     * method makes its own button visible and wires its click.
     */
    public class PopupDialog extends AnimatedAlertDialog {

        private LayoutInflater mInflater;
        private PopUpDialogView contentView;
        private Context context;

        protected PopupDialog(Context context) {
            super(context);
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
            // The view is inflated in the constructor, before onCreate, so setters called right
            // after construction can already write into it.
            contentView = (PopUpDialogView) mInflater.inflate(R.layout.popup_dialog, null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Installing the pre-filled view here replaces the base AlertDialog layout with the
            // custom one.
            setContentView(contentView);
        }

        @Override
        public void setMessage(CharSequence message) {
            // Empty or null text is ignored, keeping whatever message the view already shows.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            contentView.setMessage(message);
        }

        @Override
        public void setTitle(CharSequence title) {
            if (TextUtils.isEmpty(title)) {
                return;
            }
            contentView.setTitle(title);
        }

        public void setBtnColor(int positiveColor, int neutralColor, int negativeColor) {
            contentView.setBtnColor(
                    buttonDrawableRes(positiveColor),
                    buttonDrawableRes(neutralColor),
                    buttonDrawableRes(negativeColor));
        }

        // 3: submit style, 2: delete style, anything else: cancel style
        private int buttonDrawableRes(int color) {
            // For example, setButtonColors(3, 2, 7) gives the submit, delete and cancel drawables
            // to the positive, neutral and negative buttons.
            if (color == 3) {
                return R.drawable.selector_btnpopup_submit;
            } else if (color == 2) {
                return R.drawable.selector_btnpopup_del;
            }
            return R.drawable.selector_btnpopup_cancel;
        }

        @Override
        public void setButton(CharSequence text, final OnClickListener listener) {
            // The inherited setButton variants lead to the action methods with dismiss=true.
            setPositiveAction(text, listener, true);
        }

        public void setPositiveAction(CharSequence text, final OnClickListener listener,
                                      final boolean dismiss) {
            // The button is looked up in the custom view on each call, so repeated calls overwrite
            // its text and replace its click listener.
            Button positiveButton = (Button) contentView.findViewById(R.id.dialog_yes);
            positiveButton.setText(text);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(listener, dismiss);
                }
            });
            // The same text and listener are also registered in the base dialog's first button
            // slot.
            super.setButton(text, listener);
        }

        @Override
        public void setButton2(CharSequence text, final OnClickListener listener) {
            setNegativeAction(text, listener, true);
        }

        public void setNegativeAction(CharSequence text, final OnClickListener listener,
                                      final boolean dismiss) {
            Button negativeButton = (Button) contentView.findViewById(R.id.dialog_no);
            negativeButton.setText(text);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(listener, dismiss);
                }
            });
            // The same text and listener are also registered in the base dialog's second button
            // slot.
            super.setButton2(text, listener);
        }

        @Override
        public void setButton3(CharSequence text, final OnClickListener listener) {
            setCancelAction(text, listener, true);
        }

        public void setCancelAction(CharSequence text, final OnClickListener listener,
                                    final boolean dismiss) {
            Button cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel);
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(listener, dismiss);
                }
            });
            // The same text and listener are also registered in the base dialog's third button
            // slot.
            super.setButton3(text, listener);
        }

        /**
         * The hasDelay flag carries the dismiss argument. When it is true, the listener is posted
         * 250 ms later and the dialog is dismissed at once. When it is false, the listener runs
         * right away and dismissImmediately follows. A null listener throws inside the try and is
         * swallowed, so the dialog is still dismissed.
         */
        private void dispatchClick(final OnClickListener listener, boolean hasDelay) {
            if (hasDelay) {
                // new Handler() binds to the calling thread's looper, which for a click callback
                // is the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The which argument is 0 for every button, so a listener cannot tell
                            // the buttons apart by it.
                            listener.onClick(PopupDialog.this, 0);
                        } catch (OutOfMemoryError error) {

                        } catch (Exception exception) {

                        }
                    }
                }, 250);
                dismiss();
            } else {
                try {
                    listener.onClick(PopupDialog.this, 0);
                } catch (OutOfMemoryError error) {

                } catch (Exception exception) {

                }
                dismissImmediately(false);
            }
        }

    }

}
