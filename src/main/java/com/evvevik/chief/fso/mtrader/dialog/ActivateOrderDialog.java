/*
 * Asks the user to confirm switching one order between active and inactive, and reports the choice
 * to an OrderListener. The caller builds the dialog, calls setOrder to pick the title, message and
 * isInactivate flag from the order's status through OrderStatusDisplay, and then calls show.
 * Confirm hands the stored order, trade record and flag to onOrderRemovedWithFlag and dismisses,
 * while No only dismisses. The back key cannot close the dialog, so one of the two buttons must.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import app.margin.OrderRecord;
import app.margin.TradeRecord;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.listeners.OrderListener;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class ActivateOrderDialog extends Dialog implements View.OnClickListener  {

    private Context context								= null;
    private BaseActivity activity						= null;
    private TextView titleView							= null;
    private TextView messageView						= null;
    private Button noButton								= null;
    private Button confirmButton						= null;

    private OrderListener listener						= null;
    private OrderRecord order							= null;
    private TradeRecord orderRecord

            = null;
    /**
     * True when the order is currently active and confirming will inactivate it. False when it is
     * inactive and confirming will activate it. Only setOrder sets it.
     */
    private boolean isInactivate						= false;

    public ActivateOrderDialog(Context context, BaseActivity activity, OrderListener listener) {

        super(context, android.R.style.Theme_Holo_Dialog);

        // The no-title feature is requested before setContentView, because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activate_order);
        setCancelable(false);

        this.context = context;
        this.activity = activity;
        this.listener = listener;

        this.titleView = (TextView)findViewById(R.id.tv_title);

        this.noButton = (Button)findViewById(R.id.btn_no);
        this.noButton.setOnClickListener(this);

        this.confirmButton = (Button)findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.messageView = (TextView)findViewById(R.id.tv_activate_order_msg);
    }

    /**
     * Call this before show, since the title and message come only from here. Without it, confirm
     * would pass null order data. The order number fills the string resource's format placeholder,
     * e.g. order 1234 goes into the activate or inactivate message.
     */
    public void setOrder(OrderRecord order, TradeRecord orderRecord) {

        this.order = order;
        this.orderRecord = orderRecord;
        // check isInactive
        if(OrderStatusDisplay.isInactive(order.getOrderStatus())) {
            this.isInactivate = false;
            this.titleView.setText(this.activity.getString(R.string.activate_order_title));
            this.messageView.setText(String.format(this.activity.getString(R.string.activate_order_msg), order.getOrderNum()));
        } else {
            this.isInactivate = true;
            this.titleView.setText(this.activity.getString(R.string.inactivate_order_title));
            this.messageView.setText(String.format(this.activity.getString(R.string.inactivate_order_msg), order.getOrderNum()));
        }
    }

    @Override
    public void onClick(View arg0) {

        // The listener is called without a null check, so the dialog must be built with a non-null
        // OrderListener.
        if(arg0.equals(this.confirmButton)) {

            this.listener.onOrderRemovedWithFlag(this.order, orderRecord,this.isInactivate);

            this.dismiss();
        } else if(arg0.equals(this.noButton)) {

            this.dismiss();
        }
    }

    @Override
    public void show() {

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // The window spans the full display width in pixels and its height wraps the content.
        // These attributes are applied before super.show, so the dialog first appears at this
        // size.
        layoutParams.width = this.context.getResources().getDisplayMetrics().widthPixels;

        this.getWindow().setAttributes(layoutParams);
        super.show();
    }
}
