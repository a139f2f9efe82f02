package app.trade.protocol.code;

/**
 * <h2>Trigger Type Codes</h2>
 */
public enum TriggerType {
	/** 非觸發單(一般下單) */
	NOT_TRIGGER_ORDER("0"),
	/** 條件單 */
	TIME_TO_SEND("1"),
	/** OCO */
	OCO("3"),
	/** 止損 */
	ENHANCE_STOP("8"),
	/** 止損限價單 */
	STOP_LIMIT("11"),
	/** 向上觸發 */
	UP_TRIGGER("12"),
	/** 向下觸發 */
	DOWN_TRIGGER("13");

	/** Just the trigger type code string */
	private final String code;

	TriggerType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Exact, case-sensitive match on the code string. An unknown or null code yields null, so
	 * callers must check before use.
	 */
	public static TriggerType fromCode(String code) {
		for (TriggerType t : values()) {
			if (t.code.equals(code)) {
				return t;
			}
		}
		return null;
	}
}
