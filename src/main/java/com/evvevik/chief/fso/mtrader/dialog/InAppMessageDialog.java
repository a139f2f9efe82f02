/*
 * Shows a non-cancelable message popup with a title, a message and one close button. The close
 * button is the only user action that dismisses it. Callers chain setCloseText and
 * setTitleAndMessage, which return the same dialog, and then call show; the order confirmation
 * dialog uses this to report invalid keypad input.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.top.chief.fso.mtrader.activity.R;

public class InAppMessageDialog extends Dialog implements View.OnClickListener {

    private Context context = null;

    private TextView titleView = null;
    private TextView messageView = null;
    private Button closeButton = null;

    public InAppMessageDialog(Context context, Activity activity) {
        super(context, android.R.style.Theme_Holo_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_in_app_message);
        setCancelable(false);

        this.context = context;

        titleView = (TextView)findViewById(R.id.tv_title);
        messageView = (TextView)findViewById(R.id.tv_in_app_msg);

        closeButton = (Button)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
   }

    /**
     * A null text leaves the button's layout text in place. The dialog is returned for chaining.
     */
    public InAppMessageDialog setCloseText(String closeText) {
        if (closeText != null) {
            closeButton.setText(closeText);
        }

        return this;
    }

    /**
     * Each null argument is skipped on its own, so passing a null title still updates the message.
     */
    public InAppMessageDialog setTitleAndMessage(String title, String message) {
        if (title != null) {
            titleView.setText(title);
        }

        if (message != null) {
            messageView.setText(message);
        }

        return this;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        // The window takes the screen width and the content height before it is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
        super.show();
    }
}
