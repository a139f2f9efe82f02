/*
 * Resolves the settlement currency of a margin product and looks up its exchange rate in the
 * shared ExchangeCache. getExchangeRateForProduct passes the result of getCurrency to
 * getExchangeRate, which parses the cache entry's status string as the rate. Both rate methods
 * print any exception and return null, so callers must handle a null rate.
 */
package com.evvevik.chief.fso.mtrader.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import app.api.response.ExchangeCache;
import app.trade.protocol.code.DerivativeCurrencyType;
import app.trade.protocol.code.ExchangeType;
import app.portfolio.xmlparse.MarginInfoParser;

import com.evvevik.chief.fso.mtrader.language.DebugLog;

public class ExchangeRateUtil {

    /**
     * Maps each non-global derivative account type to its currency code; a type missing from the
     * map makes getCurrency return null.
     */
    public static final HashMap<DerivativeCurrencyType, String> CURRENCY_MAP = new HashMap<>();

    static {
        CURRENCY_MAP.put(DerivativeCurrencyType.FUTURES_HKD, "HKD");
        CURRENCY_MAP.put(DerivativeCurrencyType.FUTURES_USD, "USD");
        CURRENCY_MAP.put(DerivativeCurrencyType.FUTURES_CNY, "CNY");
        CURRENCY_MAP.put(DerivativeCurrencyType.OPTIONS_HKD, "HKD");
        CURRENCY_MAP.put(DerivativeCurrencyType.OPTIONS_CNY, "CNY");
    }

    /**
     * Global-exchange products carry their own currency. For other exchanges the margin account
     * type code goes through fromCode and CURRENCY_MAP, so an OPTIONS_CNY code yields "CNY".
     */
    public static String getCurrency(MarginInfoParser marginInfo) {
        if (ExchangeType.GLOBAL_EXCHANGE.equals(marginInfo.getExchange())) {
            return marginInfo.getCurrency();
        } else {
            return CURRENCY_MAP.get(DerivativeCurrencyType.fromCode(marginInfo.getMarginAccountType()));
        }
    }

    public static BigDecimal getExchangeRateForProduct(MarginInfoParser marginInfo) {
        try {
            return getExchangeRate(marginInfo.getExchange(), getCurrency(marginInfo));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static BigDecimal getExchangeRate(ExchangeType exchange, String currency) {
        // With global statuses of 7.8 for USD and 1 for HKD, the HK USD rate is 7.8 / 1 =
        // 7.8000000000, kept to 10 decimals with HALF_UP rounding. Any other exchange or currency
        // reads the cache entry for that exchange and currency directly.
        try {
            DebugLog.getInstance().logWarning("ExchangeRateUtil", "[getExchangeRate] exchange = " + exchange + " | currency = " + currency, 3);
            // HK exchange CNY/USD rates are derived from the global rates against HKD
            final BigDecimal ForexRate = ExchangeType.HK_EXCHANGE.equals(exchange) && ("CNY".equals(currency) || "USD".equals(currency)) ?

                    new BigDecimal(ExchangeCache.getInstance().getItem(ExchangeType.GLOBAL_EXCHANGE, currency).getStatus())
                            .divide(new BigDecimal(ExchangeCache.getInstance().getItem(ExchangeType.GLOBAL_EXCHANGE, "HKD").getStatus()), 10, RoundingMode.HALF_UP) :

                    new BigDecimal(ExchangeCache.getInstance().getItem(exchange, currency).getStatus());

            DebugLog.getInstance().logWarning("ExchangeRateUtil", "[getExchangeRate] ForexRate = " + ForexRate, 3);
            return ForexRate;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
