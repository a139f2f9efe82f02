/*
 * Static lookup tables map protocol result codes to string resource ids for PIN-change and logon
 * failures. A language-code switch picks a forgot-password page address. Codes with no entry give
 * null from get, so callers need their own fallback.
 */
package com.evvevik.chief.fso.mtrader.tfa.state;

import app.trade.protocol.code.LogonResult;
import app.trade.protocol.code.PinChangeResult;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.HashMap;

public class TfaMessages {

    /**
     * Filled once by the static block when the class loads.
     */
    public static final HashMap<PinChangeResult, Integer> changePwdMessages = new HashMap<>();
    public static final HashMap<LogonResult, Integer> loginMessages = new HashMap<>();

    static {
        changePwdMessages.put(PinChangeResult.FAIL, R.string.tfa_dialog_msg_change_pwd_fail_0);
        changePwdMessages.put(PinChangeResult.FAIL_CANNOT_REUSE_PIN, R.string.tfa_dialog_msg_change_pwd_fail_8);
        changePwdMessages.put(PinChangeResult.FAIL_TIMEOUT, R.string.tfa_dialog_msg_change_pwd_fail_9);

        loginMessages.put(LogonResult.FAIL, R.string.tfa_dialog_msg_login_fail_0);
        loginMessages.put(LogonResult.FAIL_NOT_REGISTER, R.string.tfa_dialog_msg_login_fail_8);
        loginMessages.put(LogonResult.FAIL_TIMEOUT, R.string.tfa_dialog_msg_login_fail_9);
    }

    public static String getForgotPasswordUrl(int language) {
        final String url;
        // Only 1 and 2 pick the two regional pages; any other value, including 0 or a negative
        // number, falls to the default page.
        switch (language) {
            case 1:
                url = "https://www.broker.example/hk/forgotpassword";
                break;
            case 2:
                url = "https://www.broker.example/cn/forgotpassword";
                break;
            default:
                url = "https://www.broker.example/en/forgotpassword";
                break;
        }
        return url;
    }

}
