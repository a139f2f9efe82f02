/*
 * Supplies the code for each order change: quantity, price, both, status or cancel. No constant
 * uses "5".
 */
package app.trade.protocol.code;

/**
 * 订单更改类型
 */
public enum OrderChangeType {
    AMEND_QTY("1"),
    AMEND_PRICE("2"),
    AMEND_PRICE_AND_QTY("3"),
    AMEND_STATUS("4"),
    CANCEL("6");

    private final String code;

    OrderChangeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
