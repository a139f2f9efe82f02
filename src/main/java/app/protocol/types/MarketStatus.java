/*
 * Maps each market status to a one-character numeric code string. fromCode searches the values
 * linearly and returns null for any unknown or null code.
 */
package app.protocol.types;

public enum MarketStatus {
    UNDEFINED("0"), 
    OPEN_ALLOCATION("1"), 
    CLOSE("2"), 
    OPEN("3"), 
    PRE_OPEN("4"), 
    PRE_OPEN_ALLOCATION("5"), 
    PAUSE("6"), 
    PRE_MARKET_ACTIVITIES("7"), 
    CLEARING_START("8"), 
    CLEARING_CLOSE("9");

    private final String code;

    MarketStatus(String code) {
        this.code = code;
    }

    public static MarketStatus fromCode(String code) {
        for (MarketStatus status : MarketStatus.values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }

        return null;
    }
}
