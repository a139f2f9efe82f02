/*
 * Shows a list of strings in a spinner, one inflated text row per string. Rows are recycled
 * through a view holder kept in each row's tag, and each bind writes the string at that position
 * into the holder's text view.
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

public class StringSpinnerAdapter2 extends BaseAdapter
{
	private ArrayList<String> items = null;
	private LayoutInflater inflater = null;
	/**
	 * Snapshot of items.size() taken in the constructor; adding to or removing from the list
	 * afterwards does not change getCount.
	 */
	private int count = 0;
	
	
	/**
	 * items must be non-null, since its size is read at once.
	 */
	public StringSpinnerAdapter2(Context context, ArrayList<String> items)
	{
		this.items = items;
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
		return items.get(position);
	}



	@Override
	public long getItemId(int position)
	{
		// Every position reports id 0.
		return 0;
	}



	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		StringSpinnerViewHolder holder;
		
		if(row == null)
		{
			holder = new StringSpinnerViewHolder();			
			
			row = this.inflater.inflate(R.layout.layout_row_string_spinner, parent, false);
			
			holder.choiceView = (TextView)row.findViewById(R.id.tv_choice);
			
			row.setTag(holder);
		}
		else
		{
			holder = (StringSpinnerViewHolder)row.getTag();
		}
		
		// Set on every bind, so a recycled row always shows the string for its new position.
		holder.choiceView.setText(this.items.get(position));
		
		return row;
	}

	private static class StringSpinnerViewHolder
	{
		TextView choiceView = null;
	}
}
