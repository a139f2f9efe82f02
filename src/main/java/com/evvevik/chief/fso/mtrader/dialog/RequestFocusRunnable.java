/*
 * Moves focus to a CoverCallInputDialog's input field when run, posted from that dialog's show.
 */
package com.evvevik.chief.fso.mtrader.dialog;

class RequestFocusRunnable implements Runnable {

    final CoverCallInputDialog owner;

    RequestFocusRunnable(CoverCallInputDialog dialog) {
        owner = dialog;
    }

    @Override
    public void run() {
        owner.inputView.requestFocus();
    }
}
