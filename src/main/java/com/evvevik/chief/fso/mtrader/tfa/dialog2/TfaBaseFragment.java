/*
 * Abstract base for the screens in this package. It holds a navigator callback for subclasses to
 * report to, one non-cancelable progress dialog made on demand, and a Handler made at
 * construction. onResume calls the subclass hook onShown. onPause calls onHidden and then
 * dismisses any progress dialog, so the dialog does not outlive the paused screen.
 */
package com.evvevik.chief.fso.mtrader.tfa.dialog2;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.evvevik.chief.fso.mtrader.dialog.InAppMessageDialog;
import com.evvevik.chief.fso.mtrader.tfa.listener.RequestCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public abstract class TfaBaseFragment extends Fragment {

    protected RequestCallback navigator = null;
    protected ProgressDialog progressDialog = null;
    /**
     * Made in the constructor, so it is bound to the looper of the thread that builds the
     * fragment.
     */
    protected Handler handler = null;

    protected TfaBaseFragment() {
        handler = new Handler();
    }

    public void setNavigator(RequestCallback navigator) {
        this.navigator = navigator;
    }
    /**
     * Does nothing when no dialog is up; clearing the field lets the next showProgress build a
     * fresh dialog.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    public Dialog showPoorSignalDialog() {
        InAppMessageDialog alertDialog = new InAppMessageDialog(getActivity(), getActivity());
        alertDialog.setCloseText(getString(R.string.btn_ok));
        alertDialog.setTitleAndMessage("", getString(R.string.poor_network_signal_detected));
        alertDialog.show();
        return alertDialog;

    }
    public void showProgress() {
        try {
            // Only one progress dialog at a time; a call while one is already up does nothing.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clearing the field on any dismiss lets showProgress build a new dialog
                        // later, even when the dialog was not closed through hideProgress.
                        progressDialog = null;
                    }
                });
                progressDialog.show();
                // The content view can only be set once the dialog is showing
                progressDialog.setContentView(R.layout.dialog_loading);
            }

        } catch (Exception ex) {
            // Any failure while building or showing the dialog is only printed; the caller gets no
            // signal.
            ex.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // onHidden runs before the progress dialog is dismissed.
        onHidden();
        hideProgress();
    }
    @Override
    public void onResume() {
        super.onResume();
        onShown();
    }
    public void refresh() {
    }
    /**
     * Hook for subclasses: a request that got no answer in time.
     */
    public void onRequestTimeout() {
    }
    public abstract void onShown();
    public abstract void onHidden();
}
