/*
 * Confirms an order. An adapter lists the order details, and yes or no reports the answer to the
 * ViewStateListener through setVisibleAnimated(true or false, false) and then closes the dialog.
 * An optional cover-call section lets the user set a quantity with plus, minus or a keypad. The
 * quantity is bounded by availableQty and, for plus only, by the selected action's quantity text,
 * and each accepted value is passed to TradeActivity through setDefaultPrice and refresh. Callers
 * set the order with setOrder, and for cover call they call setCoverCallEnabled(true) and
 * setAvailableQty before the quantity controls respond. The dialog is not cancelable, so the back
 * key does not close it.
 */
package com.evvevik.chief.fso.mtrader.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.order.adapter.FullOrderConfirmationAdapter;
import com.evvevik.chief.fso.mtrader.order.form.OrderSubmitFormDetailFragment;
import com.evvevik.chief.fso.mtrader.widget.listener.ViewStateListener;
import com.evvevik.chief.fso.mtrader.trade.activity.TradeActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;
import app.trade.keyboard.ui.listener.KeyboardActionListener;
import app.trade.keyboard.ui.dialog.KeyboardDialog;
import app.margin.TradeRecord;

import java.math.BigDecimal;

public class OrderConfirmationDialog2 extends Dialog implements View.OnClickListener, KeyboardActionListener, DialogInterface.OnDismissListener {
    private BaseActivity activity = null;

    private Button noButton = null;
    private Button yesButton = null;

    private LinearLayout coverCallLayout = null;
    private TextView availableView = null;
    private EditText qtyEdit = null;
    private ImageView refreshView = null;

    private ViewStateListener confirmListener = null;
    private FullOrderConfirmationAdapter infoAdapter = null;
    private ListView infoList = null;

    private String availableQty;
    /**
     * Quantity controls ignore taps until this is true and availableQty is also set.
     */
    private Boolean coverCallEnabled = false;

    // Qty Keypad
    private KeyboardDialog keypadDialog = null;

    /**
     * Set by setOrder. Plus does nothing while this is null, because its quantity text is the
     * upper bound.
     */
    private OrderSubmitFormDetailFragment selectedAction;
    /**
     * At most one invalid-input popup exists at a time. onDismiss resets this field so that a
     * later bad value can show another popup.
     */
    private InAppMessageDialog errorDialog = null;

    public OrderConfirmationDialog2(BaseActivity activity, ViewStateListener listener, TradeRecord tradeRecord) {
        super(activity, android.R.style.Theme_Holo_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_confirmation);
        setCancelable(false);

        this.activity = activity;
        this.confirmListener = listener;

        noButton = (Button)findViewById(R.id.btn_no);
        noButton.setOnClickListener(this);
        yesButton = (Button)findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(this);

        coverCallLayout = (LinearLayout)findViewById(R.id.ll_cover_call);
        availableView = (TextView)findViewById(R.id.tv_cover_call_available);
        qtyEdit = (EditText)findViewById(R.id.et_cover_call_qty);
        qtyMinusButton = (Button)findViewById(R.id.btn_cover_call_qty_minus);
        qtyPlusButton = (Button)findViewById(R.id.btn_cover_call_qty_plus);
        refreshView = (ImageView)findViewById(R.id.iv_cover_call_refresh);
        // The quantity starts at 0, and the available count shows 0 until setAvailableQty supplies
        // a value.
        qtyEdit.setText("0");
        availableView.setText(String.format("%s: %s", activity.getString(R.string.cash_detail_available), "0"));
        refreshView.setOnClickListener(this);
        qtyMinusButton.setOnClickListener(this);
        qtyPlusButton.setOnClickListener(this);
        qtyEdit.setOnClickListener(this);

        infoAdapter = new FullOrderConfirmationAdapter(activity, tradeRecord);

        infoList = (ListView)findViewById(R.id.lv_order_confirmation_info);
        infoList.setAdapter(infoAdapter);
        infoList.setDivider(null);
        infoList.setDividerHeight(0);
    }

