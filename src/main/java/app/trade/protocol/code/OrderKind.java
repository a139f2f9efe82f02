/*
 * Converts order kinds to and from their codes: "1" is auction and "2" is price limit.
 */
package app.trade.protocol.code;

/**
 * 订单类型
 */
public enum OrderKind {
    AUCTION_ORDER("1"),
    PRICE_LIMIT("2");

    private final String code;

    OrderKind(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for any other code, so check for null before switching on the result.
     */
    public static OrderKind fromCode(String code) {
        for (OrderKind type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
