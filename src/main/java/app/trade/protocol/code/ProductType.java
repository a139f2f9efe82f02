/*
 * Converts product types to and from their codes: "1" is futures and "8" is stock options.
 */
package app.trade.protocol.code;

/**
 * 产品类型
 */
public enum ProductType {
    FUTURES("1"),
    STOCK_OPTIONS("8");

    private final String code;

    ProductType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for any other code; for example, "2" gives null.
     */
    public static ProductType fromCode(String code) {
        for (ProductType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
