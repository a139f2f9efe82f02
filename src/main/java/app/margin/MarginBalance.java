package app.margin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Margin balance text block holding a debit and a credit amount.
 */
public class MarginBalance extends TextBlock {

    /**
     * Rule type codes. {@link #fromCode(String)} upper-cases its input and falls back to
     * {@link #UNKNOWN} when no code matches.
     */
    public  enum CreditRuleType {
        CREDIT_RULE("CID"),
        CREDIT_AMOUNT("C"),
        CREDIT_LIMIT("L"),
        MARGIN_VALUE("M"),
        AVAILABLE_QTY_FOR_SHORT_CALL("Q"),
        UNKNOWN("UNKNOWN");

        private final String code;

        CreditRuleType(String code) {
            this.code = code;
        }

        /**
         * A null code throws NullPointerException from toUpperCase. Matching is exact after
         * upper-casing, so "cid" gives CREDIT_RULE.
         */
        public static CreditRuleType fromCode(String code) {
            for (CreditRuleType type : CreditRuleType.values()) {
                if (type.code.equals(code.toUpperCase())) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private BigDecimal debit = null;
    private BigDecimal credit = null;

    public MarginBalance() {
        super(3);
    }

    /**
     * If BigDecimal cannot parse the string, or it is null, the error is only logged and debit
     * keeps its previous value.
     */
    public void setDebit(String debit) {
        try {
            this.debit = new BigDecimal(debit);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as setDebit: an unparsable or null string leaves credit unchanged.
     */
    public void setCredit(String credit) {
        try {
            this.credit = new BigDecimal(credit);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    public BigDecimal negatedDebit() {
        if (debit != null) {
            return debit.negate();
        }
        return null;
    }

    /**
     * Computes <b>(credit - negatedDebit) / credit * 100</b>, dividing with scale 10 and
     * {@link RoundingMode#HALF_UP}.
     *
     * @return the result as a {@link BigDecimal}, or {@code null} if credit or debit is missing
     */
    public BigDecimal getUsagePercent() {
        // Example: credit 1000 and debit 200 give (1000 + 200) / 1000 * 100 = 120.0000000000.
        BigDecimal hundred = BigDecimal.TEN.multiply(BigDecimal.TEN);
        if (credit != null && negatedDebit() != null) {
            // A zero credit makes divide throw ArithmeticException.
            BigDecimal value = credit.subtract(negatedDebit())
                    .divide(credit, 10, RoundingMode.HALF_UP)
                    .multiply(hundred);
            return value;
        }
        return null;
    }
}
