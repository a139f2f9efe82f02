/*
 * Adapter for a list showing an order-submit confirmation as label/value rows. Labels come from
 * ROW_LABELS by position; values are read from the OrderSubmitFormDetailFragment and strings
 * handed in through update, which triggers a redraw. The TradeRecord given at construction
 * supplies the flags that decide whether the final option-value row is shown, and it is passed to
 * the fragment when the stop trigger is formatted. Until update has been called the order is null,
 * so rows get their labels and label colour but their value text is not set.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.order.form.OrderSubmitFormDetailFragment;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;

public class FullOrderConfirmationAdapter extends BaseAdapter
{

    /**
     * Maps row position to label resource; keys must stay contiguous from 0 because getView looks
     * up by position and the row count is the map size, and the option-value row must stay last
     * because getCount hides the last row.
     */
    private final static SparseIntArray ROW_LABELS = new SparseIntArray(); 
    static
    {
        ROW_LABELS.put(0,  R.string.confirm_order_condition);
        ROW_LABELS.put(1,  R.string.confirm_order_is_ao);
        ROW_LABELS.put(2,  R.string.confirm_order_buy_or_sell);
        ROW_LABELS.put(3,  R.string.confirm_order_product_code);
        ROW_LABELS.put(4,  R.string.confirm_order_product_name);
        ROW_LABELS.put(5,  R.string.confirm_order_order_price);
        ROW_LABELS.put(6,  R.string.confirm_order_order_qty);
        ROW_LABELS.put(7,  R.string.confirm_order_validity);
        ROW_LABELS.put(8,  R.string.confirm_order_stop_trigger);
        ROW_LABELS.put(9,  R.string.confirm_order_inactive_order);
        ROW_LABELS.put(10, R.string.confirm_order_ahft_session);
        ROW_LABELS.put(11, R.string.confirm_order_margin_requirement);
        ROW_LABELS.put(12, R.string.confirm_order_option_value);
    }

    /**
     * Taken once from the static map, so 13 rows when every row is shown.
     */
    private final int count = ROW_LABELS.size();

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    private String productCode = null;
    private String productName = null;
    private OrderSubmitFormDetailFragment order = null;
    private boolean isBuy = true;
    /**
     * Holds the margin-requirement figure shown in row 11; the order quantity in row 6 is read
     * from the fragment instead.
     */
    private String quantity = null;

    private TradeRecord orderInfo = null;
    /**
     * Set as a side effect of rendering row 8, holding the last stop-trigger text produced.
     */
    private String stopTrigger = null;


    public FullOrderConfirmationAdapter(BaseActivity activity, TradeRecord orderInfo)
    {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every displayed input at once and calls notifyDataSetChanged so the list rebuilds
     * its rows from the new values.
     */
    public void update(String productCode, String productName, OrderSubmitFormDetailFragment order, boolean isBuy, String quantity)
    {
        this.productCode = productCode;
        this.productName = productName;
        this.order = order;
        this.isBuy = isBuy;
        this.quantity = quantity;

        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // whether to show the last row (option value)
        boolean show = false;
        
        // flag at position 0 of the order flags
        boolean lt_st_order = false;
        // A null flags string or one too short throws, which is swallowed and leaves the flag
        // false, hiding the option-value row.
        try { lt_st_order = '1' == orderInfo.getFlags().charAt(0); }
        catch(Exception e) {}
        
        // flag at position 3 of the order flags
        boolean short_order = false;
        try { short_order = '1' == orderInfo.getFlags().charAt(3); }
        catch(Exception e) {}

        // show the last row only if both flags are set
        show = lt_st_order && short_order;
        
        // if show then full count
        return show ? this.count : this.count - 1;
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are not backed by item objects; all content is built in getView.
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

        // The first use of a row view inflates it and caches its subviews in a ViewHolder tag;
        // recycled views reuse that tag instead of searching the layout again.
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
        
        // The label is reset on every call because a recycled view may still show another
        // position's label.
        holder.label.setTextAndResize(this.activity.getString(ROW_LABELS.get(position)));

        // Label colour follows the order side, so every row is tinted buy or sell.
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
            switch(position)
            {
            case 0: // Order Condition
                holder.value.setTextAndResize(this.order.getConditionText());
            break;
            
            case 1: // Is AO
                holder.value.setTextAndResize(this.order.isAoChecked() ?
                        this.activity.getString(R.string.display_yes) :
                        this.activity.getString(R.string.display_no));
            break;

            case 2: // Buy or Sell
                holder.value.setTextAndResize(this.isBuy ? 
                        this.activity.getString(R.string.display_buy) :
                        this.activity.getString(R.string.display_sell));
            break;
                
            case 3: // Product Code
                holder.value.setTextAndResize(this.productCode);
            break;
                
            case 4: // Product Name
                holder.value.setTextAndResize(this.productName);
            break;
                
            case 5: // Order Price
                holder.value.setTextAndResize(this.order.getPriceText());
            break;
                
            case 6: // Order Quantity
                holder.value.setTextAndResize(this.order.getQtyText());
            break;

            case 7: // Validity
                holder.value.setTextAndResize(this.order.getValidityText());
            break;
                
            case 8: // Stop Trigger
                // display Stop Trigger String
                if(this.order.isStopOrTriggerChecked())
                {
                    String st = this.order.formatTriggerPrice(activity, orderInfo);
                    this.stopTrigger = StopTriggerUtil.formatCondition(this.order.getStopOrTriggerType(), st);
                    holder.value.setTextAndResize(this.stopTrigger);
                }
                else
                {
                    holder.value.setTextAndResize("--");
                }

            break;

            case 9: // Inactive Order
                holder.value.setTextAndResize(this.order.isInactiveChecked() ?
                        this.activity.getString(R.string.display_yes) :
                        this.activity.getString(R.string.display_no));
            break;

            case 10: // AHFT Session
                holder.value.setTextAndResize(this.order.isAhftChecked() ?
                this.activity.getString(R.string.display_yes) :
                this.activity.getString(R.string.display_no));
            break;

            case 11: // Margin Required
                try
                {
                    // Example: a null value shows 0.0 through formatWithMinDigits(2, ...); a
                    // non-numeric string makes Double.valueOf throw and the raw string is shown
                    // instead.
                    holder.value.setTextAndResize(NumberFormatter.formatWithMinDigits(2,
                            this.quantity == null ? 0.0 : Double.valueOf(this.quantity)));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    holder.value.setTextAndResize(this.quantity);
                }
            break;

            case 12: // Option Values
                try
                {
                    // Option value is quantity × price × contract size in BigDecimal, e.g. 2 × 1.5
                    // × 100 = 300; any text that BigDecimal cannot parse blanks the value.
                    BigDecimal qty = new BigDecimal(this.order.getQtyText());
                    BigDecimal price = new BigDecimal(this.order.getPriceText());
                    BigDecimal contractSize = new BigDecimal(this.order.getContractSizeText());
                    BigDecimal ov = qty.multiply(price).multiply(contractSize);
                    holder.value.setTextAndResize(NumberFormatter.formatWithMinDigits(2, ov.doubleValue()));
                }
                catch(Exception e)
                {
                    holder.value.setTextAndResize("");
                }
            break;

            default:
            break;
            }
        }
        
        return convertView;
    }

    /**
     * Caches the row's subviews so getView does not call findViewById for recycled rows.
     */
    private static class ViewHolder
    {
        private LinearLayout row;
        private AutoResizeTextView label;
        private AutoResizeTextView value;
    }
}
