/*
 * Asks whether to log out and reports the answer through a ConnectionListener. Confirm calls
 * onConnected and Cancel calls onReconnecting, each guarded by a null check, and both then
 * dismiss. The back key cannot close the dialog, so one of the buttons must.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.evvevik.chief.fso.mtrader.listeners.ConnectionListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class LogoutConfirmDialog extends Dialog implements View.OnClickListener {

    private Button confirmButton			= null;
    private Button cancelButton				= null;

    private ConnectionListener listener		= null;

    public LogoutConfirmDialog(Context context, ConnectionListener listener) {

        super(context, android.R.style.Theme_Holo_Dialog);

        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confirm_logout);

        this.listener = listener;

        this.confirmButton = (Button)this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.cancelButton = (Button)this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {

        if(arg0.equals(this.confirmButton)) {

            // A null listener is allowed, in which case the dialog just closes.
            if(this.listener != null) {
                this.listener.onConnected();
            }

            this.dismiss();
        } else if(arg0.equals(this.cancelButton)) {

            if(this.listener != null) {
                this.listener.onReconnecting();
            }

            this.dismiss();
        }
    }

    @Override
    public void show() {

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        // Only gravity and height are set here, unlike the other dialogs, so the width stays as
        // the Holo dialog theme sets it.
        layoutParams.height = LayoutParams.WRAP_CONTENT;

        this.getWindow().setAttributes(layoutParams);
        super.show();
    }
}
