/*
 * Supplies the string code sent for each authentication mode, "0", "1" or "2", through getCode.
 */
package app.trade.protocol.code;

public enum AuthMode {
    DEFAULT("0"),
    PIN("1"),
    CHALLENGE("2");

    private final String code;

    AuthMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
