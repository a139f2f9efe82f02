/*
 * Converts speed types to and from their codes: "1" is download and "5" is mobile.
 */
package app.trade.protocol.code;

/**
 * 速度类型
 */
public enum SpeedType {
    DOWNLOAD_SPEED("1"),
    MOBILE_SPEED("5");

    private final String code;

    SpeedType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns null for any other code; for example, "2" gives null.
     */
    public static SpeedType fromCode(String code) {
        for (SpeedType speed : values()) {
            if (speed.code.equals(code)) {
                return speed;
            }
        }
        return null;
    }
}
