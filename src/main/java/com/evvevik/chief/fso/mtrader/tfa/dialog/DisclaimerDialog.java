/*
 * A full-screen, uncancelable agree/disagree page is shown with a custom window animation style.
 * Each answer goes to an optional DisclaimerListener, and the dialog then dismisses itself.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.top.chief.fso.mtrader.activity.R;

public final class DisclaimerDialog extends Dialog implements View.OnClickListener {

    public interface DisclaimerListener {
        void onAgree();

        void onDisagree();
    }

    private final DisclaimerListener listener;

    public DisclaimerDialog(Context context, DisclaimerListener listener) {
        super(context, android.R.style.Theme_Light);
        this.listener = listener;

        Window window = getWindow();
        // Must run before setContentView below, since window features cannot be requested once
        // content exists.
        window.requestFeature(1);
        Window window2 = getWindow();
        android.view.WindowManager.LayoutParams params = window2.getAttributes();
        // Edits the window's live attributes object to set the style used for its show and hide
        // animations.
        params.windowAnimations = R.style.DisclaimerDialogAnimation;
        setContentView(R.layout.dialog_broker_disclaimer);
        setCancelable(false);
        ((Button) findViewById(R.id.agree_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.disagree_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are looked up again on every click instead of being kept in fields. The
        // identity check works because findViewById returns the same view instances each time.
        if (v == (Button) findViewById(R.id.agree_button)) {
            DisclaimerListener disclaimerListener = this.listener;
            if (disclaimerListener != null) {
                disclaimerListener.onAgree();
            }
            dismiss();
        } else if (v == (Button) findViewById(R.id.disagree_button)) {
            DisclaimerListener disclaimerListener2 = this.listener;
            if (disclaimerListener2 != null) {
                disclaimerListener2.onDisagree();
            }
            dismiss();
        }
    }
}
