/*
 * Converts password-change result codes in both directions. "1" is success; "0", "7", "8" and "9"
 * are failure variants.
 */
package app.trade.protocol.code;

/**
 * 密码更改结果
 */
public enum PinChangeResult {
    SUCCESS("1"),
    FAIL_OLD_PIN_NOT_MATCH("7"),
    FAIL_CANNOT_REUSE_PIN("8"),
    FAIL_TIMEOUT("9"),
    FAIL("0");

    private final String code;

    PinChangeResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Unmatched codes return null, not FAIL. This keeps an unexpected "5" separate from a reported
     * failure.
     */
    public static PinChangeResult fromCode(String code) {
        for (PinChangeResult result : values()) {
            if (result.code.equals(code)) {
                return result;
            }
        }
        return null;
    }
}
