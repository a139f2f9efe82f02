/*
 * Shows eight label/value rows for the one OrderAmounts passed to setCashBalance, in a
 * dialog-styled list. labelResIds maps each position to its label, and getView picks the value for
 * that position: the symbol, four amounts, the currency's rate against HKD, and the previous
 * balance converted to HKD. Both rate rows divide the currency's GLOBAL_EXCHANGE rate by the HKD
 * rate fetched once in the constructor. Any exception while filling a value shows "-".
 */
package com.evvevik.chief.fso.mtrader.cash.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.trade.protocol.code.ExchangeType;

import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.model.margin.OrderAmounts;
import com.evvevik.chief.fso.mtrader.util.ExchangeRateUtil;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CashDetailAdapter extends BaseAdapter
{	
	
	/**
	 * Position-to-label table whose size fixes rowCount, so adding a row means adding a label here
	 * and a case in getView.
	 */
	private static final SparseIntArray labelResIds = new SparseIntArray();
	
	static
	{
		labelResIds.put(0, R.string.cash_detail_currency);
		labelResIds.put(1, R.string.cash_detail_prev_balance);
		labelResIds.put(2, R.string.cash_detail_unsettled_withdrawal);
		labelResIds.put(3, R.string.cash_detail_today_io);
		labelResIds.put(4, R.string.cash_detail_available);
		labelResIds.put(5, R.string.cash_detail_unpresented);
		labelResIds.put(6, R.string.cash_detail_fx_rate);
		labelResIds.put(7, R.string.cash_detail_equivalent_hkd);

	}
	
	private final int rowCount = labelResIds.size();
	private Activity activity = null;
	private OrderAmounts cashBalance = null;
	/**
	 * Last rate computed in getView. Rows 6 and 7 each recompute it before use, so neither of them
	 * displays its starting value of one.
	 */
	private BigDecimal fxRate = BigDecimal.ONE;
	
	/**
	 * HKD rate for the global exchange, read once. It stays null if the lookup throws, and row 6
	 * then shows "-".
	 */
	BigDecimal hkdToUsdRate = null;
	
	
	public CashDetailAdapter(Activity activity)
	{
		this.activity = activity;
		try
		{
			hkdToUsdRate = ExchangeRateUtil.getExchangeRate(ExchangeType.GLOBAL_EXCHANGE, "HKD");
		} 
		catch (Exception ignored)
		{}
	}
	
	/**
	 * Only stores the balance and does not call notifyDataSetChanged.
	 */
	public void setCashBalance(OrderAmounts cashBalance)
	{
		this.cashBalance = cashBalance;
	}
	
	@Override
	public int getCount()
	{
		return rowCount;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are not backed by items; getView reads cashBalance directly.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		CashDetailRowHolder rowHolder = null;
		
		if (rowView == null)
		{
			rowHolder = new CashDetailRowHolder();
			
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			rowView = inflater.inflate(R.layout.layout_row_cash_detail, parent, false);
			rowHolder.layoutRow = (LinearLayout)rowView.findViewById(R.id.layout_row);
			rowHolder.labelView = (AutoResizeTextView)rowView.findViewById(R.id.tv_field_label);
			rowHolder.valueView = (AutoResizeTextView)rowView.findViewById(R.id.tv_field_value);
			
			rowView.setTag(rowHolder);
		}
		else
		{
			rowHolder = (CashDetailRowHolder)rowView.getTag();
		}
		
		// Alternates the two dialog row colors, with even positions using the odd-row color.
		if (position % 2 == 0)
		{
			rowHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row_dialog));
		}
		else
		{
			rowHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row_dialog));
		}
		
		rowHolder.labelView.setTextAndResize(activity.getString(labelResIds.get(position)));
		
		// With no balance set, the value cell is not written and only the label changes.
		if (cashBalance != null)
		{
			try
			{
				BigDecimal exchgRateCCYToUSD = null;
				
				switch (position)
				{
					case 0:
						rowHolder.valueView.setTextAndResize(cashBalance.getSymbol());
						break;
					case 1:
						String prevBal = NumberFormatter.formatWithDigits(cashBalance.getFee(), 2, true);
						rowHolder.valueView.setTextAndResize(prevBal);
						break;
					case 2:
						String unsettledWdrawal = NumberFormatter.formatWithDigits(cashBalance.getCommission(), 2, true);
						rowHolder.valueView.setTextAndResize(unsettledWdrawal);
						break;
					case 3:
						String todayIO = NumberFormatter.formatWithDigits(cashBalance.getTax(), 2, true);
						rowHolder.valueView.setTextAndResize(todayIO);
						break;
					case 4:
						String available = NumberFormatter.formatWithDigits(cashBalance.getTotal(), 2, true);
						rowHolder.valueView.setTextAndResize(available);
						break;
					case 5:
						String unpresented = NumberFormatter.formatWithDigits(cashBalance.getMargin(), 2, true);
						rowHolder.valueView.setTextAndResize(unpresented);
						break;
					case 6:
						exchgRateCCYToUSD = ExchangeRateUtil.getExchangeRate(ExchangeType.GLOBAL_EXCHANGE, cashBalance.getSymbol());
						
						DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[getView] exchgRateHKDToUSD = " + hkdToUsdRate + " | exchgRateCCYToUSD = " + exchgRateCCYToUSD, 3);
						
						if (hkdToUsdRate != null)
						{
							// The rate is currency-to-USD over HKD-to-USD at 10 decimals, rounded
							// half up, then shown with five digits. For example, 1 over 0.128
							// gives 7.8125000000.
							fxRate = exchgRateCCYToUSD.divide(hkdToUsdRate, 10, RoundingMode.HALF_UP);
							
							String rate = NumberFormatter.formatWithDigitsAlt(fxRate, 5, false);
							rowHolder.valueView.setTextAndResize(rate);
						}
						else
						{
							rowHolder.valueView.setTextAndResize("-");	
						}
						break;
					case 7:
						// Recomputes fxRate for the current currency, so the HKD equivalent is the
						// previous balance times that rate; a failed lookup shows "-".
						exchgRateCCYToUSD = ExchangeRateUtil.getExchangeRate(ExchangeType.GLOBAL_EXCHANGE, cashBalance.getSymbol());
						fxRate = exchgRateCCYToUSD.divide(hkdToUsdRate, 10, RoundingMode.HALF_UP);
						String equivHKD = NumberFormatter.formatWithDigits(cashBalance.getFee().multiply(fxRate), 2, true);
						rowHolder.valueView.setTextAndResize(equivHKD);
						break;
					default:
						break;
				}
			}
			catch (Exception ignored)
			{
				// Any exception in the switch, such as a null rate reaching the division, leaves
				// "-" in the value cell.
				rowHolder.valueView.setTextAndResize("-");
			}
		}
		return rowView;
	}
	
	
	public static class CashDetailRowHolder
	{
		private AutoResizeTextView labelView;
		private AutoResizeTextView valueView;
		private LinearLayout layoutRow;
	}

}
