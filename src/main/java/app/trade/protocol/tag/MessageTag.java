/*
 * Names message-level element tags and builds CODE_MAP, from tag text to constant, at class
 * initialisation. The empty string "" maps to NULL.
 */
package app.trade.protocol.tag;

import java.util.HashMap;

public enum MessageTag {
    TASK("TASK"),
    MESSAGE("MESSAGE"),
    TASKREPLY("TASKREPLY"),
    ANSWER("ANSWER"),
    ANSWERS("ANSWERS"),
    ERROR("ERROR"),
    ERRORS("ERRORS"),
    ROW("ROW"),
    SUMMARY("SUMMARY"),
    POSITION("POSITION"),

    NULL("");

    /**
     * For example, CODE_MAP.get("ROW") returns ROW. Unknown text returns null, not the NULL
     * constant.
     */
    public static final HashMap<String, MessageTag> CODE_MAP = new HashMap<>();

    static {
        for (MessageTag tag : values()) {
            CODE_MAP.put(tag.getCode(), tag);
        }
    }

    private String code = null;

    MessageTag(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
