package app.fingerprint.callback;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Told by FingerprintDialog how a fingerprint authentication went: an error event with its text, a
 * finger that did not match (the dialog keeps listening), or a successful authentication.
 */
public interface FingerprintCallback {
	void onTextEvent(int event, CharSequence text);

	void onFingerprintFailed();

	void onFingerprintAuthenticated(FingerprintManager.AuthenticationResult result);
}
