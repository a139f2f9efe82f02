/*
 * Names the symbol push kinds, each carrying a value string equal to its constant name except
 * UNKNOWN. fromValue searches linearly and falls back to UNKNOWN for any unmatched input,
 * including null. Unlike the lookups in MarketStatus and MessageType, it therefore never returns
 * null.
 */
package app.protocol.types;

public enum SymbolPushType {
    SYMBOL_PRICEINFO_PRICE("SYMBOL_PRICEINFO_PRICE"),
    SYMBOL_EXCHANGESTATUS("SYMBOL_EXCHANGESTATUS"),
    SYMBOL_PRICEDEPTH("SYMBOL_PRICEDEPTH"),
    SYMBOL_PRICEINFO_BIDASK("SYMBOL_PRICEINFO_BIDASK"),
    CLIENT_SYMBOL_QUERYPRICE("CLIENT_SYMBOL_QUERYPRICE"),
    SYMBOL_PROFITLOSS_BIDASK("SYMBOL_PROFITLOSS_BIDASK"),
    UNKNOWN("");

    private final String value;

    SymbolPushType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SymbolPushType fromValue(String value) {
        for (SymbolPushType type : SymbolPushType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
