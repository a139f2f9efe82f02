/*
 * Builds a two-level lookup of order parameters for one product account type. The outer key joins
 * an exchange code and a currency code (or, for global futures, a symbol) with "|", and each inner
 * map comes from the quote cache. buildIndex clears the single static map, fills it through
 * putEntry and returns that same map, so every call replaces the content earlier callers were
 * handed. splitKey turns an outer key back into its two parts.
 */
package com.evvevik.chief.fso.mtrader.util;

import app.trade.protocol.code.DerivativeCurrencyType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;
import app.margin.OrderParams;
import app.api.response.ExchangeCache;
import app.api.response.ExchangeCache2;

import java.util.ArrayList;
import java.util.TreeMap;

public class ExchangeProductIndex {

    /**
     * Shared by every call to buildIndex; being a TreeMap, its outer keys iterate in sorted string
     * order.
     */
    private static final TreeMap<String, TreeMap<String, OrderParams>> PRODUCT_INDEX = new TreeMap<String, TreeMap<String, OrderParams>>();

    // Index keys have the form "exchangeCode|currencyCode".
    public static String[] splitKey(String productIndexKey) {
        // The pipe is escaped because split takes a regular expression, where a bare "|" would
        // match the empty string; "A|B" gives ["A", "B"].
        return productIndexKey.split("\\|");
    }

    /**
     * A null quote map adds nothing. When the joined key already exists, the new quotes are merged
     * into the stored inner map, and a quote key present in both takes the new value.
     */
    private static void putEntry(String exchangeCode, String currencyCode, TreeMap<String, OrderParams> quoteMap) {
        if (quoteMap != null && PRODUCT_INDEX != null) {
            String entryKey = new StringBuffer().append(exchangeCode).append("|").append(currencyCode).toString();
            if (PRODUCT_INDEX.containsKey(entryKey)) {
                PRODUCT_INDEX.get(entryKey).putAll(quoteMap);
            } else {
                PRODUCT_INDEX.put(entryKey, quoteMap);
            }
        }
    }

    public static TreeMap<String, TreeMap<String, OrderParams>> buildIndex(ProductAccountType productAccountType) {

    	// A null account type, or one without a case below, returns null and leaves the index as
    	// it was.
    	if(productAccountType != null) {
	        switch (productAccountType) {
	        case HKF_FUTURES:
	            // Cleared before filling so entries from a previously built account type do not
	            // mix in.
	            PRODUCT_INDEX.clear();
	            putEntry(ExchangeType.HK_EXCHANGE.getCode(), ExchangeRateUtil.CURRENCY_MAP.get(DerivativeCurrencyType.FUTURES_HKD),
	                     ExchangeCache2.getInstance().getQuotes(DerivativeCurrencyType.FUTURES_HKD));
	            putEntry(ExchangeType.HK_EXCHANGE.getCode(), ExchangeRateUtil.CURRENCY_MAP.get(DerivativeCurrencyType.FUTURES_USD),
		                 ExchangeCache2.getInstance().getQuotes(DerivativeCurrencyType.FUTURES_USD));
	            putEntry(ExchangeType.HK_EXCHANGE.getCode(), ExchangeRateUtil.CURRENCY_MAP.get(DerivativeCurrencyType.FUTURES_CNY),
		                 ExchangeCache2.getInstance().getQuotes(DerivativeCurrencyType.FUTURES_CNY));
	            return PRODUCT_INDEX;
	
	
	        case STOCK_OPTIONS:
	            PRODUCT_INDEX.clear();
	            putEntry(ExchangeType.HK_EXCHANGE.getCode(), ExchangeRateUtil.CURRENCY_MAP.get(DerivativeCurrencyType.OPTIONS_HKD),
	                     ExchangeCache2.getInstance().getQuotes(DerivativeCurrencyType.OPTIONS_HKD));
	            putEntry(ExchangeType.HK_EXCHANGE.getCode(), ExchangeRateUtil.CURRENCY_MAP.get(DerivativeCurrencyType.OPTIONS_CNY),
		                 ExchangeCache2.getInstance().getQuotes(DerivativeCurrencyType.OPTIONS_CNY));
	            return PRODUCT_INDEX;
	        case GLOBAL_FUTURES:
				// Global futures are keyed per symbol listed for the global exchange rather than
				// per currency.
				ArrayList<String> globalSymbols = ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE);
				PRODUCT_INDEX.clear();
				// With no symbol list the cleared, now empty index is returned.
				if(globalSymbols != null) {
					for(int i = 0; i < globalSymbols.size(); i++) {
						String symbol = globalSymbols.get(i);					
						putEntry(ExchangeType.GLOBAL_EXCHANGE.getCode(), symbol, ExchangeCache2.getInstance().getGlobalQuotes(symbol));					
					}
				}
				return PRODUCT_INDEX;
	        }
    	}
        return null;
    }
}
