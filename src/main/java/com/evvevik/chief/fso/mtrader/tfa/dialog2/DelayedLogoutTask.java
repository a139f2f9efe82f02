/*
 * Waits one second on the calling thread, then disconnects the shared ConnectionManager if it is
 * still connected; an interrupt during the wait skips the disconnect.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import app.api.response.ConnectionManager;

class DelayedLogoutTask implements Runnable {

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);

            if (ConnectionManager.getInstance().isConnected()) {
                ConnectionManager.getInstance().disconnect();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
