/*
 * Shows a summary of a trade for the user to approve and reports yes or no to a ViewStateListener.
 * The constructor binds an OrderConfirmationAdapter built from the trade to the list. setOrderInfo
 * then refreshes the adapter with the side, order type and amend fragment, and colours the Yes
 * button by side. Yes calls setVisibleAnimated(true, false) and No calls setVisibleAnimated(false,
 * false), and both then dismiss. The back key cannot close the dialog.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ListView;

import app.margin.TradeRecord;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.adapter.OrderConfirmationAdapter;
import com.evvevik.chief.fso.mtrader.order.amend.OrderAmendDetailFragment;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderConfirmationDialog extends Dialog implements View.OnClickListener {

    private BaseActivity activity				= null;
    private Button noButton						= null;
    private Button yesButton					= null;

    private ViewStateListener listener			= null;

    private OrderConfirmationAdapter adapter	= null;
    private ListView infoListView				= null;

    public OrderConfirmationDialog(BaseActivity activity, ViewStateListener listener, TradeRecord trade) {

        super(activity, android.R.style.Theme_Holo_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_confirmation);
        setCancelable(false);

        this.activity = activity;
        this.listener = listener;

        this.noButton = (Button)findViewById(R.id.btn_no);
        this.noButton.setOnClickListener(this);

        this.yesButton = (Button)findViewById(R.id.btn_yes);
        this.yesButton.setOnClickListener(this);

        this.adapter = new OrderConfirmationAdapter(activity, trade);
        this.infoListView = (ListView)findViewById(R.id.lv_order_confirmation_info);
        this.infoListView.setAdapter(this.adapter);
        // Removes the list's divider lines so the info rows sit directly below one another.
        this.infoListView.setDivider(null);
        this.infoListView.setDividerHeight(0);
    }

    /**
     * Call this before show so the rows reflect the current order. An isBuy of true gives the blue
     * Yes button and false gives the red one.
     */
    public void setOrderInfo(String side, String orderType, OrderAmendDetailFragment orderAmendFragment, boolean isBuy) {

        this.adapter.update(side, orderType, orderAmendFragment, isBuy);

        if(isBuy) {
            this.yesButton.setBackgroundResource(R.drawable.bg_btn_blue_selector);
        } else {
            this.yesButton.setBackgroundResource(R.drawable.bg_btn_red_selector);
        }
    }

    @Override
    public void onClick(View arg0) {

        if(arg0.equals(this.yesButton)) {

            // The listener is called without a null check, so it must be supplied.
            this.listener.setVisibleAnimated(true, false);
            this.dismiss();
        } else if (arg0.equals(this.noButton)) {

            this.listener.setVisibleAnimated(false, false);
            this.dismiss();
        }
    }

    @Override
    public void show() {

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // Sets a full-width, content-height window, applied before super.show.
        layoutParams.width = this.activity.getResources().getDisplayMetrics().widthPixels;

        this.getWindow().setAttributes(layoutParams);
        super.show();
    }
}
