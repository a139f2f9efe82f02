/*
 * Shows the disclaimer layout as a full-screen, light-themed dialog with its own window animation.
 * The user can close it only with the confirm button.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.top.chief.fso.mtrader.activity.R;

public final class DisclaimerDialog extends Dialog implements View.OnClickListener {

    public DisclaimerDialog(Context context) {
        super(context, android.R.style.Theme_Light);

        // The no-title feature and the animation style are set on the window before
        // setContentView, as Android requires for window features.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.DisclaimerDialogAnimation;
        this.setContentView(R.layout.dialog_disclaimer);
        this.setCancelable(false);

        ((Button) this.findViewById(R.id.btn_confirm)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == findViewById(R.id.btn_confirm)) {
            dismiss();
        }
    }
}
