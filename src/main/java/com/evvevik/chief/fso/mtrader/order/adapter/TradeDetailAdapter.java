/*
 * Lists trade fills in a dialog, one multi-field row per AccountInfo2 record. setTrades swaps in
 * the list and caches its size, and getView then writes seven labels and seven values per row from
 * that record's getters. Each value is set inside its own try block, so a failure in one field
 * leaves that cell empty or showing raw text without stopping the rest of the row. Rows alternate
 * between two background colours by position.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.margin.AccountInfo2;
import app.margin.TradeRecord;

import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class TradeDetailAdapter extends BaseAdapter
{
	private Activity activity = null;
	/**
	 * Only set in setTrades, so before that call getCount is 0 and no rows are drawn.
	 */
	private int count = 0;
	
	private ArrayList<AccountInfo2> trades = null;
	
	
	public TradeDetailAdapter(Activity activity)
	{
		this.activity = activity;
		// Starts as an empty list, not null.
		this.trades = new ArrayList<AccountInfo2>();
	}
	
	
	/**
	 * trades must be non-null, since its size is read at once; because the size is cached, later
	 * edits to the same list take effect only after setTrades is called again.
	 */
	public void setTrades(ArrayList<AccountInfo2> trades, TradeRecord model)
	{
		this.trades = trades;
		this.count = trades.size();
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount()
	{
		return this.count;
	}
	
	
	@Override
	public Object getItem(int location)
	{
		return null;
	}
	
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	
	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		TradeDetailViewHolder holder;
		
		if(row == null)
		{
			holder = new TradeDetailViewHolder();			
			
			// The inflater is fetched for each new row rather than kept in a field; recycled rows
			// skip this step.
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.layout_row_trade_detail, parent, false);
			
			holder.layoutRow = (LinearLayout)row.findViewById(R.id.layout_row);
			holder.tradeNoLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_trade_no);
			holder.exchOrderNoLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_exch_order_no);
			holder.dealNoLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_deal_no);
			holder.buySellLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_buy_sell);
			holder.filledPriceLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_filled_price);
			holder.filledQtyLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_filled_qty);
			holder.fillTimeLabel = (AutoResizeTextView)row.findViewById(R.id.tv_label_fill_time);
			holder.tradeNoValue = (AutoResizeTextView)row.findViewById(R.id.tv_trade_no);
			holder.exchOrderNoValue = (AutoResizeTextView)row.findViewById(R.id.tv_exch_order_no);
			holder.dealNoValue = (AutoResizeTextView)row.findViewById(R.id.tv_deal_no);
			holder.buySellValue = (AutoResizeTextView)row.findViewById(R.id.tv_buy_sell);
			holder.filledPriceValue = (AutoResizeTextView)row.findViewById(R.id.tv_filled_price);
			holder.filledQtyValue = (AutoResizeTextView)row.findViewById(R.id.tv_filled_qty);
			holder.fillTimeValue = (AutoResizeTextView)row.findViewById(R.id.tv_fill_time);
			
			
			row.setTag(holder);
		}
		else
		{
			holder = (TradeDetailViewHolder)row.getTag();
		}

		// Positions start at 0, so positions 0, 2, 4 (the first, third and fifth rows on screen)
		// get the odd-row colour and positions 1, 3, 5 the even-row colour.
		if(position%2 == 0)
		{
			holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
		}
		else
		{
			holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));
		}
		
		
		// Labels are written on every bind, including recycled rows that already show them.
		holder.tradeNoLabel.setTextAndResize(activity.getString(R.string.trade_detail_trade_no));
		holder.exchOrderNoLabel.setTextAndResize(activity.getString(R.string.trade_detail_exch_order_no));
		holder.dealNoLabel.setTextAndResize(activity.getString(R.string.trade_detail_deal_no));
		holder.buySellLabel.setTextAndResize(activity.getString(R.string.trade_detail_buy_sell));
		holder.filledPriceLabel.setTextAndResize(activity.getString(R.string.trade_detail_filled_price));
		holder.filledQtyLabel.setTextAndResize(activity.getString(R.string.trade_detail_filled_qty));
		holder.fillTimeLabel.setTextAndResize(activity.getString(R.string.trade_detail_fill_time));
		
		// Relies on position staying below the count cached in setTrades, so the list must not
		// shrink without setTrades being called again.
		AccountInfo2 trade = this.trades.get(position);
		
		try
		{//trade no
			// The trade number comes from getAccountId(); any exception while reading or showing
			// it leaves the cell empty.
			holder.tradeNoValue.setTextAndResize(trade.getAccountId());
		}
		catch(Exception e)
		{
			holder.tradeNoValue.setTextAndResize("");
		}
		
		try
		{//exch order no
			// The exchange order number comes from getPhone(), blank on any exception.
			holder.exchOrderNoValue.setTextAndResize(trade.getPhone());
		}
		catch(Exception e)
		{
			holder.exchOrderNoValue.setTextAndResize("");
		}
		
		try
		{//deal no
			// The deal number comes from getAddress(), blank on any exception.
			holder.dealNoValue.setTextAndResize(trade.getAddress());
		}
		catch(Exception e)
		{
			holder.dealNoValue.setTextAndResize("");
		}
		
		try
		{//buy/sell
			// isActive() true shows the buy text, false the sell text.
			if(trade.isActive())
			{
				holder.buySellValue.setTextAndResize(activity.getString(R.string.display_buy));
			}
			else
			{
				holder.buySellValue.setTextAndResize(activity.getString(R.string.display_sell));
			}
		}
		catch(Exception e)
		{
			holder.buySellValue.setTextAndResize("");
		}
		
		try
		{//filled price
			// getCountry() holds the number of decimal places and getName() the price, both as
			// strings; if either fails to parse, the catch shows getName() unformatted.
			final int decimalPlace = Integer.valueOf(trade.getCountry());
			final String price = NumberFormatter.formatWithMinDigits(decimalPlace, Double.valueOf(trade.getName()));
			holder.filledPriceValue.setTextAndResize(price);
		}
		catch(Exception e)
		{
			holder.filledPriceValue.setTextAndResize(trade.getName());
		}
		
		try
		{//filled qty
			// The quantity string from getCurrency() is formatted as an amount; if formatting
			// fails, the raw string is shown instead.
			final String qty = NumberFormatter.formatAmount(trade.getCurrency());
			holder.filledQtyValue.setTextAndResize(qty);
		}
		catch(Exception e)
		{
			holder.filledQtyValue.setTextAndResize(trade.getCurrency());
		}
		
		try
		{//filled time
			// Rewrites a timestamp string from yyyyMMddHHmmssSSS to yyyy-MM-dd HH:mm:ss, dropping
			// the milliseconds; unlike price and quantity, a failed conversion leaves the cell
			// empty.
			final String time = ServerClock.getInstance().convertDateFormat(trade.getEmail(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
			holder.fillTimeValue.setTextAndResize(time);
		}
		catch(Exception e)
		{
			holder.fillTimeValue.setTextAndResize("");
		}
		
		
		return row;
	}
	
	
	/**
	 * Holds the row layout, whose background getView sets, plus fourteen text views: seven labels
	 * and seven values.
	 */
	private static class TradeDetailViewHolder
	{
		private LinearLayout layoutRow = null;
		private AutoResizeTextView tradeNoLabel = null;
		private AutoResizeTextView exchOrderNoLabel = null;
		private AutoResizeTextView dealNoLabel = null;
		private AutoResizeTextView buySellLabel = null;
		private AutoResizeTextView filledPriceLabel = null;
		private AutoResizeTextView filledQtyLabel = null;
		private AutoResizeTextView fillTimeLabel = null;
		private AutoResizeTextView tradeNoValue = null;
		private AutoResizeTextView exchOrderNoValue = null;
		private AutoResizeTextView dealNoValue = null;
		private AutoResizeTextView buySellValue = null;
		private AutoResizeTextView filledPriceValue = null;
		private AutoResizeTextView filledQtyValue = null;
		private AutoResizeTextView fillTimeValue = null;
	}
}
