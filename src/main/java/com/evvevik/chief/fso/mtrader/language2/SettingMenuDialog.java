/*
 * Builds a modal settings menu whose buttons pass the user's choice to a SettingMenuListener and
 * then close the dialog. The constructor decides whether to show the biometric toggle. It shows it
 * only when MarketState has an auth token, the device has fingerprint hardware with an enrolled
 * fingerprint, and AccountStore holds an account for that token. That account is kept in
 * selectedRecord so onClick can flip its bio flag. show() centers the window and sizes it to its
 * content before displaying it.
 */
package com.evvevik.chief.fso.mtrader.language2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.TreeMap;

import app.fingerprint.FingerprintSupport;
import app.market.cache.MarketState;
import app.api.response.AccountStore;

public final class SettingMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * Account matched by the current auth token. It stays null whenever the bio button is hidden,
     * and the bio button gets this listener only when the account was found, so onClick never
     * reaches the bio branch with it null.
     */
    private AccountStore.Account selectedRecord;
    private final SettingMenuListener listener;

    public SettingMenuDialog(Context context, SettingMenuListener listener) {
        super(context, android.R.style.Theme_Holo_Dialog);

        this.listener = listener;

        // Not cancelable, so the back key does not close it; only the buttons below call
        // dismiss().
        setCancelable(false);

        // requestWindowFeature has to run before setContentView, otherwise Android rejects it.
        requestWindowFeature(1);

        setContentView(R.layout.dialog_setting_menu);

        MarketState tp = MarketState.getInstance();
        // Failing any of the three checks (token, hardware, enrolled fingerprint) hides the bio
        // button and leaves it without a click listener.
        if (tp.getAuthToken() != null && FingerprintSupport.isFingerprintHardwarePresent(context) && FingerprintSupport.isFingerprintEnrolled(context)) {
            AccountStore instance = AccountStore.getInstance();
            TreeMap<String, AccountStore.Account> accounts = instance.getAccounts();
            MarketState tp2 = MarketState.getInstance();
            // Accounts are looked up by auth token; with no match there is nothing to toggle, so
            // the button is hidden below.
            selectedRecord =  (AccountStore.Account) accounts.get(tp2.getAuthToken());
            if (selectedRecord != null) {
                AccountStore.Account account = selectedRecord;
                // The label offers the opposite of the current state: disable when bio is on,
                // enable when it is off.
                if (account.isBio()) {
                    Button button_change_bio = (Button) findViewById(R.id.btn_change_bio);
                    button_change_bio.setText(getContext().getString(R.string.disable_bio_label));
                } else {
                    Button button_change_bio2 = (Button) findViewById(R.id.btn_change_bio);
                    button_change_bio2.setText(getContext().getString(R.string.enable_bio_label));
                }
                ((Button) findViewById(R.id.btn_change_bio)).setOnClickListener(this);
            } else {
                Button button = (Button) findViewById(R.id.btn_change_bio);
                button.setVisibility(View.GONE);
            }
        } else {
            Button button_change_bio3 = (Button) findViewById(R.id.btn_change_bio);
            button_change_bio3.setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.btn_chnage_language)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_change_pwd)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_change_login_id)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

            // Each branch compares the clicked view with the looked-up button, calls the matching
            // listener method and then dismisses.
            if (v.equals(findViewById(R.id.btn_chnage_language))) {
                listener.onChangeLanguage();
                dismiss();

            } else  if (v.equals(findViewById(R.id.btn_change_pwd))) {
                // This menu path always passes false for force.
                listener.onChangePassword(false);
                dismiss();

            } else  if (v.equals(findViewById(R.id.btn_change_login_id))) {
                listener.onChangeLoginId();
                dismiss();

            } else  if (v.equals(findViewById(R.id.btn_change_bio))) {
                AccountStore instance2 = AccountStore.getInstance();
                Context context = getContext();
                MarketState tp2 = MarketState.getInstance();
                String authToken = tp2.getAuthToken();
                AccountStore.Account account = selectedRecord;
                try {
                // Writes the negated bio flag for the current auth token. A failure is only
                // printed, and the dialog closes either way.
                instance2.updateBio(context, authToken, !account.isBio());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();

            } else {
                if (v.equals(findViewById(R.id.btn_cancel))) {
                    dismiss();
                }
            }

        }


    @Override
    public void show() {
        // Gravity and wrap-content height go into the window attributes before super.show(), so
        // the dialog first appears centered and sized to its content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window2 = getWindow();
        window2.setAttributes(params);

        super.show();
    }
}
