package app.margin;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;

/**
 * Plain holder of one trade's fields. Amounts, prices, fees and dates are kept as unparsed strings
 * in whatever format the caller set. instrumentType and exchangeType are null until set. confirmed
 * is a primitive and starts false.
 */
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

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public String getValueDate() {
        return valueDate;
    }

    /**
     * settleAmount, netAmount and commission are stored separately, and nothing here keeps them
     * consistent with each other.
     */
    public String getSettleAmount() {
        return settleAmount;
    }

    /**
     * This is null until setExchangeType is called, and a switch on null throws
     * NullPointerException.
     */
    public ExchangeType getExchangeType() {
        return exchangeType;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getNetAmount() {
        return netAmount;
    }

    /**
     * This is null until setInstrumentType is called, and a switch on null throws
     * NullPointerException.
     */
    public InstrumentType getInstrumentType() {
        return instrumentType;
    }

    public String getRoute() {
        return route;
    }

    public String getTradeRef() {
        return tradeRef;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getCommission() {
        return commission;
    }

    public String getBrokerCode() {
        return brokerCode;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setInstrumentType(InstrumentType instrumentType) {
        this.instrumentType = instrumentType;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setCounterparty(String counterparty) {
        this.counterparty = counterparty;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setValueDate(String valueDate) {
        this.valueDate = valueDate;
    }

    public void setSettleAmount(String settleAmount) {
        this.settleAmount = settleAmount;
    }

    /**
     * Dates are strings with no format enforced, so comparing them as text needs a consistent
     * format.
     */
    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFee() {
        return fee;
    }

    public String getCounterparty() {
        return counterparty;
    }

    public void setTradeRef(String tradeRef) {
        this.tradeRef = tradeRef;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setExchangeType(ExchangeType exchangeType) {
        this.exchangeType = exchangeType;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemo() {
        return memo;
    }

}
