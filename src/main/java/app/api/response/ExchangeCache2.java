/*
 * Singleton cache holding quote maps and position-item series, each grouped under a key made of an
 * exchange code joined with a currency or symbol. fetchAll starts one RateFetcher thread per
 * request. storeQuotes and storeSeries merge incoming maps into the grouped entries under a shared
 * lock and then notify every registered UpdateListener. findQuote and getSeries search all groups
 * for one instrument, while getQuotes and getGlobalQuotes return one whole group by key.
 */
package app.api.response;

import android.util.SparseArray;

import app.feed.stream.RateFetcher;
import app.margin.OrderParams;
import app.margin.PositionItem;
import app.trade.protocol.code.DerivativeCurrencyType;
import app.trade.protocol.code.ExchangeType;
import app.trade.request.MarginAccountRequest;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ExchangeCache2 {

	private static final ExchangeCache2 instance = new ExchangeCache2();
	private static final Object lock = new Object();

	private TreeMap<String, TreeMap<String, OrderParams>> quotes = null;
	private TreeMap<String, TreeMap<String, ArrayList<PositionItem>>> series = null;
    
    /**
     * Indexes 0 to 4 give the currency sent with each HK request in fetchAll; 0 and 1 share one
     * code, as do 3 and 4.
     */
    private static final SparseArray<String> currencies = new SparseArray<String>();
    private Set<UpdateListener> listeners = null;
	
    static {
    	currencies.put(0, "HKD");
    	currencies.put(1, "HKD");
    	currencies.put(2, "USD");
    	currencies.put(3, "CNY");
    	currencies.put(4, "CNY");
    }
    
	private ExchangeCache2() {
		quotes = new TreeMap<String, TreeMap<String, OrderParams>>();
		series = new TreeMap<String, TreeMap<String, ArrayList<PositionItem>>>();
		listeners = ClassInfoFormatter.createSet();
	}
	
	/**
	 * Runs on the caller's thread; the store methods call it while holding lock, so listeners run
	 * inside that lock.
	 */
	private void notifyListeners() {
		Iterator<UpdateListener>iter = listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onUpdate();
		}
	}
	
	public static final ExchangeCache2 getInstance() {
		return instance;
	}
	
	public void addListener(UpdateListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(UpdateListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Inner maps are emptied before the outer maps, so a group map already handed out by getQuotes
	 * is emptied as well; exceptions are printed and swallowed.
	 */
	public void clear() {
		try {
			if (quotes.size() > 0) {
				for (TreeMap<String, OrderParams> item : quotes.values()) {
					item.clear();
				}
			}
			quotes.clear();
			
			if (series.size() > 0) {
				for (TreeMap<String, ArrayList<PositionItem>> items : series.values()) {
					items.clear();
				}
			}
			series.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void fetchAll() {
		ArrayList<String> exchanges = ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE);
		// With no global symbol list, size stays 0 and only the five HK requests go out.
		int size = exchanges == null ? 0 : ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE).size();		
		// i is both the account argument and the currencies index, e.g. i = 2 sends "2" with
		// "USD".
		for (int i = 0; i < 5; i++) {	
			new Thread(new RateFetcher(new MarginAccountRequest(ExchangeType.HK_EXCHANGE, String.valueOf(i), currencies.get(i)).toXml())).start();
		}
		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				// Each global symbol gets its own thread, always with "2" as the second argument.
				new Thread(new RateFetcher(new MarginAccountRequest(ExchangeType.GLOBAL_EXCHANGE, "2", 
					ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE).get(i)).toXml())).start();
			}
		}
	}
	
	/**
	 * Groups are visited in sorted key order, and the first group holding the instrument wins;
	 * returns null when none does.
	 */
	public OrderParams findQuote(String instrumentId) {
		if (quotes.size() > 0) {
			for (Map.Entry<String, TreeMap<String, OrderParams>> quote : quotes.entrySet()) {
				if (quote.getValue().containsKey(instrumentId))
					return quote.getValue().get(instrumentId);
			}
		}
		return null;
	}
	
	public void storeQuotes(TreeMap<String, OrderParams> _quotes, ExchangeType exchangeType, 
		String currency, String localCurrency, String map) {
		synchronized(lock) {
			String key = null;
			// A null exchangeType or currency files the data under the HK code plus localCurrency.
			// With both set, only GLOBAL_EXCHANGE gives a key, e.g. its code plus "|USD". Any
			// other exchange stores nothing.
			if (exchangeType == null || currency == null) {
				if (localCurrency != null) {
					key = joinKeys(ExchangeType.HK_EXCHANGE.getCode(), localCurrency);
				}
			} else {
				if (exchangeType == ExchangeType.GLOBAL_EXCHANGE) {
					key = joinKeys(exchangeType.getCode(), currency);
				}
			}
			
			if (key != null) {
				TreeMap<String, OrderParams> items = quotes.get(key);
				if (items == null) {
					items = new TreeMap<String, OrderParams>();
				}
				
				// Merges, so entries for the same instrument are replaced and all others are kept.
				items.putAll(_quotes);
				quotes.put(key, items);
			}
			// Listeners are notified even when no key was found and nothing was stored.
			notifyListeners();
		}
	}
	
	/**
	 * Uses the same key rule as storeQuotes; the last parameter is not read.
	 */
	public void storeSeries(TreeMap<String, ArrayList<PositionItem>> values, ExchangeType exchangeType, 
			String currency, String localCurrency, String nothing) {
		synchronized(lock) {
			String key = null;
			if (exchangeType == null || currency == null) {
				if (localCurrency != null) {
					key = joinKeys(ExchangeType.HK_EXCHANGE.getCode(), localCurrency);
				}
			} else {
				if (exchangeType == ExchangeType.GLOBAL_EXCHANGE) {
					key = joinKeys(exchangeType.getCode(), currency);
				}
			}
			
			if (key != null) {
				TreeMap<String, ArrayList<PositionItem>> items = series.get(key);
				if (items == null) {
					items = new TreeMap<String, ArrayList<PositionItem>>();
				}
				
				items.putAll(values);
				series.put(key, items);
			}
			notifyListeners();
		}
	}
	
	/**
	 * Unlike findQuote, the scan goes on, so the last matching group in key order wins. An empty
	 * new list is returned when no group matches.
	 */
	public ArrayList<PositionItem> getSeries(String instrumentdCode) {
		ArrayList<PositionItem> values = new ArrayList<PositionItem>();
		if (series.size() > 0) {
			for (Map.Entry<String, TreeMap<String, ArrayList<PositionItem>>> quote : series.entrySet()) {
				if (quote.getValue().containsKey(instrumentdCode))
					values = quote.getValue().get(instrumentdCode);
			}
		}
		return values;
	}
	
	public TreeMap<String, OrderParams> getQuotes(DerivativeCurrencyType currency) {
		synchronized(lock) {	
			// Returns the stored group map itself, or null if nothing was stored for that
			// currency.
			String key  = joinKeys(ExchangeType.HK_EXCHANGE.getCode(), currency.getCode());		
			return quotes.get(key);
		}
	}
	
	public TreeMap getGlobalQuotes(String symbol) {
		synchronized(lock) {
			String key = joinKeys(ExchangeType.GLOBAL_EXCHANGE.getCode(), symbol);
			return quotes.get(key);
		}
	}
	
	// Builds a cache key by joining the parts with "|".
	private String joinKeys(String ...keys) {
		// Parts "A" and "B" give "A|B"; a single part gets no separator.
		StringBuffer buffer = new StringBuffer();
		int len = keys.length;
		for (int i = 0; i < len; i++) {
			buffer.append(keys[i]);
			if (i < len - 1) {
				buffer.append("|");
			}
		}
		return buffer.toString();
	}
	
	public interface UpdateListener {
		void onUpdate();
	}
}
