/*
 * An Application subclass whose onCreate runs once per process before any activity. It sets
 * English as the starting locale through LocaleManager, then binds a ClientConfig and a
 * ProtocolConfig into their holders.
 */
package com.evvevik.chief.fso.mtrader.common;

import android.app.Application;

import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.trade.config.ClientConfig;
import app.trade.config.holder.ConfigHolder;

import com.evvevik.chief.fso.mtrader.language.LocaleManager;

import java.util.Locale;

/**
 * The app's start: sets the language before any screen attaches, and binds the trade and quote
 * connection settings before any socket is opened.
 */
public class TraderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleManager.getInstance().init(this, Locale.ENGLISH.toString());
        try {
            // Both rules are type 2: first byte 2 and packet index 101.
            ConfigHolder.getInstance().bind(new ClientConfig(), (byte) 2, null, 101);
            SharedConfig.getInstance().bind(new ProtocolConfig(), (byte) 2, null, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
