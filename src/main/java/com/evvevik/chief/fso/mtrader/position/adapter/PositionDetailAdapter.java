/*
 * Fills a ten-row, two-column detail list for one position, where each row pairs a fixed label
 * with a value read from the position, its product record and the latest quote calculator. Callers
 * push data in through updatePositionDetail and updatePositionDetailQuoteInfo. Each stores
 * references and calls notifyDataSetChanged so the list rebinds, and getView then derives every
 * value on demand from those three fields. Each value cell is built inside its own try block, so a
 * missing object or bad number blanks or dashes that cell without affecting the others.
 */
package com.evvevik.chief.fso.mtrader.position.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.margin.AccountInfo;
import app.margin.OrderParams;
import app.margin.TradeRecord;
import app.api.response.ExchangeCache;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.model.margin.QuotePriceCalculator;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PositionDetailAdapter extends BaseAdapter {
	
	/**
	 * Maps each row index 0 to 9 to its label string resource; the keys double as the case numbers
	 * in getView, so adding a row means a new key here and a matching case there.
	 */
	private static final SparseIntArray labelIds = new SparseIntArray();
	static {
		labelIds.put(0, R.string.position_detail_product_code);
		labelIds.put(1, R.string.position_detail_net_and_avg_price);
		labelIds.put(2, R.string.position_detail_product_name);
		labelIds.put(3, R.string.position_detail_prev_net);
		labelIds.put(4, R.string.position_detail_today_long);
		labelIds.put(5, R.string.position_detail_today_short);
		labelIds.put(6, R.string.position_detail_net);
		labelIds.put(7, R.string.position_detail_currency);
		labelIds.put(8, R.string.position_detail_profit_and_loss_hkd);
		labelIds.put(9, R.string.position_detail_contract_size);
	}

	/**
	 * Read once per instance from the static map, so the list reports ten rows whether or not any
	 * data has been set.
	 */
	private final int labelCount = labelIds.size();
	
	private Activity activity = null;
	/**
	 * The value column is bound only while this is non-null; it is also the argument for the
	 * estimated-value calculation in row 8.
	 */
	private OrderParams position = null;
	/**
	 * Supplies the figures for rows 1 and 3 to 6 and the estimate for row 8; while it is null,
	 * rows 1 and 3 to 6 fall to an empty string and row 8 to a dash through their catch blocks.
	 */
	private QuotePriceCalculator quoteInfo = null;
	/**
	 * Used for price formatting, the display name, the currency, the exchange-rate lookups and the
	 * exchange code test in row 9.
	 */
	private TradeRecord product = null;
	
	public PositionDetailAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Replaces the position and product but keeps the previous quote calculator, so quote-based
	 * rows keep using it until updatePositionDetailQuoteInfo is called.
	 */
	public synchronized void updatePositionDetail(OrderParams position, TradeRecord product) {
		DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updatePositionDetail]", Log.DEBUG);

		this.position = position;
		this.product = product;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps only the quote calculator; a position must also have been set for any value cell to be
	 * filled.
	 */
	public synchronized void updatePositionDetailQuoteInfo(QuotePriceCalculator quoteInfo) {
		DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updatePositionDetailQuoteInfo]", Log.DEBUG);
		
		this.quoteInfo = quoteInfo;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.labelCount;
	}

	@Override
	public Object getItem(int position) {
		// No row objects exist because every cell is derived from the adapter's fields, so this
		// returns null and the id is simply the row index.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PositionRowHolder holder = null;
		View row = convertView;
		
		// A new row is inflated and its three views are cached in a holder stored as the view tag;
		// recycled rows reuse that holder and skip the lookups.
		if (row == null) {
			holder = new PositionRowHolder();
			
			row = ((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_row_position_detail, parent, false);
			
			holder.rowLayout = (LinearLayout)row.findViewById(R.id.layout_row_position_detail);
			holder.labelView = (AutoResizeTextView)row.findViewById(R.id.tv_position_detail_field_label);
			holder.valueView = (AutoResizeTextView)row.findViewById(R.id.tv_position_detail_field_value);
			
			row.setTag(holder);
		} else {
			holder = (PositionRowHolder)row.getTag();
		}

		// The background alternates by row parity and is set on every bind, so a recycled row does
		// not keep the other parity's color.
		if (position % 2 == 0) {
			holder.rowLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_list_odd_row_dialog));
		} else {
			holder.rowLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.bg_list_even_row_dialog));
		}
		
		// The label is set before the null check below, so labels appear even when no position has
		// been loaded.
		holder.labelView.setTextAndResize(this.activity.getString(PositionDetailAdapter.labelIds.get(position)));
		
		if (this.position != null) {
			
			// Text color is reset to white on every bind because row 8 may have left a profit or
			// loss color on this recycled view.
			holder.valueView.setTextColor(Color.WHITE);
			
			switch (position) {
				case 0: // Product Code
					try {
						holder.valueView.setTextAndResize(this.position.getSymbol());
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 1: // Net and Average Price
					
					try {						
						// The reference price is the net quantity, truncated toward zero by
						// intValue: for example 12.9 becomes 12 and -12.9 becomes -12, giving text
						// such as 12@ followed by the formatted getChangeRatio value.
						BigDecimal netPrice = this.quoteInfo.getReferencePrice();
						BigDecimal avgPrice = this.quoteInfo.getChangeRatio();
						
						String formattedAvgPrice = NumberFormatter.formatPriceForDisplay(
								this.activity, this.product, avgPrice.toPlainString(), true, true, true);
						
						holder.valueView.setTextAndResize(
								String.format("%s@%s", netPrice.intValue(), formattedAvgPrice));
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 2: // Product Name
					try {
						holder.valueView.setTextAndResize(
								SymbolNameResolver.getInstance().getNameFromItem(this.product));
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 3: // Previous Net
					try {
						// Rows 3, 4 and 5 share one pattern: element 0 of the pair is the quantity
						// and element 1 the average price, rendered as quantity@price. A null in
						// either element shows a dash, while a null or too-short array throws and
						// empties the cell.
						BigDecimal prevNet = this.quoteInfo.getRatioPairA()[0];
						BigDecimal prevAvg = this.quoteInfo.getRatioPairA()[1];
						
						if (prevNet == null || prevAvg == null) {
							holder.valueView.setTextAndResize("-");
						} else {
							
							String formattedAvgPrice = NumberFormatter.formatPriceForDisplay(
									this.activity, this.product, prevAvg.toPlainString(), true, true, true);
							
							holder.valueView.setTextAndResize(String.format("%s@%s", prevNet.intValue(), formattedAvgPrice));
						}
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 4: // Today Long
					try {
						BigDecimal longNet = this.quoteInfo.getRatioPairB()[0];
						BigDecimal longAvg = this.quoteInfo.getRatioPairB()[1];
						
						if (longNet == null || longAvg == null) {
							holder.valueView.setTextAndResize("-");
						} else {
							
							String formattedAvgPrice = NumberFormatter.formatPriceForDisplay(
									this.activity, this.product, longAvg.toPlainString(), true, true, true);
							
							holder.valueView.setTextAndResize(String.format("%s@%s", longNet.intValue(), formattedAvgPrice));
						}
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 5: // Today Short
					try {
						BigDecimal shortNet = this.quoteInfo.getRatioPairC()[0];
						BigDecimal shortAvg = this.quoteInfo.getRatioPairC()[1];
						
						if (shortNet == null || shortAvg == null) {
							holder.valueView.setTextAndResize("-");
						} else {
							
							String formattedAvgPrice = NumberFormatter.formatPriceForDisplay(
									this.activity, this.product, shortAvg.toPlainString(), true, true, true);
							
							holder.valueView.setTextAndResize(String.format("%s@%s", shortNet.intValue(), formattedAvgPrice));
						}
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 6: // Net
					try {
						// Only the truncated integer part is shown, as in row 1, with a dash when
						// no reference price exists.
						BigDecimal referencePrice = this.quoteInfo.getReferencePrice();
						
						if (referencePrice != null) {
							holder.valueView.setTextAndResize(String.valueOf(referencePrice.intValue()));
						} else {
							holder.valueView.setTextAndResize("-");
						}
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 7: // Currency
					try {
						// Any failure here, such as no product being set, empties the cell.
						holder.valueView.setTextAndResize(this.product.getCurrencyCode());
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				case 8: // PROFIT & LOSS (HKD)
					try {
						// Suspended positions jump to the outer catch and show a white dash
						// instead of an estimate.
						if (this.position.isSuspended()) {
							throw new Exception("Invalid Product: Market price forbidden.");
						}
						
						// The estimate is computed inside the calculator from this position and
						// then read back, so this call must come before getEstimatedValue.
						this.quoteInfo.calculateEstimatedValue(this.position);
						
						BigDecimal estimatedValue = this.quoteInfo.getEstimatedValue();
						
						try {
							// Both rates come from the exchange cache for the product's exchange
							// type, one keyed by the product's currency and one by HKD; their
							// getStatus values feed the BigDecimal conversion below.
							final AccountInfo forexRateUSD = ExchangeCache.getInstance().getItem(
									this.product.getExchangeType(), this.product.getCurrencyCode());
							
							final AccountInfo forexRateHKD = ExchangeCache.getInstance().getItem(
									this.product.getExchangeType(), "HKD");
							
							DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), 
									"[PROFIT_AND_LOSS_HKD]" +
									" forexRateUSD.getRate() = " + forexRateUSD.getStatus() + " " + 
									"| forexRateHKD.getRate() = " + forexRateHKD.getStatus()
							, Log.DEBUG);
							
							// Computes value × rate(product currency) ÷ rate(HKD) to 10 decimals,
							// HALF_UP. For example, 100 × 2 ÷ 4 = 50.0000000000. A missing rate or
							// a zero divisor throws, and the cell falls back to "-".
							estimatedValue = 
									estimatedValue.multiply(
											new BigDecimal(forexRateUSD.getStatus()))
										.divide(new BigDecimal(forexRateHKD.getStatus()), 10, RoundingMode.HALF_UP);
						} catch (Exception ex) {
							// The failure is printed and rethrown so the outer catch still
							// replaces the cell with a dash.
							ex.printStackTrace();
							throw ex;
						}
						
						// Formatted with 3 as the digits argument; the sign of the converted value
						// then picks the profit color, the loss color or white for zero.
						holder.valueView.setTextAndResize(NumberFormatter.formatWithDigits(estimatedValue, 3, true));
						
						if (estimatedValue.compareTo(BigDecimal.ZERO) > 0) { // Profit
							holder.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.profit));
						} else if (estimatedValue.compareTo(BigDecimal.ZERO) < 0) { // Loss
							holder.valueView.setTextColor(ContextCompat.getColor(this.activity, R.color.loss));
						} else {
							holder.valueView.setTextColor(Color.WHITE);
						}
						
					} catch (Exception e) {
						
						// If even setting the dash fails, one last attempt empties the cell.
						try {
							holder.valueView.setTextAndResize("-");
							holder.valueView.setTextColor(Color.WHITE);
						} catch (Exception innerEx) {
							holder.valueView.setTextAndResize("");
						}
					}
					break;
				case 9: // Contract Size
					String formattedQty;
					
					try {
						// For the HKF exchange code, the contract size string is parsed as a
						// double and truncated, so 100.0 shows as 100; other exchanges show the
						// string unchanged.
						if (this.product.getExchangeCode().equals("HKF")) {
							formattedQty = String.valueOf(Double.valueOf(this.position.getContractSize()).intValue());
						} else {
							formattedQty = this.position.getContractSize();
						}
					} catch (Exception innerEx) {
						// A parse failure or a missing product falls back to the raw contract
						// size; if reading that throws too, the cell is emptied and the break
						// leaves the switch.
						try {
							innerEx.printStackTrace();
							
							formattedQty = this.position.getContractSize();
						} catch (Exception e) {
							holder.valueView.setTextAndResize("");
							break;
						}
					}
					
					try {
						holder.valueView.setTextAndResize(formattedQty);
					} catch (Exception e) {
						holder.valueView.setTextAndResize("");
					}
					break;
				default:
					break;
			}
		}
		
		return row;
	}
	
	/**
	 * Caches the row's background layout and its label and value views so recycled rows avoid
	 * repeated findViewById calls.
	 */
	private static class PositionRowHolder {
		
		private LinearLayout rowLayout;
		
		private AutoResizeTextView labelView;
		private AutoResizeTextView valueView;
	}
}
