/*
 * Asks the user to confirm cancelling one order and passes the choice to an OrderListener. After
 * construction, the caller calls setOrder to store the order and trade record and to put the order
 * number into the message, then calls show to display it at full width. The Cancel button hands
 * both records to onOrderUpdated and dismisses, while No only dismisses. The back key cannot close
 * the dialog.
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
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class CancelOrderDialog extends Dialog implements View.OnClickListener  {

    private Context context							= null;
    private BaseActivity activity					= null;
    private TextView messageView					= null;
    private Button noButton							= null;
    private Button cancelButton						= null;

    private OrderListener listener					= null;
    private OrderRecord order						= null;
    private TradeRecord orderRecord = null;

    public CancelOrderDialog(Context context, BaseActivity activity, OrderListener listener) {

        super(context, android.R.style.Theme_Holo_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_order);
        setCancelable(false);

        this.context = context;
        this.activity = activity;
        this.listener = listener;

        // The title view is looked up but never changed, so it keeps the text from the layout.
        TextView titleView	= (TextView)findViewById(R.id.tv_title);

        this.noButton = (Button)findViewById(R.id.btn_no);
        this.noButton.setOnClickListener(this);

        this.cancelButton = (Button)findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.messageView = (TextView)findViewById(R.id.tv_cancel_order_msg);
    }

    /**
     * Call this before show and before the user can tap Cancel, because onClick passes the stored
     * order and trade record straight to the listener, which must be non-null.
     */
    public void setOrder(OrderRecord order, TradeRecord orderRecord) {

        this.order = order;
        this.orderRecord = orderRecord;
        this.messageView.setText(String.format(this.activity.getString(R.string.cancel_order_dialog_msg), order.getOrderNum()));
    }

    @Override
    public void onClick(View arg0) {

        if(arg0.equals(this.cancelButton)) {

            this.listener.onOrderUpdated(this.order, this.orderRecord);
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
        // Stretches the dialog to the full display width. The attributes go on the window before
        // super.show.
        layoutParams.width = this.context.getResources().getDisplayMetrics().widthPixels;

        this.getWindow().setAttributes(layoutParams);
        super.show();
    }
}
