/*
 * Converts time-in-force choices to and from the codes "1" to "5".
 */
package app.trade.protocol.code;

/**
 * 执行方式（时间有效性）
 */
public enum TimeInForce {
    FAK("1"),
    FOK("2"),
    GDO("3"),
    DATE("4"),
    GTC("5");

    private final String code;

    TimeInForce(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Codes outside "1" to "5" return null; for example, "0" or "6" gives null.
     */
    public static TimeInForce fromCode(String code) {
        for (TimeInForce tif : values()) {
            if (tif.code.equals(code)) {
                return tif;
            }
        }
        return null;
    }
}
