/*
 * Adapts a list of strings to spinner rows, one label per entry, reusing row views through a
 * holder stored in each row's tag.
 */
package com.evvevik.chief.fso.mtrader.login.adapter;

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
	/**
	 * Captured once in the constructor, so strings added to or removed from the list afterwards do
	 * not change how many rows are shown.
	 */
	private int count;
	private LayoutInflater inflater = null;
	private ArrayList<String> items = null;

	public StringSpinnerAdapter(Context context, ArrayList<String> items)
	{
		this.items = items;
		this.count = items.size();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return this.count;
	}

	@Override
	public Object getItem(int i)
	{
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup)
	{
		ViewHolder holder;

		// Only a fresh row inflates the layout and looks up its label; a recycled row reads the
		// holder back from its tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_row_tfa_string_spinner, viewGroup, false);
			holder.label = (TextView)convertView.findViewById(R.id.tv_choice);

			convertView.setTag(holder); // set tag
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// bind data
		holder.label.setText(this.items.get(i));

		return convertView;
	}


	private static class ViewHolder
	{
		TextView label;
	}
}
