package app.margin;

/**
 * A single ledger line with reference, description, currency, amount, status, date and category,
 * all strings that start null.
 */
public class LedgerEntry {
	private String reference = null;
	private String description = null;
	private String currency = null;
	/**
	 * amount, status and date are stored as given. No numeric, code or date parsing is done, so
	 * any format passes through unchanged.
	 */
	private String amount = null;
	private String status = null;
	private String date = null;
	private String category = null;

	/**
	 * @return the category
	 */
	public String getCoverQty() {
		return category;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the currency
	 */
	public String getProductCode() {
		return currency;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
