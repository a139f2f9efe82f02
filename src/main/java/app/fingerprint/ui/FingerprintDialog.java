/*
 * Shows a dialog that runs one fingerprint scan while it is visible and reports the outcome to a
 * FingerprintCallback. onStart begins a scan with a fresh CancellationSignal when hardware and
 * enrolled prints exist, and the shared authCallback updates the icon and status text. dismiss
 * cancels the scan and sets cancelled so that the error the system then delivers is ignored.
 * Warnings revert to the hint after 1.6 s, and a success dismisses the dialog 1.3 s later before
 * passing the result on.
 */
package app.fingerprint.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.fingerprint.callback.FingerprintCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

@TargetApi(23)
public class FingerprintDialog extends Dialog {

	private final FingerprintManager fingerprintManager;

	private Button cancelButton;
	private ImageView iconView;
	private TextView statusView;

	private CancellationSignal cancellationSignal;
	/**
	 * Set just before the signal is cancelled, so the cancellation error that follows is neither
	 * shown nor forwarded.
	 */
	private boolean cancelled;

	private Runnable resetStatusRunnable;

	private FingerprintManager.AuthenticationCallback authCallback;

	public FingerprintDialog(Context context, final FingerprintCallback callback) {
		super(context, android.R.style.Theme_Material_Light_Dialog);

		setContentView(R.layout.fingerprint_dialog_container);
		setTitle(R.string.sign_in);
		// The back key and outside taps cannot close the dialog; here only the cancel button or a
		// successful scan dismisses it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		fingerprintManager = context.getSystemService(FingerprintManager.class);

		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		iconView = (ImageView)findViewById(R.id.fingerprint_icon);
		statusView = (TextView)findViewById(R.id.fingerprint_status);

		resetStatusRunnable = new Runnable() {
			@Override
			public void run() {
				statusView.setTextColor(statusView.getResources().getColor(R.color.hint_color, null));
				statusView.setText(statusView.getResources().getString(R.string.fingerprint_hint));
				iconView.setImageResource(R.drawable.ic_fp_40px);
			}
		};

		authCallback = new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(final int errorCode, final CharSequence errString) {
				if (cancelled) return;
				
				iconView.setImageResource(R.drawable.ic_fingerprint_error);
				statusView.setText(errString);
				statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
				// Removing any pending reset first lets repeated errors restart the 1.6 s window,
				// instead of an earlier reset clearing the newer message early.
				statusView.removeCallbacks(resetStatusRunnable);
				statusView.postDelayed(resetStatusRunnable, 1600L);
				iconView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The caller hears about the error only after it has been on screen for
						// 1.6 s.
						callback.onTextEvent(errorCode, errString);
					}
				}, 1600L);
			}

			@Override
			public void onAuthenticationFailed() {
				CharSequence errString = iconView.getResources().getString(R.string.fingerprint_not_recognized);

				iconView.setImageResource(R.drawable.ic_fingerprint_error);
				statusView.setText(errString);
				statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
				statusView.removeCallbacks(resetStatusRunnable);
				statusView.postDelayed(resetStatusRunnable, 1600L);
				// The callback is told at once, while the dialog stays open and the scan is not
				// cancelled.
				callback.onFingerprintFailed();
			}

			@Override
			public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult authResult) {
				// Drops a pending reset so the hint does not replace the success state.
				statusView.removeCallbacks(resetStatusRunnable);
				iconView.setImageResource(R.drawable.ic_fingerprint_success);
				statusView.setTextColor(statusView.getResources().getColor(R.color.success_color, null));
				statusView.setText(statusView.getResources().getString(R.string.fingerprint_success));
				iconView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Dismiss runs before the callback, so the caller gets the result once
							// the dialog is closing; exceptions from either are printed, not
							// thrown.
							dismiss();
							callback.onFingerprintAuthenticated(authResult);
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				}, 1300L);
			}
		};
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Null when no scan is running, after an earlier dismiss or when onStart found no hardware
		// or prints, so calling dismiss repeatedly is harmless.
		if (cancellationSignal != null) {
			cancelled = true;
			cancellationSignal.cancel();
			cancellationSignal = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
			cancellationSignal = new CancellationSignal();
			cancelled = false;
			fingerprintManager.authenticate(null, cancellationSignal, 0 /* flags */, authCallback, null);
			iconView.setImageResource(R.drawable.ic_fp_40px);
		}
	}

	@Override
	public void show() {
		super.show();
	}
}
