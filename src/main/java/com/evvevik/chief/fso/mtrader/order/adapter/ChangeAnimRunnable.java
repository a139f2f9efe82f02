package com.evvevik.chief.fso.mtrader.order.adapter;

import android.view.View;

import b.e.a.a_2;
import b.e.a.c_2;
import b.e.a.i;

/** A runnable that performs a rotation and pulse animation */
class ChangeAnimRunnable implements Runnable {
    /**
     * Row position, so later rows get larger values: index 3 gives 300.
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
        c_2 animatorSet = new c_2();
        animatorSet.b(
                i.a(holder.changeLayout,
                        "rotationX", 0f, -360f),
                i.a(holder.changeLayout,
                        "alpha", 1f, 0f, 1f)
        );
        animatorSet.a(500);
        animatorSet.b(index * 100);
        animatorSet.a();

        // Reset saved layer type to 0(LAYER_TYPE_NONE)
        animatorSet.a(new LayerResetListener(this));
    }

    /**
     * Only callback a acts: it removes the hardware layer set before this runnable was posted. b
     * and c do nothing.
     */
    class LayerResetListener implements a_2.a_3 {
        final ChangeAnimRunnable owner;

        LayerResetListener(ChangeAnimRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void a(a_2 animator) {
            owner.holder.changeLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        @Override
        public void b(a_2 animator) {

        }

        @Override
        public void c(a_2 animator) {

        }
    }
}
