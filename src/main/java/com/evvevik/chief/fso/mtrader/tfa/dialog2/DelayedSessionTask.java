package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import app.api.response.ConnectionManager;

/* Waits briefly, then closes the connection if it is still open. */
class DelayedSessionTask implements Runnable {
    DelayedSessionTask(TfaOtpFragment fragment) {
    }

    @Override
    public void run() {
        try {
            // Disconnects only if still connected after the pause. An interruption skips the
            // disconnect entirely.
            Thread.sleep(1000);

            if (ConnectionManager.getInstance().isConnected()) {
                ConnectionManager.getInstance().disconnect();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
