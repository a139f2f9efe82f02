package app.trade.protocol.code;

/**
 * Kick off reason codes.
 */
public enum KickOffReason {
	/** Logout by multiple login */
	KICK_OFF_BY_MULTIPLE_LOGIN("1"),

	KICK_OFF_BY_AE("11"),
	/** Lost connection to data feed */
	DATAFEED_DISCONNECT("7");
	/** Just the reason code string */
	private final String code;

	KickOffReason(String code) {
		this.code = code;
	}

	/**
	 * Returns null when no constant has this exact code, including for a null argument.
	 */
	public static KickOffReason fromCode(String code) {
		for (KickOffReason r : values()) {
			if (r.code.equals(code)) {
				return r;
			}
		}
		return null;
	}
}
