/*
 * Builds one list row per order record. A row shows the product code and the quantity@price text
 * in the buy or sell colour, the symbol name, and a status badge coloured by status. It also shows
 * the executed, cover and outstanding amounts, the order number and the input time. setOrders
 * replaces the list and its count. clear() zeroes only the count, so getCount hides the rows while
 * the list stays held. getView reuses recycled rows through a holder stored as the view tag. Each
 * field is filled in its own try block, so a failure blanks or falls back only that field.
 */
package com.evvevik.chief.fso.mtrader.todayorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.market.cache.DataCache;
import app.margin.OrderRecord;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.margin.TradeRecord;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class TodayOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private BaseActivity activity = null;
	/**
	 * This count is kept apart from orders.size() and getCount returns it, so clear() can empty
	 * the list view without dropping the list.
	 */
	private int itemCount;
	/**
	 * This starts as an empty list so that getItem can run before setOrders without meeting null.
	 */
	private ArrayList<OrderRecord> orders = null;

	public TodayOrderAdapter(BaseActivity activity) {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		orders = new ArrayList<OrderRecord>();
	}

	/**
	 * Keeps the caller's list and counts it once. Items added to that list later are not shown
	 * until setOrders is called again. A null argument throws NullPointerException at size().
	 */
	public void setOrders(ArrayList<OrderRecord> orders) {
		this.orders = orders;
		itemCount = orders.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list. A position past the end of a non-empty list throws
		// IndexOutOfBoundsException.
		if (orders.size() > 0) {
			return orders.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across calls to setOrders.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		RowViewHolder holder = null;
		if (convertView == null) {
			holder = new RowViewHolder();
			// The inflated row is not attached here because the ListView attaches it. The holder
			// is saved as the tag, so a recycled row skips these findViewById lookups.
			rowView = inflater.inflate(R.layout.layout_row_today_order, parent, false);
			holder.layoutRow = (LinearLayout) rowView.findViewById(R.id.layout_row);

			holder.productCodeView = (AutoResizeTextView) rowView.findViewById(R.id.tv_product_code);
			holder.productNameView = (AutoResizeTextView) rowView.findViewById(R.id.tv_product_name);
			holder.qtyAndPriceView = (AutoResizeTextView) rowView.findViewById(R.id.tv_product_qty_and_price);

			holder.statusView = (AutoResizeTextView) rowView.findViewById(R.id.tv_order_status);

			holder.execQtyLabel = (AutoResizeTextView) rowView.findViewById(R.id.tv_label_exec_qty);
			holder.execQtyView = (AutoResizeTextView) rowView.findViewById(R.id.tv_exec_qty);

			holder.outstandingQtyLabel = (AutoResizeTextView) rowView.findViewById(R.id.tv_label_outstanding_qty);
			holder.outstandingQtyView = (AutoResizeTextView) rowView.findViewById(R.id.tv_outstanding_qty);

			holder.orderNoLabel = (AutoResizeTextView) rowView.findViewById(R.id.tv_label_order_no);
			holder.orderNoView = (AutoResizeTextView) rowView.findViewById(R.id.tv_order_no);

			holder.inputDateTimeLabel = (AutoResizeTextView) rowView.findViewById(R.id.tv_label_input_date_time);
			holder.inputDateTimeView = (AutoResizeTextView) rowView.findViewById(R.id.tv_input_date_time);

			holder.coverQtyView = (AutoResizeTextView) rowView.findViewById(R.id.tv_cover_qty);

			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (RowViewHolder) convertView.getTag();
		}

		// The labels are set on every bind, so even recycled rows always show the current string
		// resources.
		holder.execQtyLabel.setTextAndResize(activity.getString(R.string.today_order_exec_qty));
		holder.outstandingQtyLabel.setTextAndResize(activity.getString(R.string.today_order_outstanding_qty));
		holder.orderNoLabel.setTextAndResize(activity.getString(R.string.today_order_order_no));
		holder.inputDateTimeLabel.setTextAndResize(activity.getString(R.string.today_order_input_date_time));

		// Positions count from 0 but rows are numbered from 1, so position 0 (the first row) takes
		// the odd-row colour.
		if ((position % 2) == 0) {
			holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row));
		} else {
			holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row));
		}

		OrderRecord order = orders.get(position);
		// trade is passed to the price formatter and the name resolver below; failures in either
		// are caught per field.
		TradeRecord trade = DataCache.getInstance().getTickById(order.getSymbol());

		try {
			holder.productCodeView.setTextAndResize(order.getSymbol());
		} catch (Exception e) {
			holder.productCodeView.setTextAndResize("");
		}

		try {
			// The same isBuyOrder() flag chooses the buy or sell colour and is passed to
			// negateAmount for the quantity text.
			if (order.isBuyOrder()) {
				holder.productCodeView.setTextColor(ContextCompat.getColor(activity, R.color.btn_buy_label));
				holder.qtyAndPriceView.setTextColor(ContextCompat.getColor(activity, R.color.btn_buy_label));
			} else {
				holder.productCodeView.setTextColor(ContextCompat.getColor(activity, R.color.btn_sell_label));
				holder.qtyAndPriceView.setTextColor(ContextCompat.getColor(activity, R.color.btn_sell_label));
			}

			String qty = NumberFormatter.negateAmount(order.getQty(), order.isBuyOrder()); // Qty

			String priceLabel;
			// Auction orders show a fixed label instead of a price. When getOrderStatus() equals
			// FULLY_EXECUTED, the price comes from getExecutedPrice(), otherwise from getPrice().
			if (OrderKind.AUCTION_ORDER.equals(order.getOrderType())) {
				priceLabel = activity.getString(R.string.auction_order);
			} else if (OrderStatus.FULLY_EXECUTED.equals(order.getOrderStatus()))
				priceLabel = NumberFormatter.formatPriceForDisplay(activity, trade, order.getExecutedPrice(), false, false,
						true);
			else {
				priceLabel = NumberFormatter.formatPriceForDisplay(activity, trade, order.getPrice(), false, false,
						true);
			}

			// For example, qty "5" and priceLabel "100" give "5@100".
			String qtyAndPrice = String.format("%s@%s", qty, priceLabel);
			holder.qtyAndPriceView.setTextAndResize(qtyAndPrice);

		} catch (Exception e) {
			// The fallback shows the raw quantity and price in white and drops the buy or sell
			// colour.
			e.printStackTrace();
			holder.productCodeView.setTextColor(Color.WHITE);
			holder.qtyAndPriceView.setTextColor(Color.WHITE);
			holder.qtyAndPriceView.setTextAndResize(String.format("%s@%s", order.getQty(), order.getPrice())); // Qty @ Price
		}

		try {
			holder.productNameView.setTextAndResize(SymbolNameResolver.getInstance().getNameFromItem(trade));
		} catch (Exception e) {
			holder.productNameView.setTextAndResize("");
		}

		try {
			// The status text and both badge colours are looked up from the same pair: order
			// status and getPriceDifference().
			holder.statusView.setText(OrderStatusDisplay.getStatusName(order.getOrderStatus(), order.getPriceDifference()));
			int bgColor = OrderStatusDisplay.getBackgroundColor(order.getOrderStatus(), order.getPriceDifference());
			int textColor = OrderStatusDisplay.getTextColor(order.getOrderStatus(), order.getPriceDifference());
			holder.statusView.setBackgroundColor(activity.getResources().getColor(bgColor));
			holder.statusView.setTextColor(activity.getResources().getColor(textColor));
		} catch (Exception e) {
			holder.statusView.setTextAndResize("");

			// Reset the background color to transparent
			holder.statusView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			holder.statusView.setTextColor(Color.BLACK);
		}

		try {
			// The executed field is filled from getPriceDifference(), the same value used by the
			// status lookups above.
			holder.execQtyView.setTextAndResize(NumberFormatter.formatAmount(order.getPriceDifference()));
		} catch (Exception e) {
			holder.execQtyView.setTextAndResize("-");
		}

		try {
			holder.coverQtyView.setTextAndResize(NumberFormatter.formatAmount(order.getCoverQty()));
		} catch (Exception e) {
			holder.coverQtyView.setTextAndResize("-");
		}

		try {
			holder.outstandingQtyView.setTextAndResize(NumberFormatter.formatAmount(order.getRemainingQty()));
		} catch (Exception e) {
			holder.outstandingQtyView.setTextAndResize("-");
		}

		try {
			holder.orderNoView.setTextAndResize(order.getOrderNum());
		} catch (Exception e) {
			holder.orderNoView.setTextAndResize("");
		}

		try {
			String inputDateTime = null;
			String fromFormat = null;
			// A 17-character value is parsed with the millisecond pattern. Any other length uses
			// the 14-character pattern. If the conversion throws, the catch shows an empty string.
			if (order.getQuantity().length() == 17) {
				fromFormat = "yyyyMMddHHmmssSSS";
			} else
				fromFormat = "yyyyMMddHHmmss";
			ServerClock serverClock = ServerClock.getInstance();
			inputDateTime = serverClock.convertDateFormat(order.getQuantity(), fromFormat,
							"yyyy-MM-dd HH:mm:ss");
			holder.inputDateTimeView.setTextAndResize(inputDateTime);
		} catch (Exception e) {
			holder.inputDateTimeView.setTextAndResize("");
		}

		return rowView;
	}

	/**
	 * Only the count is reset. The old list is kept, so getItem still returns its entries until
	 * setOrders replaces it.
	 */
	public void clear() {
		itemCount = 0;
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views so that getView can rebind a recycled row without new lookups.
	 */
	private static class RowViewHolder {
		private LinearLayout layoutRow;

		private AutoResizeTextView productCodeView;
		private AutoResizeTextView productNameView;
		private AutoResizeTextView qtyAndPriceView;
		private AutoResizeTextView statusView;
		private AutoResizeTextView execQtyLabel;
		private AutoResizeTextView execQtyView;
		private AutoResizeTextView outstandingQtyLabel;
		private AutoResizeTextView outstandingQtyView;
		private AutoResizeTextView orderNoLabel;
		private AutoResizeTextView orderNoView;
		private AutoResizeTextView inputDateTimeLabel;
		private AutoResizeTextView inputDateTimeView;
		private AutoResizeTextView coverQtyView;
	}
}
