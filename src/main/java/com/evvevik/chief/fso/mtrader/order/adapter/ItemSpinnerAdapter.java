/*
 * Adapter for a spinner over a fixed list of LabelledFlag items, each drawn as one text row whose
 * text comes from ExpiryDateFormatter. The list and its size are taken at construction; the class
 * has no setter to change them.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.trade.protocol.code.ExchangeType;
import app.margin.LabelledFlag;

import com.evvevik.chief.fso.mtrader.util.ExpiryDateFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class ItemSpinnerAdapter extends BaseAdapter
{
    private static class ViewHolder
    {
        TextView label;
    }

    private int count;
    private LayoutInflater inflater = null;
    private ArrayList<LabelledFlag> items = null;
    private ExchangeType exchange = null;

    public ItemSpinnerAdapter(Context context,
            ArrayList<LabelledFlag> items,
            ExchangeType exchange)
    {
        super();

        this.items = items;
        this.exchange = exchange;
        // The size is read once here, so a null list throws immediately, and getCount reports this
        // snapshot rather than the list's current size.
        this.count = this.items.size();
        
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return this.count;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the LabelledFlag itself, not the formatted text shown in the row.
        return this.items.get(position);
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

        // Inflates the row layout only for a fresh view and keeps its TextView in a tag, so
        // recycled views skip the lookup.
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
        
        // Every call sets the text again, since a recycled view may carry another item's text.
        holder.label.setText(ExpiryDateFormatter.format(this.items.get(position)));

        return convertView;
    }
}
