/*
 * A Dialog whose keys come from a layout. Keystrokes collect in a StringBuilder, each change is
 * echoed on the input line, and when shown the dialog sits at the bottom of the screen at full
 * width. The constructor wires every key to the single onClick, which dispatches on the view id.
 * setDecimalAllowed and setNegativeAllowed can also be called after construction to change which
 * keys work.
 */
package app.trade.keyboard.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.trade.keyboard.ui.listener.KeyboardActionListener;

import com.evvevik.top.chief.fso.mtrader.activity.R;

/**
 * Numeric keypad for the order fields. The typed text is reported to the listener only on OK,
 * together with the target view id; Cancel and OK both close the dialog. The decimal point key
 * works only while decimals are allowed, the minus key only while negatives are allowed (and only
 * as the first character).
 */
public class KeyboardDialog extends Dialog implements View.OnClickListener {

	/**
	 * A key's index in this array is the digit it types, so the order must stay 0 to 9; onClick
	 * appends '0' + index.
	 */
	private static final int[] DIGIT_KEY_IDS = { R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3,
			R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9 };

	private Activity activity;
	private KeyboardActionListener listener;
	private int targetViewId;
	private boolean decimalAllowed;
	private boolean negativeAllowed = false;

	private TextView inputView;
	private Button dotButton;
	private Button minusButton;
	/**
	 * Holds the text typed so far. Neither dismiss nor show clears it, so showing the same dialog
	 * again keeps the old text.
	 */
	private StringBuilder input = new StringBuilder();

	public KeyboardDialog(Activity activity, int titleResId, KeyboardActionListener listener, int targetViewId, boolean decimalAllowed) {
		// requestWindowFeature must come before setContentView, otherwise the platform throws.
		super(activity, android.R.style.Theme_Holo_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_keyboard);

		this.activity = activity;
		this.listener = listener;
		this.targetViewId = targetViewId;

		((TextView) findViewById(R.id.tv_keyboard_title)).setText(activity.getString(titleResId));
		inputView = (TextView) findViewById(R.id.tv_keyboard_input);

		for (int i = 0; i < DIGIT_KEY_IDS.length; i++) {
			findViewById(DIGIT_KEY_IDS[i]).setOnClickListener(this);
		}
		dotButton = (Button) findViewById(R.id.btn_key_dot);
		dotButton.setOnClickListener(this);
		minusButton = (Button) findViewById(R.id.btn_key_minus);
		minusButton.setOnClickListener(this);
		findViewById(R.id.btn_key_del).setOnClickListener(this);
		findViewById(R.id.btn_key_clear).setOnClickListener(this);
		findViewById(R.id.btn_key_ok).setOnClickListener(this);
		findViewById(R.id.btn_key_cancel).setOnClickListener(this);

		// Both setters run only after the buttons are found, because they enable or disable them;
		// negatives always start off.
		setDecimalAllowed(decimalAllowed);
		setNegativeAllowed(false);
	}

	/**
	 * Disabling only greys out the key, and onClick checks the flag as well. Turning decimals off
	 * does not remove a '.' that was already typed.
	 */
	public void setDecimalAllowed(boolean decimalAllowed) {
		this.decimalAllowed = decimalAllowed;
		dotButton.setEnabled(decimalAllowed);
	}

	public void setNegativeAllowed(boolean negativeAllowed) {
		this.negativeAllowed = negativeAllowed;
		minusButton.setEnabled(negativeAllowed);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener gets the raw text, which may be empty, just "-", or end in "."; nothing is
		// parsed here.
		if (id == R.id.btn_key_ok) {
			if (listener != null) {
				listener.onInputChanged(targetViewId, input.toString());
			}
			dismiss();
			return;
		} else if (id == R.id.btn_key_cancel) {
			dismiss();
			return;
		} else if (id == R.id.btn_key_del) {
			if (input.length() > 0) {
				input.deleteCharAt(input.length() - 1);
			}
		} else if (id == R.id.btn_key_clear) {
			input.setLength(0);
		} else if (id == R.id.btn_key_dot) {
			// Only one point is ever accepted: typing 1, ., 5, . gives "1.5".
			if (decimalAllowed && input.indexOf(".") < 0) {
				input.append('.');
			}
		} else if (id == R.id.btn_key_minus) {
			// Minus is accepted only on empty input, so it can only be the first character; after
			// Clear it can be typed again.
			if (negativeAllowed && input.length() == 0) {
				input.append('-');
			}
		} else {
			// An unknown id matches no digit and appends nothing, but the display is still
			// refreshed below.
			for (int i = 0; i < DIGIT_KEY_IDS.length; i++) {
				if (id == DIGIT_KEY_IDS[i]) {
					input.append((char) ('0' + i));
				}
			}
		}
		inputView.setText(input.toString());
	}

	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is read from the activity's current display each time show runs, so a rotation
		// before the next show uses the new width.
		params.width = activity.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(params);

		// The attributes are set before super.show so that the first layout already uses them.
		super.show();
	}
}
