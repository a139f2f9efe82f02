/*
 * Backs a list of option-chain rows, one per strike key, with call quote fields on one side, the
 * strike in the middle and put quote fields on the other. setData supplies and sorts the strike
 * keys, together with the per-strike search keys and the product context. updateOptionQuote files
 * each incoming quote by its strike into a call or put map, and updateAtmStrike records the strike
 * that sits just above the underlying price. getView reads those maps and writes search and
 * option-master keys into view tags; the shared click handler reads those tags to open the quote
 * screen, or for the Hong Kong exchange an action dialog first. reset and clear empty the data,
 * with reset leaving ten blank placeholder rows.
 */
package com.evvevik.chief.fso.mtrader.option;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.market.cache.DataCache;
import app.market.cache.MarketState;
import app.api.response.RequestSender;
import app.feed.update.SummaryHandler;
import app.margin.TradeRecord;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.SpeedType;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.AutoResizeTextView;
import com.evvevik.chief.fso.mtrader.comparators.DecimalComparator;
import com.evvevik.chief.fso.mtrader.dialog.OptionMasterActionDialog;
import com.evvevik.chief.fso.mtrader.dialog.QuoteInputDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.MessageFormatter;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.chief.fso.mtrader.quote.activity.QuoteActivity;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class OptionChainAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * Handed unchanged to QuoteActivity as the previous-activity path extra when a row is opened.
	 */
	private ArrayList<Class<?>> activityClassPath = null;
	
	/**
	 * Strike strings, one per row, kept in strikeComparator order after setData; updateAtmStrike
	 * parses them as BigDecimal, and both quote maps are keyed by the same strings.
	 */
	private ArrayList<String> productKeys = null;
	/**
	 * Maps a strike key to a search key; getView keeps only the segment after the first colon.
	 */
	private HashMap<String,String> callSearchKeys = null;
	private HashMap<String,String> putSearchKeys = null;
	
	/**
	 * Row count reported to the list; normally productKeys.size(), but reset sets it to 10 while
	 * productKeys is empty so that blank rows render.
	 */
	private int itemCount = 0;
	
	/**
	 * Latest quote per strike string, filled by updateOptionQuote. A row finds its quote only if
	 * the tick's strike string equals its key exactly, so "100" and "100.0" would not match.
	 */
	private ConcurrentHashMap<String,SummaryHandler> callQuotes = null;
	private ConcurrentHashMap<String,SummaryHandler> putQuotes = null;
	
	/**
	 * Last price given to updateAtmStrike; the empty string means none yet, so the first real
	 * price passes the equality check.
	 */
	private String currentPrice = "";
	/**
	 * Null until a price falls between keys, and kept unchanged by calls that find no match.
	 */
	private String atmStrike = null;
	private String underlyingCode = null;
	private String contractGroup = null;
	
	private TradeRecord product = null;

	private ExchangeType exchange = null;
	
	private DecimalComparator strikeComparator = null;
	
	/**
	 * Search-key maps, product and exchange stay null until setData is called.
	 */
	public OptionChainAdapter(Activity activity, ArrayList<Class<?>> activityClassPath) {
		this.activity = activity;
		this.activityClassPath = activityClassPath;
		this.productKeys = new ArrayList<String>();
		this.callQuotes = new ConcurrentHashMap<String,SummaryHandler>();
		this.putQuotes = new ConcurrentHashMap<String,SummaryHandler>();
		this.strikeComparator = new DecimalComparator();
	}
	
	/**
	 * Skips work when the price is null, unchanged, or there are no rows.
	 */
	public synchronized void updateAtmStrike(String newPrice) {
		if(newPrice == null || currentPrice.equals(newPrice) || this.itemCount <= 0) return;
	
		try {
			this.currentPrice = newPrice;
			BigDecimal prevStrikeDecimal, currStrikeDecimal, priceDecimal;
			// Walks from the last row down and overwrites atmStrike on each match, so the match at
			// the lowest index wins.
			for(int i=this.itemCount-1;i>=0;i--)  {
				currStrikeDecimal = new BigDecimal(this.productKeys.get(i));
				// Only rows with i of 2 or more get a lower neighbour; at i of 1 and 0 prev is
				// null, so only the price-below-strike test applies there.
				if(i-1 > 0) {
					prevStrikeDecimal = new BigDecimal(this.productKeys.get(i-1));
				} else {
					prevStrikeDecimal = null;
				}
				
				priceDecimal = new BigDecimal(this.currentPrice);
				// With keys 100,110,120,130 in that order and price 115, i=2 matches (115<120,
				// 115>110) and atmStrike becomes 120. With price 105, i=1 matches with no lower
				// bound, giving 110. A price equal to a strike, such as 120, matches nothing and
				// atmStrike is left as it was.
				if(priceDecimal.compareTo(currStrikeDecimal) < 0 && (prevStrikeDecimal == null || priceDecimal.compareTo(prevStrikeDecimal) > 0) ) {
					this.atmStrike = String.valueOf(currStrikeDecimal);
				} 
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			return;
		}
	}
	
	public String getAtmStrike() {
		return atmStrike;
	}
	
	/**
	 * Unlike clear, this leaves atmStrike, currentPrice, the search-key maps and the product
	 * context in place.
	 */
	public void reset() {
		this.productKeys.clear();
		clearQuotes();
		
		// ten blank rows are shown until data arrives
		ArrayList<String> expiryList = new ArrayList<String>();
		for(int i = 0; i < 10; i++) {
			expiryList.add("");
		}
		this.itemCount = expiryList.size();
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.itemCount;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Throws when position is past productKeys, which is the case for every placeholder row
		// reset creates.
		return this.productKeys.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a row once and caches its views in a ViewHolder tag; on reuse only the data is
		// rebound.
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_row_option_price, parent,false);
			
			holder.callLayout = (LinearLayout)convertView.findViewById(R.id.layout_call_option); 
			// Listeners are attached only at inflation and read the layout's tags at click time,
			// so a recycled row opens whatever key getView last tagged it with.
			holder.callLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOptionClicked(v);
				}
			});
			holder.putLayout = (LinearLayout)convertView.findViewById(R.id.layout_put_option); 
			holder.putLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onOptionClicked(v);
				}
			});
			
			holder.callPrevClose = (TextView)convertView.findViewById(R.id.tv_call_prev_close);
			holder.callLast = (TextView)convertView.findViewById(R.id.tv_call_last);
			holder.callHighLow = (TextView)convertView.findViewById(R.id.tv_call_high_low);
			
			holder.strike = (AutoResizeTextView)convertView.findViewById(R.id.tv_strike);
			
			holder.putPrevClose = (TextView)convertView.findViewById(R.id.tv_put_prev_close);
			holder.putLast = (TextView)convertView.findViewById(R.id.tv_put_last);
			holder.putHighLow = (TextView)convertView.findViewById(R.id.tv_put_high_low);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Placeholder branch for reset's empty state: every row renders blank, and the null
		// search-key tag makes clicks do nothing.
		if(this.productKeys == null || this.productKeys.size() <= 0) {
			holder.strike.setTextAndResize("");
			
			clearSide(holder,true);
			clearSide(holder,false);
			holder.callLayout.setTag(R.string.tag_id_product_search_key, null);
			holder.putLayout.setTag(R.string.tag_id_product_search_key, null);
			
			return convertView;
		}
		
		final String productKey = this.productKeys.get(position);
		
		try {
			// Any formatting failure leaves the strike cell blank instead of aborting the row.
			String strikePrice = NumberFormatter.formatPriceForDisplay(activity, product, productKey, false, false, false);
			holder.strike.setTextAndResize(strikePrice);
		} catch (Exception e) {
			holder.strike.setTextAndResize("");
		}
		
		final boolean isAtm = productKey.equals(this.atmStrike);
		
		// Both sides are blanked before rebinding so a recycled row never keeps the previous
		// strike's prices.
		clearSide(holder,true);
		clearSide(holder,false);
		
		// product is set here because productKeys is filled only by setData, which assigns product
		// in the same call; a null underlyingCode is passed as the empty string.
		String optionMasterKey = MessageFormatter.getInstance().format(this.exchange, product.getId(), this.underlyingCode != null ? this.underlyingCode : "", product.getExpiry(), this.contractGroup);
		
		holder.callLayout.setTag(R.string.tag_id_product_search_key, null);
		try {
			// For a value such as "X:ABC" the tag becomes "ABC"; a value with no colon throws, is
			// printed, and leaves the tag null.
			if(getCallSearchKey(position) != null) {
				holder.callLayout.setTag(R.string.tag_id_product_search_key, getCallSearchKey(position).split(":")[1]);
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		holder.callLayout.setTag(R.string.tag_id_option_master_key, optionMasterKey);
		
		if(this.callQuotes != null) {
			SummaryHandler callQuote = this.callQuotes.get(productKey);
			
			// A quote replaces the tag taken from callSearchKeys with the quote's own symbol.
			if(callQuote != null) {
				String callProductSymbol = callQuote.getSymbol();
				holder.callLayout.setTag(R.string.tag_id_product_search_key,callProductSymbol);
				
				try {
					String prevClosePrice = NumberFormatter.formatPriceForDisplay(activity, product, callQuote.getPrevClosePrice(), false, false, false);
					holder.callPrevClose.setText(prevClosePrice);
				} catch (Exception e) {
					holder.callPrevClose.setText("");
				}
				
				try {
					String lastPrice = NumberFormatter.formatPriceForDisplay(activity, product, callQuote.getLastPrice(), false, false, false);
					holder.callLast.setText(lastPrice);
				} catch (Exception e) {
					holder.callLast.setText("");
				}
				
				try {
					String highPrice = NumberFormatter.formatPriceForDisplay(activity, product, callQuote.getHighPrice(), false, false, false);
					String lowPrice = NumberFormatter.formatPriceForDisplay(activity, product, callQuote.getLowPrice(), false, false, false);
					
					// Shown as high/low, e.g. 12.5/11.0, only when both format to non-null text.
					if(highPrice != null && lowPrice != null) {
						holder.callHighLow.setText(highPrice + "/" + lowPrice);
					} else {
						holder.callHighLow.setText("");
					}
				} catch (Exception e) {
					holder.callHighLow.setText("");
				}
			} else {
				// No quote for this strike: the side stays blank but keeps its search-key tag, so
				// it can still be clicked.
				clearSide(holder,true);
			}
		}
		
		// The put side mirrors the call side step for step.
		holder.putLayout.setTag(R.string.tag_id_product_search_key, null);
		try {
			if(getPutSearchKey(position) != null) {
				holder.putLayout.setTag(R.string.tag_id_product_search_key, getPutSearchKey(position).split(":")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.putLayout.setTag(R.string.tag_id_option_master_key, optionMasterKey);
		
		if(this.putQuotes != null) {
			SummaryHandler putQuote = this.putQuotes.get(productKey);
			
			if(putQuote != null) {
				String putProductSymbol = putQuote.getSymbol();
				holder.putLayout.setTag(R.string.tag_id_product_search_key,putProductSymbol);
				
				try {
					String prevClosePrice = NumberFormatter.formatPriceForDisplay(activity, product, putQuote.getPrevClosePrice(), false, false, false);
					holder.putPrevClose.setText(prevClosePrice);
				} catch (Exception e) {
					holder.putPrevClose.setText("");
				}
				
				try {
					String lastPrice = NumberFormatter.formatPriceForDisplay(activity, product, putQuote.getLastPrice(), false, false, false);
					holder.putLast.setText(lastPrice);
				} catch (Exception e) {
					holder.putLast.setText("");
				}
				
				try {
					String highPrice = NumberFormatter.formatPriceForDisplay(activity, product, putQuote.getHighPrice(), false, false, false);
					String lowPrice = NumberFormatter.formatPriceForDisplay(activity, product, putQuote.getLowPrice(), false, false, false);
					
					if(highPrice != null && lowPrice != null) {
						holder.putHighLow.setText(highPrice + "/" + lowPrice);
					} else {
						holder.putHighLow.setText("");
					}
				} catch (Exception e) {
					holder.putHighLow.setText("");
				}
			} else {
				clearSide(holder,false);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Appends the keys to any already held rather than replacing them, then sorts; the HashSet
	 * gives no order, so the sort alone fixes row order. The two search-key maps are stored by
	 * reference.
	 */
	public synchronized void setData(HashSet<String> productKeyList, HashMap<String,String> callSearchKeyList, HashMap<String,String> putSearchKeyList, TradeRecord product, String underlyingCode, String contractGroup, ExchangeType exchange) {
		
		this.product = product;
		
		this.underlyingCode = underlyingCode;
		this.contractGroup = contractGroup;
		this.exchange = exchange;
		this.callSearchKeys = callSearchKeyList;
		this.putSearchKeys = putSearchKeyList;

		this.productKeys.addAll(productKeyList);
		
		Collections.sort(this.productKeys, strikeComparator);
		
		this.itemCount = this.productKeys.size();
		notifyDataSetChanged();
	}
	
	/**
	 * Empties both quote maps without notifying; reset calls it and notifies afterwards.
	 */
	public void clearQuotes() { 
		this.callQuotes.clear();
		this.putQuotes.clear();
	}
	
	/**
	 * Returns null when there are no rows, no put map, or no entry for the strike; throws if
	 * position is out of range while rows exist.
	 */
	public String getPutSearchKey(int position) {
		if(this.productKeys.size() > 0) {
			String productKey = this.productKeys.get(position);
			
			if(this.putSearchKeys != null && this.putSearchKeys.size() > 0) {
				return this.putSearchKeys.get(productKey);
			}
		}
		
		return null;
	}
	
	/**
	 * Files a quote under the strike string of its cached tick, replacing any earlier quote for
	 * that strike. Call options go to callQuotes, and every other instrument type goes to
	 * putQuotes.
	 */
	public synchronized void updateOptionQuote(SummaryHandler quoteInfo) {
		
		try {
			String productSymbol = quoteInfo.getSymbol();
			String strikePrice = DataCache.getInstance().getTickById(productSymbol).getStrikePrice();
			
			DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updateOptionQuoteInfo] productSymbol = " + productSymbol + ", strike = " + strikePrice, 3);
			TradeRecord product = DataCache.getInstance().getTickById(productSymbol);
			if(InstrumentType.CALL_OPTION.equals(product.getInstrumentType())) {
				this.callQuotes.put(strikePrice, quoteInfo);
				
			} else {
				this.putQuotes.put(strikePrice, quoteInfo);
			}
			
			DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updateOptionQuoteInfo] quoteMapCall = " + this.callQuotes, 3);
			DebugLog.getInstance().logWarning(this.getClass().getSimpleName(), "[updateOptionQuoteInfo] quoteMapPut = " + this.putQuotes, 3);
			// Any exception above drops the quote silently and skips this refresh.
			notifyDataSetChanged();
		} catch (Exception e) {
			
		}
	}

	/**
	 * Leaves zero rows, unlike reset's ten blanks; the search-key maps, product and exchange are
	 * kept until the next setData.
	 */
	public void clear() {
		itemCount = 0;
		this.productKeys.clear();
		this.callQuotes.clear();
		this.putQuotes.clear();
		this.currentPrice = "";
		this.atmStrike = null;
		this.underlyingCode = null;
		this.contractGroup = null;
		notifyDataSetChanged();
	}
	
	/**
	 * Matches by exact string equality against the strike keys; returns -1 when there are no rows
	 * or no match.
	 */
	public int indexOfProduct(String productSearchKey) {
		if(this.productKeys.size() > 0) {
			return productKeys.indexOf(productSearchKey);
		}
		
		return -1;
	}
	
	/**
	 * Same lookup as getPutSearchKey, on the call map.
	 */
	public String getCallSearchKey(int position) {
		if(this.productKeys.size() > 0) {
			String productKey = this.productKeys.get(position);
			
			if(this.callSearchKeys != null && this.callSearchKeys.size() > 0) {
				return this.callSearchKeys.get(productKey);
			}
		}
		
		return null;
	}
	
	/**
	 * Replaces the current screen with QuoteActivity, passing the search key, the previous class
	 * path, the option title resource and the option master key as extras.
	 */
	private void openQuote(String productSearchKey, String optionMster) {
		Intent intent = new Intent();
		intent.setClass(activity, QuoteActivity.class);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PRODUCT_SEARCH_KEY", productSearchKey);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.PREV_ACTIVITY_CLASS_PATH", activityClassPath);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.SET_PAGE_TITLE", R.string.quote_page_title_option);
		intent.putExtra("com.evvevik.top.chief.fso.mtrader.activity.OPTION_MASTER_KEY", optionMster);
		
		activity.startActivity(intent);
		activity.finish();
		// Called right after startActivity and finish so the flip animation applies to this
		// switch.
		activity.overridePendingTransition(R.anim.anim_filp_right_in, R.anim.anim_filp_left_out);
	}
	
	/**
	 * Serves both sides, since each side's layout carries its own tags.
	 */
	private void onOptionClicked(View v) {

		final Object productSearchKey = v.getTag(R.string.tag_id_product_search_key);
		final Object optionMasterKey = v.getTag(R.string.tag_id_option_master_key);
	
		// Placeholder rows and sides with no search key stop here.
		if(productSearchKey == null || optionMasterKey == null) return;
		
		// Only the Hong Kong exchange gets the trade-or-quote dialog; other exchanges open the
		// quote screen directly.
		if(ExchangeType.HK_EXCHANGE.equals(this.exchange)) {
			final TradeRecord record = DataCache.getInstance().getTickById(productSearchKey.toString());
			OptionMasterActionDialog masterActionDialog = new OptionMasterActionDialog(activity, record, new OptionMasterActionDialog.OptionActionListener() {
				@Override
				public void onTrade() {
					openQuote(productSearchKey.toString(), optionMasterKey.toString());
				}
				@Override
				public void onQuote() {
					// On this path the adapter's activity must be a BaseActivity, or the cast
					// throws.
					BaseActivity baseActivity = (BaseActivity)activity;
					QuoteInputDialog inputDialog = new QuoteInputDialog(baseActivity, new QuoteInputDialog.QuoteInputListener() {
						@Override
						public void onInput(String building) {
							// Sends a quote request for the tick's exchange and id with the
							// entered text, at mobile speed and with the client version from
							// MarketState.
							RequestSender.getInstance().sendQuoteRequest(record.getExchangeType(), record.getId(), building, SpeedType.MOBILE_SPEED, MarketState.getInstance().getClientVersion());
						}
					});
					
					inputDialog.show();
				}
			});
			masterActionDialog.show();
			
		} else {
			openQuote(productSearchKey.toString(), optionMasterKey.toString());
		}
		
		
	}

	/**
	 * A calls value of true clears the call side and false clears the put side; the layout is
	 * re-enabled in both cases.
	 */
	private void clearSide(ViewHolder holder,boolean calls) {
		if(calls) {
			holder.callLayout.setEnabled(true);
			holder.callPrevClose.setText("");
			holder.callLast.setText("");
			holder.callHighLow.setText("");
		} else {
			holder.putLayout.setEnabled(true);
			holder.putPrevClose.setText("");
			holder.putLast.setText("");
			holder.putHighLow.setText("");
		}
	}
	
	/**
	 * Views of one row, looked up once at inflation and reused while the row is recycled.
	 */
	private static class ViewHolder {
		private LinearLayout callLayout;
		private LinearLayout putLayout;
		private TextView callPrevClose;
		private TextView callLast;
		private TextView callHighLow;
		private AutoResizeTextView strike;
		private TextView putPrevClose;
		private TextView putLast;
		private TextView putHighLow;
	}

}
