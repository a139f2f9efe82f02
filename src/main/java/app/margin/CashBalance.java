/*
 * Holds one cash balance row for an account in one currency. The setters fill it, two getters
 * return the unsettled and unpresented amounts, and toString prints every field in a fixed order.
 * Amounts and rate are stored as the strings given, with no parsing or checks.
 */
package app.margin;

import app.trade.protocol.code.ProductAccountType;

public class CashBalance {
	private String accountID = null;

	private ProductAccountType accountType = null;

	private String currency = null;

	private String unsettled = null;

	private String unpresented = null;

	/**
	 * Kept as passed; nothing here converts the amounts with it.
	 */
	private String fxRate = null;

	/**
	 * @return the unpresented
	 */
	public String getUnpresented() {
		return unpresented;
	}

	/**
	 * @return the unsettled
	 */
	public String getUnsettled() {
		return unsettled;
	}

	/**
	 * @param fxRate
	 *            the fxRate to set
	 */
	public void setFxRate(String fxRate) {
		this.fxRate = fxRate;
	}

	/**
	 * @param unpresented
	 *            the unpresented to set
	 */
	public void setUnpresented(String unpresented) {
		this.unpresented = unpresented;
	}

	/**
	 * @param unsettled
	 *            the unsettled to set
	 */
	public void setUnsettled(String unsettled) {
		this.unsettled = unsettled;
	}

	@Override
	public String toString() {
		// Appending a null field prints the text null, so a partly filled balance still formats,
		// for example as accountID=null.
		return new StringBuilder("CashBalance [accountID=").append(accountID)
				.append(", accountType=").append(accountType)
				.append(", currency=").append(currency)
				.append(", unsettled=").append(unsettled)
				.append(", unpresented=").append(unpresented)
				.append(", fxRate=").append(fxRate)
				.append("]").toString();
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}


	public void setCurrency(String currency) {
		this.currency = currency;
	}


	public void setAccountType(ProductAccountType accountType) {
		this.accountType = accountType;
	}




}
