package app.margin;

import app.trade.protocol.code.ExchangeType;

/**
 * Account summary. accountType here is an ExchangeType, unlike the ProductAccountType used by
 * CashBalance and CashVoucher.
 */
public class AccountInfo {
	private String accountID = null;
	private String accountName = null;
	private ExchangeType accountType = null;
	private String remark = null;
	/**
	 * status is a free string with no fixed code set in this class.
	 */
	private String status = null;

	/**
	 * @return the accountID
	 */
	public String getAccountID() {
		return accountID;
	}

	/**
	 * @param accountID the accountID to set
	 */
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(ExchangeType accountType) {
		this.accountType = accountType;
	}

	/**
	 * @return the accountType
	 */
	public ExchangeType getAccountType() {
		return accountType;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}



}
