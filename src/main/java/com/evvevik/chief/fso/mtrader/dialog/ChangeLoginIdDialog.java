/*
 * Collects a new login id typed twice, shows the current value, and reports a valid entry to a
 * ChangeLoginIdListener. Both inputs are upper-cased whenever they gain or lose focus and again
 * when Confirm is pressed, so the comparison and the reported value are upper case. Confirm
 * rejects an empty field or two different entries with a toast. Cancel notifies the listener and
 * dismisses. A valid Confirm calls onLoginIdConfirmed but does not dismiss the dialog, so it stays
 * open unless something else closes it.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.market.cache.MarketState;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class ChangeLoginIdDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity								= null;
    private TextView oldLoginIdView								= null;
    private EditText newLoginIdView								= null;
    private EditText retypeLoginIdView							= null;
    private Button cancelButton									= null;
    private Button confirmButton								= null;

    /**
     * Optional, because every call on it is guarded by a null check. A null listener leaves the
     * buttons doing only the toasts and Cancel's dismiss.
     */
    private ChangeLoginIdDialog.ChangeLoginIdListener listener	= null;

    public ChangeLoginIdDialog(final BaseActivity activity, ChangeLoginIdDialog.ChangeLoginIdListener listener) {

        super(activity, android.R.style.Theme_Holo_Dialog);

        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_chg_login_id_input);

        this.activity = activity;
        this.listener = listener;

        this.oldLoginIdView = (TextView)findViewById(R.id.tv_old_login_id);

        this.newLoginIdView = (EditText)findViewById(R.id.et_new_login_id);
        this.newLoginIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                // Runs on both gaining and losing focus, since the focus flag is not checked. For
                // example, "abc12" becomes "ABC12".
                newLoginIdView.setText(newLoginIdView.getText().toString().toUpperCase());
            }
        });

        this.retypeLoginIdView = (EditText)findViewById(R.id.et_retype_login_id);
        this.retypeLoginIdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                retypeLoginIdView.setText(retypeLoginIdView.getText().toString().toUpperCase());
            }
        });

        this.cancelButton = (Button)findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = (Button)findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        // The old-id view shows the auth token held by the MarketState singleton. It is read once,
        // when the dialog is built.
        this.oldLoginIdView.setText(MarketState.getInstance().getAuthToken());
    }

    @Override
    public void onClick(View arg0) {

        if(arg0.equals(this.cancelButton)) {

            if(this.listener != null) {
                this.listener.onCancel();
            }

            this.dismiss();
        } else if (arg0.equals(this.confirmButton)) {

            // Upper-cased again here because tapping the button need not move focus off a field,
            // so a focus callback may not have run since the last keystroke.
            this.newLoginIdView.setText(this.newLoginIdView.getText().toString().toUpperCase());
            this.retypeLoginIdView.setText(this.retypeLoginIdView.getText().toString().toUpperCase());

            boolean isValid = false;

            // inputs cannot be empty
            if (this.newLoginIdView.getText().toString().isEmpty() || this.retypeLoginIdView.getText().toString().isEmpty()) {

                Toast.makeText(this.activity, this.activity.getString(R.string.invalid_input), Toast.LENGTH_LONG).show();
            } else {

                // 2 inputs have to sync
                if (!this.newLoginIdView.getText().toString().equals(this.retypeLoginIdView.getText().toString())) {

                    Toast.makeText(this.activity, this.activity.getString(R.string.new_login_id_not_sync_msg), Toast.LENGTH_LONG).show();
                } else {
                    isValid = true;
                }
            }

            // Only a non-empty, matching pair reaches the listener. For example, "ab1" and "AB1"
            // both become "AB1" and pass, while "AB1" and "AB2" show the mismatch toast.
            if(isValid) {

                if(this.listener != null) {
                    this.listener.onLoginIdConfirmed(this.newLoginIdView.getText().toString());
                }
            }
        }
    }

    @Override
    public void show() {

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = this.activity.getResources().getDisplayMetrics().widthPixels;

        this.getWindow().setAttributes(layoutParams);
        super.show();
    }

    public interface ChangeLoginIdListener {

        public void onLoginIdConfirmed(String newLoginId);
        public void onCancel();
    }
}
