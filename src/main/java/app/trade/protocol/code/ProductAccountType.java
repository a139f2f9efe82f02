/*
 * Maps account-type codes such as "FIO" or "UG" to constants, and constants back to codes.
 */
package app.trade.protocol.code;

/**
 * 账户类型
 */
public enum ProductAccountType {
    HKF_FUTURES("FIO"),
    STOCK_OPTIONS("EO"),
    GLOBAL_FUTURES("GFIO"),
    LOCAL_MARGIN("M"),
    LOCAL_CASH("U"),
    GLOBAL_MARGIN("MG"),
    GLOBAL_CASH("UG");

    private final String code;

    ProductAccountType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is exact and case-sensitive, so "fio" or "FIO " returns null. All codes are
     * distinct, so at most one constant matches.
     */
    public static ProductAccountType fromCode(String code) {
        for (ProductAccountType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
