/*
 * Binds a list of order records into list rows, one per order, showing code, name, quantity@price,
 * a status badge, executed figures, an order number and a date. The host hands a whole list to
 * setOrders, which also fixes the row count, and clear only zeroes that count so the list shows no
 * rows. getView builds each text field in its own try block, so a malformed value blanks that
 * field or falls back for it alone while the rest of the row still binds. Row colors, label texts
 * and status colors are reapplied on every bind because views are recycled.
 */
package com.evvevik.chief.fso.mtrader.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.market.cache.DataCache;
import app.trade.protocol.code.OrderKind;
import app.margin.OrderDetail;
import app.margin.TradeRecord;
import app.time.ServerClock;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.util.OrderStatusDisplay;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {
	
	/**
	 * Fetched once in the constructor and reused for every inflation.
	 */
	private LayoutInflater inflater = null;
	private BaseActivity activity = null;
	/**
	 * Starts as an empty list so getItem and getView have a non-null list before setOrders is
	 * called.
	 */
	private ArrayList<OrderDetail> orders = null;
	/**
	 * Row count reported to the list view; it is set from the list size in setOrders and zeroed by
	 * clear, independent of the list's later contents.
	 */
	private int itemCount;
	
	public OrderHistoryAdapter(BaseActivity activity) {
		super();
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.orders = new ArrayList<OrderDetail>();
	}

	/**
	 * The list is held by reference: a null argument throws at size(), and rows added to it
	 * afterwards are not counted until setOrders runs again.
	 */
	public void setOrders(ArrayList<OrderDetail> orders) {
		this.orders = orders;
		this.itemCount = orders.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; an index beyond the list throws.
		if (this.orders.size() > 0) {
			return this.orders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OrderRowHolder holder = null;
		View row = convertView;
		
		if (row == null) {
			holder = new OrderRowHolder();
			
			row = inflater.inflate(R.layout.layout_row_order_history, parent, false);
			
			holder.layoutRow = (LinearLayout)row.findViewById(R.id.layout_row);
			
			holder.productCode = (AutoResizeTextView)row.findViewById(R.id.tv_product_code);
			holder.productName = (AutoResizeTextView)row.findViewById(R.id.tv_product_name);
			holder.qtyAndPrice = (AutoResizeTextView)row.findViewById(R.id.tv_product_qty_and_price);
			holder.orderStatus = (AutoResizeTextView)row.findViewById(R.id.tv_order_status);
			holder.labelExecQty = (AutoResizeTextView)row.findViewById(R.id.tv_label_exec_qty);
			holder.execQty = (AutoResizeTextView)row.findViewById(R.id.tv_exec_qty);
			holder.labelExecPrice = (AutoResizeTextView)row.findViewById(R.id.tv_label_exec_price);
			holder.execPrice = (AutoResizeTextView)row.findViewById(R.id.tv_exec_price);
			holder.labelOrderNo = (AutoResizeTextView)row.findViewById(R.id.tv_label_order_no);
			holder.orderNo = (AutoResizeTextView)row.findViewById(R.id.tv_order_no);
			holder.labelInputDateTime = (AutoResizeTextView)row.findViewById(R.id.tv_label_input_date_time);
			holder.inputDateTime = (AutoResizeTextView)row.findViewById(R.id.tv_input_date_time);
			
			row.setTag(holder);
		} else {
			holder = (OrderRowHolder)row.getTag();
		}

		// Labels are re-read from resources on each bind rather than only at inflation.
		holder.labelExecQty.setTextAndResize(this.activity.getString(R.string.today_order_exec_qty));
		holder.labelExecPrice.setTextAndResize(this.activity.getString(R.string.today_order_exec_price));
		holder.labelOrderNo.setTextAndResize(this.activity.getString(R.string.today_order_order_no));
		holder.labelInputDateTime.setTextAndResize(this.activity.getString(R.string.today_order_date_time));
		
		if (position % 2 == 0) {
        	holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row));
        } else {
        	holder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row));
        }
		
		// Rows are requested only for indexes below itemCount, which setOrders takes from this
		// list's size.
		if (this.orders != null && this.orders.size() > 0) {
			OrderDetail order = this.orders.get(position);
			
			// The product record is looked up by the order's getCreateTime value, the same value
			// shown as the product code, and feeds only the name lookup below.
			TradeRecord product = DataCache.getInstance().getTickById(order.getCreateTime());
			
			try {
				holder.productCode.setTextAndResize(order.getCreateTime());
			} catch (Exception e) {
				holder.productCode.setTextAndResize("");
			}
			
			try {
				// Both the code and quantity text take btn_buy_label when isUrgent is true and
				// btn_sell_label otherwise; setting a color in both branches keeps a recycled row
				// from showing the previous order's color.
				if(order.isUrgent()){
					holder.productCode.setTextColor(ContextCompat.getColor(this.activity, R.color.btn_buy_label));
					holder.qtyAndPrice.setTextColor(ContextCompat.getColor(this.activity, R.color.btn_buy_label));
				}else{
					holder.productCode.setTextColor(ContextCompat.getColor(this.activity, R.color.btn_sell_label));
					holder.qtyAndPrice.setTextColor(ContextCompat.getColor(this.activity, R.color.btn_sell_label));
				}

				String qtyAndPriceText = null;
				
				// The left side comes from negateAmount with the exchange code and urgency flag.
				// The right side is the auction-order label when getOrderType equals
				// AUCTION_ORDER; otherwise getTradeNo is parsed as a double and formatted with
				// getSubmitTime, parsed as an integer, as the digit argument.
				qtyAndPriceText = String.format("%s@%s", NumberFormatter.negateAmount(order.getExchangeCode(), order.isUrgent()), 
						OrderKind.AUCTION_ORDER.equals(order.getOrderType())
						? this.activity.getString(R.string.auction_order)
						: NumberFormatter.formatWithMinDigits(Integer.valueOf(order.getSubmitTime()), Double.valueOf(order.getTradeNo())));

				holder.qtyAndPrice.setTextAndResize(qtyAndPriceText);
			} catch (Exception e) {
				// A non-numeric getSubmitTime or getTradeNo lands here: both colors reset to white
				// and the raw exchange code and trade number are joined with @ instead.
				e.printStackTrace();
				
				holder.productCode.setTextColor(Color.WHITE);
				holder.qtyAndPrice.setTextColor(Color.WHITE);
				
				holder.qtyAndPrice.setTextAndResize(String.format("%s@%s", 
						order.getExchangeCode(), order.getTradeNo()));
			}
			
			try {
				// The resolved name is used when non-empty; an empty name falls back to an order
				// field picked by language type, where 1 uses getSymbolCode, 2 uses getSymbol and
				// any other value uses getExpireDate.
				if (!SymbolNameResolver.getInstance().getNameFromItem(product).equals("")) {
					holder.productName.setTextAndResize(SymbolNameResolver.getInstance().getNameFromItem(product));
				} else {
					int languageType = LocaleManager.getInstance().getLanguageType();
					switch(languageType) {
						case 1:
							holder.productName.setTextAndResize(order.getSymbolCode());
							break;
						case 2:
							holder.productName.setTextAndResize(order.getSymbol());
							break;
						default:
							holder.productName.setTextAndResize(order.getExpireDate());
							break;
					}
				}
			} catch (Exception e) {
				holder.productName.setTextAndResize("");
			}
			
			try {
				// Status text, background and text color all come from OrderStatusDisplay keyed by
				// status and average price; on failure the badge is emptied with a transparent
				// background and black text.
				holder.orderStatus.setText(OrderStatusDisplay.getStatusName(order.getStatus(), order.getAvgPrice()));
				int conId = OrderStatusDisplay.getBackgroundColor(order.getStatus(), order.getAvgPrice());
				int txcImg = OrderStatusDisplay.getTextColor(order.getStatus(), order.getAvgPrice());
				holder.orderStatus.setBackgroundColor(this.activity.getResources().getColor(conId));
				holder.orderStatus.setTextColor(this.activity.getResources().getColor(txcImg));
			} catch (Exception e) {
				holder.orderStatus.setTextAndResize("");
				holder.orderStatus.setBackgroundColor(Color.TRANSPARENT);
				holder.orderStatus.setTextColor(Color.BLACK);
			}
			
			try {
				// Shows the formatted getAvgPrice value, or a dash if formatting throws.
				holder.execQty.setTextAndResize(NumberFormatter.formatAmount(order.getAvgPrice()));
			} catch (Exception e) {
				holder.execQty.setTextAndResize("-");
			}
			
			try {
				// Uses the same integer-digits formatting as the quantity@price text and falls
				// back to the raw getRemainingQty string when either value is not numeric.
				String priceStr = NumberFormatter.formatWithMinDigits(Integer.valueOf(order.getSubmitTime()), Double.valueOf(order.getRemainingQty()));
				holder.execPrice.setTextAndResize(priceStr);
			} catch (Exception e) {
				holder.execPrice.setTextAndResize(order.getRemainingQty());
			}
			
			try {
				holder.orderNo.setTextAndResize(order.getAccountID());
			} catch (Exception e) {
				holder.orderNo.setTextAndResize("");
			}

			try {
				// Converts the getFilledQty string from the yyyyMMddHHmmssSSS pattern to date-only
				// yyyy-MM-dd text; any parse failure leaves the cell empty.
				String formattedDate = ServerClock.getInstance().convertDateFormat(order.getFilledQty(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd");
				holder.inputDateTime.setTextAndResize(formattedDate);
			} catch (Exception e) {
				holder.inputDateTime.setTextAndResize("");
			}
		}
		
		return row;
	}
	
	/**
	 * Only the count is zeroed; the last list stays referenced, so getItem can still return old
	 * orders until setOrders replaces it.
	 */
	public void clear() {
		this.itemCount = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the row layout and its twelve text views, the four labels paired with their value
	 * views, so recycled rows skip findViewById.
	 */
	private static class OrderRowHolder {
		
		private LinearLayout layoutRow;
		
		private AutoResizeTextView productCode;
		private AutoResizeTextView productName;
		private AutoResizeTextView qtyAndPrice;
		private AutoResizeTextView orderStatus;
		
		private AutoResizeTextView labelExecQty;
		private AutoResizeTextView execQty;
		private AutoResizeTextView labelExecPrice;
		private AutoResizeTextView execPrice;
		
		private AutoResizeTextView labelOrderNo;
		private AutoResizeTextView orderNo;
		private AutoResizeTextView labelInputDateTime;
		private AutoResizeTextView inputDateTime;
	}
}
