/*
 * Collects the old password and a new one typed twice, checks the new one, and reports a valid
 * pair to a ChangePasswordListener. With all fields filled, Confirm checks in order that the new
 * entries match, that the length is 8 to 15, and that the password has upper case, lower case and
 * digits and nothing else. The first check that fails shows its toast and stops. A passing entry
 * calls onPasswordConfirmed and leaves the dialog open. Cancel calls onCancel2 and dismisses, and
 * clearFields empties all three inputs.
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
import android.widget.Toast;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.util.ClassInfoFormatter;

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity							= null;
    private EditText oldPasswordView						= null;
    private EditText newPasswordView						= null;
    private EditText retypePasswordView						= null;
    private Button cancelButton								= null;
    private Button confirmButton							= null;

    private ChangePasswordListener listener					= null;

    public ChangePasswordDialog(final BaseActivity activity, ChangePasswordListener listener) {

        super(activity, android.R.style.Theme_Holo_Dialog);

        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_chg_pwd_input);

        this.activity = activity;
        this.listener = listener;

        this.oldPasswordView = (EditText)findViewById(R.id.et_old_pwd);
        this.newPasswordView = (EditText)findViewById(R.id.et_new_pwd);
        this.retypePasswordView = (EditText)findViewById(R.id.et_retype_pwd);

        this.cancelButton = (Button)findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = (Button)findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * Empties all three inputs. The dialog never calls this itself, so the caller decides when old
     * entries are wiped.
     */
    public void clearFields() {

        this.oldPasswordView.setText("");
        this.newPasswordView.setText("");
        this.retypePasswordView.setText("");
    }

    @Override
    public void onClick(View arg0) {

        if(arg0.equals(this.cancelButton)) {

            if(this.listener != null) {
                this.listener.onCancel2();
            }

            this.dismiss();
        } else if (arg0.equals(this.confirmButton)) {

            String oldPassword = this.oldPasswordView.getText().toString();
            String newPassword = this.newPasswordView.getText().toString();
            String retypePassword = this.retypePasswordView.getText().toString();

            // Each flag is true when its field holds at least one character. Spaces count, so a
            // single space passes this test.
            boolean b1 = oldPassword != null && !"".equals(oldPassword);
            boolean b2 = newPassword != null && !"".equals(newPassword);
            boolean b3 = retypePassword != null && !"".equals(retypePassword);

            boolean isValid = false;

            // The rule checks run only when all three fields are filled. Otherwise the toast lists
            // every empty field instead.
            if(b1 && b2 && b3) {

                // 2 inputs have to sync
                if (!newPassword.equals(retypePassword)) {

                    Toast.makeText(this.activity, this.activity.getString(R.string.new_password_not_sync_message), Toast.LENGTH_LONG).show();
                } else {

                    // Both length bounds are inclusive: 8 and 15 characters pass, while 7 and 16
                    // fail.
                    if(newPassword.length() < 8 || newPassword.length() > 15) {
                        Toast.makeText(this.activity, this.activity.getString(R.string.new_password_not_valid_message), Toast.LENGTH_LONG).show();
                    } else {

                        // check unicode
                        boolean uppercase = false;
                        boolean lowercase = false;
                        boolean digit = false;
                        boolean others = false;
                        int length = newPassword.length();

                        // Each char falls into exactly one class, tested upper case first. The
                        // Character methods also accept non-ASCII letters, so 'É' counts as upper
                        // case. A space, a symbol or a letter with no case sets others.
                        for (int i = 0; i < length; i++) {

                            if (Character.isUpperCase(newPassword.charAt(i))) {

                                uppercase = true;
                            } else if (Character.isLowerCase(newPassword.charAt(i))) {

                                lowercase = true;
                            } else if (Character.isDigit(newPassword.charAt(i))) {

                                digit = true;
                            } else {

                                others = true;
                            }
                        }

                        // All three kinds must appear and nothing else may. For example,
                        // "Abcdef12" passes, "abcdef12" fails for lacking upper case, and
                        // "Abcdef1!" fails on the '!'.
                        if (uppercase && lowercase && digit && !others) {
                            isValid = true;
                        } else {
                            Toast.makeText(this.activity, this.activity.getString(R.string.new_password_not_valid_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {

                // Builds one message from the base warning plus the label of each empty field,
                // with a newline after the first two labels. For example, with old and retype
                // empty, the message is the base text, the old-password label, a newline, then the
                // retype label.
                String warningMsg = this.activity.getString(R.string.enter_field_warning_message);

                if(!b1) {
                    warningMsg = ClassInfoFormatter.of(warningMsg)
                            .append(this.activity.getString(R.string.old_password_label))
                            .append("\n")
                            .toString();
                }

                if(!b2) {
                    warningMsg = ClassInfoFormatter.of(warningMsg)
                            .append(this.activity.getString(R.string.new_password_label))
                            .append("\n")
                            .toString();
                }

                if(!b3) {
                    warningMsg = ClassInfoFormatter.of(warningMsg)
                            .append(this.activity.getString(R.string.retype_password_label))
                            .toString();
                }

                Toast.makeText(this.activity, warningMsg, Toast.LENGTH_LONG).show();
            }

            if(isValid) {

                if(this.listener != null) {
                    // Reads the fields again rather than using the local strings. The values are
                    // the same, since nothing changes the fields between the checks and this call.
                    this.listener.onPasswordConfirmed(this.oldPasswordView.getText().toString(), this.newPasswordView.getText().toString());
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

    public interface ChangePasswordListener {

        public void onPasswordConfirmed(String oldPassword, String newPassword);
        public void onCancel2();
    }
}
