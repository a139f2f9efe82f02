/*
 * Binds a list of orders for one position to list rows. updateItems swaps in the orders and
 * position and notifies the list, which then calls getView for each row. getView reuses or
 * inflates a row with a holder of text views and fills the order number, the quantity@price text
 * coloured by side, the status text and colour, and the entry time. Each field is filled in its
 * own try, so a bad field is blanked or shown raw without failing the row.
 */
package com.evvevik.chief.fso.mtrader.order.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.time.ServerClock;
import app.trade.protocol.code.OrderKind;
import app.margin.OrderRecord;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Set only by updateItems, so it stays zero until the first update, although items starts as
	 * an empty list.
	 */
	private int count;
	private BaseActivity activity = null;
	
	private ArrayList<OrderRecord> items = null;
	/**
	 * Used only to format the price shown in each row.
	 */
	private TradeRecord position = null;

	public OrderListAdapter(Context context, BaseActivity activity) {
		// get a reference to the inflater
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		 
		// initialize the list
		items = new ArrayList<OrderRecord>();
	}

	/**
	 * orders must not be null, as its size is read directly; the size is copied, so later changes
	 * to that list show only after the next call.
	 */
	public void updateItems(ArrayList<OrderRecord> orders, TradeRecord position) {		
		items = orders;
		count = items.size();
		this.position = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; on a non-empty list an index past the end still
		// throws.
		if (items != null && items.size() > 0) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// update row view with data
		View rowView = null;
		ViewHolder holder = null;
		// A new row looks up its views once and stores them as the tag; a recycled row reads them
		// back, so each row made here carries a holder.
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.layout_row_specific_active_order, parent, false);
			holder.orderNoView = (TextView) rowView.findViewById(R.id.tv_order_no);
			holder.quantityPriceView = (TextView) rowView.findViewById(R.id.tv_qty_and_price);
			holder.statusView = (TextView) rowView.findViewById(R.id.tv_order_status);	
			holder.inputDateLabelView = (TextView) rowView.findViewById(R.id.tv_label_input_date_time);	
			holder.inputDateView = (TextView) rowView.findViewById(R.id.tv_input_date_time);				

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}
		
		// Set on every bind, so recycled rows also take the current language.
		holder.inputDateLabelView.setText(activity.getString(R.string.today_order_input_date_time));		

		// set the view with correct data
		OrderRecord order = items.get(position);
		try {
			holder.orderNoView.setText(order.getOrderNum());
		} catch (Exception exp) {
			holder.orderNoView.setText("");
		}		
		try {
			// decide the color of the value based on the side marker
			if (order.isBuyOrder()) {
				holder.quantityPriceView.setTextColor(ContextCompat.getColor(activity, R.color.btn_buy_label));
			} else {
				holder.quantityPriceView.setTextColor(ContextCompat.getColor(activity, R.color.btn_sell_label));
			}
			
			String price = "";
			// Auction orders show a text label in place of a price.
			if (OrderKind.AUCTION_ORDER.equals(order.getOrderType())) {
				price = activity.getString(R.string.auction_order);
			} else {
				price = NumberFormatter.formatPriceForDisplay(activity, this.position, order.getPrice(), false, false, true);	
			}								
			// Gives text such as "qty@price", with the quantity passed through negateAmount
			// together with the side flag.
			holder.quantityPriceView.setText(String.format("%s@%s", NumberFormatter.negateAmount(order.getQty(),order.isBuyOrder()),price));
		} catch (Exception exp) {
			exp.printStackTrace();
			// The fallback shows white text and the raw quantity and price.
			holder.quantityPriceView.setTextColor(Color.WHITE);
			holder.quantityPriceView.setText(String.format("%s@%s", order.getQty(), order.getPrice()));
		}		
		try {
			holder.statusView.setText(OrderStatusDisplay.getStatusName(order.getOrderStatus(), order.getPriceDifference()));

			// A null colour id means the status has no colour; the background is still reset,
			// since a recycled row keeps its old one.
			Integer colorId = OrderStatusDisplay.getBackgroundColor(order.getOrderStatus(), order.getPriceDifference());
			if (colorId != null) {
				holder.statusView.setBackgroundColor(activity.getResources().getColor(colorId.intValue()));
			} else {
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (Exception exp) {
			holder.statusView.setText("");
			holder.statusView.setBackgroundColor(Color.TRANSPARENT);
		}
		try {
			String oldPattern = "yyyyMMddHHmmssSSS";
			// The value from getQuantity is parsed as a timestamp: 17 characters match the 8 date,
			// 6 time and 3 millisecond digits of the longer pattern, and any other length is read
			// without milliseconds.
			if(order.getQuantity().length() == 17){
				
			} else {
				oldPattern = "yyyyMMddHHmmss";
			}
			String date = ServerClock.getInstance().convertDateFormat(order.getQuantity(), oldPattern, "yyyy-MM-dd HH:mm:ss");
			holder.inputDateView.setText(date);
		} catch (Exception exp) {
			holder.inputDateView.setText("");
		}								

		return rowView;
	}

	/**
	 * Caches a row's views so that findViewById runs only when the row is first inflated.
	 */
	private static class ViewHolder {
		private TextView orderNoView;
		private TextView quantityPriceView;
		private TextView statusView;
		private TextView inputDateLabelView;
		private TextView inputDateView;		
	}
}
