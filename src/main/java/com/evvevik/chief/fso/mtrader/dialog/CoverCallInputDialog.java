/*
 * Lets the user enter a covered-call quantity for one stock, prefilled with the current covered
 * capacity, and passes the raw text to a CoverCallInputListener. The constructor fills every view
 * from its arguments, so nothing needs setting afterwards. show displays the dialog at full width,
 * posts a RequestFocusRunnable to focus the input, and toggles the soft keyboard. dismiss clears
 * that focus and hides the keyboard, and both buttons close through it. Confirm reports the text
 * unchecked, so the listener gets whatever was typed, including an empty string.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.util.KeyboardUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class CoverCallInputDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity						= null;
    /**
     * Package-private so that RequestFocusRunnable can reach it and request focus after show.
     */
    EditText inputView									= null;
    private Button cancelButton							= null;
    private Button confirmButton						= null;

    private TextView titleView							= null;
    private TextView qtyAtPriceTitleView				= null;
    private TextView qtyAtPriceView						= null;
    private TextView availableStockQtyView				= null;
    private TextView coveredQtyView						= null;

    private CoverCallInputListener listener				= null;

    /**
     * The Integer and Boolean arguments are unboxed, so stockQty, marketCapacity, coveredCapacity
     * and hasQtyAtPrice must be non-null, or a NullPointerException is thrown.
     */
    public CoverCallInputDialog(BaseActivity activity, String stockCode, Integer stockQty, Integer marketCapacity, Integer coveredCapacity, String qtyAtPriceVal, Boolean hasQtyAtPrice	,CoverCallInputListener listener) {

        super(activity, android.R.style.Theme_Holo_Dialog);

        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_cover_call_input);

        this.activity = activity;
        this.listener = listener;

        this.inputView = (EditText)this.findViewById(R.id.et_input);

        this.cancelButton = (Button)findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.confirmButton = (Button)findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.titleView.setText(String.format(this.activity.getString(R.string.cover_call_input_dialog_title), stockCode));

        this.coveredQtyView = (TextView)this.findViewById(R.id.tv_cover_call_amount);
        // The covered quantity shown is capped by market capacity. For example, stockQty 1000 and
        // coveredCapacity 500 give 1500, and with marketCapacity 1200 the label shows 1200.
        Integer interimCapacity = stockQty + coveredCapacity;
        this.coveredQtyView.setText(String.format("%s(%d)",this.activity.getString(R.string.cover_call_input_dialog_covered_qty), Math.min(interimCapacity, marketCapacity)));

        this.inputView.setText(Integer.toString(coveredCapacity));
        // Puts the cursor after the prefilled number so that typing appends to it.
        this.inputView.setSelection(this.inputView.getText().length());

        this.availableStockQtyView = (TextView)this.findViewById(R.id.tv_available_stock_qty);
        this.availableStockQtyView.setText(Integer.toString(stockQty));

        this.qtyAtPriceTitleView = (TextView)this.findViewById(R.id.tv_qty_at_price_title);

        if(hasQtyAtPrice){
            this.qtyAtPriceTitleView.setText(this.activity.getString(R.string.cover_call_input_dialog_qty_at_price));
        }else{
            this.qtyAtPriceTitleView.setText(this.activity.getString(R.string.cover_call_dialog_qty));
        }

        this.qtyAtPriceView = (TextView)this.findViewById(R.id.tv_qty_at_price);
        this.qtyAtPriceView.setText(qtyAtPriceVal);

    }

    @Override
    public void dismiss() {

        // Clears focus and hides the keyboard before the window closes, so the keyboard opened by
        // show does not stay up after the dialog is gone.
        this.inputView.clearFocus();
        KeyboardUtil.hideKeyboardFrom(activity, this.inputView);

        super.dismiss();
    }

    @Override
    public void onClick(View arg0) {

        if(arg0 == this.confirmButton) {

            if(this.listener != null) {
                this.listener.onInputConfirmed(this.inputView.getText().toString());
            }

            this.dismiss();
        }

        if(arg0 == this.cancelButton) {

            this.dismiss();
        }
    }

    @Override
    public void show() {

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = this.activity.getResources().getDisplayMetrics().widthPixels;

        this.getWindow().setAttributes(layoutParams);
        super.show();

        // Posted so that focus is requested after the current UI work finishes and the window is
        // on screen.
        this.inputView.post(new RequestFocusRunnable(this));
        KeyboardUtil.toggleKeyboard(activity);
    }

    public interface CoverCallInputListener {

        public void onInputConfirmed(String input);
    }
}
