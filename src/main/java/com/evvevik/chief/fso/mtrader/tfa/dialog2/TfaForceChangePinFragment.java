/*
 * Screen that makes the user set a new PIN, checks it locally and sends it to the server only when
 * it passes. onClick checks the two inputs in a fixed order: empty fields, then a mismatch, then
 * length, then character classes. It shows a toast for the first check that fails. A valid PIN
 * starts the progress indicator and a change request, and onChangePinResult posts its handling to
 * the fragment's handler before touching views. Success and failure each open a one-button dialog
 * whose code, 102 or 101, onResult maps back to the login screen; a request timeout leads there
 * too.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.api.response.EventDispatcher;
import app.api.response.RequestSender;
import app.market.cache.MarketState;
import app.trade.protocol.code.PinChangeResult;
import app.market.feed.xml.ResultHandler;
import app.client.sdk.api.core.listener.ChangePinListener;

import com.evvevik.chief.fso.mtrader.tfa.listener.ByteCallback;
import com.evvevik.chief.fso.mtrader.tfa.dialog.SingleButtonDialog;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaMessages;
import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class TfaForceChangePinFragment extends TfaBaseFragment implements View.OnClickListener, ChangePinListener, ByteCallback {

    /**
     * Bound in onCreateView; onClick compares the clicked view by identity against questionView
     * and confirmButton, so these must be set before any click arrives.
     */
    private EditText newPasswordInput = null;
    private EditText confirmPasswordInput = null;
    private ImageView questionView = null;
    private Button confirmButton = null;

    /**
     * Hides the progress indicator and returns to the login screen only when the poor-signal
     * dialog is dismissed, so the message stays up until the user closes it.
     */
    @Override
    public void onRequestTimeout() {
        hideProgress();
        showPoorSignalDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                navigator.onRequest(TfaScreen.LOGIN, null);
            }
        });
    }

    /**
     * Registration follows visibility, and onHidden removes the same listener, so any listener
     * added here needs a matching removal there.
     */
    @Override
    public void onShown() {
        EventDispatcher.getInstance().addLogListener(this);
    }

    @Override
    public void onHidden() {
        EventDispatcher.getInstance().removeLogListener(this);
    }

    @Override @SuppressWarnings("ResourceType")
    public void onClick(View v) {

        if (v == confirmButton) {
            String newPassword = newPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            boolean valid = false;

            // Both flags are computed before branching so the warning below can name each missing
            // field separately.
            boolean fillNewPwd = newPassword != null && !"".equals(newPassword);
            boolean fillConfPwd = confirmPassword != null && !"".equals(confirmPassword);

            if (!fillNewPwd || !fillConfPwd) {
                // With both fields empty the toast shows the warning, the new password label, a
                // newline, then the confirm label; with only one field empty, only that field's
                // label is appended.
                String str = getText(R.string.enter_field_warning_message).toString();
                if (!fillNewPwd) {
                    str += new StringBuilder().append(getText(R.string.new_password_label).toString()).append("\n").toString();
                }
                if (!fillConfPwd) {
                    str += getText(R.string.confirm_password_label).toString();
                }
                Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();

            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(getActivity(), R.string.new_password_not_sync_message, Toast.LENGTH_LONG).show();
            } else if (8 > newPassword.length() || 15 < newPassword.length()) {
                Toast.makeText(getActivity(), R.string.new_password_not_valid_message, Toast.LENGTH_LONG).show();
            } else {
                int nlen = newPassword.length();
                // Each flag is set when a character of that class is seen, and isContainErrChar
                // catches anything that is not a letter or digit, such as a space or '!'.
                boolean isNeedUpperCase = false, isNeedLowerCase = false, isNeedDigit = false, isContainErrChar = false;

                for (int i = 0; i < nlen; i++) {
                    // Character.isUpperCase, isLowerCase and isDigit accept characters from any
                    // script, not only A to Z and 0 to 9.
                    if (Character.isUpperCase(newPassword.charAt(i))) {
                        isNeedUpperCase = true;
                    } else if (Character.isLowerCase(newPassword.charAt(i))) {
                        isNeedLowerCase = true;
                    } else if (Character.isDigit(newPassword.charAt(i))) {
                        isNeedDigit = true;
                    } else {
                        isContainErrChar = true;
                    }
                }

                // 'Abcdefg1' sets the upper, lower and digit flags and passes; 'abcdefg1' has no
                // uppercase letter and 'Abcdefg!' sets isContainErrChar, so both get the invalid
                // toast.
                if (isNeedUpperCase && isNeedLowerCase && isNeedDigit && !isContainErrChar) {
                    valid = true;
                } else {
                    Toast.makeText(getActivity(), R.string.new_password_not_valid_message, Toast.LENGTH_LONG).show();
                }
            }

            // valid stays false on every failing branch, so only a PIN that passes all checks
            // reaches the request.
            if (valid) {
                showProgress();

                try {
                    // Sends the PIN with the auth token and public key body from MarketState. The
                    // reply arrives in onChangePinResult.
                    RequestSender.getInstance().changePassword(MarketState.getInstance().getAuthToken(), newPasswordInput.getText().toString(), MarketState.getInstance().getPublicKeyBody());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (v == questionView) {
            try {
                // Shows the PIN rules; unlike the result dialogs it gets null instead of the
                // fragment, and its code 111 is not handled in onResult.
                new SingleButtonDialog(getActivity(), (byte) 111, null, null, getActivity().getString(R.string.new_password_not_valid_message), getActivity().getString(R.string.confirm_login_id_label)).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds views by id and makes this fragment the click listener for the help icon and the
     * confirm button; the text fields need no listener because onClick reads them directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tfa_force_change_pin, container, false);

        newPasswordInput = (EditText) view.findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.et_confirm_password);
        questionView = (ImageView) view.findViewById(R.id.iv_question);
        questionView.setOnClickListener(this);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        return view;
    }

    /**
     * Work is posted to handler so that hiding the progress indicator and showing dialogs run on
     * the handler's thread, not the caller's.
     */
    public void onChangePinResult(final ResultHandler response) {
        // Kept in a local because inside the anonymous Runnable 'this' would refer to the
        // Runnable, not the fragment.
        final TfaForceChangePinFragment fragment = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hideProgress();

                    if (PinChangeResult.SUCCESS == response.getResult()) {
                        new SingleButtonDialog(getActivity(), (byte) 102, fragment, null, getString(R.string.change_password_success_message), getString(R.string.confirm_button_label)).show();
                    } else {
                        // Failure results are turned into text by getErrorMessage, so an unknown
                        // code still produces a message.
                        new SingleButtonDialog(getActivity(), (byte) 101, fragment, null, getErrorMessage(response.getResult()), getString(R.string.btn_confirm)).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks the result up in TfaMessages.changePwdMessages; a code with no entry gets the message
     * stored for FAIL instead.
     */
    private String getErrorMessage(PinChangeResult reason) {
        if (TfaMessages.changePwdMessages.containsKey(reason)) {
            return getString(TfaMessages.changePwdMessages.get(reason));
        } else {
            return getString(TfaMessages.changePwdMessages.get(PinChangeResult.FAIL));
        }
    }

    /**
     * Codes 101 and 102, the ones given to the failure and success dialogs in onChangePinResult,
     * both return to the login screen; any other code is ignored.
     */
    @Override
    public void onResult(byte action) {
        switch (action) {
            case 102:
                navigator.onRequest(TfaScreen.LOGIN, null);
                break;
            case 101:
                navigator.onRequest(TfaScreen.LOGIN, null);
                break;
        }
    }
}
