package app.margin;

/**
 * One position line with open and cover quantities and prices. Every value is an unparsed string
 * and starts null.
 */
public class PositionItem {
	private String orderNo = null;
	private String symbol = null;
	private String tradeDate = null;
	/**
	 * buySell is a raw string with no enum check.
	 */
	private String buySell = null;
	private String openQty = null;
	private String openPrice = null;
	private String coverPrice = null;
	private String tradeNo = null;
	/**
	 * symbolPL is stored, not calculated from the open and cover prices.
	 */
	private String symbolPL = null;
	private String coverQty = null;

	/**
	 * @return the buySell
	 */
	public String getBuySell() {
		return buySell;
	}

	/**
	 * @return the coverQty
	 */
	public String getCoverQty() {
		return coverQty;
	}

	/**
	 * @return the coverPrice
	 */
	public String getCoverPrice() {
		return coverPrice;
	}

	/**
	 * @return the orderNo
	 */
	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * @return the openPrice
	 */
	public String getOpenPrice() {
		return openPrice;
	}

	/**
	 * @return the openQty
	 */
	public String getOpenQty() {
		return openQty;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * @return the symbolPL
	 */
	public String getSymbolPL() {
		return symbolPL;
	}

	/**
	 * @return the tradeDate
	 */
	public String getTradeDate() {
		return tradeDate;
	}

	/**
	 * @return the tradeNo
	 */
	public String getTradeNo() {
		return tradeNo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only orderNo, symbol, buySell, tradeNo, symbolPL and coverQty; tradeDate,
		// openQty, openPrice and coverPrice are left out of the output.
		return new StringBuilder("PositionItem [OrderNo=").append(orderNo)
				.append(", symbol=").append(symbol)
				.append(", buySell=").append(buySell)
				.append(", tradeNo=").append(tradeNo)
				.append(", symbolPL=").append(symbolPL)
				.append(", coverQty=").append(coverQty)
				.append("]").toString();
	}

	/**
	 * @param buySell the buySell to set
	 */
	public void setBuySell(String buySell) {
		this.buySell = buySell;
	}

	/**
	 * @param coverQty the coverQty to set
	 */
	public void setCoverQty(String coverQty) {
		this.coverQty = coverQty;
	}


	/**
	 * Stores the cover price as given; it is independent of coverQty and the open fields.
	 */
	public void setCoverPrice(String coverPrice) {
		this.coverPrice = coverPrice;
	}

	/**
	 * @param orderNo the orderNo to set
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * @param openPrice the openPrice to set
	 */
	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	/**
	 * @param openQty the openQty to set
	 */
	public void setOpenQty(String openQty) {
		this.openQty = openQty;
	}

	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @param symbolPL the symbolPL to set
	 */
	public void setSymbolPL(String symbolPL) {
		this.symbolPL = symbolPL;
	}

	/**
	 * @param tradeDate the tradeDate to set
	 */
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	/**
	 * @param tradeNo the tradeNo to set
	 */
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

}
