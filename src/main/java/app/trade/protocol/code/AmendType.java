/*
 * Supplies the string code for each amendment kind through getCode: "7" for condition and "4" for
 * status.
 */
package app.trade.protocol.code;

/**
 * 修正类型
 */
public enum AmendType {
    AMEND_CONDITION("7"),
    AMEND_STATUS("4");

    private final String code;

    AmendType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
