/*
 * Marker interface with no methods, implemented by TfaUnregisterFragment.
 */
package com.evvevik.chief.fso.mtrader.tfa.listener;

public interface TfaListener {
}
