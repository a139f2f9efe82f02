/*
 * Builds one key string by joining an exchange code, symbol, instrument type, transaction type and
 * volume with "~N~". For example, symbol "700", type "S", trx "B" and volume "100" give
 * "<code>~N~700~N~S~N~B~N~100".
 */
package com.evvevik.chief.fso.mtrader.language;

import app.trade.protocol.code.ExchangeType;

public class MessageFormatter {

    private static final MessageFormatter instance = new MessageFormatter();

    private MessageFormatter() {
    }

    public static MessageFormatter getInstance() {
        return instance;
    }

    public synchronized String format(ExchangeType exchangeTypeCode, String symbol, String instrumentTypeCode, String trxType, String volume) {
        StringBuffer keyBuff = new StringBuffer();
        keyBuff.setLength(0);
        // A null string part is appended as the text "null", while a null exchangeTypeCode throws.
        keyBuff.append(exchangeTypeCode.getCode()).append("~N~").append(symbol).append("~N~").append(instrumentTypeCode).append("~N~").append(trxType).append("~N~").append(volume);

        return keyBuff.toString();
    }
}
