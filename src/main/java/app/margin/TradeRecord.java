/*
 * Mutable holder for one record: mostly Strings, plus an InstrumentType, an ExchangeType, a
 * boolean and a contract size, all stored without checks. Most setters and getters carry names
 * that differ from the field they touch, so a value comes back only through the getter on that
 * same field. The contractSize value is read only by isContractSizeFixed. fee is exposed only
 * through getDecimal.
 */
package app.margin;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;

public class TradeRecord {

    private InstrumentType instrumentType = null;
    private String tradeRef = null;
    private String counterparty = null;
    private String tradeDate = null;
    private ExchangeType exchangeType = null;
    private String priceText = null;
    private String netAmount = null;
    private String commission = null;
    private String settlementDate = null;
    private String memo = null;
    private String valueDate = null;
    private String statusText = null;
    private String fee = null;
    private String settleAmount = null;
    private String brokerCode = null;
    private String ownerCode = null;
    private String platform = null;
    private String channel = null;
    private String accountNo = null;
    private String route = null;
    private boolean confirmed = false;
    private String contractSize = null;

    /**
     * Read back through hasUnderlyingQuote.
     */
    public void setActive(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Returns the value that setSymbol stored.
     */
    public String getId() {
        return accountNo;
    }

    /**
     * Returns the value that setExpiryDate stored.
     */
    public String getExpiry() {
        return settlementDate;
    }

    /**
     * Returns the value that setUnderlying stored.
     */
    public String getUnderlyingCode() {
        return valueDate;
    }

    public String getTickSize() {
        return settleAmount;
    }

    public ExchangeType getExchangeType() {
        return exchangeType;
    }

    /**
     * Returns the value that setDetail stored.
     */
    public String getTradeTime() {
        return tradeDate;
    }

    /**
     * Returns the value that setTicksPerPoint stored.
     */
    public String getRound() {
        return netAmount;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    /**
     * Returns the value that setMarket stored.
     */
    public String getRoute() {
        return route;
    }

    /**
     * Returns the value that setRef stored.
     */
    public String getExchangeCode() {
        return tradeRef;
    }

    public String getStrikePrice() {
        return priceText;
    }

    /**
     * Returns the value that setCode stored.
     */
    public String getCurrencyCode() {
        return commission;
    }

    /**
     * Returns the value that setClassCode stored.
     */
    public String getBrokerCode() {
        return brokerCode;
    }

    public void setStatusFlag(String statusText) {
        this.statusText = statusText;
    }

    /**
     * Returns the value that setStatusFlag stored.
     */
    public String getFlags() {
        return statusText;
    }

    public boolean hasUnderlyingQuote() {
        return confirmed;
    }

    public void setProduct(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public void setSymbol(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setCname(String counterparty) {
        this.counterparty = counterparty;
    }

    public void setMarket(String route) {
        this.route = route;
    }

    public void setCode(String commission) {
        this.commission = commission;
    }

    public void setClassCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    public void setExpiryDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setUnderlying(String valueDate) {
        this.valueDate = valueDate;
    }

    public void setTickSize(String settleAmount) {
        this.settleAmount = settleAmount;
    }

    public void setDetail(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTicksPerPoint(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setTag(String fee) {
        this.fee = fee;
    }

    /**
     * Returns the value that setTag stored.
     */
    public String getDecimal() {
        return fee;
    }

    /**
     * Returns the value that setCname stored.
     */
    public String getNameSc() {
        return counterparty;
    }

    public void setRef(String tradeRef) {
        this.tradeRef = tradeRef;
    }

    public void setName(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setStrikePrice(String priceText) {
        this.priceText = priceText;
    }

    /**
     * Returns the value that setName stored.
     */
    public String getAtsCode() {
        return ownerCode;
    }

    public void setTname(String channel) {
        this.channel = channel;
    }

    public void setFuturesOptions(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the value that setTname stored.
     */
    public String getNameTc() {
        return channel;
    }

    /**
     * Returns the value that setFuturesOptions stored.
     */
    public String getContractCode() {
        return platform;
    }

    public void setExchange(ExchangeType exchangeType) {
        this.exchangeType = exchangeType;
    }

    public void setNote(String memo) {
        this.memo = memo;
    }

    /**
     * Returns the value that setNote stored.
     */
    public String getNameEn() {
        return memo;
    }

    /**
     * The class has no getter for this value; it only decides the result of isContractSizeFixed.
     */
    public void setContractSize(String contractSize) {
        this.contractSize = contractSize;
    }

    /**
     * True when the product's own record carried a ContractSize, so the class-level size from a
     * later contract-size reply does not replace it.
     */
    public boolean isContractSizeFixed() {
        // The null test runs first, so length() is never called on null. A zero-length value also
        // yields false, while "25" yields true.
        return contractSize != null && contractSize.length() > 0;
    }

}
