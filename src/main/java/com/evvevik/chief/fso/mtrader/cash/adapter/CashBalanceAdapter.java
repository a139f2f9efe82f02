/*
 * Backs a list of cash balances where row 0 shows a converted grand total and each later row shows
 * one currency from the list given to setCurrencies. setCurrencies must run first, because it sets
 * the row count and seeds balancesByCurrency with an empty OrderAmounts per currency. Margin
 * pushes, cash balance updates and exchange-rate changes each modify the matching per-currency
 * entry, call computeTotal on it, then rebuild totalBalance through calcTotalCashBalance. getView
 * only reads these values and formats them to two decimals.
 */
package com.evvevik.chief.fso.mtrader.cash.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.margin.CashBalance;
import app.portfolio.xmlparse.MarginInfoParser;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.model.margin.OrderAmounts;
import com.evvevik.chief.fso.mtrader.util.ExchangeRateUtil;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CashBalanceAdapter extends BaseAdapter
{
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	
	private ArrayList<String> currencies = null;
	/**
	 * Per-currency amounts keyed by currency code. setCurrencies adds the entries, and the update
	 * methods only modify entries already present, so data for a currency not in the map is
	 * dropped.
	 */
	private HashMap<String, OrderAmounts> balancesByCurrency = null;
	/**
	 * Grand total shown on row 0, in USD for global futures accounts and HKD otherwise.
	 * calcTotalCashBalance rewrites its amounts.
	 */
	private OrderAmounts totalBalance = null;
	
	/**
	 * Number of list rows: one per currency plus the total row, or 0 after clear.
	 */
	private int rowCount;
	
	/**
	 * 构造函数
	 */
	public CashBalanceAdapter(BaseActivity activity)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		currencies = new ArrayList<String>();
		totalBalance = new OrderAmounts(activity);
		
		balancesByCurrency = new HashMap<String, OrderAmounts>();
	}
	
	
	/**
	 * Sums every entry in balancesByCurrency into totalBalance, multiplying each of its five
	 * amounts by the entry's getBalance() value before adding. For example, a total of 100 with a
	 * getBalance() of 7.8 adds 780 to the grand total. An entry whose getBalance() is null is left
	 * out of all five totals.
	 */
	private void calcTotalCashBalance()
	{
		BigDecimal totalAvailable = BigDecimal.ZERO;
		BigDecimal totalUnpresented = BigDecimal.ZERO;
		
		BigDecimal totalPrevBal = BigDecimal.ZERO;
		BigDecimal totalTodayIO = BigDecimal.ZERO;
		BigDecimal totalUnsettledWDrawal = BigDecimal.ZERO;
		
		Collection<OrderAmounts> cashBalance = balancesByCurrency.values();
		
		for (OrderAmounts integatedCashBalance : cashBalance)
		{
			if (integatedCashBalance.getBalance() != null) // Check for conversion rate.
			{
				totalAvailable = totalAvailable.add(integatedCashBalance.getTotal().multiply(integatedCashBalance.getBalance()));
				totalUnpresented = totalUnpresented.add(integatedCashBalance.getMargin().multiply(integatedCashBalance.getBalance()));
				
				totalPrevBal = totalPrevBal.add(integatedCashBalance.getFee().multiply(integatedCashBalance.getBalance()));
				totalTodayIO = totalTodayIO.add(integatedCashBalance.getTax().multiply(integatedCashBalance.getBalance()));
				totalUnsettledWDrawal = totalUnsettledWDrawal.add(integatedCashBalance.getCommission().multiply(integatedCashBalance.getBalance()));
			}
		}
		
		DebugLog.getInstance().logWarning(CashBalanceAdapter.class.getSimpleName(), "[calcTotalCashBalance] totalAvailable = " + totalAvailable + " | totalUnpresented = " + totalUnpresented, 3);
		
		totalBalance.setTotal(totalAvailable);
		totalBalance.setMargin(totalUnpresented);
		
		totalBalance.setFee(totalPrevBal);
		totalBalance.setTax(totalTodayIO);
		totalBalance.setCommission(totalUnsettledWDrawal);
	}
	
	/**
	 * Replaces the currency list, sets rowCount to its size plus one and picks the total's
	 * currency from the account type. Each listed currency gets a fresh OrderAmounts that replaces
	 * any earlier entry with that key, so its values are empty until the next update. totalBalance
	 * is not recomputed here.
	 */
	public synchronized void setCurrencies(ArrayList<String> currencies, ProductAccountType accountType)
	{
		this.currencies = currencies;
		rowCount = currencies.size() + 1;
		
		if (ProductAccountType.GLOBAL_FUTURES.equals(accountType))
		{
			totalBalance.setSymbol("USD");
			totalBalance.updateBalance(ExchangeType.GLOBAL_EXCHANGE, "USD");
		}
		else
		{
			totalBalance.setSymbol("HKD");
			totalBalance.updateBalance(ExchangeType.HK_EXCHANGE, "HKD");
		}
		
		for (int i = 0; i < rowCount - 1; i += 1)
		{
			String currency = currencies.get(i);
			
			OrderAmounts defaultCashBalance = new OrderAmounts(activity);
			defaultCashBalance.setSymbol(currency);
			
			balancesByCurrency.put(currency, defaultCashBalance);
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{ 
		return rowCount;
	}

	@Override
	public Object getItem(int position)
	{ 
		// Position 0 is the total and position n maps to currencies.get(n - 1), so with three
		// currencies position 2 returns the entry for the second one.
		if (position == 0)
		{
			return totalBalance;
		}
		else if (position > 0 && currencies.size() > 0)
		{
			String currency = currencies.get(position - 1);
			
			return (OrderAmounts)balancesByCurrency.get(currency);
		}
		else
		{
			return null;
		}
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
		CashRowHolder rowHolder = null;
		
		// Child views are inflated and cached only when no recycled row is offered; otherwise the
		// holder stored in the tag is reused.
		if (rowView == null)
		{
			rowHolder = new CashRowHolder();
			rowView = inflater.inflate(R.layout.layout_row_cash, parent, false);
			
			rowHolder.layoutRow = (LinearLayout)rowView.findViewById(R.id.layout_row);
			rowHolder.currencyLabel = (AutoResizeTextView)rowView.findViewById(R.id.tv_label_currency);
			rowHolder.availableView = (AutoResizeTextView)rowView.findViewById(R.id.tv_available);
			rowHolder.unpresentedLabel = (TextView)rowView.findViewById(R.id.tv_label_unpresented);
			rowHolder.unpresentedView = (TextView)rowView.findViewById(R.id.tv_unpresented);
			
			rowView.setTag(rowHolder);	
		}
		else
		{
			rowHolder = (CashRowHolder)rowView.getTag();
		}
		
		// The total row is black, and currency rows alternate two colors by even or odd position.
		if (position == 0)
		{
			rowHolder.layoutRow.setBackgroundColor(Color.BLACK);
		}
		else
		{
			if (position % 2 == 0)
			{
				rowHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_even_row));
			}
			else
			{
				rowHolder.layoutRow.setBackgroundColor(ContextCompat.getColor(activity, R.color.bg_list_odd_row));
			}
		}
		
		if (position == 0)
		{
			// The label is the localized total text followed by the total's currency in
			// parentheses.
			rowHolder.currencyLabel.setTextAndResize(String.format("%s(%s)", activity.getString(R.string.currency_total_text), totalBalance.getSymbol()));
			
			String availBal = NumberFormatter.formatWithDigits(totalBalance.getTotal(), 2, true);
			
			// A null result from the formatter writes an empty string, so a recycled row never
			// keeps a stale number.
			if (availBal != null)
			{
				rowHolder.availableView.setTextAndResize(availBal);
			}
			else
			{
				rowHolder.availableView.setTextAndResize("");
			}
			
			String unpresentCashBal = NumberFormatter.formatWithDigits(totalBalance.getMargin(), 2, true);
			
			if (unpresentCashBal != null)
			{
				rowHolder.unpresentedView.setText(unpresentCashBal);
			}
			else
			{
				rowHolder.unpresentedView.setText("");
			}
			
			
			
		}
		else
		{
			// Currency rows look up their entry by name, and a null currency blanks all three
			// cells.
			String currency = currencies.get(position - 1);

			if (currency != null)
			{
				rowHolder.currencyLabel.setTextAndResize(currency);
				
				OrderAmounts cashBalance = (OrderAmounts)balancesByCurrency.get(currency);
				
				String availBal = NumberFormatter.formatWithDigits(cashBalance.getTotal(), 2, true);
				
				if (availBal != null)
				{
					rowHolder.availableView.setTextAndResize(availBal);
				}
				else
				{
					rowHolder.availableView.setTextAndResize("");
				}
				
				String unpresentCashBal = NumberFormatter.formatWithDigits(cashBalance.getMargin(), 2, true);
				
				if (unpresentCashBal != null)
				{
					rowHolder.unpresentedView.setText(unpresentCashBal);
				}
				else
				{
					rowHolder.unpresentedView.setText("");
				}
			}
			else
			{
				rowHolder.currencyLabel.setTextAndResize("");
				rowHolder.availableView.setTextAndResize("");
				rowHolder.unpresentedView.setText("");
			}
		}
		
		return rowView;
	}
	
	/**
	 * Each push is matched to its currency through ExchangeRateUtil.getCurrency, and pushes for
	 * currencies not in the map are skipped. The entry is cleared, refreshed from the push, given
	 * the open balance as fee and the cash in/out as tax, then recomputed. The grand total is
	 * rebuilt once after the loop, and the list is not notified here.
	 */
	public synchronized void updateClientMarginValues(ArrayList<MarginInfoParser> pushes)
	{
		int i, length = pushes.size();
		
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateClientMarginValues] # of push = " + length, 3);
		
		for (i = 0; i < length; i += 1)
		{
			MarginInfoParser marginInfo = pushes.get(i);
			
			OrderAmounts integatedCashBalance = (OrderAmounts)balancesByCurrency.get(ExchangeRateUtil.getCurrency(marginInfo));
			
			DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateClientMarginValues] integatedCashBalance = " + integatedCashBalance, 3);
			
			if (integatedCashBalance != null)
			{	
				integatedCashBalance.clearBalances();
				
				integatedCashBalance.updateBalanceFromResult(marginInfo);
				integatedCashBalance.setFeeFromString(marginInfo.getOpenBalance());
				integatedCashBalance.setTaxFromString(marginInfo.getCashIo());
				
				integatedCashBalance.computeTotal();
			}
		}
		
		calcTotalCashBalance();
	}
	
	
	/**
	 * Unsettled goes into commission and unpresented into margin. Only those two amounts are
	 * cleared first, so fee and tax from margin pushes survive and computeTotal combines both
	 * sources. Null balances and unknown currencies are skipped.
	 */
	public synchronized void updateCashBalanceValues(HashMap<String, CashBalance> cashBalanceList)
	{
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateCashBalanceValues] # of CashBalance Item = " + cashBalanceList.size(), 3);
		
		CashBalance cashBalance = null;
		
		Iterator<String> it = cashBalanceList.keySet().iterator();
		
		while (it.hasNext())
		{
			String currency = it.next();
			cashBalance = (CashBalance) cashBalanceList.get(currency);
			
			OrderAmounts integatedCashBalance = (OrderAmounts)balancesByCurrency.get(currency);
			
			DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[updateCashBalanceValues] integatedCashBalance = " + integatedCashBalance, 3);
			
			if (cashBalance != null && integatedCashBalance != null)
			{	
				integatedCashBalance.clearCommissionAndMargin();

				integatedCashBalance.setCommissionFromString(cashBalance.getUnsettled());
				integatedCashBalance.setMarginFromString(cashBalance.getUnpresented());
				
				integatedCashBalance.computeTotal();
			}
		}
		
		calcTotalCashBalance();
	}


	/**
	 * Calls updateBalance with the given exchange type on one currency's entry, recomputes that
	 * entry and rebuilds the total. The total is rebuilt even when the currency is not in the map.
	 */
	public synchronized void updateExchangeRate(ExchangeType exchangeType, String currency)
	{
		OrderAmounts cashBalance = (OrderAmounts)balancesByCurrency.get(currency);
		
		if (cashBalance != null)
		{
			cashBalance.updateBalance(exchangeType, currency);
			cashBalance.computeTotal();
		}
		calcTotalCashBalance();
	}
	
	/**
	 * Empties the row count and the map but keeps the currency list and totalBalance, so
	 * setCurrencies must run again before rows reappear.
	 */
	public void clear()
	{
		rowCount = 0;
		
		balancesByCurrency.clear();
		
		notifyDataSetChanged();
	}
	
	/**
	 * View holder stored in each row's tag so that getView skips findViewById on reused rows.
	 */
	static private class CashRowHolder
	{
		private LinearLayout layoutRow;
		
		private AutoResizeTextView currencyLabel;

		private AutoResizeTextView availableView;
		
		private TextView unpresentedLabel;
		private TextView unpresentedView;
	}
}
