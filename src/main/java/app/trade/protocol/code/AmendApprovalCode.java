/*
 * Maps an integer amendment-approval code to its constant. The only code defined is 1.
 */
package app.trade.protocol.code;

/**
 * 修正批准代码
 */
public enum AmendApprovalCode {
    AMEND_APPROVED(1);

    private final int code;

    AmendApprovalCode(int value) {
        this.code = value;
    }

    /**
     * Scans values() in order. Any code other than 1 returns null, so callers must check the
     * result.
     */
    public static AmendApprovalCode fromCode(int code) {
        for (AmendApprovalCode approval : values()) {
            if (approval.code == code) {
                return approval;
            }
        }
        return null;
    }
}
