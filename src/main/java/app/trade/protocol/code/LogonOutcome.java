/*
 * Decodes a logon result code. "1" to "4" are success variants, some of which require or suggest a
 * password change, and "0" is failure.
 */
package app.trade.protocol.code;

/**
 * 登录结果
 */
public enum LogonOutcome {
    SUCCESS("1"),
    SUCCESS_FORCE_CHG_PWD("2"),

    SUCCESS_REMIND_CHG_PWD("3"),

    SUCCESS_FIRST_TIME_FORCE_CHG_PWD("4"),

    FAIL("0");

    private final String code;

    LogonOutcome(String code) {
        this.code = code;
    }

    /**
     * Codes that are not listed return null; for example, "8" or "9" give null.
     */
    public static LogonOutcome fromCode(String code) {
        for (LogonOutcome outcome : values()) {
            if (outcome.code.equals(code)) {
                return outcome;
            }
        }
        return null;
    }
}
