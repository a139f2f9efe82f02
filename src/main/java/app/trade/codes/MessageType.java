/*
 * Gives each message kind a string code and builds a code-to-constant map once, at class
 * initialization, so that a received code string can be turned back into its constant.
 */
package app.trade.codes;

import java.util.HashMap;

public enum MessageType
{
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
    /**
     * The empty string maps to NULL.
     */
    NULL("");

    public static final HashMap<String, MessageType> codeLookup = new HashMap<>();

    static
    {
        MessageType[] codeArray = MessageType.values();
        for (MessageType e : codeArray)
        {
            codeLookup.put(e.code, e);
        }
    }

    private String code = null;

    private MessageType(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }
}
