/*
 * Provides the string code for each instrument kind, such as "FUT" or "TS", through getCode. No
 * lookup from code back to constant is provided.
 */
package app.trade.protocol.code;

/**
 * 合约的类型
 */
public enum InstrumentType {
    FUTURES("FUT"),
    OPTION("OPT"),
    CALL_OPTION("CALL"),
    PUT_OPTION("PUT"),
    SPREAD("TS");

    private final String code;

    InstrumentType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
