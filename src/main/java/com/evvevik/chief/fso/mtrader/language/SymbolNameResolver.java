/*
 * Turns product codes, instrument keys and trade records into display names in the current
 * language. Each lookup asks LocaleManager.getLanguageType and picks a field of the found record:
 * the traditional Chinese field for 1, the simplified Chinese field for 2, and the English field
 * otherwise. Missing records fall back to the code itself or to an empty string.
 */
package com.evvevik.chief.fso.mtrader.language;

import app.api.response.AssetConfig;
import app.market.cache.DataCache;
import app.margin.BaseRecord;
import app.margin.ReferenceData;
import app.margin.TradeRecord;
import app.trade.protocol.code.InstrumentType;

public class SymbolNameResolver {

    private static final SymbolNameResolver instance = new SymbolNameResolver();

    private SymbolNameResolver() {
    }

    public static SymbolNameResolver getInstance() {
        return instance;
    }


    public String getProductName(final String productCode) {
        String productName = null;

        // The cast assumes every map value is a ReferenceData. A missing code is returned
        // unchanged, so "XYZ" gives "XYZ". A null field on a found record is returned as null,
        // since there is no empty-value fallback here.
        ReferenceData referenceData = (ReferenceData) AssetConfig.getInstance().getMap().get(productCode);
        if (referenceData != null) {

            switch (LocaleManager.getInstance().getLanguageType()) {
                case 1: // traditional Chinese
                    productName = referenceData.getValue();
                    break;

                case 2: // simplified Chinese
                    productName = referenceData.getName();
                    break;

                default:
                    productName = referenceData.getCode();
                    break;
            }
        } else {
            productName = productCode;
        }
        return productName;
    }

    public String getInstrumentName(final String exchangeType, final String productCode, final InstrumentType instrumentType) {
        BaseRecord baseRecord = null;
        // HKF keys read status records. Call and put options share the single OPTION quote, so
        // CALL_OPTION and PUT_OPTION for one code return the same name.
        if ("HKF".equals(exchangeType)) {
            baseRecord = DataCache.getInstance().getStatus(productCode, instrumentType);
        } else if (InstrumentType.CALL_OPTION.equals(instrumentType) || InstrumentType.PUT_OPTION.equals(instrumentType)) {
            baseRecord = DataCache.getInstance().getQuote(exchangeType, productCode, InstrumentType.OPTION);
        } else {
            baseRecord = DataCache.getInstance().getQuote(exchangeType, productCode, instrumentType);
        }

        if (baseRecord != null) {
            String returnValue = "";
            switch (LocaleManager.getInstance().getLanguageType()) {
                case 1: // traditional Chinese
                    returnValue = baseRecord.getTag();
                    break;

                case 2: // simplified Chinese
                    returnValue = baseRecord.getRef();
                    break;

                default:
                    returnValue = baseRecord.getDetail();
                    break;
            }

            // A null or empty localized name falls back to the detail field, then to the code. In
            // English the detail is therefore tried twice before the code.
            if (returnValue == null || returnValue.isEmpty()) {
                returnValue = baseRecord.getDetail();

                if (returnValue == null || returnValue.isEmpty()) {
                    returnValue = baseRecord.getCode();
                }
            }


            return returnValue;
        }

        // If no record is found, the result is an empty string.
        return "";
    }


    public String getHkfInstrumentName(final String productCode, InstrumentType instrumentType) {
        return getInstrumentName("HKF", productCode, instrumentType);
    }

    public String getNameFromItem(final TradeRecord tradeRecord) {
        String instrumentName = "";

        if (tradeRecord != null) {

            switch (LocaleManager.getInstance().getLanguageType()) {
                case 1: // traditional Chinese
                    instrumentName = tradeRecord.getNameTc();
                    break;

                case 2: // simplified Chinese
                    instrumentName = tradeRecord.getNameSc();
                    break;

                default:
                    instrumentName = tradeRecord.getNameEn();
                    break;
            }

            // A null name becomes empty, with no fallback to another language.
            if (instrumentName == null || instrumentName.isEmpty()) {
                instrumentName = "";
            }
        }

        return instrumentName;
    }

    /**
     * If getTickById returns null, getNameFromItem's null check turns it into an empty string.
     */
    public String getName(String itemId) {
        return getNameFromItem(DataCache.getInstance().getTickById(itemId));
    }
}
