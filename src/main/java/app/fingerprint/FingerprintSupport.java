/*
 * Reports whether the device can do fingerprint authentication, as two separate checks: whether
 * sensor hardware is present and whether any fingerprint is enrolled. Both return false below API
 * 23, when the system service is absent, or when the query throws.
 */
package app.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public final class FingerprintSupport {
	
	public static boolean isFingerprintEnrolled(Context context) {
		//Fingerprint API only available on Android 6.0 (SDK 23) and later
		if (Build.VERSION.SDK_INT < 23) return false;
		
		try {
			FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
			// A null manager counts as no enrollment rather than as an error.
			return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
		} catch(Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

	public static boolean isFingerprintHardwarePresent(Context context) {
		//Fingerprint API only available on Android 6.0 (SDK 23) and later
		if (Build.VERSION.SDK_INT < 23) return false;
		
		try {
			FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
			return fingerprintManager != null && fingerprintManager.isHardwareDetected();
		} catch(Exception exc) {
			exc.printStackTrace();
			return false;
		}
	}

}
