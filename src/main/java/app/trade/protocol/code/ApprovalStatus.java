/*
 * Parses the approval-status codes "1" to "3" into constants.
 */
package app.trade.protocol.code;

/**
 * 批准状态
 */
public enum ApprovalStatus {
    WAITING("1"),
    APPROVAL("2"),
    REJECTED("3"),
    UNKNOWN("UNKNOWN");

    private final String code;

    ApprovalStatus(String code) {
        this.code = code;
    }

    /**
     * Unmatched input returns UNKNOWN rather than null. Because equals is called on the constant,
     * a null argument does not throw.
     */
    public static ApprovalStatus fromCode(String code) {
        for (ApprovalStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
