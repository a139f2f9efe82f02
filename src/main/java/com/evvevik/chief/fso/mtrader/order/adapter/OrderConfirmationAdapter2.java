/*
 * Fills an eleven-row confirmation list, one label and value pair per row, shown before an order
 * is placed. The static labelIds table fixes both the row count and each row's label. getView
 * picks each row's value by position from the data given to setOrderData. Values appear only after
 * setOrderData has been called with both fragments non-null; until then rows show labels only,
 * coloured by the order side.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment;
import com.evvevik.chief.fso.mtrader.order.ui.QuickEnterOrderFragment2;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderConfirmationAdapter2 extends BaseAdapter
{
	private Activity activity = null;
	private LayoutInflater inflater = null;
	
	private String productCode = null;
	private String productName = null;
	private QuickEnterOrderFragment2 orderInfo = null;
	private QuickEnterOrderFragment orderOptions = null;
	/**
	 * Defaults to true, so rows drawn before setOrderData get the buy label colour.
	 */
	private boolean isBuy = true;
	
	/**
	 * Maps row position to a label string resource with keys 0 to 10 and no gaps, matching the
	 * cases in getView's switch, so a new row needs both a key here and a case there.
	 */
	private static final SparseIntArray labelIds = new SparseIntArray();
	static
	{
		labelIds.put(0, R.string.confirm_order_condition);
		labelIds.put(1, R.string.confirm_order_is_ao);
		labelIds.put(2, R.string.confirm_order_buy_or_sell);
		labelIds.put(3, R.string.confirm_order_product_code);
		labelIds.put(4, R.string.confirm_order_product_name);
		labelIds.put(5, R.string.confirm_order_order_price);
		labelIds.put(6, R.string.confirm_order_order_qty);
		labelIds.put(7, R.string.confirm_order_validity);
		labelIds.put(8, R.string.confirm_order_stop_trigger);
		labelIds.put(9, R.string.confirm_order_inactive_order);
		labelIds.put(10, R.string.confirm_order_ahft_session);
	}
	
	/**
	 * Read after the static block has filled labelIds, so it is 11 for every instance; getCount
	 * returns it whether or not order data has been set.
	 */
	private final int itemCount = labelIds.size();
	
	
	public OrderConfirmationAdapter2(Activity activity)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Keeps references to the two fragments rather than copies of their values, so getView reads
	 * price, quantity, validity and AHFT state from them each time a row is drawn;
	 * notifyDataSetChanged makes the list redraw with the new data.
	 */
	public void setOrderData(String productCode, String productName, QuickEnterOrderFragment2 orderInfo, QuickEnterOrderFragment orderOptions, boolean isBuy)
	{
		this.productCode = productCode;
		this.productName = productName;
		this.orderInfo = orderInfo;
		this.orderOptions = orderOptions;
		this.isBuy = isBuy;
		this.notifyDataSetChanged();
	}
	

	@Override
	public int getCount()
	{
		return this.itemCount;
	}



	@Override
	public Object getItem(int position)
	{
		// Rows carry no item object; all data lives in the adapter's fields.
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
		OrderConfirmationViewHolder holder;
		
		// A recycled row already carries its holder in its tag, so inflation and view lookup
		// happen only for new rows.
		if(row == null)
		{
			holder = new OrderConfirmationViewHolder();			
			
			row = this.inflater.inflate(R.layout.layout_row_order_confirmation, parent, false);
			
			holder.labelView = (AutoResizeTextView)row.findViewById(R.id.tv_order_confirmation_field_label);
			holder.valueView = (AutoResizeTextView)row.findViewById(R.id.tv_order_confirmation_field_value);
			holder.layoutRow = (LinearLayout)row.findViewById(R.id.layout_row);
			
			
			row.setTag(holder);
		}
		else
		{
			holder = (OrderConfirmationViewHolder)row.getTag();
		}
		
		
		//set the label
		holder.labelView.setTextAndResize(activity.getString(labelIds.get(position)));
		
		// the label colour follows the order side
		if(isBuy)
			holder.labelView.setTextColor(ContextCompat.getColor(activity, R.color.btn_buy_label));
		else
			holder.labelView.setTextColor(ContextCompat.getColor(activity, R.color.btn_sell_label));

		
		//set the value
		if(orderInfo!=null && orderOptions!=null)
		{
			// Reached only when both fragments are set; otherwise nothing writes the value view,
			// so a recycled row keeps whatever value text it showed last.
			switch(position)
			{
				case 0:	//cond
					holder.valueView.setText(com.evvevik.chief.fso.mtrader.labels.ResourceMaps.messageIds.get(0));
					break;
					
				case 1:	//is ao?
					holder.valueView.setTextAndResize(activity.getString(R.string.display_no));

					break;
					
				case 2:	//buy/sell
					holder.valueView.setTextAndResize(isBuy?activity.getString(R.string.display_buy):activity.getString(R.string.display_sell));
					break;
					
				case 3:	//product code
					holder.valueView.setTextAndResize(productCode);
					break;
					
				case 4:	//product name
					holder.valueView.setTextAndResize(productName);
					break;
					
				case 5:	//price
					// The price matches the side: the fragment's hit buy price for a buy order,
					// its hit sell price otherwise.
					holder.valueView.setTextAndResize(isBuy?orderInfo.getHitBuyPrice():orderInfo.getHitSellPrice());
					break;
					
				case 6:	//qty
					holder.valueView.setTextAndResize(orderInfo.getQty());
					break;
					
				case 7:	//validity
					holder.valueView.setTextAndResize(orderInfo.getOrderTypeText());
					break;
				
				case 8:	//trigger price
					// Fixed placeholder text; this adapter never fills a stop trigger price.
					holder.valueView.setTextAndResize("--");
					break;
					
				case 9:	//inactive order
					holder.valueView.setTextAndResize(activity.getString(R.string.display_no));
					break;
					
				case 10:	//AHFT ?
					// The only row that reads orderOptions: yes when its AHFT option is checked,
					// no otherwise.
					holder.valueView.setTextAndResize(orderOptions.isAhftChecked()?activity.getString(R.string.display_yes):activity.getString(R.string.display_no));
					break;
			}
		}
		
		return row;
	}
	
	
	/**
	 * Caches each row's views so recycled rows skip findViewById.
	 */
	private static class OrderConfirmationViewHolder
	{
		private AutoResizeTextView labelView = null;
		private AutoResizeTextView valueView = null;
		private LinearLayout layoutRow = null;
	}
}
