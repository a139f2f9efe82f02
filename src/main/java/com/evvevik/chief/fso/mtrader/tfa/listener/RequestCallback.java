/*
 * Callback that requests a given TfaScreen, passing a Bundle of arguments.
 */
package com.evvevik.chief.fso.mtrader.tfa.listener;

import android.os.Bundle;

import com.evvevik.chief.fso.mtrader.tfa.state.TfaScreen;

public interface RequestCallback {
    void onRequest(
            TfaScreen screen, Bundle bundle);
}
