/*
 * Decodes logon result codes. Alongside the success codes "1" to "4" and plain failure "0", it
 * adds the failure codes "8" and "9".
 */
package app.trade.protocol.code;

/**
 * 登录结果
 */
public enum LogonResult {
    SUCCESS("1"),
    SUCCESS_FORCE_CHG_PWD("2"),
    SUCCESS_RECOMMEND_CHG_PWD("3"),
    SUCCESS_FIRST_TIME_FORCE_CHG_PWD("4"),
    FAIL_NOT_REGISTER("8"),
    FAIL_TIMEOUT("9"),
    FAIL("0");

    private final String code;

    LogonResult(String code) {
        this.code = code;
    }

    /**
     * Matching uses exact string comparison, so " 1" or null returns null rather than SUCCESS.
     */
    public static LogonResult fromCode(String code) {
        for (LogonResult result : values()) {
            if (result.code.equals(code)) {
                return result;
            }
        }
        return null;
    }
}
