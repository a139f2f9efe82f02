/*
 * A fixed, uncancelable picker shows one string from a caller-owned account list and reports the
 * choice to an UnlockCallback. Tapping the text or the arrow opens a SpinnerDropdownDialog placed
 * under the text. That dropdown calls back through onMessage, which replaces the shown text.
 * Confirm sends the text currently shown to onUnlock, Cancel calls onComplete, and both then
 * dismiss the dialog.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.tfa.listener.MessageCallback;
import com.evvevik.chief.fso.mtrader.tfa.listener.UnlockCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class AccountSelectionDialog extends Dialog implements View.OnClickListener, MessageCallback {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final int YO = 5;

    // ===========================================================
    // Data Objects
    // ===========================================================

    private Context context = null;
    private UnlockCallback callback = null;
    /**
     * Shared by reference with the dropdown; its first entry becomes the initial selection.
     */
    private ArrayList<String> accounts = null;

    private TextView spinner = null;
    private ImageView arrow = null;
    private Button cancelButton = null;
    private Button confirmButton = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    public AccountSelectionDialog(Context context, UnlockCallback callback, ArrayList<String> accounts) {
        super(context);

        this.context = context;
        this.callback = callback;
        this.accounts = accounts;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, back presses and outside taps do not close the dialog, so the two
        // buttons are its normal way out.
        setCancelable(false);
        setContentView(R.layout.dialog_account_selection);

        spinner = (TextView) findViewById(R.id.tv_spinner);
        spinner.setOnClickListener(this);

        arrow = (ImageView) findViewById(R.id.iv_arrow);
        arrow.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // On an empty list no text is set here, so Confirm reports whatever the text view already
        // holds from its layout.
        if (accounts.size() > 0)
            spinner.setText(accounts.get(0));
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void onMessage(String value) {
        // Called by the dropdown with the tapped item. Only the label changes; nothing reaches the
        // callback until Confirm.
        spinner.setText(value);
    }

    @Override
    public void onClick(View view) {
        if (view == spinner || view == arrow) {
            try {
                int[] location = new int[2];
                spinner.getLocationOnScreen(location);
                // Anchors the dropdown at the text's screen position, shifted down by YO pixels. A
                // text at y=300 gives anchorY 305, to which the dropdown adds its own 5dp. Passing
                // this as listener routes the pick back to onMessage.
                new SpinnerDropdownDialog(context, spinner.getWidth(), location[0], location[1] + YO, accounts, this).show();
            } catch (Exception ex) {
                // Failures while building or showing the dropdown are printed and swallowed,
                // leaving this dialog unchanged.
                ex.printStackTrace();
            }
        } else if (view == cancelButton) {
            callback.onComplete();
            dismiss();
        } else if (view == confirmButton) {
            // The value sent is the label's text, not an index into accounts.
            callback.onUnlock(spinner.getText().toString());
            dismiss();
        }
    }

}
