/*
 * Maps the exchange codes "HKF" and "NHK" to constants in both directions.
 */
package app.trade.protocol.code;

/**
 * 交易所类型
 */
public enum ExchangeType {
    HK_EXCHANGE("HKF"),
    GLOBAL_EXCHANGE("NHK");

    private final String code;

    ExchangeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is case-sensitive and exact. Input such as "hkf", or null, falls through to
     * HK_EXCHANGE instead of returning null.
     */
    public static ExchangeType fromCode(String code) {
        for (ExchangeType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        // 默认使用港交所
        return HK_EXCHANGE;
    }
}
