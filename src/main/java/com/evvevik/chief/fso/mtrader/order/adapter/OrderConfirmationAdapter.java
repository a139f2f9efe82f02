/*
 * Adapter for a list showing an order-amend confirmation as ten label/value rows. Labels come from
 * ROW_LABELS by position, values from the OrderAmendDetailFragment and strings passed to update,
 * which triggers a redraw. Row 7 takes a stop-trigger label and a formatted trigger condition
 * built with the TradeRecord from the constructor. Any exception while a value is filled leaves
 * that row's value blank.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.trade.protocol.code.TriggerType;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.order.amend.OrderAmendDetailFragment;
import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderConfirmationAdapter extends BaseAdapter
{
    /**
     * Unlike the submit confirmation, there are no margin or option-value rows and the condition
     * row sits at position 7; keys must stay contiguous from 0 because getView looks up by
     * position.
     */
    private final static SparseIntArray ROW_LABELS = new SparseIntArray();
    static
    {
        ROW_LABELS.put(0, R.string.confirm_order_is_ao);
        ROW_LABELS.put(1, R.string.confirm_order_buy_or_sell);
        ROW_LABELS.put(2, R.string.confirm_order_product_code);
        ROW_LABELS.put(3, R.string.confirm_order_product_name);
        ROW_LABELS.put(4, R.string.confirm_order_order_price);
        ROW_LABELS.put(5, R.string.confirm_order_order_qty);
        ROW_LABELS.put(6, R.string.confirm_order_validity);
        ROW_LABELS.put(7, R.string.confirm_order_condition);
        ROW_LABELS.put(8, R.string.confirm_order_inactive_order);
        ROW_LABELS.put(9, R.string.confirm_order_ahft_session);
    }

    /**
     * Ten rows, fixed for the adapter's lifetime.
     */
    private final int count = ROW_LABELS.size();

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    private String productCode = null;
    private String productName = null;
    private OrderAmendDetailFragment order = null;
    private boolean isBuy = true;

    private TradeRecord orderInfo = null;
    private String stopTrigger = null;


    public OrderConfirmationAdapter(BaseActivity activity, TradeRecord orderInfo)
    {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Replaces the displayed inputs together and calls notifyDataSetChanged so every row is
     * rebuilt.
     */
    public void update(String productCode, String productName, OrderAmendDetailFragment order, boolean isBuy)
    {
        this.productCode = productCode;
        this.productName = productName;
        this.order = order;
        this.isBuy = isBuy;

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // All rows are always shown here; no flags are checked.
        return this.count;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if(convertView == null)
        {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.layout_row_order_confirmation, parent, false);
            holder.row = (LinearLayout) convertView.findViewById(R.id.layout_row);
            holder.label = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_confirmation_field_label);
            holder.value = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_confirmation_field_value);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Reset on each call; row 7 overwrites it below, and resetting here undoes that when a
        // recycled view moves to another position.
        holder.label.setTextAndResize(this.activity.getString(ROW_LABELS.get(position)));

        if(this.isBuy)
        {
            holder.label.setTextColor(androidx.core.content.ContextCompat.getColor(
                    this.activity, R.color.btn_buy_label));
        }
        else
        {
            holder.label.setTextColor(androidx.core.content.ContextCompat.getColor(
                    this.activity, R.color.btn_sell_label));
        }

        if(this.order != null)
        {
            // One try covers every value lookup, so a failure in any getter blanks only this row's
            // value.
            try
            {
                switch(position)
                {
                case 0: // Is AO
                    holder.value.setTextAndResize(this.order.isAoChecked() ?
                            this.activity.getString(R.string.display_yes) :
                            this.activity.getString(R.string.display_no));
                    break;

                case 1: // Buy or Sell
                    holder.value.setTextAndResize(this.isBuy ? 
                            this.activity.getString(R.string.display_buy) :
                            this.activity.getString(R.string.display_sell));
                    break;
                    
                case 2: // Product Code
                    holder.value.setTextAndResize(this.productCode);
                    break;
                    
                case 3: // Product Name
                    holder.value.setTextAndResize(this.productName);
                    break;
                    
                case 4: // Order Price
                    holder.value.setTextAndResize(this.order.getPriceText());
                    break;
                    
                case 5: // Order Quantity
                    holder.value.setTextAndResize(this.order.getQtyText());
                    break;

                case 6: // Validity
                    holder.value.setTextAndResize(this.order.getValidityText());
                    break;
                    
                case 7: // Order Condition
                    // For OCO, not-trigger order or an empty stop trigger
                    // just use - to represent
                    TriggerType tt = this.order.getTriggerType();
                    String st = this.order.getFormattedTriggerPrice(this.activity, this.orderInfo);
                    
                    // Example: an OCO or not-trigger order, or a trigger price that formats to
                    // null or empty, shows "-" under the stop-trigger label.
                    if(TriggerType.OCO.equals(tt) ||
                       TriggerType.NOT_TRIGGER_ORDER.equals(tt) ||
                       st == null || st.isEmpty()) {
                        holder.label.setTextAndResize(this.activity.getString(R.string.confirm_order_stop_trigger));
                        holder.value.setTextAndResize("-");
                        // Returning here is equivalent to breaking, since nothing but the return
                        // follows the switch.
                        return convertView;
                    }
                    
                    holder.label.setTextAndResize(this.activity.getString(R.string.confirm_order_stop_trigger));
                    // Kept in the field as the last condition text built, then displayed.
                    this.stopTrigger = StopTriggerUtil.formatCondition(tt, st);                    
                    holder.value.setTextAndResize(this.stopTrigger);
                    break;
                    
                case 8: // Inactive Order
                    holder.value.setTextAndResize(this.order.isInactiveChecked() ?
                            this.activity.getString(R.string.display_yes) :
                            this.activity.getString(R.string.display_no));
                    break;
                    
                case 9: // AHFT Session
                    holder.value.setTextAndResize(this.order.isAhftChecked() ?
                            this.activity.getString(R.string.display_yes) :
                            this.activity.getString(R.string.display_no));
                    break;

                default:
                    break;
                }
            }
            catch(Exception e)
            {
                // The label set above stays, so the row shows its label with an empty value.
                holder.value.setTextAndResize("");
            }
        }
        
        return convertView;
    }

    private static class ViewHolder
    {
        private LinearLayout row;
        private AutoResizeTextView label;
        private AutoResizeTextView value;
    }
}
