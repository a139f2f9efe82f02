/*
 * Converts the single time-source value, coded "Clock", in both directions.
 */
package app.trade.protocol.code;

/**
 * 时间源类型
 */
public enum TimeSourceType {
    CLOCK("Clock");

    private final String code;

    TimeSourceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is case-sensitive: "clock" returns null, and only "Clock" gives CLOCK.
     */
    public static TimeSourceType fromCode(String code) {
        for (TimeSourceType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
