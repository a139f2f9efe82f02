/*
 * Hides or toggles the Android soft keyboard through the activity's InputMethodManager, printing
 * and swallowing any exception.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.trade.protocol.code.DerivativeCurrencyType;

import java.util.ArrayList;
import java.util.List;

public class KeyboardUtil {

	private static final List<DerivativeCurrencyType> DERIVATIVE_CONTRACT_TYPE_ARRAY = new ArrayList<>();

	public static void hideKeyboard(final Activity activity) {
		try {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		View v = activity.getCurrentFocus();
		// With no focused view a new View is created in its place, so getWindowToken is never
		// called on null.
		if (v == null) {
			v = new View(activity);
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void toggleKeyboard(final Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

			if (imm != null) {
				// Each call flips the keyboard's state; SHOW_FORCED asks for it to be shown even
				// without an explicit user request.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the given field's window token rather than the activity's current focus, for when that
	 * field owns the input.
	 */
	public static void hideKeyboardFrom(final Activity activity, EditText editText) {
		try {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
