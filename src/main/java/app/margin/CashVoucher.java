package app.margin;

import app.trade.protocol.code.ApprovalStatus;
import app.trade.protocol.code.CashDirection;
import app.trade.protocol.code.ProductAccountType;

/**
 * One cash voucher record: identity, direction, approval state, accounts, amount, and the users
 * and times that entered and approved it. All fields start null.
 */
public class CashVoucher {
	/**
	 * voucherNo and voucherDate have both a getter and a setter. voucherSource has only a setter
	 * and is read back only through toString.
	 */
	private String voucherNo = null;
	private String voucherDate = null;
	private String voucherSource = null;
	private CashDirection voucherType = null;
	private ApprovalStatus voucherStatus = null;
	private String accountID = null;
	/**
	 * accountName and toAccountType are write-only apart from toString; accountType, by contrast,
	 * has a getter.
	 */
	private String accountName = null;
	private ProductAccountType accountType = null;
	private ProductAccountType toAccountType = null;
	private String currency = null;
	/**
	 * Kept as a string, so the amount keeps whatever scale and format the caller supplied.
	 */
	private String amount = null;
	/**
	 * The input and approval user and time fields, like the two by-flags, are set independently,
	 * so nothing keeps an approval time paired with an approval user.
	 */
	private String inputUserId = null;
	private String inputDateTime = null;
	private String approvalUserId = null;
	private String approvalDateTime = null;
	private String requestByFlag = null;
	private String approveByFlag = null;
	private String remark = null;

	/**
	 * @return the accountType
	 */
	public ProductAccountType getAccountType() {
		return accountType;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * @return the inputDateTime
	 */
	public String getInputDateTime() {
		return inputDateTime;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return the voucherDate
	 */
	public String getVoucherDate() {
		return voucherDate;
	}

	/**
	 * @return the voucherNo
	 */
	public String getVoucherNo() {
		return voucherNo;
	}

	/**
	 * @return the voucherStatus
	 */
	public ApprovalStatus getVoucherStatus() {
		return voucherStatus;
	}

	/**
	 * @return the voucherType
	 */
	public CashDirection getVoucherType() {
		return voucherType;
	}

	/**
	 * @param voucherStatus the voucherStatus to set
	 */
	public void setVoucherStatus(ApprovalStatus voucherStatus) {
		this.voucherStatus = voucherStatus;
	}

	/**
	 * @param voucherType the voucherType to set
	 */
	public void setVoucherType(CashDirection voucherType) {
		this.voucherType = voucherType;
	}

	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(ProductAccountType accountType) {
		this.accountType = accountType;
	}

	/**
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @param toAccountType the toAccountType to set
	 */
	public void setToAccountType(ProductAccountType toAccountType) {
		this.toAccountType = toAccountType;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @param approvalDateTime the approvalDateTime to set
	 */
	public void setApprovalDateTime(String approvalDateTime) {
		this.approvalDateTime = approvalDateTime;
	}

	/**
	 * @param approvalUserId the approvalUserId to set
	 */
	public void setApprovalUserId(String approvalUserId) {
		this.approvalUserId = approvalUserId;
	}

	/**
	 * @param approveByFlag the approveByFlag to set
	 */
	public void setApproveByFlag(String approveByFlag) {
		this.approveByFlag = approveByFlag;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @param inputDateTime the inputDateTime to set
	 */
	public void setInputDateTime(String inputDateTime) {
		this.inputDateTime = inputDateTime;
	}

	/**
	 * @param inputUserId the inputUserId to set
	 */
	public void setInputUserId(String inputUserId) {
		this.inputUserId = inputUserId;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param requestByFlag the requestByFlag to set
	 */
	public void setRequestByFlag(String requestByFlag) {
		this.requestByFlag = requestByFlag;
	}

	/**
	 * @param voucherDate the voucherDate to set
	 */
	public void setVoucherDate(String voucherDate) {
		this.voucherDate = voucherDate;
	}

	/**
	 * @param voucherNo the voucherNo to set
	 */
	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	/**
	 * @param voucherSource the voucherSource to set
	 */
	public void setVoucherSource(String voucherSource) {
		this.voucherSource = voucherSource;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints every field in declaration order, which is the only way to see the write-only
		// fields; nulls print as null.
		return new StringBuilder("CashVoucher [voucherNo=").append(voucherNo)
				.append(", voucherDate=").append(voucherDate)
				.append(", voucherSource=").append(voucherSource)
				.append(", voucherType=").append(voucherType)
				.append(", voucherStatus=").append(voucherStatus)
				.append(", accountID=").append(accountID)
				.append(", accountName=").append(accountName)
				.append(", accountType=").append(accountType)
				.append(", toAccountType=").append(toAccountType)
				.append(", currency=").append(currency)
				.append(", amount=").append(amount)
				.append(", inputUserId=").append(inputUserId)
				.append(", inputDateTime=").append(inputDateTime)
				.append(", approvalUserId=").append(approvalUserId)
				.append(", approvalDateTime=").append(approvalDateTime)
				.append(", requestByFlag=").append(requestByFlag)
				.append(", approveByFlag=").append(approveByFlag)
				.append(", remark=").append(remark)
				.append("]").toString();
	}

	/**
	 * @param accountID the accountID to set
	 */
	public void setAccountID(String accountID) {
		// Part of the same setter set as the methods above; this class has no getAccountID.
		this.accountID = accountID;
	}



}
