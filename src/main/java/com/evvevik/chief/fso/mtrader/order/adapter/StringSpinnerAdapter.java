/*
 * Adapter for a spinner over a list of strings given through setItems, each drawn in a single-text
 * row. The row count comes from the last list set and shows nothing before setItems; clear hides
 * all rows by zeroing that count.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class StringSpinnerAdapter extends BaseAdapter
{
    private static class ViewHolder
    {
        TextView label;
    }
    
    /**
     * Zero until setItems is called, so the spinner shows no rows before then.
     */
    private int count;
    private LayoutInflater inflater = null;
    private ArrayList<String> items = null;

    public StringSpinnerAdapter(Context context)
    {
        super();
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<String> items)
    {
        this.items = items;
        // A null list throws here at size().
        this.count = this.items.size();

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
        // Returns the string at that position, the same text the row shows.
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

        // Inflates only when no view is recycled, caching the TextView in a tag for later reuse.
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
        
        holder.label.setText(this.items.get(position));

        return convertView;
    }

    public void clear()
    {
        // Only the count is reset; the list stays stored, and the next setItems call sets the
        // count again from its list.
        this.count = 0;
        this.notifyDataSetChanged();
    }
}
