/*
 * Abstract fragment where the user enters a verification code sent to an account. Submit hands the
 * account and the trimmed code to onSubmit when the field isn't blank; resend clears the field and
 * calls onResend. The account travels in the arguments bundle, and a 30-second ResendTimer keeps
 * the resend button disabled while its label counts down.
 */
package app.core;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.block.login.R;

public abstract class CheckCodeFragment extends BaseFragment {
    private String account = "";
    private Button submitButton;
    private TextView remindText;
    private Button resendButton;
    private ResendTimer resendTimer;

    public CheckCodeFragment() {
    }

    /**
     * The account goes into the arguments because the framework recreates fragments through the
     * empty constructor and restores only their arguments.
     */
    public CheckCodeFragment(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setPageInfo("login", "password_validate");
        // Requires arguments that hold "account"; the empty constructor alone sets none.
        account = getArguments().getString("account");
        View view = inflater.inflate(R.layout.blocklogin_validatecode,
                container, false);

        final EditText codeEdit = (EditText) view.findViewById(R.id.checkcode_edit);
        submitButton = (Button) view.findViewById(R.id.checkcode_submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // A blank or whitespace-only code shows a toast and never reaches onSubmit.
                if (TextUtils.isEmpty(code)) {
                    activity.showToastById(R.string.blocklogin_validatecode_error_account);
                    return;
                }
                onSubmit(account, code);
            }
        });

        remindText = (TextView) view.findViewById(R.id.checkcode_remind_text);
        resendButton = (Button) view.findViewById(R.id.checkcode_resend_btn);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
                onResend(account);
            }
        });

        startCountdown();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so its callbacks don't touch views after they are gone.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    public void startCountdown() {
        // Public and first run from onCreateView once the views are bound; any running timer is
        // cancelled first so only one updates the button.
        remindText.setText(activity.getString(R.string.blocklogin_password_forget_checkcode_sendtips, account));

        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new ResendTimer(30 * 1000l, 1 * 1000l);
        resendTimer.start();
        resendButton.setEnabled(false);
    }

    // for implements
    protected abstract void onSubmit(String account,
                                  String code);

    protected abstract void onResend(String account);

    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendButton.setText(R.string.blocklogin_password_forget_checkcode_resend);
            resendButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 29999 ms shows 29.
            String text = activity.getString(R.string.blocklogin_password_forget_checkcode_resend_time, millisUntilFinished / 1000l);
            resendButton.setText(text);
        }
    }
}
