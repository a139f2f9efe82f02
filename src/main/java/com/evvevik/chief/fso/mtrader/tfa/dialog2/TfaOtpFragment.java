/*
 * Drives the one-time-password step of two-factor registration and then the account login that
 * follows. A hidden text field takes the typed code and shows it in six single-character boxes.
 * Confirm generates a key pair on a background thread and sends the OTP with the app UUID and
 * public key through AuthController. The listener callbacks then hop to the UI thread through
 * handler. Logon outcomes open numbered dialogs whose confirm returns to onResult(byte), which
 * either requests the account list or moves to another screen. A chosen or single account is
 * logged in, and onResult(ResultParser) records it on success.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fingerprint.FingerprintSupport;
import android.util.Base64;
import app.rules.errors.LibraryNotLoadedException;
import app.trade.protocol.code.LogonOutcome;
import app.trade.protocol.code.LogonResult;
import app.listener2.AccountListListener;
import app.listener2.ResultListener;
import app.api.listener.AuthListener;
import app.api.response.AccountStore;
import app.api.response.AuthController;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.api.response.SessionManager;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.ResultParser;
import app.crypto.HashUtil;
import app.crypto.KeyStoreHelper;
import app.market.cache.MarketState;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.util.KeyboardUtil;
import com.evvevik.chief.fso.mtrader.tfa.listener.ByteCallback;
import com.evvevik.chief.fso.mtrader.tfa.listener.UnlockCallback;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.chief.fso.mtrader.tfa.dialog.AccountSelectionDialog;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SingleButtonDialog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.UUID;

public class TfaOtpFragment extends TfaBaseFragment
        implements View.OnClickListener, AuthListener, ByteCallback, AccountListListener, ResultListener, UnlockCallback {

    private LinearLayout otpContainer;
    private TextView otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;
    private EditText otpInput;
    private Button confirmButton = null;
    private RelativeLayout biometricsLayout = null;
    private CheckBox enableBiometricsCheckBox = null;

    /**
     * Holds the last non-empty list received in onAccountList.
     */
    private AccountListHandler accountListHandler;
    private AccountSelectionDialog accountDialog = null;

    /**
     * Set when the user picks an account or when the list holds exactly one. onResult reads
     * it when the login reply arrives.
     */
    private String selectedAccount = null;
    /**
     * Created lazily by getKeyAlias and kept for the life of this instance. The same value both
     * names the keystore alias and is saved with the account, so the two stay matched.
     */
    private String privateKeyUuid = null;


    @Override
    public void onClick(View v) {
        // Only the confirm button and the digit row are wired to this listener in onCreateView, so
        // other views are ignored.
        if (v == confirmButton) {
            showProgress();
            // The work runs off the UI thread because it generates keys, reads package info and
            // sends a request. A failure is only printed, and nothing on this path calls
            // hideProgress.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        /* app uuid */
                        String appUuid = Preferences.getInstance().getString((Context) getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", (String) null);
                        if (appUuid == null) {
                            appUuid = UUID.randomUUID().toString();
                            Preferences.getInstance().putString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", appUuid);
                        }

                        /* get input OTP */
                        String txtOtp = otpInput.getText().toString().trim();

                        MarketState.getInstance().getAuthToken();

                        /* public Key */
                        String publicKeyContent = Base64.encodeToString(KeyStoreHelper.generateKeyPair(getActivity(), getKeyAlias(getActivity())).getEncoded(), 2);
                        // Builds a PEM block by adding a newline after each full 64-character run.
                        // For example, a 200-character body becomes three 64-character lines plus
                        // an 8-character line.
                        String publicKeyString = "-----BEGIN PUBLIC KEY-----\n" + publicKeyContent.replaceAll("(.{64})", "$1\n") + "\n-----END PUBLIC KEY-----\n";
                        // The whole PEM text, header lines included, is Base64-encoded again with
                        // NO_WRAP for sending.
                        String pubKey = Base64.encodeToString(publicKeyString.getBytes(), 2);


                        String deviceType = "C";
                        String cltType = "61";
                        // Joins app version, manufacturer, model and SDK level with "$$", as in
                        // "1.0$$maker$$model$$29".
                        String deviceInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "$$" + Build.MANUFACTURER + "$$" + Build.MODEL + "$$" + Build.VERSION.SDK_INT;
                        String lang = "10";

                        AuthController.getInstance().changePassword(txtOtp, appUuid, pubKey, deviceType, cltType, deviceInfo, lang);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        } else if (v == otpContainer) {
            otpInput.requestFocus();

            // Tapping the digit row focuses the hidden field and toggles the keyboard, since the
            // visible boxes are plain TextViews.
            KeyboardUtil.toggleKeyboard(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tfa_registration_otp, container, false);
        getActivity();

        otpContainer = (LinearLayout) view.findViewById(R.id.ll_otp);
        otpDigit1 = (TextView) view.findViewById(R.id.et_otp_1);
        otpDigit2 = (TextView) view.findViewById(R.id.et_otp_2);
        otpDigit3 = (TextView) view.findViewById(R.id.et_otp_3);
        otpDigit4 = (TextView) view.findViewById(R.id.et_otp_4);
        otpDigit5 = (TextView) view.findViewById(R.id.et_otp_5);
        otpDigit6 = (TextView) view.findViewById(R.id.et_otp_6);
        otpInput = (EditText) view.findViewById(R.id.dummy_edit_text);
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each box i shows character i of the hidden field or blanks out, so deleting also
                // clears boxes. For input "123", boxes 1 to 3 show 1, 2 and 3, and boxes 4 to 6
                // are empty. A seventh character would not be shown.
                otpDigit1.setText(s.length() > 0 ? String.valueOf(s.charAt(0)) : "");
                otpDigit2.setText(s.length() > 1 ? String.valueOf(s.charAt(1)) : "");
                otpDigit3.setText(s.length() > 2 ? String.valueOf(s.charAt(2)) : "");
                otpDigit4.setText(s.length() > 3 ? String.valueOf(s.charAt(3)) : "");
                otpDigit5.setText(s.length() > 4 ? String.valueOf(s.charAt(4)) : "");
                otpDigit6.setText(s.length() > 5 ? String.valueOf(s.charAt(5)) : "");

                // The keyboard hides only when the length is exactly six.
                if (s.length() == 6) {
                    KeyboardUtil.hideKeyboard(getActivity());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        otpContainer.setOnClickListener(this);
        biometricsLayout = (RelativeLayout) view.findViewById(R.id.rl_enable_biometrics);
        enableBiometricsCheckBox = (CheckBox) view.findViewById(R.id.cb_enable_biometrics);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        /* if device has fingerprint hardware  */
        if (FingerprintSupport.isFingerprintHardwarePresent(getActivity())) {
            /* if fingerprint enrolled */
            if (FingerprintSupport.isFingerprintEnrolled(getActivity())) {
                // The biometrics option appears only when fingerprint hardware exists and a
                // fingerprint is enrolled. Otherwise the checkbox stays hidden, although its value
                // is still read in onLogonResult.
                biometricsLayout.setVisibility(View.VISIBLE);
            } else {
                biometricsLayout.setVisibility(View.GONE);
            }
        } else {
            biometricsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServerMessages(final ArrayList<String> messages) {
        // Listener callbacks may arrive off the UI thread, so UI work is posted to handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                (((BaseActivity) getActivity())).showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, messages);
            }
        });
    }

    @Override
    public void onDisconnected() {

        // After the poor signal dialog is dismissed, the flow goes back to the registration
        // screen.
        showPoorSignalDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                navigator.onRequest(TfaScreen.REGISTRATION, null);
            }
        });
    }

    @Override
    public void onShown() {
        // Registrations made here are undone one-for-one in onHidden.
        AuthController.getInstance().addListener(this);
        // This fragment is registered once per listener interface.
        EventDispatcher.getInstance().addTickListener(this);
        EventDispatcher.getInstance().addDepthLevelListener(this);
    }

    @Override
    public void onHidden() {
        AuthController.getInstance().removeListener(this);
        EventDispatcher.getInstance().removeTickListener(this);
        EventDispatcher.getInstance().removeDepthLevelListener(this);
    }

    @Override
    public void onComplete() {
        // Polling stops first. The delayed task then waits one second on its own thread before
        // disconnecting, so the login screen is requested before the connection closes.
        SessionManager.getInstance().stopPolling();
        new Thread(new DelayedSessionTask(this)).start();

        navigator.onRequest(TfaScreen.LOGIN, null);
    }

    @Override
    public void onUnlock(String accountId) {
        showProgress();

        // Assumes accountDialog is set, as it is when the selection dialog from onAccountList
        // calls back.
        accountDialog.dismiss();
        accountDialog = null;

        selectedAccount = accountId;

        // The reply arrives in onResult, which reads selectedAccount.
        RequestSender.getInstance().requestAccountLogin(accountId);
    }

    @Override
    public void onRequestFailed(final LogonOutcome logonOutcome) {
        final TfaOtpFragment callback = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgress();


                    // onResult(byte) has no case for 101, so confirming only closes the dialog.
                    SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 101, callback, null, getString(R.string.tfa_dialog_msg_otp_verify_fail), getString(R.string.tfa_btn_confirm));
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onLogonResult(final LogonOutcome logonOutcome, final String logonMessage, final String clientCode) {
        final TfaOtpFragment callback = this;
        handler.post(new Runnable() {

            @Override
            public void run() {
                hideProgress();

                // Both success outcomes store the account with the biometrics choice and
                // privateKeyUuid. A failed store is only logged and the dialog is still shown.
                // Codes 103 and 106 both lead to the account list request in onResult(byte).
                if (LogonOutcome.SUCCESS == logonOutcome) {
                    try {
                        AccountStore.getInstance().addAccount(getActivity(), MarketState.getInstance().getAuthToken(), clientCode, logonMessage, enableBiometricsCheckBox.isChecked(), privateKeyUuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 103, callback, getString(R.string.tfa_dialog_msg_register_success), null, getString(R.string.btn_confirm));
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (LogonOutcome.SUCCESS_REMIND_CHG_PWD == logonOutcome) {
                    try {
                        AccountStore.getInstance().addAccount(getActivity(), MarketState.getInstance().getAuthToken(), clientCode, logonMessage, enableBiometricsCheckBox.isChecked(), privateKeyUuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 106, callback, null, getString(R.string.tfa_dialog_msg_recommend_change_pin), getString(R.string.btn_confirm));
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (LogonOutcome.SUCCESS_FIRST_TIME_FORCE_CHG_PWD == logonOutcome || LogonOutcome.SUCCESS_FORCE_CHG_PWD == logonOutcome) {
                    // The force-change path stores nothing here. It hands the same values the
                    // other branches store to the FORCE_CHANGE_PIN screen in a bundle. Any other
                    // outcome only hides the progress indicator.
                    Bundle b = new Bundle();
                    b.putString("BUNDLE_KEY_TFA_LOGIN_ID", MarketState.getInstance().getAuthToken());
                    b.putString("BUNDLE_KEY_TFA_CLIENT_CODE", clientCode);
                    b.putString("BUNDLE_KEY_REGISTRATION_ID", logonMessage);
                    b.putBoolean("BUNDLE_KEY_ENABLE_BIOMETRICS", enableBiometricsCheckBox.isChecked());
                    b.putString("BUNDLE_KEY_PRIVATE_KEY_UUID", privateKeyUuid);
                    navigator.onRequest(TfaScreen.FORCE_CHANGE_PIN, b);
                }
            }
        });
    }


    /**
     * Returns the SHA-256 hex of "packageName|privateKeyUuid". Repeated calls on one instance give
     * the same alias, but a new instance makes a new UUID and so a new alias.
     */
    public String getKeyAlias(Context context) {
        StringBuilder hashString = new StringBuilder();
        hashString.append(context.getPackageName()).append("|");

        if (privateKeyUuid == null) {
            privateKeyUuid = UUID.randomUUID().toString();

        }
        hashString.append(privateKeyUuid);

        return HashUtil.sha256Hex(hashString.toString().getBytes());
    }


    @Override
    public void onResult(byte dialogRequest) {

        switch (dialogRequest) {

            // Code 102 shows progress, starts the one-second delayed disconnect and returns to
            // registration at once.
            case 102:
                showProgress();
                new Thread(new DelayedSessionTask(this)).start();
                navigator.onRequest(TfaScreen.REGISTRATION, null);
                break;

            case 103:
            case 106:
                // Requests the account list in the current market language. The reply arrives in
                // onAccountList.
                RequestSender.getInstance().requestAccountList(MarketState.getInstance().getLanguage());
                break;

            case 104:
                // Unlike the force-change path in onLogonResult, this one passes no bundle.
                navigator.onRequest(TfaScreen.FORCE_CHANGE_PIN, null);
                break;

            case 105:
                navigator.onRequest(TfaScreen.LOGIN, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAccountList(final AccountListHandler accountList) {
        final TfaOtpFragment callback = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                // A null or empty list shows dialog 105, whose confirm leads to the login screen.
                if (accountList.getAccounts() != null && accountList.getAccounts().size() > 0) {
                    accountListHandler = accountList;

                    /* no need to pop out dialog, if only one account */
                    when:
                    {
                        if (accountList.getAccounts().size() == 1) {
                            // Takes the first id from getAccountIds while the size check used
                            // getAccounts, so the two lists are expected to match. No progress
                            // indicator is shown for this request.
                            selectedAccount = accountList.getAccountIds().get(0);
                            RequestSender.getInstance().requestAccountLogin(selectedAccount);
                            break when;
                        }
                        try {
                            // The user's choice comes back through onUnlock.
                            accountDialog = new AccountSelectionDialog(getActivity(), callback, accountList.getAccountIds());
                            accountDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {

                        SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 105, callback, null, getString(R.string.tfa_dialog_msg_empty_account_list), getString(R.string.btn_confirm));
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onResult(final ResultParser resultParser) {
        final TfaOtpFragment callback = this;

        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                // Handles the reply to requestAccountLogin, sent either from onUnlock or from the
                // single-account path.
                if (LogonResult.SUCCESS == resultParser.getResult()) {

                    /* login success, store the selected account */
                    MarketState.getInstance().setClientVersion(selectedAccount);

                    try {
                        // A LibraryNotLoadedException is only printed, and the account set just
                        // before stays in place.
                        SessionManager.getInstance().notifyLoggedOn();
                    } catch (LibraryNotLoadedException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {

                        /* clear the selected account */
                        MarketState.getInstance().setClientVersion(null);

                        // Dialog 105 leads to the login screen through onResult(byte).
                        SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 105, callback, null, getString(R.string.tfa_dialog_msg_account_login_failed_general), getString(R.string.btn_confirm));
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Registration acceptance and connection events need no handling on this screen.
     */
    @Override
    public void onRegistrationAccepted() {
    }

    @Override
    public void onConnected() {
    }

}
