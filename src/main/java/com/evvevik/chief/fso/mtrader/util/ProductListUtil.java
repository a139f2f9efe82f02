/*
 * Collects margin products from QuoteCache into one shared static list. The sources are the HK
 * futures quotes for HKD, USD and CNY, the HK options quotes for HKD and CNY, or global quotes for
 * given product codes. Each method clears and refills that same list and returns it, so the next
 * call to any of the three methods replaces the result of the one before.
 */
package com.evvevik.chief.fso.mtrader.util;

import java.util.ArrayList;

import app.api.response.QuoteCache;
import app.trade.protocol.code.DerivativeCurrencyType;
import app.portfolio.xmlparse.MarginInfoParser;

public class ProductListUtil {

    private static final ArrayList<MarginInfoParser> products = new ArrayList();

    public static ArrayList<MarginInfoParser> getFuturesProducts() {
        products.clear();
        // Quotes missing from the cache are skipped, so the list keeps the fixed currency order
        // but may hold fewer than three entries.
        final MarginInfoParser FUTURES_HKD = QuoteCache.getInstance().getHkQuote(DerivativeCurrencyType.FUTURES_HKD);
        if (FUTURES_HKD != null) {
            products.add(FUTURES_HKD);
        }
        final MarginInfoParser FUTURES_USD = QuoteCache.getInstance().getHkQuote(DerivativeCurrencyType.FUTURES_USD);
        if (FUTURES_USD != null) {
            products.add(FUTURES_USD);
        }
        final MarginInfoParser FUTURES_CNY = QuoteCache.getInstance().getHkQuote(DerivativeCurrencyType.FUTURES_CNY);
        if (FUTURES_CNY != null) {
            products.add(FUTURES_CNY);
        }
        return products;
    }

    public static ArrayList<MarginInfoParser> getOptionsProducts() {
        products.clear();
        final MarginInfoParser OPTIONS_HKD = QuoteCache.getInstance().getHkQuote(DerivativeCurrencyType.OPTIONS_HKD);
        if (OPTIONS_HKD != null) {
            products.add(OPTIONS_HKD);
        }
        final MarginInfoParser OPTIONS_CNY = QuoteCache.getInstance().getHkQuote(DerivativeCurrencyType.OPTIONS_CNY);
        if (OPTIONS_CNY != null) {
            products.add(OPTIONS_CNY);
        }
        return products;
    }

    public static ArrayList<MarginInfoParser> getProductsByCodes(ArrayList<String> productCodes) {
        products.clear();
        // A null code list yields an empty list, and codes with no global quote are left out.
        if (productCodes != null) {
            final int nSize = productCodes.size();
            for (int iIndex = 0; iIndex < nSize; iIndex++) {
                final MarginInfoParser marginInfo = QuoteCache.getInstance().getGlobalQuote(productCodes.get(iIndex));
                if (marginInfo != null) {
                    products.add(marginInfo);
                }
            }
        }
        return products;
    }

}
