/*
 * Shows a non-cancellable spinner with no title: a transparent window holding an image that
 * rotates with an endlessly repeating animation.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evvevik.top.chief.fso.mtrader.activity.R;

public class ProgressDialog2 extends Dialog {

    private Animation spinAnimation		= null;
    private ImageView indicatorView		= null;

    public ProgressDialog2(Context context) {

        super(context);

        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
        this.setContentView(R.layout.dialog_progress);

        this.indicatorView = (ImageView)this.findViewById(R.id.iv_progress_dialog_indicator);
        this.spinAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_indicator_rotation);
        // INFINITE keeps the rotation going for as long as the dialog is up, whatever repeat count
        // the animation resource sets.
        this.spinAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void show() {

        // Any exception from starting the animation or showing the window is printed and
        // swallowed. A failed show therefore returns normally and leaves no spinner on screen.
        try {

            this.getWindow().getAttributes().gravity = Gravity.CENTER;
            this.indicatorView.startAnimation(this.spinAnimation);
            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
