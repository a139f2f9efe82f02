/*
 * Runs one staggered flip-and-pulse animation on a watchlist row's change area.
 * WatchlistAdapter.getView puts the change area on a hardware layer and then posts this runnable
 * to it. When run, it plays the animation, and its listener later sets the layer type back to
 * none.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/** A runnable that performs a rotation and pulse animation */
class ChangeAnimRunnable implements Runnable {
    /**
     * Row position. It only sets the start delay, so rows further down begin later.
     */
    final int index;
    final WatchlistAdapter.ViewHolder holder;

    public ChangeAnimRunnable(WatchlistAdapter.ViewHolder holder, int idx) {
        super();
        this.holder = holder;
        this.index = idx;
    }

    @Override
    public void run() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(holder.changeLayout,
                        "rotationX", 0f, -360f),
                ObjectAnimator.ofFloat(holder.changeLayout,
                        "alpha", 1f, 0f, 1f)
        );
        animatorSet.setDuration(500);
        // Rows stagger by 100 ms each. For example, position 3 starts 300 ms after being run, then
        // flips and pulses for 500 ms.
        animatorSet.setStartDelay(index * 100);
        animatorSet.start();

        // Reset saved layer type to 0(LAYER_TYPE_NONE)
        animatorSet.addListener(new LayerResetListener(this));
    }

    /**
     * Only onAnimationStart acts: it removes the hardware layer set before this runnable was posted. The
     * other callbacks do nothing.
     */
    class LayerResetListener implements Animator.AnimatorListener {
        final ChangeAnimRunnable owner;

        LayerResetListener(ChangeAnimRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Undoes the LAYER_TYPE_HARDWARE set in getView before this runnable was posted.
            owner.holder.changeLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
