/*
 * Checks whether an account string is a mainland China mobile number or an email address; both
 * checks trim the input first and give false on null or empty input.
 */
package app.core;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 帐号格式检查：手机号（中国大陆11位）或邮箱
 */
public class AccountValidator {

    private static AccountValidator instance;

    /**
     * Eleven digits in all: a leading 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private AccountValidator() {
    }

    public static AccountValidator getInstance() {
        if (instance == null) {
            instance = new AccountValidator();
        }
        return instance;
    }

    public boolean isMobile(String account) {
        return !TextUtils.isEmpty(account) && MOBILE.matcher(account.trim()).matches();
    }

    public boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && Patterns.EMAIL_ADDRESS.matcher(account.trim()).matches();
    }
}
