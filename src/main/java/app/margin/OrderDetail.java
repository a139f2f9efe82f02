package app.margin;

import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.TimeInForce;

/**
 * A read-side order view. Prices, quantities and times are unparsed strings, and the three
 * booleans default to false until set.
 */
public class OrderDetail {
	private String orderId = null;
	private String accountID = null;
	/**
	 * This field backs isUrgent and setUrgent, not isAhft; the settled state lives in
	 * settledFlag.
	 */
	private boolean settled = false;
	private String createTime = null;
	private String submitTime = null;
	private String expireDate = null;
	private String symbolCode = null;
	private String symbol = null;
	private String exchangeCode = null;
	private String tradeNo = null;
	private OrderStatus status = null;
	private String quantity = null;
	private OrderKind orderType = null;
	private String price = null;
	private String filledQty = null;
	/**
	 * avgPrice is not computed from fills here; it holds whatever setAvgPrice last stored.
	 */
	private String avgPrice = null;
	/**
	 * remainingQty is stored as given and is not derived from quantity and filledQty.
	 */
	private String remainingQty = null;
	/**
	 * pending has no link to the other flags and is set independently.
	 */
	private boolean pending = false;
	private String comment = null;
	private String remark = null;
	private String ownerName = null;
	/**
	 * Backs isAhft and setSettled; changing one pair never affects the other pair.
	 */
	private boolean settledFlag = false;
	private TimeInForce timeInForce = null;
	private String reference = null;
	/**
	 * extra, reference and comment are opaque strings passed through without checks.
	 */
	private String extra = null;

	/**
	 * @return the remark
	 */
	public String getClientInfo() {
		return remark;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @param pending
	 *            the pending to set
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * @param remark the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param settled
	 *            the settled to set
	 */
	public void setSettled(boolean settled) {
		// Writes settledFlag, so isAhft reads it back; the field named settled is left
		// untouched.
		this.settledFlag = settled;
	}

	/**
	 * @return the datetime
	 */
	public String getSubmitTime() {
		return submitTime;
	}

	/**
	 * @param datetime the datetime to set
	 */
	public void setSubmitTime(String datetime) {
		// Stored as submitTime; the parameter name datetime is only a local name.
		this.submitTime = datetime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the reference
	 */
	public String getExchangeOrderNo() {
		return reference;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setExpireDate(String date) {
		// Stored as expireDate and returned unchanged by getExpireDate.
		this.expireDate = date;
	}

	/**
	 * @return the remainingQty
	 */
	public String getRemainingQty() {
		return remainingQty;
	}

	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * @return the avgPrice
	 */
	public String getAvgPrice() {
		return this.avgPrice;
	}

	/**
	 * @param remainingQty
	 *            the remainingQty to set
	 */
	public void setRemainingQty(String remainingQty) {
		this.remainingQty = remainingQty;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param avgPrice the avgPrice to set
	 */
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	/**
	 * @return the quantity
	 */
	public String getOutstandingQty() {
		return quantity;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the comment
	 */
	public String getOpenClose() {
		return comment;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return the filledQty
	 */
	public String getFilledQty() {
		return filledQty;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the accountID
	 */
	public String getAccountID() {
		return accountID;
	}

	/**
	 * @param filledQty the filledQty to set
	 */
	public void setFilledQty(String filledQty) {
		this.filledQty = filledQty;
	}

	/**
	 * @return the status
	 */
	public OrderStatus getStatus() {
		return status;
	}

	/**
	 * @param accountID the accountID to set
	 */
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	/**
	 * @return the orderType
	 */
	public OrderKind getOrderType() {
		return orderType;
	}

	/**
	 * @param ownerName
	 *            the ownerName to set
	 */
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	/**
	 * @return the timeInForce
	 */
	public TimeInForce getValidity() {
		return timeInForce;
	}

	/**
	 * @param tradeNo
	 *            the tradeNo to set
	 */
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	/**
	 * @return the ownerName
	 */
	public String getOthers() {
		return ownerName;
	}

	/**
	 * @param exchangeCode
	 *            the exchangeCode to set
	 */
	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	/**
	 * @return the tradeNo
	 */
	public String getTradeNo() {
		return tradeNo;
	}

	/**
	 * @param extra
	 *            the extra to set
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * @return the exchangeCode
	 */
	public String getExchangeCode() {
		return exchangeCode;
	}

	/**
	 * @return the extra
	 */
	public String getRejectDesc() {
		return extra;
	}

	/**
	 * @param symbolCode the symbolCode to set
	 */
	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @return the symbolCode
	 */
	public String getSymbolCode() {
		return symbolCode;
	}

	/**
	 * @return the date
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * @return the settled
	 */
	public boolean isUrgent() {
		// Returns the field named settled, which only setUrgent writes.
		return settled;
	}

	/**
	 * @return the pending
	 */
	public boolean isFifo() {
		return pending;
	}

	/**
	 * @return the settledFlag
	 */
	public boolean isAhft() {
		return settledFlag;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	/**
	 * @param orderType
	 *            the orderType to set
	 */
	public void setOrderType(OrderKind orderType) {
		this.orderType = orderType;
	}

	/**
	 * @param timeInForce
	 *            the timeInForce to set
	 */
	public void setTimeInForce(TimeInForce timeInForce) {
		this.timeInForce = timeInForce;
	}

	/**
	 * @param settled
	 *            the settled to set
	 */
	public void setUrgent(boolean settled) {
		// Writes the field named settled despite the parameter name; only isUrgent reads it.
		this.settled = settled;
	}

	/**
	 * @return the orderId
	 */
	public String getAccount() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
