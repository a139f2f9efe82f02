/*
 * An uncancelable yes/no prompt comes before deregistering one account, or every account when no
 * account is given. The message is built once in the constructor from a string resource plus the
 * account's getLid value. Each button press goes to an optional DeregListener, and the dialog then
 * closes.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.api.response.AccountStore;

import com.evvevik.top.chief.fso.mtrader.activity.R;

public class DeregConfirmDialog extends Dialog implements View.OnClickListener {

    // ===========================================================
    // Data Objects
    // ===========================================================

    private TextView messageView;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * May be null, in which case a press only closes the dialog.
     */
    private DeregListener listener;

    // ===========================================================
    // Constructors
    // ===========================================================

    public DeregConfirmDialog(Context context, AccountStore.Account account, DeregListener listener) {
        super(context);

        this.listener = listener;

        // A transparent window background lets only the layout's own shape show. The null check
        // guards against getWindow returning null.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Must come before setContentView, because the platform rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_dereg);
        setCancelable(false);

        messageView = (TextView) findViewById(R.id.tv_message);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A null account means all accounts are to be deregistered
        if (account != null)
            messageView.setText(context.getResources().getString(R.string.dereg_ac) + " " + account.getLid());
        else
            messageView.setText(context.getResources().getString(R.string.confirm_dereg_all));
    }

    // ===========================================================
    // Methods for/from SuperClass
    // ===========================================================

    @Override
    public void onClick(View view) {
        // For either button the listener runs first and dismiss comes after, so the listener is
        // called while the dialog is still showing.
        if (view == confirmButton) {
            if (listener != null)
                listener.onConfirm();
        } else if (view == cancelButton) {
            if (listener != null)
                listener.onCancel();
        }
        // Sits outside the branches, so any view routed here closes the dialog, even one that is
        // neither button.
        dismiss();
    }

    // ===========================================================
    // Listeners, Methods for/from Interfaces
    // ===========================================================

    public interface DeregListener {

        /**
         * Called after the user agrees. The dialog dismisses itself right after, so
         * implementations do not need to.
         */
        void onConfirm();

        void onCancel();
    }

}
