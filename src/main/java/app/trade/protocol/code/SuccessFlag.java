/*
 * Recognises only the success code "1".
 */
package app.trade.protocol.code;

/**
 * 成功状态
 */
public enum SuccessFlag {
    SUCCESS("1");

    private final String code;

    SuccessFlag(String code) {
        this.code = code;
    }

    /**
     * Any other input, including "0", returns null. Here null means "not success".
     */
    public static SuccessFlag fromCode(String code) {
        for (SuccessFlag flag : values()) {
            if (flag.code.equals(code)) {
                return flag;
            }
        }
        return null;
    }
}
