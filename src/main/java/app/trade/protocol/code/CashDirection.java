/*
 * Decodes the cash direction flag into a constant: "1" is deposit and "0" is withdrawal.
 */
package app.trade.protocol.code;

/**
 * 出入金标识
 */
public enum CashDirection {
    DEPOSIT("1"),
    WITHDRAWAL("0");

    private final String code;

    CashDirection(String code) {
        this.code = code;
    }

    /**
     * Returns null for any other string. A null argument also returns null and does not throw.
     */
    public static CashDirection fromCode(String code) {
        for (CashDirection direction : values()) {
            if (direction.code.equals(code)) {
                return direction;
            }
        }
        return null;
    }
}
