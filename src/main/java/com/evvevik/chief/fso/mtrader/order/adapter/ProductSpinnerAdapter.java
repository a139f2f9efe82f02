/*
 * Adapter for a spinner fed from one of two sources: ActiveRecord products for the HK exchange, or
 * CommentRecord entries otherwise. Each setter stores its list, sets the row count from it and
 * redraws. getLabel and getCode choose the source by exchange, so the setter used must match the
 * exchange given at construction.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.trade.protocol.code.ExchangeType;
import app.margin.ActiveRecord;
import app.margin.CommentRecord;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class ProductSpinnerAdapter extends BaseAdapter
{
    private static class ViewHolder
    {
        TextView label;
    }
    
    /**
     * Follows whichever setter ran last, whichever exchange is set; zero until a setter runs.
     */
    private int count;
    private LayoutInflater inflater = null;
    private ExchangeType exchange = null;
    private ArrayList<ActiveRecord> products = null;
    private ArrayList<CommentRecord> entries = null;

    public ProductSpinnerAdapter(Context context, ExchangeType exchange)
    {
        super();
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exchange = exchange;
    }

    public void setProducts(ArrayList<ActiveRecord> products)
    {
        this.products = products;
        // A null list throws here at size().
        this.count = this.products.size();

        this.notifyDataSetChanged();
    }

    public void setEntries(ArrayList<CommentRecord> entries)
    {
        this.entries = entries;
        this.count = this.entries.size();

        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return this.count;
    }

    @Override
    public Object getItem(int position)
    {
        // The item is the displayed label string, which may be null.
        return getLabel(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if(convertView == null)
        {
            holder = new ViewHolder();

            convertView = this.inflater.inflate(R.layout.layout_row_string_spinner, parent, false);

            holder.label = (TextView)convertView.findViewById(R.id.tv_choice);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String label = getLabel(position);
        
        // A null label, from an unset list or a bad index, shows as empty text.
        if(label != null)
        {
            holder.label.setText(label);
        }
        else
        {
            holder.label.setText("");
        }

        return convertView;
    }
    
    public String getLabel(int position)
    {
        try
        {
            // For HK, an active product shows its code; an inactive one with ref R and code C
            // shows "R C"; other exchanges show the entry's code.
            return (ExchangeType.HK_EXCHANGE.equals(this.exchange))
                    ? this.products.get(position).isActive() ? this.products.get(position).getCode() : this.products.get(position).getRef() + " " + this.products.get(position).getCode()
                    : this.entries.get(position).getCode();
        }
        catch(Exception e)
        {
        }
        // Reached when the selected list is null or the index is out of range, since those
        // exceptions are swallowed.
        return null;
    }
    
    public String getCode(int position)
    {
        String c = null;

        try
        {
            // For HK the same fixed code is returned for every position; other exchanges return
            // the entry's comment, or null when entries are unset or the index is invalid.
            if(ExchangeType.HK_EXCHANGE.equals(this.exchange))
            {
                c = "HKF";
            }
            else if(this.entries != null)
            {
                c = this.entries.get(position).getComment();
            }
        }
        catch(Exception e)
        {
        }

        return c;
    }
}
