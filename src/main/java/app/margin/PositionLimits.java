/*
 * Holds three optional BigDecimal limits parsed from text, and offers a lookup that maps a rule
 * code to a LimitRuleType. Each setter parses its String with the BigDecimal constructor. If
 * parsing throws, the setter prints the stack trace and keeps the previous value. Because of this,
 * a getter returns null until a valid string has been parsed.
 */
package app.margin;

import java.math.BigDecimal;

/**
 * Position limits text block holding a quantity, a margin and a position limit.
 */
public class PositionLimits extends TextBlock {

    /**
     * Limit rule type codes. {@link #fromCode(String)} upper-cases its input and falls back
     * to {@link #UNKNOWN} when no code matches.
     */
    public   enum LimitRuleType {
        CREDIT_RULE("CID"),
        CREDIT_QTY("C"),
        POSITION_LIMIT_L("L"),
        POSITION_LIMIT_M("M"),
        UNKNOWN("UNKNOWN");

        private final String code;

        LimitRuleType(String code) {
            this.code = code;
        }

        public static LimitRuleType fromCode(String code) {
            for (LimitRuleType type : LimitRuleType.values()) {
                // Calling toUpperCase on a null code throws NullPointerException, and nothing
                // catches it. The comparison is exact once the input is upper-cased, so "l"
                // resolves to POSITION_LIMIT_L and "cid" resolves to CREDIT_RULE.
                if (type.code.equals(code.toUpperCase())) {
                    return type;
                }
            }
            // Reached for an unmatched code such as "X". The input "unknown" already matches
            // UNKNOWN inside the loop.
            return UNKNOWN;
        }
    }

    private BigDecimal qtyLimit = null;
    private BigDecimal marginLimit = null;
    private BigDecimal positionLimit = null;

    public PositionLimits() {
        super(4);
    }

    public void setQtyLimit(String qtyLimit) {
        // A null or non-numeric argument such as "abc" throws inside the try. The exception is
        // printed and qtyLimit keeps its earlier value, so a bad update never clears a good one.
        try {
            this.qtyLimit = new BigDecimal(qtyLimit);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    public void setMarginLimit(String marginLimit) {
        // A parse failure leaves marginLimit unchanged; for example "12.50" is stored with scale
        // 2.
        try {
            this.marginLimit = new BigDecimal(marginLimit);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    public void setPositionLimit(String positionLimit) {
        // A parse failure leaves positionLimit unchanged; "1E3" parses to the value 1000.
        try {
            this.positionLimit = new BigDecimal(positionLimit);
        } catch (Exception  e) {
            e.printStackTrace();
        }
    }

    public BigDecimal getPositionLimit() {
        // Yields null until setPositionLimit has parsed a value, and otherwise yields the stored
        // object itself.
        if (positionLimit != null) {
            return positionLimit;
        }
        return null;
    }

    public BigDecimal getQtyLimit() {
        if (qtyLimit != null) {
            return qtyLimit;
        }
        return null;
    }

    public BigDecimal getMarginLimit() {
        if (marginLimit != null) {
            return marginLimit;
        }
        return null;
    }

}
