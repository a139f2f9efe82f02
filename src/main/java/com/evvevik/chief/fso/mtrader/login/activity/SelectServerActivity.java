/*
 * Lets the user choose one of two hosts from ClientConfig or a custom IP with trade and quote
 * ports, and saves the choice to preferences under the server IP, trade-port and quote-port keys.
 * onCreate reads the saved IP back to decide which of the three checkboxes starts checked and to
 * fill the custom fields. onClick makes the checkboxes behave as a single choice and, on confirm,
 * writes the selection and closes. Views are fetched through findView, which caches them by id, so
 * identity comparisons in onClick see the same instances each time.
 */
package com.evvevik.chief.fso.mtrader.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SingleButtonDialog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import app.trade.config.ClientConfig;

import java.util.HashMap;

public final class SelectServerActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Views are compared by reference; this works because findView returns the cached instance
        // that was registered as the listener target.
        if (view == (ImageView) findView(R.id.iv_close)) {
            finish();
        } else if (view == (CheckBox) findView(R.id.cb_server1) || view == (CheckBox) findView(R.id.cb_server2)
                || view == (CheckBox) findView(R.id.cb_custom)) {
            // All three boxes are cleared and then the tapped one is checked, so exactly one stays
            // checked. Tapping the box that is already checked leaves it checked, even though the
            // CheckBox has just toggled itself off.
            CheckBox cb_server1 = (CheckBox) findView(R.id.cb_server1);
            cb_server1.setChecked(false);
            CheckBox cb_server2 = (CheckBox) findView(R.id.cb_server2);
            cb_server2.setChecked(false);
            CheckBox cb_custom = (CheckBox) findView(R.id.cb_custom);
            cb_custom.setChecked(false);
            ((CheckBox) view).setChecked(true);

        } else if (view == (TextView) findView(R.id.btn_confirm)) {
            // Both preset hosts are saved with the fixed ports 9000 for trade and 9001 for quote.
            CheckBox cb_server1 = (CheckBox) findView(R.id.cb_server1);
            if (cb_server1.isChecked()) {
                Preferences.getInstance().putString(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost);
                Preferences.getInstance().putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000));
                Preferences.getInstance().putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_QUOTE", Integer.valueOf(9001));

            } else {
                // Once onCreate has run, one box is always checked, so reaching the inner else
                // means the custom box is selected.
                CheckBox checkBox = (CheckBox) findView(R.id.cb_server2);
                if (checkBox.isChecked()) {
                    Preferences.getInstance().putString(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().secondaryHost);
                    Preferences.getInstance().putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000));
                    Preferences.getInstance().putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_QUOTE", Integer.valueOf(9001));

                } else {
                    // Custom server: all three fields must be filled in
                    EditText et_ip = (EditText) findView(R.id.et_ip);
                    // Each later field is only checked while the earlier ones are non-empty, so
                    // isEmpty ends up true if any of the three is blank.
                    boolean isEmpty = et_ip.getText().length() == 0;
                    if (!isEmpty) {
                        EditText et_port_trade = (EditText) findView(R.id.et_port_trade);
                        isEmpty = et_port_trade.getText().length() == 0;
                    }
                    if (!isEmpty) {
                        EditText et_port_quote = (EditText) findView(R.id.et_port_quote);
                        isEmpty = et_port_quote.getText().length() == 0;
                    }
                    int portTrade = 0;
                    int portQuote = 0;
                    if (!isEmpty) {
                        // Ports that are not valid numbers are handled like blank fields.
                        try {
                            // A value outside int range, such as "99999999999", also throws
                            // NumberFormatException here and is treated as blank. A parse of
                            // "9000" gives 9000 and passes.
                            portTrade = Integer.parseInt(((EditText) findView(R.id.et_port_trade)).getText().toString());
                            portQuote = Integer.parseInt(((EditText) findView(R.id.et_port_quote)).getText().toString());
                        } catch (NumberFormatException ex) {
                            isEmpty = true;
                        }
                    }
                    if (!isEmpty) {
                        Preferences h1 = Preferences.getInstance();
                        EditText et_ip1 = (EditText) findView(R.id.et_ip);
                        // The IP text is stored exactly as typed, and the parsed ports are stored
                        // alongside it.
                        h1.putString(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", et_ip1.getText().toString());
                        Preferences h2 = Preferences.getInstance();
                        h2.putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", portTrade);
                        Preferences h3 = Preferences.getInstance();
                        h3.putInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_QUOTE", portQuote);

                    } else {
                       // The dialog asks the user to enter the IP. If showing it fails, the error
                       // is printed, and the return keeps this screen open so the fields can be
                       // corrected.
                       try {
                           (new SingleButtonDialog(this, (byte)1, null, null, this.getString(R.string.input_ip), this.getString(R.string.confirm_login_id_label))).show();
                       }
                       catch (Exception  ex) {
                           ex.printStackTrace();
                       }

                        return;
                    }
                }
            }


            // Reached after any successful save, whether preset or custom.
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_server);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            Window window = getWindow();
            // On API 23+ the status bar gets the light_gold colour with dark icons.
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.light_gold));
        }
        // The layout is set a second time, replacing the first view tree. findView has not been
        // called yet, so the cache holds no views from the discarded tree.
        setContentView(R.layout.activity_select_server);
        TextView tv_server_1 = (TextView) findView(R.id.tv_server1);
        String firstServerIp = new ClientConfig().primaryHost;
        // The labels show the hosts in lower case, while the comparisons below use ClientConfig's
        // values unchanged.
        String str = firstServerIp.toLowerCase();
        tv_server_1.setText(str);
        TextView tv_server_2 = (TextView) findView(R.id.tv_server2);
        String secondServerIp = new ClientConfig().secondaryHost;
        str = secondServerIp.toLowerCase();
        tv_server_2.setText(str);
        ((ImageView) findView(R.id.iv_close)).setOnClickListener((View.OnClickListener) this);
        ((TextView) findView(R.id.btn_confirm)).setOnClickListener((View.OnClickListener) this);
        // Defaults to the primary host, so with nothing saved the first server is preselected.
        String server_ip = Preferences.getInstance().getString(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost);
        if (TextUtils.equals(server_ip, new ClientConfig().primaryHost)) {
            CheckBox cb_server1 = (CheckBox) findView(R.id.cb_server1);
            cb_server1.setChecked(true);

        } else if (TextUtils.equals(server_ip, new ClientConfig().secondaryHost)) {
            CheckBox cb_server2 = (CheckBox) findView(R.id.cb_server2);
            cb_server2.setChecked(true);

        } else {
            // Any saved IP that matches neither preset selects the custom box. The fields are then
            // filled from preferences, with ports defaulting to 9000 and 9001.
            CheckBox cb_custom = (CheckBox) findView(R.id.cb_custom);
            cb_custom.setChecked(true);
            ((EditText) findView(R.id.et_ip)).setText(Preferences.getInstance().getString(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost));
            ((EditText) findView(R.id.et_port_trade)).setText(String.valueOf(Preferences.getInstance().getInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000)).intValue()));
            ((EditText) findView(R.id.et_port_quote)).setText(String.valueOf(Preferences.getInstance().getInteger(this, "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_QUOTE", Integer.valueOf(9001)).intValue()));
        }

        ((CheckBox) findView(R.id.cb_server1)).setOnClickListener((View.OnClickListener) this);
        ((CheckBox) findView(R.id.cb_server2)).setOnClickListener((View.OnClickListener) this);
        ((CheckBox) findView(R.id.cb_custom)).setOnClickListener((View.OnClickListener) this);
    }

    // Looks up a view by id, caching the result
    public View findView(int id) {
        // The map is created lazily on first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            // If the id is not in the layout, null is cached, and the get above then misses again,
            // so the lookup repeats on every call.
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    /**
     * Maps boxed view ids to the View found for them, filled by findView.
     */
    private HashMap viewCache;

    /**
     * A single Launcher is shared by all callers; it holds no state.
     */
    public static final SelectServerActivity.Launcher launcher = new SelectServerActivity.Launcher();

    public static final class Launcher {
        /**
         * Starts this screen from the given activity as a new activity on top of the caller.
         */
        public final void launch(Activity activity) {
            Intent intent = new Intent(activity, SelectServerActivity.class);
            if (activity != null) {
                activity.startActivity(intent);
            }
        }

        public Launcher() {
        }
    }
}
