/*
 * Names of the two-factor screens that can be requested from the main dialog fragment.
 */
package com.evvevik.chief.fso.mtrader.tfa.state;

public enum TfaScreen {

    LANDING,

    LOGIN,

    REGISTRATION,

    REGISTRATION_OTP,

    REGISTRATION_REMIND,

    UNREGISTER,

    FORCE_CHANGE_PIN

}
