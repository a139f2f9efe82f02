/*
 * Collects the margin figures of one response element from its SAX attributes and then hands the
 * whole parser to the QuoteCache singleton. Work happens in handleStartElement: when the current
 * tag's ordinal is 3 or 4, each attribute is looked up by its TradeField code and kept as raw
 * text, so callers convert numbers themselves. Only the exchange is turned into a typed value. A
 * later matching element overwrites every field, so only the last one is kept. The getters read
 * the fields once reset has passed the parser on, and the other SAX hooks do nothing.
 */
package app.portfolio.xmlparse;

import app.api.response.QuoteCache;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MarginInfoParser extends XmlResponseHandler {
  /**
   * Each String field stays null until a tag with ordinal 3 or 4 arrives. After that it holds the
   * attribute text, or null when that attribute is missing, because every assignment below is
   * unconditional.
   */
  private String marginAccountType = null;
  private String openBalance = null;
  private String maxMargin = null;
  private String period = null;
  private String marginPercent = null;
  private String maintainPercent = null;
  private String marginMagnify = null;
  private String fpl = null;
  private String currency = null;
  /**
   * This is the only field converted from text. After a matching element it is either
   * ExchangeType.fromCode of the attribute or HK_EXCHANGE.
   */
  private ExchangeType exchange = null;
  private String creditLimit = null;
  private String transactionAmount = null;
  private String contractValue = null;
  private String cashIo = null;
  private String levy = null;
  private String exchangeFee = null;
  private String commission = null;
  private String clientMargin = null;
  private String adjustedPremium = null;

  /**
   * The input source goes to XmlResponseHandler. No field is set here, so every field starts null.
   */
  public MarginInfoParser(InputSource inputSrc) {
    super(inputSrc);
  }

  public String getTransactionAmount() {
    return transactionAmount;
  }

  @Override
  protected void handleStartElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    // dispatch on the ordinal of the current tag
    switch (currentTag.ordinal()) {
      // The ordinals come from the order of the constants in currentTag's enum. Reordering those
      // constants changes which elements reach this branch.
      case 3:
      case 4:
        attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
        marginAccountType = attributes.getValue(uri, TradeField.MARGIN_ACCOUNT_TYPE.getCode());
        openBalance = attributes.getValue(uri, TradeField.OPEN_BAL.getCode());
        maxMargin = attributes.getValue(uri, TradeField.MAX_MARGIN.getCode());
        period = attributes.getValue(uri, TradeField.PERIOD.getCode());
        marginPercent = attributes.getValue(uri, TradeField.MARGIN_PERCENT.getCode());
        maintainPercent = attributes.getValue(uri, TradeField.MAINTAIN_PERCENT.getCode());
        marginMagnify = attributes.getValue(uri, TradeField.MARGIN_MAGNIFY.getCode());
        fpl = attributes.getValue(uri, TradeField.FPL.getCode());
        currency = attributes.getValue(uri, TradeField.CURRENCY.getCode());

        String exch = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
        // A missing attribute and an empty one are treated alike. For example, exch "" or null
        // goes to the else branch and gives HK_EXCHANGE, while any non-empty code is passed to
        // fromCode.
        if (exch != null && exch.length() > 0) {
          exchange = ExchangeType.fromCode(exch);
        } else {
          exchange = ExchangeType.HK_EXCHANGE; // assume this
        }

        creditLimit = attributes.getValue(uri, TradeField.CREDIT_LIMIT.getCode());
        // transactionAmount is the only field with a getter declared ahead of the SAX hooks. Like
        // the others, it is null when the attribute is absent.
        transactionAmount = attributes.getValue(uri, TradeField.TRANSACTION_AMOUNT.getCode());
        contractValue = attributes.getValue(uri, TradeField.CONTRACT_VALUE.getCode());
        cashIo = attributes.getValue(uri, TradeField.CASH_IO.getCode());
        levy = attributes.getValue(uri, TradeField.LEVY.getCode());
        commission = attributes.getValue(uri, TradeField.COMMISSION.getCode());
        exchangeFee = attributes.getValue(uri, TradeField.EXCHANGE_FEE.getCode());
        clientMargin = attributes.getValue(uri, TradeField.CLIENT_MARGIN.getCode());
        adjustedPremium = attributes.getValue(uri, TradeField.ADJUSTED_PREMIUM.getCode());
        break;
      default:
        break;
    }

  }

  @Override
  protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
  }

  @Override
  protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
  }

  @Override
  protected void onDocumentStart() throws SAXException {
  }

  @Override
  protected void onDocumentEnd() throws SAXException {
  }

  @Override
  protected void onParseComplete() {
  }

  @Override
  public void reset() {
    // Passes this parser itself to QuoteCache.onQuoteUpdate, so the cache reads the values through
    // the getters. The fields must therefore be filled before reset runs. onParseComplete is
    // empty, so this is the only place the results leave the class.
    QuoteCache.getInstance().onQuoteUpdate(this);
  }

  public String getAdjustedPremium() {
    return adjustedPremium;
  }

  public String getCashIo() {
    return cashIo;
  }

  public String getClientMargin() {
    return clientMargin;
  }

  public String getCommission() {
    return commission;
  }

  public String getContractValue() {
    return contractValue;
  }

  public String getCreditLimit() {
    return creditLimit;
  }

  public String getCurrency() {
    return currency;
  }

  public ExchangeType getExchange() {
    return exchange;
  }

  public String getExchangeFee() {
    return exchangeFee;
  }

  public String getFpl() {
    return fpl;
  }

  public String getLevy() {
    return levy;
  }

  public String getMaintainPercent() {
    return maintainPercent;
  }

  public String getMarginAccountType() {
    return marginAccountType;
  }

  public String getMarginMagnify() {
    return marginMagnify;
  }

  public String getMarginPercent() {
    return marginPercent;
  }

  public String getMaxMargin() {
    return maxMargin;
  }

  public String getOpenBalance() {
    return openBalance;
  }

  public String getPeriod() {
    return period;
  }
}
