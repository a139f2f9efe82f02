package app.trade.protocol.code;

/**
 * <h2>Market Scope Codes</h2>
 */
public enum MarketScope {
	HONG_KONG_FUTURES((byte) 1),
	STOCK_OPTIONS((byte) 2),
	GLOBAL((byte) 4);

	/** Just the market scope code */
	private final byte code;

	MarketScope(byte code) {
		this.code = code;
	}

	/**
	 * No reverse lookup exists here; only the constant-to-byte direction is provided.
	 */
	public byte getCode() {
		return code;
	}
}
