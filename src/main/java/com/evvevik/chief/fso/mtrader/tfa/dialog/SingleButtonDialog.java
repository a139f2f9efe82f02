/*
 * An uncancelable one-button message box hands a caller-chosen byte code back through ByteCallback
 * when its button is pressed. The title and message are hidden when null or empty. The button
 * keeps its layout text when the given label is null.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.tfa.listener.ByteCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class SingleButtonDialog extends Dialog implements View.OnClickListener {

    // ===========================================================
    // Data Objects
    // ===========================================================

    private byte resultCode = -1;
    private TextView titleView = null;
    private TextView messageView = null;
    private Button okButton = null;

    private ByteCallback listener = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    public SingleButtonDialog(Context context, byte resultCode, ByteCallback listener, String title, String message, String button) {
        super(context);

        // Stored only to be passed back unchanged to onResult.
        this.resultCode = resultCode;
        this.listener = listener;

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Transparent background and no dimming of the screen behind the box.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_button);
        setCancelable(false);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        okButton = (Button) findViewById(R.id.btn_left);
        okButton.setOnClickListener(this);

        // A null or empty title hides the view with GONE, so the layout closes up its space.
        if (title != null && title.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (message != null && message.length() > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            // A missing message uses INVISIBLE instead, which keeps its space so the box's height
            // does not change.
            messageView.setVisibility(View.INVISIBLE);
        }

        // An empty string still replaces the label; only null keeps the layout's text.
        if (button != null)
            okButton.setText(button);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void onClick(View view) {
        // Only okButton is wired to this listener, so this branch covers every real click. dismiss
        // always follows the callback.
        if (view == okButton) {
            if (listener != null)
                listener.onResult(resultCode);
        }
        dismiss();
    }

}
