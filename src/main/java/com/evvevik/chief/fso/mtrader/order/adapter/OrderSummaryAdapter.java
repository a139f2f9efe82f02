/*
 * Shows one order record as a fixed list of label and value rows, followed by a button row that
 * leads to trade detail. setData stores the record, amend count, market info and clickable flag,
 * then calls notifyDataSetChanged so the list calls getView for each position. The position
 * chooses both the label from LABEL_RES_IDS and the field formatted into the value, and prices are
 * formatted with the stored market info. The button row's listener is attached once at inflation
 * and checks clickable on each click, while each bind only recolours its label.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.time.ServerClock;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.margin.OrderRecord;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.util.ValidityUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderSummaryAdapter extends BaseAdapter {

	private static final int[] VIEW_TYPES = { 0, 1 };

	/**
	 * Keys 0 to 13 run with no gaps, so a field row's position is its key and its switch case.
	 * With 14 labels, itemCount is 15 and position 14 is the button row.
	 */
	private static final SparseIntArray LABEL_RES_IDS = new SparseIntArray();
	
	static {
		LABEL_RES_IDS.put(0, R.string.order_detail_order_no);
		LABEL_RES_IDS.put(1, R.string.order_detail_status);
		LABEL_RES_IDS.put(2, R.string.order_detail_symbol);
		LABEL_RES_IDS.put(3, R.string.order_detail_buy_or_sell);
		LABEL_RES_IDS.put(4, R.string.order_detail_condition);	
		LABEL_RES_IDS.put(5, R.string.order_detail_qty_and_price);
		LABEL_RES_IDS.put(6, R.string.order_detail_o_qty);
		LABEL_RES_IDS.put(7, R.string.order_detail_f_qty);
		LABEL_RES_IDS.put(8, R.string.order_detail_validity);
		LABEL_RES_IDS.put(9, R.string.order_detail_input_date_time);
		LABEL_RES_IDS.put(10, R.string.order_detail_amend);
		LABEL_RES_IDS.put(11, R.string.order_detail_reference);
		LABEL_RES_IDS.put(12, R.string.order_detail_reject_desc);
		LABEL_RES_IDS.put(13, R.string.cover_qty);
	}

	private final int itemCount = LABEL_RES_IDS.size() + 1;

	private Activity activity = null;

	private OnClickListener clickListener = null;
	
	private OrderRecord order = null;
	/**
	 * Passed to every price formatting call, and null until setData runs.
	 */
	private TradeRecord marketInfo = null;
	private boolean clickable = false;
	/**
	 * Only whether it is above zero is used, for the amend row.
	 */
	private int amendCount;

	
	public OrderSummaryAdapter(Activity activity, OnClickListener clickListener) {
		super();

		this.activity = activity;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position itemCount - 1, which is 14 here, is the button row.
		if(position == itemCount-1)
			return 1;
		else
			return 0;
	}

	/**
	 * Inflates only when no view is offered for reuse. Otherwise it reads the holder from the
	 * recycled view's tag, which matches the position's type because the list recycles per view
	 * type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
		
			switch(getItemViewType(position)){
				case 0:
					LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Passing parent with false gives the row the list's layout params without
					// attaching it, leaving the list to attach it.
					rowView =inflater.inflate(R.layout.layout_row_order_detail, parent, false);
					holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.layout_row_order_detail);
					holder.labelView = (AutoResizeTextView) rowView.findViewById(R.id.tv_order_detail_field_label);
					holder.valueView = (TextView) rowView.findViewById(R.id.tv_order_detail_field_value);
					rowView.setTag(holder);
					break;
				case 1:
					inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.layout_row_trade_detail_entry_btn, parent, false);
					holder.entryButtonLayout = (LinearLayout) rowView.findViewById(R.id.layout_row_trade_detail_entry_btn);
					
					// The listener is attached when the row is first inflated and reads the
					// current clickable flag on each click, so later setData calls take effect.
					final ViewHolder entryHolder = holder;
					holder.entryButtonLayout.setOnClickListener(new OnClickListener() {
							
						@Override
						public void onClick(View v) {
							if(clickable)
								clickListener.onClick(entryHolder.entryButtonLayout);
						}
					});
		
					holder.entryLabelView = (AutoResizeTextView)rowView.findViewById(R.id.tv_trade_detail_entry_btn_label);
					rowView.setTag(holder);
					break;
			}
		}else	
			holder = (ViewHolder) convertView.getTag();
		
		
		switch(getItemViewType(position)){
				case 0:
					// Even positions take the odd-row colour because position 0 counts as the
					// first row.
					if (position % 2 == 0)
						holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
					else
						holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));

					// Every field position 0 to 13 has a key, so the label lookup always finds a
					// resource.
					holder.labelView.setTextAndResize(activity.getString(LABEL_RES_IDS.get(position)));
					
					if (order != null) {
						// Any exception while reading or formatting a field blanks only that row's
						// value.
						try {
							switch (position) {
							case 0:
								holder.valueView.setText(order.getOrderNum());		
								break;
							case 1:
								// The status name is built from the status combined with
								// getPriceDifference.
								holder.valueView.setText(OrderStatusDisplay.getStatusName(
										order.getOrderStatus(), order.getPriceDifference()));
								
								break;
							case 2:
								holder.valueView.setText(order.getSymbol());
								
								break;
							case 3: // Buy / Sell
									if (order.isBuyOrder())
										holder.valueView.setText(activity.getString(R.string.display_buy));
									else
										holder.valueView.setText(activity.getString(R.string.display_sell));
								break;
							case 4:
								// Formats the condition value as a price using the market info,
								// then combines it with the trigger type.
								String stopPriceStr = NumberFormatter
										.formatPriceForDisplay(activity, marketInfo, order.getConditionValue(),
												false, false, true);
								// Throws when the side is missing, so the row is left blank
								order.isBuyOrder().booleanValue();
								holder.valueView.setText(StopTriggerUtil.formatCondition(order.getTriggerType(), stopPriceStr));
								
								break;
							case 5: 
								String orderQty = NumberFormatter.negateAmount(
										order.getQty(), order.isBuyOrder());
								String orderPrice;
								if (OrderKind.AUCTION_ORDER.equals(order
										.getOrderType())) {
									// AUCTION order
									orderPrice = activity.getString(R.string.auction_order);
								} else {
									// A fully executed order shows its executed price, and any
									// other status shows the order price.
									if (OrderStatus.FULLY_EXECUTED.equals(order.getOrderStatus())) {
										orderPrice = NumberFormatter.formatPriceForDisplay(
														activity, marketInfo, order.getExecutedPrice(),
														false, false, true);
									} else {
										orderPrice = NumberFormatter.formatPriceForDisplay(
														activity, marketInfo, order.getPrice(),
														false, false, true);
									}
								}
								// If either formatter returns null, the raw quantity and price are
								// shown instead, still in qty@price form.
								if (orderQty == null || orderPrice == null) {
									holder.valueView.setText(String.format("%s@%s",
											order.getQty(), order.getPrice()));
								} else {
									holder.valueView.setText(String.format("%s@%s",
											orderQty, orderPrice));
								}
								
								break;
							case 6:
								holder.valueView.setText(NumberFormatter.formatAmount(order.getRemainingQty()));		
								break;
							case 7:
								holder.valueView.setText(NumberFormatter.formatAmount(order.getPriceDifference()));		
								break;
							case 8:
								holder.valueView.setText(ValidityUtil.VALIDITY_LABELS.get(order.getValidity()));
								
								break;
							case 9:
								String tradeDateTimeStr = null;
								// A 17-character value includes milliseconds, since
								// yyyyMMddHHmmssSSS is 17 characters long. Any other length is
								// read with the 14-character pattern without them, and a null
								// value throws here and is blanked by the catch.
								if(order.getQuantity().length() == 17){
									tradeDateTimeStr = "yyyyMMddHHmmssSSS";
								}else {
									tradeDateTimeStr = "yyyyMMddHHmmss";
								}
								
								// Both input patterns give the same yyyy-MM-dd HH:mm:ss output.
								tradeDateTimeStr = ServerClock.getInstance()
										.convertDateFormat(order.getQuantity(),
												tradeDateTimeStr, 
												"yyyy-MM-dd HH:mm:ss");
								holder.valueView.setText(tradeDateTimeStr);
								
								break;
							case 10:
									// Any count above zero shows yes, and zero or a negative count
									// shows no.
									if (amendCount > 0) {
										holder.valueView.setText(activity.getString(R.string.display_yes));
									} else {
										holder.valueView.setText(activity.getString(R.string.display_no));
									}
								break;
							case 11:
								holder.valueView.setText(order.getReference());
								break;
							case 12:
								String rejectDesc = order.getRejectDesc();
								// Both null and an empty description show a dash.
								if (rejectDesc != null && !rejectDesc.isEmpty()) {
									holder.valueView.setText(rejectDesc);
								} else {
									holder.valueView.setText("-");
								}
								break;
								
							case 13:								
								String coverQty = order.getCoverQty();
								// A null or empty cover quantity shows 0 instead of being
								// formatted.
								if(coverQty != null && !coverQty.isEmpty())
									holder.valueView.setText(NumberFormatter.formatAmount(coverQty));
								else
									holder.valueView.setText("0");
								break;
							}
						} catch (Exception e) {
							if(holder != null)
								holder.valueView.setText("");
						}
					}
				
				break;
			
			case 1:
				// Position 14 is even, so the button row takes the odd-row colour.
				if (position % 2 == 0)
					holder.entryButtonLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
				else
					holder.entryButtonLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));
				
				String clickableText = "> " + activity.getString(R.string.order_detail_move_to_trade_detail);
				
				holder.entryLabelView.setTextAndResize(clickableText);
				// Only the colour changes on bind, because the click itself is gated inside the
				// listener set at inflation.
				if(clickable){
					holder.entryLabelView.setTextColor(Color.WHITE);
				}else { 
					holder.entryLabelView.setTextColor(Color.GRAY);
				}
				break;
		}
			
		return rowView;
		
	}
	
	@Override
	public int getViewTypeCount() {
		// Returns 2, matching getItemViewType's two values, so the list keeps the field rows and
		// the button row in separate recycle pools.
		return VIEW_TYPES.length;
	}
	
	/**
	 * Replaces all four values at once and asks the list to rebind every row. Because the listener
	 * reads clickable at click time, the button row follows the new flag without being rebuilt.
	 */
	public void setData(OrderRecord order, int amendCount, TradeRecord marketInfo, boolean clickable){
		this.order = order;
		this.amendCount = amendCount;
		this.marketInfo = marketInfo;
		this.clickable = clickable;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Caches one row's views. A field row fills the first three fields and the button row fills
	 * the last two, leaving the others null.
	 */
	private static class ViewHolder {
		private LinearLayout rowLayout;
		private AutoResizeTextView labelView;
		private TextView valueView;
		private LinearLayout entryButtonLayout;
		private AutoResizeTextView entryLabelView = null;
	}

}
