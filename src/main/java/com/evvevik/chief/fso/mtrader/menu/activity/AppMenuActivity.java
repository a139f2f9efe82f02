/*
 * Runs the app menu screen: a title bar with the user id, logout and settings buttons, and a
 * ViewPager holding a single AppMenuFragment. It opens the settings, language, change-password and
 * change-login-id dialogs, keeping each in a field that onDismiss clears, so a repeat tap while
 * one is open does nothing. Two server round trips share state through the pending fields. A
 * password change first requests a public key, then onToken sends the change and onVerifyResult
 * reports it. A login id change is sent directly and answered in onAction. Dispatcher callbacks
 * post their UI work through uiHandler.
 */
package com.evvevik.chief.fso.mtrader.menu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.market.cache.MarketState;
import app.trade.protocol.code.OutcomeFlag;
import app.trade.protocol.code.PinChangeResult;
import app.market.feed.xml.ActionHandler;
import app.market.feed.xml.TokenHandler;
import app.market.feed.xml.VerifyResultHandler;
import app.listener2.ActionListener;
import app.listener2.TokenListener;
import app.listener2.VerifyResultListener;
import app.api.response.AccountStore;
import app.api.response.EventDispatcher;
import app.api.response.RequestSender;

import com.evvevik.chief.fso.mtrader.setting.adapter.FragmentPageAdapter;
import com.evvevik.chief.fso.mtrader.menu.AppMenuFragment;
import com.evvevik.chief.fso.mtrader.language2.LanguageDialog;
import com.evvevik.chief.fso.mtrader.language2.SettingMenuDialog;
import com.evvevik.chief.fso.mtrader.language2.SettingMenuListener;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.dialog.ChangeLoginIdDialog;
import com.evvevik.chief.fso.mtrader.dialog.ChangePasswordDialog;
import com.evvevik.chief.fso.mtrader.dialog.InAppMessageDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.labels.ResourceMaps;
import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class AppMenuActivity extends BaseActivity implements View.OnClickListener, SettingMenuListener,
        ChangePasswordDialog.ChangePasswordListener, TokenListener, VerifyResultListener, ActionListener,
        ChangeLoginIdDialog.ChangeLoginIdListener {

    private FragmentManager fragmentManager = null;

    private ViewPager viewPager = null;
    private PagerAdapter pagerAdapter = null;
    private Fragment mainFragment = null;
    private ArrayList<Fragment> fragments = null;

    private AutoResizeTextView userIdView = null;
    private AutoResizeTextView titleView = null;
    private Button logoutButton = null;
    private Button settingsButton = null;

    private SettingMenuDialog settingsDialog = null;
    private LanguageDialog languageDialog = null;
    private InAppMessageDialog loginIdDialog = null;
    private InAppMessageDialog passwordDialog = null;
    private ChangePasswordDialog changePinDialog = null;
    private InAppMessageDialog resultDialog = null;
    private ChangeLoginIdDialog progressDialog2 = null;
    private InAppMessageDialog messageDialog = null;

    /**
     * Pending values bridge a request and its asynchronous answer: pendingLoginId and
     * pendingPassword are read in onToken, and pendingKey is read in onAction.
     */
    private String pendingLoginId = null;
    private String pendingPassword = null;
    private String pendingKey = null;

    /**
     * Unknown codes fall back to the "0" entry, so PASSWORD_RESULT_MESSAGES must contain "0".
     * Without it, unboxing the null lookup throws NullPointerException.
     */
    private String getMessageForCode(String code) {

        String message = null;

        if (ResourceMaps.PASSWORD_RESULT_MESSAGES.containsKey(code)) {
            int id = ResourceMaps.PASSWORD_RESULT_MESSAGES.get(code);
            message = this.getString(id);

        } else {
            int id = ResourceMaps.PASSWORD_RESULT_MESSAGES.get("0");
            message = this.getString(id);
        }

        return message;
    }

    @Override
    public void resume() {
        super.resume();
        // Refreshes the user id in the title bar each time the base class resumes the screen.
        this.loadSessionState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

        // Every findViewById below reads from this layout, so it must be set first.
        this.setContentView(R.layout.activity_app_menu);

        this.fragmentManager = this.getSupportFragmentManager();

        // The only page of the pager; onResumeSession adds it to fragments and builds the adapter
        // over that list.
        this.mainFragment = new AppMenuFragment();

        this.viewPager = (ViewPager) findViewById(R.id.vp_app_menu);

        this.fragments = new ArrayList<Fragment>();

        this.userIdView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_user_id);
        this.titleView = (AutoResizeTextView) findViewById(R.id.tv_page_title_bar_title);
        // The title text is hidden, so the bar shows only the user id.
        this.titleView.setVisibility(View.INVISIBLE);

        this.logoutButton = (Button) findViewById(R.id.btn_action_bar_logout);
        this.logoutButton.setOnClickListener(this);

        this.settingsButton = (Button) findViewById(R.id.btn_action_bar_settings);
        this.settingsButton.setOnClickListener(this);

    }

    @Override
    public void registerListeners() {

        // Registers this activity for three dispatcher events; the casts choose which listener
        // interface each call receives. unregisterListeners must remove the same three
        // registrations.
        EventDispatcher.getInstance().addRejectListener(this);
        EventDispatcher.getInstance().addStatusListener((VerifyResultListener) this);
        EventDispatcher.getInstance().addAuctionListener((ActionListener) this);
    }

    @Override
    public void onClick(View view) {

        // Logout does not end the session here; it goes through showInfoDialog, the same path as
        // the back key.
        if (view.equals(this.logoutButton)) {
            this.showInfoDialog();
        } else if (view.equals(this.settingsButton)) {

            // Only one settings dialog exists at a time: the field stays set until onDismiss
            // clears it.
            if (this.settingsDialog == null) {
                try {
                    this.settingsDialog = new SettingMenuDialog(this, this);
                    this.settingsDialog.setOnDismissListener(this);
                    this.settingsDialog.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // Clearing the matching field lets the next button press or callback build a new dialog.
        // passwordDialog, resultDialog and messageDialog are not cleared here.
        if (dialog.equals(this.settingsDialog)) {
            this.settingsDialog = null;
        } else if (dialog.equals(this.loginIdDialog)) {
            this.loginIdDialog = null;
        } else if (dialog.equals(this.changePinDialog)) {
            this.changePinDialog = null;
        } else if (dialog.equals(this.progressDialog2)) {
            this.progressDialog2 = null;
        } else if (dialog.equals(this.languageDialog)) {
            this.languageDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and shows the same dialog as logout, so it never simply closes the
        // menu.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showInfoDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Open dialogs are closed when the screen leaves the foreground. For those that have this
        // activity as their dismiss listener, dismiss also runs onDismiss and resets their fields.
        if (this.loginIdDialog != null) {
            this.loginIdDialog.dismiss();
        }

        if (this.passwordDialog != null) {
            this.passwordDialog.dismiss();
        }

        if (this.changePinDialog != null) {
            this.changePinDialog.dismiss();
        }

        if (this.resultDialog != null) {
            this.resultDialog.dismiss();
        }

        if (this.progressDialog2 != null) {
            this.progressDialog2.dismiss();
        }

        if (this.messageDialog != null) {
            this.messageDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A null client version makes this call the inherited onConnected.
        if (MarketState.getInstance().getClientVersion() == null) {
            this.onConnected();
        }
    }

    @Override
    protected void onResumeSession() {

        super.onResumeSession();

        // Appends the menu fragment on every call and rebuilds the pager adapter over the list;
        // stopServices empties the list again.
        this.fragments.add(this.mainFragment);

        try {
            this.pagerAdapter = new FragmentPageAdapter(this.fragmentManager, this.fragments);
            this.viewPager.setAdapter(this.pagerAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadSessionState() {

        try {
            // Fills the page_title_bar_user_id format with MarketState's client version. If that
            // throws, the same format is filled with an empty string so the bar still shows its
            // label.
            this.userIdView.setTextAndResize(String.format(this.getString(R.string.page_title_bar_user_id), MarketState.getInstance().getClientVersion()));
        } catch (Exception ex) {
            this.userIdView.setTextAndResize(String.format(this.getString(R.string.page_title_bar_user_id), ""));
        }
    }

    @Override
    public void pauseServices() {

    }

    @Override
    public void stopServices() {
        // Empties the list that onResumeSession appends the menu fragment to.
        this.fragments.clear();
    }

    @Override
    public void unregisterListeners() {

        EventDispatcher.getInstance().removeRejectListener(this);
        EventDispatcher.getInstance().removeStatusListener((VerifyResultListener) this);
        EventDispatcher.getInstance().removeAuctionListener((ActionListener) this);
    }


    @Override
    public void onChangePassword(boolean isPinUpdate) {

        // Clears credentials from any earlier attempt so onToken cannot send stale values for this
        // new dialog.
        this.pendingLoginId = null;
        this.pendingPassword = null;

        // Ignored while a change-password dialog is already open.
        if (this.changePinDialog == null) {
            try {
                this.changePinDialog = new ChangePasswordDialog(this, this);
                this.changePinDialog.setOnDismissListener(this);
                this.changePinDialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onLoginIdConfirmed(final String key) {

        // Kept for onAction, which writes it to AccountStore and makes it the auth
        // token.
        this.pendingKey = key;

        // The current auth token is the key into AccountStore's accounts. With no account for it,
        // no progress dialog is shown and no request is sent, although pendingKey has already been
        // replaced.
        String token = MarketState.getInstance().getAuthToken();
        AccountStore.Account account = (AccountStore.Account) AccountStore.getInstance().getAccounts().get(token);

        if (account != null) {
            this.showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);

            // The app UUID is read from shared preferences, with an empty string when it was never
            // stored.
            String uuid = Preferences.getInstance().getString(this,
                    "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                    "SharePreferenceKey.KEY_APP_UUID", "");
            // Sends the auth token, the new login id key, the UUID and the account's rid; the
            // answer arrives in onAction.
            RequestSender.getInstance().changeLoginId(MarketState.getInstance().getAuthToken(), key, uuid, account.getRid());
        }

    }

    @Override
    public void onCancel2() {

    }

    @Override
    public void onChangeLoginId() {

        // Ignored while a change-login-id dialog is already open.
        if (this.progressDialog2 == null) {
            try {
                this.progressDialog2 = new ChangeLoginIdDialog(this, this);
                this.progressDialog2.setOnDismissListener(this);
                this.progressDialog2.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onChangeLanguage() {

        if (this.languageDialog == null) {
            try {
                this.languageDialog = new LanguageDialog(this, new LanguageDialog.OnLanguageChangedListener() {

                    @Override
                    public void onLanguageChanged() {

                        // Restarts this screen from its own launch intent so every view is
                        // inflated again after the language changes.
                        AppMenuActivity.this.finish();
                        AppMenuActivity.this.startActivity(AppMenuActivity.this.getIntent());
                    }
                });
                this.languageDialog.setOnDismissListener(this);
                this.languageDialog.show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * Step one of a two-step change: this requests a public key. onToken then sends
     * the change using the pending login id and password. The progress dialog spans both steps.
     */
    @Override
    public void onPasswordConfirmed(final String loginId, final String password) {

        this.pendingLoginId = loginId;
        this.pendingPassword = password;

        String token = MarketState.getInstance().getAuthToken();
        AccountStore.Account account = (AccountStore.Account) AccountStore.getInstance().getAccounts().get(token);

        // Without an account for the current token no key request goes out, and the pending values
        // stay set until the next onChangePassword.
        if (account != null) {
            this.showProgressDialog(TimerManager.TimerDuration.DEFAULT_SHORT);

            String uuid = Preferences.getInstance().getString(this,
                    "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME",
                    "SharePreferenceKey.KEY_APP_UUID", "");
            // Only the token, UUID and rid go out here; the password waits in the pending fields
            // until the key arrives in onToken.
            RequestSender.getInstance().requestPublicKey(MarketState.getInstance().getAuthToken(), uuid, account.getRid());
        }

    }

    @Override
    public void onAction(final ActionHandler handler) {

        final BaseActivity menuActivity = this;

        // The dispatcher callback posts to uiHandler so that dialogs and views are changed from
        // the handler's thread.
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // The progress dialog opened in onLoginIdConfirmed is closed whatever the result.
                AppMenuActivity.this.dismissProgressDialog();

                if (OutcomeFlag.SUCCESS == handler.getResult()) {

                    try {
                        // Closes the change-login-id dialog, whose dismiss resets progressDialog2
                        // through onDismiss, then shows the success message.
                        AppMenuActivity.this.progressDialog2.dismiss();
                        AppMenuActivity.this.messageDialog = new InAppMessageDialog(menuActivity, menuActivity);
                        AppMenuActivity.this.messageDialog.setTitleAndMessage("", AppMenuActivity.this.getString(R.string.chg_login_id_success_message));
                        AppMenuActivity.this.messageDialog.setCloseText(AppMenuActivity.this.getString(R.string.btn_ok));
                        AppMenuActivity.this.messageDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Order matters: updateLid is given the current auth token, which the next
                        // line replaces with pendingKey. Swapping the two would pass the new key
                        // as the lookup token.
                        AccountStore.getInstance().updateLid(menuActivity, MarketState.getInstance().getAuthToken(), AppMenuActivity.this.pendingKey);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    MarketState.getInstance().setAuthToken(AppMenuActivity.this.pendingKey);

                } else {
                    // Every non-success result shows the same message from the "0" entry of
                    // LOGIN_ID_RESULT_MESSAGES.
                    AppMenuActivity.this.showAlertDialog(AppMenuActivity.this.getString(R.string.btn_ok), "",
                            AppMenuActivity.this.getString(ResourceMaps.LOGIN_ID_RESULT_MESSAGES.get("0")));
                }
            }
        });

    }

    @Override
    public void onVerifyResult(final VerifyResultHandler handler) {

        final BaseActivity menuActivity = this;

        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // Ends the progress dialog that onPasswordConfirmed opened and onToken left
                // running.
                AppMenuActivity.this.dismissProgressDialog();

                if (PinChangeResult.SUCCESS == handler.getResult()) {

                    try {
                        // Dismissing runs onDismiss, which clears changePinDialog.
                        AppMenuActivity.this.changePinDialog.dismiss();

                        AppMenuActivity.this.resultDialog = new InAppMessageDialog(menuActivity, menuActivity);
                        AppMenuActivity.this.resultDialog.setTitleAndMessage("", AppMenuActivity.this.getString(R.string.chg_pwd_success_message));
                        AppMenuActivity.this.resultDialog.setCloseText(AppMenuActivity.this.getString(R.string.btn_ok));
                        AppMenuActivity.this.resultDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // Failure text here depends on the result's code, unlike onAction, where every
                    // failure shows one message.
                    String message = AppMenuActivity.this.getMessageForCode(handler.getResult().getCode());
                    AppMenuActivity.this.showAlertDialog(AppMenuActivity.this.getString(R.string.btn_ok), "", message);
                }
            }
        });

    }

    @Override
    public void onToken(final TokenHandler handler) {

        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // On success the progress dialog stays open until onVerifyResult dismisses
                // it. Only the failure branch closes it here.
                if (PinChangeResult.SUCCESS == handler.getResult()) {

                    try {
                        // strip the PEM header and footer before sending the key
                        String publicKey = handler.getOneTimeKey();
                        // Only the exact header with its newline and the footer are removed:
                        // "-----BEGIN PUBLIC KEY-----\nABC\n-----END PUBLIC KEY-----" becomes
                        // "ABC\n", keeping the body's line breaks.
                        String exponent = publicKey.replace("-----BEGIN PUBLIC KEY-----\n", "");
                        exponent = exponent.replace("-----END PUBLIC KEY-----", "");

                        // The variable named exponent holds the stripped key body, which is sent
                        // together with the pending login id and password.
                        RequestSender.getInstance().changePassword(MarketState.getInstance().getAuthToken(), AppMenuActivity.this.pendingLoginId, AppMenuActivity.this.pendingPassword, exponent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {

                    AppMenuActivity.this.dismissProgressDialog();

                    // The server's error codes are shown in a message-only dialog.
                    AppMenuActivity.this.showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, handler.getErrorCodes());
                }
            }
        });
    }
}
