/*
 * Names the field tags used in protocol messages and builds CODE_MAP, a lookup from tag text to
 * constant, when the enum class initialises. NULL has the empty code, so looking up "" returns
 * NULL, while unknown text gets null from the map.
 */
package app.trade.protocol.tag;

import java.util.HashMap;

public enum FieldTag {
    ATS_CODE("ATSCode"),
    STATE_NUMBER("StateNumber"),
    RAW_STATE_NUMBER("RawStateNumber"),
    RESULT("Result"),
    TYPE("Type"),
    SESSION("Session"),
    REFERENCE("Reference"),
    PRODUCT("Product"),
    BROADCAST_SYMBOL("BroadcastSymbol"),
    TIMESTAMP("Timestamp"),
    ACTION("Action"),
    API("API"),
    REF_NO("RefNo"),
    BID_DEMAND("BidDemand"),
    BID_PREMIUM("BidPremium"),
    ASK_DEMAND("AskDemand"),
    ASK_PREMIUM("AskPremium"),
    ERR_NO("ErrNo"),
    SYMBOL("Symbol"),
    LAST_PRICE("LastPrice"),
    LAST_QTY("LastQty"),
    HIGH_PRICE("HighPrice"),
    LOW_PRICE("LowPrice"),
    OPEN_PRICE("OpenPrice"),
    PREV_CLOSE_PRICE("PrevClosePrice"),
    VOLUME("Volume"),
    OPEN_BALANCE("OpenBalance"),
    NO_LAST_PRICE("NoLastPrice"),
    EXCHANGE("Exchange"),
    QUERY_TYPE("QueryType"),

    NULL("");

    /**
     * Keys are the tag codes. All codes are distinct, so each constant gets its own entry and no
     * put overwrites another.
     */
    public static final HashMap<String, FieldTag> CODE_MAP = new HashMap<>();

    static {
        // Enum constants are created before this static block runs, so values() already holds
        // every tag.
        for (FieldTag tag : values()) {
            CODE_MAP.put(tag.getCode(), tag);
        }
    }

    /**
     * Starts as null but the constructor always sets it, so every declared constant has a code.
     */
    private String code = null;

    FieldTag(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
