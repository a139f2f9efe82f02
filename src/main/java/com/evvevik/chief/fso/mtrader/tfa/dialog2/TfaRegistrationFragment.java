/*
 * Collects login ID, ID number, password, country code and phone number, and starts two-factor
 * registration with them. Next checks that the four text fields are filled, then connects on a
 * background thread using the stored server address. onConnected sends the login with the fields
 * and a public key from MarketState. onRegistrationAccepted then moves to the OTP screen. Server
 * messages and request failures close the connection before showing a dialog, and AuthController
 * events reach this fragment only between onShown and onHidden.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.trade.protocol.code.LogonOutcome;
import app.trade.config.ClientConfig;
import app.api.listener.AuthListener;
import app.api.response.AuthController;
import app.api.response.ConnectionManager;
import app.market.cache.MarketState;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.login.activity.ChiefeasySSOSelectCountryCodeActivity;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.language.Preferences;
import com.evvevik.chief.fso.mtrader.tfa.listener.ByteCallback;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaMessages;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SingleButtonDialog;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TfaRegistrationFragment extends TfaBaseFragment
        implements View.OnClickListener,
        AuthListener,
        ByteCallback {

    private EditText loginIdField = null;
    private EditText idNumberField = null;
    private EditText passwordField = null;
    private EditText phoneField = null;
    private TextView countryCodeView = null;
    private TextView forgotPasswordView = null;
    private Button nextButton = null;
    private ImageView countryArrow = null;

    @Override
    public void onServerMessages(final ArrayList<String> messages) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The disconnect sits in its own try, so a failure there is printed and the
                // messages are still shown.
                hideProgress();
                try {
                    ConnectionManager.getInstance().disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                (((BaseActivity) getActivity())).showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, messages);
            }
        });
    }

    @Override
    public void onDisconnected() {
        // A disconnect is reported only while the progress dialog is showing, meaning a request is
        // in flight. Otherwise it is ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgress();
            showPoorSignalDialog();
        }
    }

    @Override
    public void onShown() {
        AuthController.getInstance().addListener(this);
    }

    @Override
    public void onHidden() {
        AuthController.getInstance().removeListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK changes the country code, read from the
        // "countryCode" extra. Any other code or a cancel keeps the current value.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    String country = data.getStringExtra("countryCode");
                    countryCodeView.setText(country);
                }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {

            // All four fields must be non-empty. Spaces count as content because nothing is
            // trimmed.
            if (loginIdField.getText().toString().length() <= 0 || passwordField.getText().toString().length() <= 0 || idNumberField.getText().toString().length() <= 0 || phoneField.getText().toString().length() <= 0) {

                // Each empty field adds its label and a newline to the base warning. With login ID
                // and phone empty, the text is the warning, then the login ID label and a newline,
                // then the phone label and a newline.
                String warningMessage = getText(R.string.enter_field_warning_message).toString();

                if (loginIdField.getText().toString().length() <= 0) {
                    warningMessage += new StringBuilder().append(getText(R.string.tfa_login_page_login_id).toString()).append("\n").toString();
                }

                if (passwordField.getText().toString().length() <= 0) {
                    warningMessage += new StringBuilder().append(getText(R.string.tfa_login_page_password).toString()).append("\n").toString();
                }

                if (idNumberField.getText().toString().length() <= 0) {
                    warningMessage += new StringBuilder().append(getText(R.string.tfa_regitsration_page_id_number).toString()).append("\n").toString();
                }

                if (phoneField.getText().toString().length() <= 0) {
                    warningMessage += new StringBuilder().append(getText(R.string.tfa_regitsration_page_phone_number).toString()).append("\n").toString();
                }

                try {

                    // Byte.valueOf("111") gives 111. The callback is null, so confirming only
                    // closes the dialog.
                    SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), Byte.valueOf("111"), null, null, warningMessage, getString(R.string.confirm_button_label));
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                showProgress();
                // Uppercased on the UI thread before the thread starts, so both connect and the
                // later login in onConnected read the uppercase ID.
                loginIdField.setText(loginIdField.getText().toString().toUpperCase());
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Host and port fall back to ClientConfig's primaryHost and 9000 when
                            // nothing is stored. A connect exception hides the progress dialog
                            // and shows the poor signal dialog.
                            AuthController.getInstance().connect(loginIdField.getText().toString(), Preferences.getInstance().getString(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "SharePreferenceKey.KEY_SERVER_IP", new ClientConfig().primaryHost), Preferences.getInstance().getInteger(getActivity(), "com.evvevik.chief.fso.mtrader.common.constants.SharePreferenceKey.SHARE_PREF_NAME", "KEY_SERVER_PORT_TRADE", Integer.valueOf(9000)).intValue());

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    showPoorSignalDialog();
                                }
                            });
                        }
                    }
                }).start();
            }

        } else if (v == countryCodeView || v == countryArrow) {
            // The country code text and the arrow both open the picker, whose result returns
            // through onActivityResult.
            ChiefeasySSOSelectCountryCodeActivity.Launcher.startForResult(this);

        } else if (v == forgotPasswordView) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the forgot-password page for the current language in whatever app handles
            // ACTION_VIEW for that URI.
            intent.setData(Uri.parse(TfaMessages.getForgotPasswordUrl(LocaleManager.getInstance().getLanguageType())));
            startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_tfa_registration, container, false);

        loginIdField = (EditText) view.findViewById(R.id.et_login_id);
        loginIdField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uppercasing also happens when focus leaves the field, so the shown ID matches
                // what will be sent.
                if (v.equals(loginIdField) && !hasFocus) {
                    loginIdField.setText(loginIdField.getText().toString().toUpperCase());
                }
            }
        });

        idNumberField = (EditText) view.findViewById(R.id.et_id_number);
        passwordField = (EditText) view.findViewById(R.id.et_pwd);
        phoneField = (EditText) view.findViewById(R.id.et_tel_no);
        countryCodeView = (TextView) view.findViewById(R.id.tv_country_code);
        countryCodeView.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        countryArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        countryArrow.setOnClickListener(this);
        forgotPasswordView = (TextView) view.findViewById(R.id.tv_forgot_pwd);
        forgotPasswordView.setOnClickListener(this);

        // Each new view starts with the country code 852 until the picker returns another.
        countryCodeView.setText("852");
        return view;
    }

    /**
     * Logon outcomes need no handling on this screen.
     */
    @Override
    public void onLogonResult(final LogonOutcome logonOutcome, final String logonMessage, final String clientCode) {
    }

    @Override
    public void onRequestFailed(final LogonOutcome logonOutcome) {
        final TfaRegistrationFragment callback = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                try {
                    // The connection is closed before the failure dialog. onResult(byte) here
                    // ignores every code, so confirming only closes it.
                    ConnectionManager.getInstance().disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    SingleButtonDialog dialog = new SingleButtonDialog(getActivity(), (byte) 101, callback, null, getString(R.string.tfa_dialog_msg_registration_fail), getString(R.string.tfa_btn_confirm));
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConnected() {

        try {
            // Runs after connect succeeds and reads the fields again at that moment. The public
            // key comes from MarketState rather than from this fragment.
            AuthController.getInstance().login(loginIdField.getText().toString(), idNumberField.getText().toString(), passwordField.getText().toString(), countryCodeView.getText().toString(), phoneField.getText().toString(), MarketState.getInstance().getPublicKeyBody());

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(byte dialogRequest) {
    }

    @Override
    public void onRegistrationAccepted() {
        // Posted to the UI thread. The progress indicator is cleared before the OTP screen is
        // requested, with no bundle.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                (navigator).onRequest(TfaScreen.REGISTRATION_OTP, null);
            }
        });
    }

}
