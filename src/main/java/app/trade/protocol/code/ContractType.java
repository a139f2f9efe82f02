/*
 * Decodes contract-type codes into constants: "1" is futures and "2" is options.
 */
package app.trade.protocol.code;

/**
 * 合约类型（期货、期权）
 */
public enum ContractType {
    FUTURES("1"),
    OPTIONS("2"),
    UNKNOWN("UNKNOWN");

    private final String code;

    ContractType(String code) {
        this.code = code;
    }

    /**
     * Falls back to UNKNOWN when nothing matches, so the result is never null.
     */
    public static ContractType fromCode(String code) {
        for (ContractType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
