/*
 * Fills a fixed list of label and value rows describing one order, followed by one row that acts
 * as a button. setData stores the order, an amend count and a clickable flag, then calls
 * notifyDataSetChanged so the list calls getView for each position. The position picks both the
 * label, through LABEL_RES_IDS, and the order field that is formatted into the value. The last
 * position shows the entry button instead, and its listener and text colour follow the clickable
 * flag. Rows are recycled through a ViewHolder kept in each row's tag, and the two view types keep
 * a field row from being reused as the button row.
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
import app.margin.OrderDetail;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.chief.fso.mtrader.util.StopTriggerUtil;
import com.evvevik.chief.fso.mtrader.util.ValidityUtil;
import com.evvevik.top.chief.fso.mtrader.activity.R;

public class OrderDetailAdapter extends BaseAdapter {

	/**
	 * Only the length matters here: getViewTypeCount returns it, and it must cover both values
	 * that getItemViewType returns, 0 and 1.
	 */
	private static final int[] VIEW_TYPES = { 0, 1 };

	/**
	 * Maps a row position to its label string resource. The keys run from 0 with no gaps, so a
	 * field row's position is also its key and its case in getView's switch.
	 */
	private static final SparseIntArray LABEL_RES_IDS = new SparseIntArray();
	
	static {
		LABEL_RES_IDS.put(0, R.string.order_detail_order_no);
		LABEL_RES_IDS.put(1, R.string.order_detail_status);
		LABEL_RES_IDS.put(2, R.string.order_detail_account_id);
		LABEL_RES_IDS.put(3, R.string.order_detail_symbol);
		LABEL_RES_IDS.put(4, R.string.order_detail_buy_or_sell);	
		LABEL_RES_IDS.put(5, R.string.order_detail_qty_and_price);
		LABEL_RES_IDS.put(6, R.string.order_detail_f_qty);
		LABEL_RES_IDS.put(7, R.string.order_detail_o_qty);
		LABEL_RES_IDS.put(8, R.string.order_detail_validity);
		LABEL_RES_IDS.put(9, R.string.order_detail_input_date_time);
		LABEL_RES_IDS.put(10, R.string.order_detail_order_date);
		LABEL_RES_IDS.put(11, R.string.order_detail_exchange_order_no);
		LABEL_RES_IDS.put(12, R.string.order_detail_reject_desc);
		LABEL_RES_IDS.put(13, R.string.order_detail_amend);
		LABEL_RES_IDS.put(14, R.string.order_detail_open_close);
		LABEL_RES_IDS.put(15, R.string.order_detail_fifo);
		LABEL_RES_IDS.put(16, R.string.order_detail_client_info);
		LABEL_RES_IDS.put(17, R.string.order_detail_trigger_order);
		LABEL_RES_IDS.put(18, R.string.order_detail_others);
		LABEL_RES_IDS.put(19, R.string.order_detail_ahft);
	}

	/**
	 * With 20 labels this is 21 positions: 0 to 19 are field rows and 20 is the button row.
	 */
	private final int itemCount = LABEL_RES_IDS.size() + 1;

	private Activity activity = null;

	/**
	 * Stored once by the constructor and handed to the entry button row when clickable is set.
	 */
	private OnClickListener clickListener = null;
	
	/**
	 * Null until setData runs, and getView skips filling value text while it is null.
	 */
	private OrderDetail order = null;
	private boolean clickable = false;
	/**
	 * Only whether it is above zero is used, for the amend row.
	 */
	private int amended;

	
	public OrderDetailAdapter(Activity activity, OnClickListener clickListener) {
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
	
	/**
	 * Only the last position, itemCount - 1 (20 of 21), is the button row.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == itemCount-1)
			return 1;
		else
			return 0;
	}

	/**
	 * Inflates a row only when the list offers no view to reuse. Otherwise it reads the holder
	 * from the recycled view's tag, and the cast holds because the list reuses a view only for a
	 * position of the same view type.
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
					// Passing parent with false takes layout params from the list without
					// attaching the row, since the list attaches it itself.
					rowView =inflater.inflate(R.layout.layout_row_order_detail, parent, false);

					holder.rowLayout = (LinearLayout) rowView
							.findViewById(R.id.layout_row_order_detail);
					holder.labelView = (AutoResizeTextView) rowView.findViewById(R.id.tv_order_detail_field_label);
					holder.valueView = (TextView) rowView.findViewById(R.id.tv_order_detail_field_value);
					// Keeping the holder in the tag lets a recycled row skip the findViewById
					// lookups.
					rowView.setTag(holder);
					break;
				case 1:
					inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.layout_row_trade_detail_entry_btn, parent, false);
					holder.entryButtonLayout = (LinearLayout) rowView.findViewById(R.id.layout_row_trade_detail_entry_btn);
					
					// The listener is also set or cleared on every bind below, so a recycled button
					// row follows the current clickable value.
					if(clickable){
						// The anonymous listener needs a final local to capture the holder.
						final ViewHolder entryHolder = holder;
						holder.entryButtonLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								clickListener.onClick(entryHolder.entryButtonLayout);
							}
						});
					}
		
					holder.entryLabelView = (AutoResizeTextView)rowView.findViewById(R.id.tv_trade_detail_entry_btn_label);
					rowView.setTag(holder);
					break;
			}
		}else	
			holder = (ViewHolder) convertView.getTag();
		
		
		switch(getItemViewType(position)){
				case 0:
					// Even positions take the odd-row colour because position 0 counts as the
					// first row, so positions 0 and 2 share one colour and 1 and 3 share the
					// other.
					if (position % 2 == 0)
						holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
					else
						holder.rowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));

					
					// Every field position has a key in LABEL_RES_IDS, so this lookup always finds
					// a resource.
					holder.labelView.setTextAndResize(activity.getString(LABEL_RES_IDS.get(position)));
					
					if (order != null) {
						// Any exception while reading or formatting a field blanks only that row's
						// value, so one bad field leaves the rest of the list intact.
						try {
							switch (position) {
							case 0:
								holder.valueView.setText(order.getAccountID());
								
								break;
							case 1:
					
								// The status name is built from the status and the average price
								// together.
								holder.valueView.setText(OrderStatusDisplay.getStatusName(
										order.getStatus(), order.getAvgPrice()));
								
								break;
							case 2:
								holder.valueView.setText(order.getAccount());
								break;
							case 3:
								holder.valueView.setText(order.getCreateTime());
								
								break;
							case 4: // Buy / Sell
								
									if (order.isUrgent())
										holder.valueView.setText(activity.getString(R.string.display_buy));
									else
										holder.valueView.setText(activity.getString(R.string.display_sell));
								break;
							case 5: 
								// Quantity and price are formatted separately. If either formatter
								// returns null, the row falls back to the raw values, still joined
								// as qty@price.
								String orderQty = NumberFormatter.negateAmount(
										order.getExchangeCode(), order.isUrgent());
								String orderPrice;
								if (OrderKind.AUCTION_ORDER.equals(order
										.getOrderType())) {
									// AUCTION order
									orderPrice = activity.getString(R.string.auction_order);
								} else {
									// The int is parsed from getSubmitTime and the double from
									// getTradeNo. A value that fails to parse throws
									// NumberFormatException, which the catch turns into an empty
									// value.
									orderPrice = NumberFormatter.formatWithMinDigits(Integer.valueOf(order.getSubmitTime()), Double.valueOf(order.getTradeNo()));
								}
								if (orderQty == null || orderPrice == null) {
									holder.valueView.setText(String.format("%s@%s",
											order.getExchangeCode(), order.getTradeNo()));
								} else {
									holder.valueView.setText(String.format("%s@%s",
											orderQty, orderPrice));
								}
								
								break;
							case 6:
								holder.valueView.setText(NumberFormatter.formatAmount(order.getAvgPrice()));		
								break;
							case 7:
								holder.valueView.setText(NumberFormatter.formatAmount(order.getOutstandingQty()));		
								break;
							case 8:
								holder.valueView.setText(ValidityUtil.VALIDITY_LABELS.get(order.getValidity()));
								
								break;
							case 9:
								String tradeDateTimeStr = null;
							
								// A 17-character yyyyMMddHHmmssSSS stamp becomes a 19-character
								// yyyy-MM-dd HH:mm:ss string, dropping the milliseconds.
								tradeDateTimeStr = ServerClock.getInstance()
										.convertDateFormat(order.getPrice(),
												"yyyyMMddHHmmssSSS", 
												"yyyy-MM-dd HH:mm:ss");
								holder.valueView.setText(tradeDateTimeStr);
								
								break;
							case 10: // Order date
								// Uses the same input pattern as row 9, but the output keeps only
								// the date part.
								String tradeDate = ServerClock.getInstance()
										.convertDateFormat(order.getFilledQty(),
												"yyyyMMddHHmmssSSS", 
												"yyyy-MM-dd");
								holder.valueView.setText(tradeDate);
								
								break;
							case 11:
								holder.valueView.setText(order.getExchangeOrderNo());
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
							case 13: // Amended
								
									// Any count above zero shows yes, and zero or a negative count
									// shows no.
									if (amended > 0) {
										holder.valueView.setText(activity.getString(R.string.display_yes));
									} else {
										holder.valueView.setText(activity.getString(R.string.display_no));
									}
								break;
								
							case 14: //Open / Close
								// Comparing from the literal side lets a null value fall through
								// to close instead of throwing.
								if("1".equals(order.getOpenClose())){
									holder.valueView.setText(activity.getString(R.string.display_open));
								}else{
									holder.valueView.setText(activity.getString(R.string.display_close));
								}
								break;
								
							case 15:
								if(order.isFifo()){
									holder.valueView.setText(activity.getString(R.string.display_yes));
								}else{
									holder.valueView.setText(activity.getString(R.string.display_no)); 
								}
								break;
								
							case 16: //client info
								// Only the codes 1 and 8 show the client label; any other value,
								// null included, shows a dash.
								if("1".equals(order.getClientInfo()) || "8".equals(order.getClientInfo())){
									holder.valueView.setText(activity.getString(R.string.display_client));
								}else{
									holder.valueView.setText("-");
								}
								break;
								
							case 17:
								// Shows yes when StopTriggerUtil counts the status as a trigger
								// status.
								if(StopTriggerUtil.isTriggerOrderStatus(order.getStatus())){
									holder.valueView.setText(activity.getString(R.string.display_yes));
								}else{
									holder.valueView.setText(activity.getString(R.string.display_no)); 
								}
								break;
								
							case 18:
								// Only the value 1 shows yes, and null or any other value shows
								// no.
								if("1".equals(order.getOthers())){
									holder.valueView.setText(activity.getString(R.string.display_yes));
								}else{
									holder.valueView.setText(activity.getString(R.string.display_no)); 
								}
								break;	
							
							case 19:
								if(order.isAhft()){
									holder.valueView.setText(activity.getString(R.string.display_yes));
								}else{
									holder.valueView.setText(activity.getString(R.string.display_no)); 
								}
								break;	
							}
						} catch (Exception e) {
							if(holder != null)
								holder.valueView.setText("");
						}
					}
				
				break;
			
			case 1:
				// Uses the same alternation as the field rows, so the button at position 20 takes
				// the odd-row colour.
				if (position % 2 == 0)
					holder.entryButtonLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
				else
					holder.entryButtonLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));
				
				// The "> " prefix is shown in both states, and only the colour tells whether the
				// row can be clicked.
				String clickableText = "> " + activity.getString(R.string.order_detail_move_to_trade_detail);
				
				holder.entryLabelView.setTextAndResize(clickableText);
				// Setting or clearing the listener on every bind replaces any listener set at
				// inflation, so clickListener always receives the button layout as its view.
				if(clickable){
					holder.entryLabelView.setTextColor(Color.WHITE);
					holder.entryButtonLayout.setOnClickListener(clickListener);
				}else { 
					holder.entryLabelView.setTextColor(Color.GRAY);
					holder.entryButtonLayout.setOnClickListener(null);
				}
				break;
		}
			
		return rowView;
		
	}
	
	@Override
	public int getViewTypeCount() {
		// Returns 2, matching the two types from getItemViewType, because the list keeps a
		// separate recycle pool for each type.
		return VIEW_TYPES.length;
	}
	
	/**
	 * Replaces the stored order, amend count and flag, then asks the list to rebind every row so
	 * both values and the button state refresh.
	 */
	public void setData(OrderDetail order, int amended, TradeRecord marketInfo, boolean clickable){
		this.order = order;
		this.amended = amended;
		this.clickable = clickable;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the views of one row. A field row fills only the first three fields and the button
	 * row only the last two, so the rest stay null.
	 */
	private static class ViewHolder {

		private LinearLayout rowLayout;
		
		private AutoResizeTextView labelView;
		private TextView valueView;
		
		private LinearLayout entryButtonLayout;
		private AutoResizeTextView entryLabelView = null; 
	}

}
