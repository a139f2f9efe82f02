/*
 * Decodes a result flag into a constant: "1" is success and "0" is failure.
 */
package app.trade.protocol.code;

/**
 * 结果状态
 */
public enum OutcomeFlag {
    SUCCESS("1"),
    FAIL("0");

    private final String code;

    OutcomeFlag(String code) {
        this.code = code;
    }

    /**
     * Any other value, including null, returns null rather than FAIL.
     */
    public static OutcomeFlag fromCode(String code) {
        for (OutcomeFlag flag : values()) {
            if (flag.code.equals(code)) {
                return flag;
            }
        }
        return null;
    }
}
