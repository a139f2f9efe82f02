/*
 * Callbacks the settings menu dialog uses to hand each menu choice back to its owner.
 */
package com.evvevik.chief.fso.mtrader.language2;

public interface SettingMenuListener {

    void onChangeLoginId();

    void onChangeLanguage();

    void onChangePassword(boolean force);

}
