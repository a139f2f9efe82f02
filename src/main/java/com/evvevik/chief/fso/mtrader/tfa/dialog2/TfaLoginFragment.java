/*
 * Login screen for a two-factor flow that signs in with a PIN or a fingerprint and then picks the
 * trading account to use. Each login runs on a worker thread through LoginSession, and server
 * answers arrive through the listener methods, each posting its work to handler before touching
 * the UI. After a successful logon the fragment requests the account list and picks the account
 * automatically when there is exactly one, or through AccountSelectionDialog otherwise, then sends
 * requestAccountLogin. Failures show a dialog with code 102, which onResult(byte) turns into a
 * delayed disconnect. Forced PIN changes navigate to the change-PIN screen, and selectedAccount
 * and selectedAccountId carry state between these steps.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.c_2;
import androidx.core.content.ContextCompat;

import app.fingerprint.FingerprintSupport;
import app.fingerprint.callback.FingerprintCallback;
import app.fingerprint.ui.FingerprintDialog;
import app.rules.errors.LibraryNotLoadedException;
import app.api.response.AccountStore;
import app.api.response.ConnectionManager;
import app.api.response.EventDispatcher;
import app.api.response.LoginSession;
import app.api.response.RequestSender;
import app.api.response.SessionManager;
import app.market.cache.MarketState;
import app.trade.protocol.code.LogonResult;
import app.trade.config.ClientConfig;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.ChallengeHandler;
import app.market.feed.xml.ResultParser;
import app.listener2.ResultListener;
import app.listener2.LoginListener;
import app.listener2.RequestResultListener;
import app.listener2.AccountListListener;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.tfa.listener.ByteCallback;
import com.evvevik.chief.fso.mtrader.tfa.listener.MessageCallback;
import com.evvevik.chief.fso.mtrader.tfa.listener.UnlockCallback;
import com.evvevik.chief.fso.mtrader.tfa.dialog.AccountSelectionDialog;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SingleButtonDialog;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SpinnerDropdownDialog;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaMessages;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;
import java.util.UUID;

public class TfaLoginFragment extends TfaBaseFragment implements View.OnClickListener, MessageCallback, FingerprintCallback, ByteCallback, LoginListener, RequestResultListener, AccountListListener, ResultListener, UnlockCallback {

    /**
     * Last non-empty account list reply, stored by onAccountList.
     */
    private AccountListHandler loginResponse = null;
    private TextView userIdView = null;
    private ImageView arrowView = null;
    private ImageView bioImageView = null;
    private EditText passwordInput = null;
    private Button loginButton = null;
    private RelativeLayout bioLoginLayout = null;
    private TextView forgotPwdView = null;

    /**
     * Account whose login id is shown and used for PIN and fingerprint logins; set by showAccount
     * and replaced in onLogonResult when the server returns a different id.
     */
    private AccountStore.Account selectedAccount = null;
    /**
     * Open selection dialog while the user chooses among several accounts; onUnlock dismisses and
     * clears it.
     */
    private AccountSelectionDialog accountDialog = null;
    /**
     * Id sent with requestAccountLogin and stored through setClientVersion once that login
     * succeeds.
     */
    private String selectedAccountId = null;

    /**
     * onHidden removes the same four registrations, so any listener added here needs a matching
     * removal there.
     */
    @Override
    public void onShown() {
        LoginSession.getInstance().addListener(this);
        EventDispatcher.getInstance().addTickListener(this);
        EventDispatcher.getInstance().addDepthLevelListener(this);
        EventDispatcher.getInstance().addModifyListener(this);
    }

    @Override
    public void onHidden() {
        LoginSession.getInstance().removeListener(this);
        EventDispatcher.getInstance().removeTickListener(this);
        EventDispatcher.getInstance().removeDepthLevelListener(this);
        EventDispatcher.getInstance().removeModifyListener(this);
    }

    /**
     * Stops session polling first, then disconnects on a separate thread so the one-second sleep
     * in DelayedLogoutTask does not block the caller.
     */
    @Override
    public void onComplete() {
        SessionManager.getInstance().stopPolling();
        new Thread(new DelayedLogoutTask()).start();
    }

    @Override
    public void onClick(View v) {

        if (v == loginButton) {

            // An empty PIN is ignored before the progress indicator is shown, so there is nothing
            // to undo.
            if (passwordInput.getText().length() == 0) {
                return;
            }

            showProgress();

            // Connect to the server and log in with the entered PIN
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The app UUID is created once and saved, so later logins from this
                        // install send the same value; the fingerprint path reads and writes the
                        // same key.
                        String appUUID = Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", null);
                        if (appUUID == null) {
                            appUUID = UUID.randomUUID().toString();
                            Preferences.getInstance().putString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", appUUID);
                        }

                        // Runs on a worker thread because it connects to the server. The outcome
                        // arrives through onLogonFailure, onAccountNames or onLogonResult. The
                        // device string joins version name, manufacturer, model and SDK level with
                        // "$$", e.g. "2.1$$Google$$Pixel 7$$34". The host falls back to
                        // ClientConfig primaryHost and the port to 9000 when none is stored.
                        LoginSession.getInstance().startPinLogin(
                                getActivity(),
                                selectedAccount.getLid(),
                                passwordInput.getText().toString().toCharArray(),
                                appUUID,
                                selectedAccount.getRid(),
                                getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "$$" +
                                        Build.MANUFACTURER + "$$" +
                                        Build.MODEL + "$$" +
                                        Build.VERSION.SDK_INT,
                                "10",
                                Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost),
                                Preferences.getInstance().getInteger(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000)).intValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else if (v == bioLoginLayout) {
            // Opens the fingerprint prompt with this fragment as its callback; a match continues
            // in onFingerprintAuthenticated.
            try {
                new FingerprintDialog(getActivity(), this).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == arrowView || v == userIdView) {

            try {
                // The dropdown is placed at the user id view's screen position, 5 pixels below its
                // top edge and as wide as the view, and lists the stored account keys; onMessage
                // looks up the string it receives in that same map.
                int[] location = new int[2];
                userIdView.getLocationOnScreen(location);
                new SpinnerDropdownDialog(getActivity(), userIdView.getWidth(), location[0], location[1] + 5, new ArrayList<String>(AccountStore.getInstance().getAccounts().keySet()), this).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == forgotPwdView) {
            // Opens the forgot-password page for the current language through ACTION_VIEW, leaving
            // the choice of app to the system.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(TfaMessages.getForgotPasswordUrl(LocaleManager.getInstance().getLanguageType())));
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_tfa_login, container, false);
        getActivity();

        userIdView = (TextView) view.findViewById(R.id.tv_user_id);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        bioImageView = (ImageView) view.findViewById(R.id.iv_bio_image);

        arrowView.setOnClickListener(this);

        passwordInput = (EditText) view.findViewById(R.id.et_pwd);
        loginButton = (Button) view.findViewById(R.id.btn_pwd_login);
        loginButton.setOnClickListener(this);

        bioLoginLayout = (RelativeLayout) view.findViewById(R.id.rl_bio_login);
        bioLoginLayout.setOnClickListener(this);

        forgotPwdView = (TextView) view.findViewById(R.id.tv_forgot_pwd);
        forgotPwdView.setOnClickListener(this);

        // The account selector starts disabled and the arrow hidden; showAccount turns them on
        // when more than one account is stored.
        userIdView.setEnabled(false);
        userIdView.setOnClickListener(null);
        arrowView.setVisibility(View.GONE);

        // Tint fingerprint image
        c_2.a(bioImageView, ContextCompat.getColorStateList(getActivity(), R.color.selector_dark_light_gold));

        return view;
    }

    /**
     * Saves the selected login id so onResume can pick the same account again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (selectedAccount != null)
            Preferences.getInstance().putString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_USER_ID", selectedAccount.getLid());
    }

    @Override
    public void onResume() {
        super.onResume();

        // An account is picked only while none is selected, so later resumes keep the current
        // choice.
        if (selectedAccount == null) {

            if (AccountStore.getInstance().getAccounts().size() > 0) {
                // Prefers the account saved by onPause; if that id has no entry in the store, the
                // first entry of the account map is used.
                String userId = Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_USER_ID", "");
                if (AccountStore.getInstance().getAccounts().get(userId) != null)
                    showAccount(AccountStore.getInstance().getAccounts().get(userId));
                else
                    showAccount(AccountStore.getInstance().getAccounts().firstEntry().getValue());
            }

            // Automatic fingerprint login needs the flag, a visible fingerprint option (set by
            // showAccount) and exactly one stored account; the flag is cleared right after, so
            // this happens once.
            if (LoginActivity.Companion.isAutoBioLogin() && bioLoginLayout.getVisibility() == View.VISIBLE && AccountStore.getInstance().getAccounts().size() == 1) {
                bioLoginLayout.performClick();
                LoginActivity.Companion.setAutoBioLogin(false);
            }
        }
    }

    /**
     * Shows the mapped text for a known LogonResult or the general failure text, then disconnects
     * at once; dialog code 102 later starts DelayedLogoutTask, which disconnects only if still
     * connected.
     */
    @Override
    public void onLogonFailure(final LogonResult result) {
        final TfaLoginFragment fragment = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgress();
                    if (TfaMessages.loginMessages.containsKey(result)) {
                        new SingleButtonDialog(getActivity(), (byte) 102, fragment, null, getString(TfaMessages.loginMessages.get(result)), getString(R.string.tfa_btn_confirm)).show();
                    } else {
                        new SingleButtonDialog(getActivity(), (byte) 102, fragment, null, getString(R.string.tfa_dialog_msg_account_login_failed_general), getString(R.string.tfa_btn_confirm)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ConnectionManager.getInstance().disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts only while the progress dialog is showing, so a timeout arriving after progress was
     * hidden changes nothing.
     */
    @Override
    public void onRequestTimeout() {
        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgress();
            showPoorSignalDialog();
        }
    }

    @Override
    public void onUnlock(String id) {
        try {
            // Called by the account selection dialog with the chosen id. The dialog is closed
            // before the selection is sent. The id is kept so onResult can store it on
            // success.
            accountDialog.dismiss();
            accountDialog = null;

            selectedAccountId = id;
            RequestSender.getInstance().requestAccountLogin(selectedAccountId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the account and updates the views: the selector is enabled only when more than one
     * account is stored. The fingerprint option shows only when the account allows it and the
     * device has fingerprint hardware with an enrolled fingerprint. A null account is stored but
     * leaves the views unchanged.
     */
    private void showAccount(AccountStore.Account account) {
        selectedAccount = account;
        if (selectedAccount != null) {

            if (AccountStore.getInstance().getAccounts().size() > 1) {
                userIdView.setEnabled(true);
                userIdView.setOnClickListener(this);
                arrowView.setVisibility(View.VISIBLE);
            } else {
                userIdView.setEnabled(false);
                userIdView.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            }

            userIdView.setText(selectedAccount.getLid());

            // Enable or hide fingerprint login layout
            if (selectedAccount.isBio() && FingerprintSupport.isFingerprintHardwarePresent(getActivity()) && FingerprintSupport.isFingerprintEnrolled(getActivity())) {
                bioLoginLayout.setVisibility(View.VISIBLE);
            } else {
                bioLoginLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A key missing from the store passes null to showAccount, which clears the selection while
     * the received text stays shown.
     */
    @Override
    public void onMessage(String nextMessage) {
        userIdView.setText(nextMessage);
        showAccount(AccountStore.getInstance().getAccounts().get(nextMessage));
    }

    /**
     * Starts a challenge login for the selected account after a fingerprint match, with the same
     * UUID, device string and host and port defaults as the PIN path but no PIN.
     */
    public void onFingerprintAuthenticated(FingerprintManager.AuthenticationResult authentication) {
        showProgress();

        // Connect to the server and log in with the fingerprint
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String appUUID = Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", null);
                    if (appUUID == null) {
                        appUUID = UUID.randomUUID().toString();
                        Preferences.getInstance().putString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_APP_UUID", appUUID);
                    }

                    LoginSession.getInstance().startChallengeLogin(
                            getActivity(),
                            selectedAccount.getLid(),
                            appUUID,
                            selectedAccount.getRid(),
                            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + "$$" +
                                    Build.MANUFACTURER + "$$" +
                                    Build.MODEL + "$$" +
                                    Build.VERSION.SDK_INT,
                            "10",
                            Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost),
                            Preferences.getInstance().getInteger(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000)).intValue());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void onTextEvent(int event, CharSequence s) {
    }

    public void onFingerprintFailed() {
    }

    /**
     * Code 102 disconnects after a delay; 103 and 104 both request the account list in the current
     * language so the flow goes on once the dialog is closed.
     */
    @Override
    public void onResult(byte action) {
        switch (action) {
            case 102:
                new Thread(new DelayedLogoutTask()).start();
                break;
            case 103:
                RequestSender.getInstance().requestAccountList(MarketState.getInstance().getLanguage());
                break;
            case 104:
                RequestSender.getInstance().requestAccountList(MarketState.getInstance().getLanguage());
                break;

        }
    }

    /**
     * Closes the connection and hands the server's message lines to the hosting activity, which
     * must be a BaseActivity for the cast to succeed.
     */
    @Override
    public void onAccountNames(final ArrayList<String> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                try {
                    ConnectionManager.getInstance().disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((BaseActivity) getActivity()).showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, response);
            }
        });
    }

    @Override
    public void onLogonResult(LogonResult result) {

        final TfaLoginFragment fragment = this;

        handler.post(new Runnable() {
            @Override
            public void run() {

                // The server's auth token is compared with the stored login id ignoring case; when
                // they differ the store is rekeyed and selectedAccount is reloaded under the new
                // id.
                if (!selectedAccount.getLid().equalsIgnoreCase(MarketState.getInstance().getAuthToken())) {
                    try {
                        AccountStore.getInstance().updateLid(getActivity(), selectedAccount.getLid(), MarketState.getInstance().getAuthToken());
                        selectedAccount = AccountStore.getInstance().getAccounts().get(MarketState.getInstance().getAuthToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Forced PIN changes go straight to the change-PIN screen. A recommended change
                // shows dialog 104 and leaves the progress indicator for onAccountList to hide.
                // Any other result requests the account list directly.
                if (LogonResult.SUCCESS_FORCE_CHG_PWD == result || LogonResult.SUCCESS_FIRST_TIME_FORCE_CHG_PWD == result) {
                    hideProgress();
                    navigator.onRequest(TfaScreen.FORCE_CHANGE_PIN, null);
                } else if (LogonResult.SUCCESS_RECOMMEND_CHG_PWD == result) {
                    try {
                        new SingleButtonDialog(getActivity(), (byte) 104, fragment, null, getString(R.string.tfa_dialog_msg_recommend_change_pin), getString(R.string.btn_confirm)).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    RequestSender.getInstance().requestAccountList(MarketState.getInstance().getLanguage());
                }
            }
        });
    }

    @Override
    public void onResult(final ResultParser response) {

        final TfaLoginFragment fragment = this;

        handler.post(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                LogonResult loginResult = response.getResult();
                // This answers requestAccountLogin. On success the selected account id is stored through
                // setClientVersion and status listeners are told. On failure it is cleared and
                // dialog 102 leads to a disconnect.
                if (LogonResult.SUCCESS == loginResult) {

                    // Save current state data
                    MarketState.getInstance().setClientVersion(selectedAccountId);

                    try {
                        // A LibraryNotLoadedException here is only logged; the id stored above
                        // stays set.
                        SessionManager.getInstance().notifyLoggedOn();
                    } catch (LibraryNotLoadedException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        MarketState.getInstance().setClientVersion(null);
                        new SingleButtonDialog(getActivity(), (byte) 102, fragment, null, getString(R.string.tfa_dialog_msg_account_login_failed_general), getString(R.string.btn_confirm)).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * A null or empty list shows dialog 102, which leads to a disconnect; otherwise the reply is
     * kept and an account is chosen.
     */
    @Override
    public void onAccountList(final AccountListHandler response) {

        final TfaLoginFragment fragment = this;

        handler.post(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                if (response.getAccounts() != null && response.getAccounts().size() > 0) {
                    loginResponse = response;

                    // With accounts [A] the id at index 0 is sent at once; with [A, B] the
                    // selection dialog opens and nothing is sent until onUnlock gets a choice.
                    if (response.getAccounts().size() == 1) {
                        selectedAccountId = response.getAccountIds().get(0);
                        RequestSender.getInstance().requestAccountLogin(selectedAccountId);
                    } else {
                        try {
                            accountDialog = new AccountSelectionDialog(getActivity(), fragment, response.getAccountIds());
                            accountDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    try {
                        new SingleButtonDialog(getActivity(), (byte) 102, fragment, null, getString(R.string.tfa_dialog_msg_empty_account_list), getString(R.string.btn_confirm)).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void onRequestResult(ChallengeHandler message) {
    }

}