    @Override
    public void onClick(View button) {
        if (button.equals(yesButton)) {
            confirmListener.setVisibleAnimated(true, false);
            dismiss();
        } else if (button.equals(noButton)) {
            confirmListener.setVisibleAnimated(false, false);
            dismiss();
        } else if (button.equals(refreshView)) {
            if (activity instanceof TradeActivity) {
                ((TradeActivity)activity).requestNewSession();
            }
        } else if (button.equals(qtyPlusButton)) {
            // Plus example: with quantity 3, availableQty 5 and on-hand text 4, the quantity
            // becomes 4. At 4 the next tap is refused, because 5 exceeds the on-hand 4. Both
            // values must be integer text or parseInt throws. The on-hand text may carry decimals,
            // since it is read as a BigDecimal.
            if (availableQty != null && coverCallEnabled) {
                int newQty = Integer.parseInt(qtyEdit.getText().toString());
                int maxQty = Integer.parseInt(availableQty);
                if (selectedAction != null) {
                    BigDecimal onHandQty = new BigDecimal(selectedAction.getQtyText());
                    if (newQty + 1 <= maxQty && onHandQty.compareTo(new BigDecimal(newQty + 1)) >= 0) {
                        newQty++;
                        qtyEdit.setText(String.format("%d", newQty));

                        if (activity instanceof TradeActivity) {
                            ((TradeActivity) activity).setDefaultPrice(Integer.toString(newQty));
                            ((TradeActivity) activity).refresh();
                        }
                    }
                }
            }
        } else if (button.equals(qtyMinusButton)) {
            if (availableQty != null && coverCallEnabled) {
                int newQty = Integer.parseInt(qtyEdit.getText().toString());
                // Minus stops at zero and does not check the upper bounds.
                if (newQty - 1 >= 0) {
                    newQty--;
                    qtyEdit.setText(String.format("%d", newQty));

                    if (activity instanceof TradeActivity) {
                        ((TradeActivity) activity).setDefaultPrice(Integer.toString(newQty));
                        ((TradeActivity) activity).refresh();
                    }
                }
            }
        } else if (button.equals(qtyEdit)) {
            if (availableQty != null && coverCallEnabled) {
                // The keypad reports back through onInputChanged with the quantity field's id.
                // This dialog is also the keypad's dismiss listener, but onDismiss only acts on
                // the error popup.
                keypadDialog = new KeyboardDialog(activity, R.string.cover_qty, this, qtyEdit.getId(), false);
                keypadDialog.setOnDismissListener(this);
                keypadDialog.show();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Only the error popup is tracked here. Clearing the field re-arms the invalid-input check
        // in onInputChanged.
        if (dialog.equals(errorDialog)) {
            errorDialog = null;
        }
    }

    @Override
    public void show() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(lp);
        super.show();
    }

    public void setOrder(String productCode, String str, OrderSubmitFormDetailFragment action, boolean isCfd, String str2)
    {
        // The action is kept as the bound for plus. The other arguments are only passed on to the
        // adapter.
        infoAdapter.update(productCode, str, action, isCfd, str2);
        selectedAction = action;

        // The CFD flag gives the yes button a blue background; otherwise it is red.
        if (isCfd) { yesButton.setBackgroundResource(R.drawable.bg_btn_blue_selector); }
        else { yesButton.setBackgroundResource(R.drawable.bg_btn_red_selector); }
    }

    public void setAvailableQty(final String availableQty) {
        this.availableQty = availableQty;
        if (availableView != null) {
            // The stored value changes at once, while the label update is posted to the UI thread,
            // so this method can be called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    availableView.setText(String.format("%s: %s", activity.getString(R.string.cash_detail_available), availableQty));
                }
            });
        }
    }

    public void setCoverCallEnabled(Boolean enabled) {
        coverCallEnabled = enabled;
        // Enabling also asks TradeActivity for a new session, as the refresh icon does. Disabling
        // only hides the section.
        coverCallLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (enabled) {
            if (activity instanceof TradeActivity) {
                ((TradeActivity)activity).requestNewSession();
            }
        }
    }

    @Override
    public void onInputChanged(int id, String input) {
        if (availableQty != null && coverCallEnabled) {

            // Accepts 0 to availableQty inclusive. With availableQty 5, input 5 is applied, while
            // input 7 leaves the field unchanged and shows the error popup unless one is already
            // open.
            int qty = Integer.parseInt(input);
            int maxQty = Integer.parseInt(availableQty);
            if (qty <= maxQty && qty >= 0) {
                qtyEdit.setText(input);

                if (activity instanceof TradeActivity) {
                    ((TradeActivity) activity).setDefaultPrice(Integer.toString(qty));
                    ((TradeActivity) activity).refresh();
                }
            } else if (errorDialog == null) {
                errorDialog = new InAppMessageDialog(activity, activity);
                errorDialog.setOnDismissListener(this);
                errorDialog.setCloseText(activity.getString(R.string.btn_ok))
                        .setTitleAndMessage("", activity.getString(R.string.invalid_input))
                        .show();
            }
        }

        // The keypad is closed after every input, whether or not the input was accepted.
        if (keypadDialog != null && keypadDialog.isShowing()) keypadDialog.dismiss();
    }

    /**
     * Quantity step buttons, looked up in the constructor.
     */
    private Button qtyMinusButton;
    private Button qtyPlusButton;
}
