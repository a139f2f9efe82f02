/*
 * Maps the numeric order-status codes to constants and back. Codes run from 0 to 45 with gaps: 21,
 * 22, 28 and 29 have no constant.
 */
package app.trade.protocol.code;

/**
 * 订单状态
 */
public enum OrderStatus {
    /**
     * UNKNOWN is code 0 and is returned by fromCode only when the input is 0. Other unmatched
     * codes return null.
     */
    UNKNOWN(0),
    NEW_ORDER(1),
    HELD_ORDER(2),
    INACTIVE_ORDER(3),
    QUEUED_ORDER(4),
    CANCELLED(5),
    REJECTED(6),
    DELETED(7),
    FULLY_EXECUTED(8),
    NEW_ORDER_UNDER_CREDIT_PENDING(9),
    INACTIVE_ORDER_UNDER_CREDIT_PENDING(10),
    NEW_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(11),
    QUEUED_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(12),
    INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(13),
    QUEUED_ORDER_WITH_AMENDMENT_REQUEST(14),
    QUEUED_ORDER_WITH_CANCEL_REQUEST(15),
    NEW_ORDER_WITH_AMENDMENT_REQUEST(16),
    NEW_ORDER_WITH_CANCEL_REQUEST(17),
    INACTIVE_ORDER_WITH_CANCEL_REQUEST(18),
    INACTIVE_ORDER_WITH_AMENDMENT_REQUEST(19),
    TRIGGER_ORDER(20),
    TRIGGER_ORDER_UNDER_CREDIT_PENDING(23),
    TRIGGER_ORDER_QUEUED_IN_EXCHANGE(24),
    TRIGGER_ORDER_WITH_AMENDMENT_REQUEST(25),
    TRIGGER_ORDER_WITH_CANCEL_REQUEST(26),
    TRIGGER_ORDER_INACTIVE(27),
    STAFF_NEW_ORDER_UNDER_CREDIT_PENDING(30),
    STAFF_INACTIVE_ORDER_UNDER_CREDIT_PENDING(31),
    STAFF_TRIGGER_ORDER_UNDER_CREDIT_PENDING(32),
    STAFF_NEW_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(33),
    STAFF_INACTIVE_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(34),
    STAFF_QUEUED_ORDER_WITH_AMENDMENT_REQUEST_UNDER_CREDIT_PENDING(35),
    CANCELLING(36),
    AMENDING(37),
    AMEND_CANCELLING(38),
    RELEASING(39),
    INACTIVATING(40),
    MULTI_PARTIALLY_FILLED(41),
    PARTIALLY_FILLED(42),
    MULTI_FILLED(43),
    MULTI_PRICE(44),
    PROCESSING(45);

    /**
     * All codes are distinct, so the first match in fromCode is the only possible match.
     */
    private final int code;

    OrderStatus(int code) {
        this.code = code;
    }


    public int getCode() {
        return code;
    }

    /**
     * Scans all 42 constants in declaration order. For example, fromCode(21) returns null and
     * fromCode(0) returns UNKNOWN.
     */
    public static OrderStatus fromCode(int code) {
        for (OrderStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
