/*
 * Converts in both directions between derivative currency kinds and their codes "0" to "4". Use
 * getCode to send and fromCode to read.
 */
package app.trade.protocol.code;

/**
 * 衍生品标的类型（期货美元、期货人民币）
 */
public enum DerivativeCurrencyType {
    FUTURES_HKD("0"),
    OPTIONS_HKD("1"),
    FUTURES_USD("2"),
    FUTURES_CNY("3"),
    OPTIONS_CNY("4");

    private final String code;

    DerivativeCurrencyType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for an unmatched code. For example, "5" matches no constant and returns null.
     */
    public static DerivativeCurrencyType fromCode(String code) {
        for (DerivativeCurrencyType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
