/*
 * Turns one order record, sent as attributes on an element whose tag ordinal is 3 or 4, into typed
 * fields. Flags become Booleans where only "1" means true, status and amend codes go through
 * Integer parsing into their enums, other codes go through their enum fromCode helpers, and the
 * rest stays as text. The account check runs first and sets accountMatch. A mismatch stops parsing
 * of that element, and reset then forwards the parser to DataManager.applyQuoteUpdate only if
 * accountMatch is true. The getters expose the fields to whatever reads the parser after that.
 */
package app.portfolio.xmlparse;

import app.api.response.DataManager;
import app.market.cache.MarketState;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.AmendApprovalCode;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OrderParser extends XmlResponseHandler {
  private String accountId = null;
  /**
   * Starts as true, so a parser that never sees a matching element still publishes its all-default
   * fields in reset.
   */
  private boolean accountMatch = true;

  private String avgFillPrice = null;
  /**
   * Boolean wrappers such as buySell, amendFlag and openClose use null to mean the attribute never
   * arrived, which is distinct from false.
   */
  private Boolean buySell = null;
  private String clearDate = null;
  private ProductType clientInfo = null;
  private String comment = null;
  private String currency = null;
  private String errDesc = null;
  private String exchange = null;
  private String exchangeOrderNo = null;
  private String expiryDate = null;
  private Boolean amendFlag = null;
  private SpeedType orderType = null;
  private String handlingAe = null;
  private String inputDate = null;
  private String extraInfo = null;
  private OrderKind openInterest = null;
  private Boolean openClose = null;
  private String orderDate = null;
  private String orderNo = null;
  private TimeInForce orderValidity = null;
  private String price = null;
  private String toPrice = null;
  private String fromQty = null;
  private String toQty = null;
  private String dealQty = null;
  private String orderRef = null;
  private String remainQty = null;
  private String requestBy = null;
  private String coverQty = null;

  private OrderStatus status = null;
  private OrderStatus lastStatus = null;
  private AmendApprovalCode amendStatus = null;

  private String symbol = null;
  /**
   * tPlusOne and triggerOrder start as false rather than null, so their getters return false when
   * the attribute is missing.
   */
  private Boolean tPlusOne = false;
  private TriggerType triggerType = null;
  private String triggerTypeText = null;
  private String triggerPrice = null;
  private Boolean triggerOrder = false;
  private String fillType = null;

  public OrderParser(InputSource inputSrc) {
    super(inputSrc);
  }

  public String getOrderNo() {
    return this.orderNo;
  }

  public OrderStatus getStatus() {
    return status;
  }

  public OrderKind getOpenInterest() {
    return openInterest;
  }

  public TimeInForce getOrderValidity() {
    return orderValidity;
  }

  public String getPrice() {
    return price;
  }

  public String getOrderRef() {
    return orderRef;
  }

  public String getTriggerTypeText() {
    return triggerTypeText;
  }

  public String getRemainQty() {
    return remainQty;
  }

  public String getRequestBy() {
    return requestBy;
  }

  public String getSymbol() {
    return symbol;
  }

  public OrderStatus getLastStatus() {
    return lastStatus;
  }

  public String getToPrice() {
    return toPrice;
  }

  public String getToQty() {
    return toQty;
  }

  public String getTriggerPrice() {
    return triggerPrice;
  }

  public TriggerType getTriggerType() {
    return triggerType;
  }

  public Boolean getBuySell() {
    return buySell;
  }

  public Boolean getAmendFlag() {
    return amendFlag;
  }

  public Boolean getOpenClose() {
    return openClose;
  }

  public Boolean getTPlusOne() {
    return tPlusOne;
  }

  public Boolean getTriggerOrder() {
    return triggerOrder;
  }

  public String getExchangeOrderNo() {
    return exchangeOrderNo;
  }

  public String getExchange() {
    return exchange;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public String getFromQty() {
    return fromQty;
  }

  public String getHandlingAe() {
    return handlingAe;
  }

  public String getInputDate() {
    return inputDate;
  }

  public String getExtraInfo() {
    return extraInfo;
  }

  public String getOrderDate() {
    return orderDate;
  }

  public SpeedType getOrderType() {
    return orderType;
  }

  public AmendApprovalCode getAmendStatus() {
    return amendStatus;
  }

  public String getAvgFillPrice() {
    return avgFillPrice;
  }

  public String getClearDate() {
    return clearDate;
  }

  public ProductType getClientInfo() {
    return clientInfo;
  }

  public String getComment() {
    return comment;
  }

  public String getCoverQty() {
    return coverQty;
  }

  public String getCurrency() {
    return currency;
  }

  public String getDealQty() {
    return dealQty;
  }

  public String getErrDesc() {
    return errDesc;
  }

  @Override
  protected void handleStartElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    // dispatch on the ordinal of the current tag
    switch (currentTag.ordinal()) {
      // Ordinals 3 and 4 depend on the order of the constants in currentTag's enum. Reordering
      // that enum moves which elements are parsed here.
      case 3:
      case 4:
        accountId = attributes.getValue(uri, TradeField.ACCOUNT_ID.getCode());

        // A missing ACCOUNT_ID counts as a match and parsing goes on. For example, accountId "A1"
        // against a getClientVersion() of "A2" sets accountMatch to false and returns before any
        // other attribute is read.
        if (accountId != null && (accountId == null || !MarketState.getInstance().getClientVersion().equals(accountId))) {
          accountMatch = false;
          // Because fields are never cleared, returning here leaves any values from an earlier
          // matching element in place. Only the flag changes.
          return;
        } else {
          accountMatch = true;
        }

        String buySellString = attributes.getValue(uri, TradeField.BUY_SELL.getCode());
        if (buySellString != null) {
          // Only the exact text "1" gives true, so "0", "Y" or "" all give false. A missing
          // attribute leaves the previous value untouched.
          buySell = "1".equals(buySellString);
        }

        avgFillPrice = attributes.getValue(uri, TradeField.AVE_FILL_PRICE.getCode());
        String amendRetStatus = attributes.getValue(uri, TradeField.AMEND_RET_STATUS.getCode());
        if (amendRetStatus != null) {
          // Integer.valueOf throws NumberFormatException for non-numeric text such as "". That
          // unchecked exception propagates out of handleStartElement.
          amendStatus = AmendApprovalCode.fromCode(Integer.valueOf(amendRetStatus));
        }

        clearDate = attributes.getValue(uri, TradeField.CLEAR_DATE.getCode());
        // Unlike the guarded conversions around it, this passes the raw value to
        // ProductType.fromCode even when the attribute is absent.
        clientInfo = ProductType.fromCode(attributes.getValue(uri, TradeField.CLIENT_INFO.getCode()));
        comment = attributes.getValue(uri, TradeField.COMMENT.getCode());
        currency = attributes.getValue(uri, TradeField.CURRENCY.getCode());
        errDesc = attributes.getValue(uri, TradeField.ERR_DESC.getCode());
        exchange = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
        exchangeOrderNo = attributes.getValue(uri, TradeField.EXCHANGE_ORDER_NO.getCode());
        expiryDate = attributes.getValue(uri, TradeField.EXPIRY_DATE.getCode());
        handlingAe = attributes.getValue(uri, TradeField.HANDLING_AE.getCode());
        inputDate = attributes.getValue(uri, TradeField.INPUT_DATE.getCode());

        String openInterestCode = attributes.getValue(uri, TradeField.OI.getCode());
        if (openInterestCode != null) {
          // openInterest is converted only when the attribute is present. Otherwise it keeps its
          // earlier value, which is null for a fresh parser.
          openInterest = OrderKind.fromCode(openInterestCode);
        }

        String openCloseString = attributes.getValue(uri, TradeField.OPEN_CLOSE.getCode());
        if (openCloseString != null) {
          openClose = "1".equals(openCloseString);
        }
        orderDate = attributes.getValue(uri, TradeField.ORDER_DATE.getCode());
        orderNo = attributes.getValue(uri, TradeField.ORDER_NO.getCode());

        String orderValidityCode = attributes.getValue(uri, TradeField.OV.getCode());
        if (orderValidityCode != null) {
          orderValidity = TimeInForce.fromCode(orderValidityCode);
        }

        price = attributes.getValue(uri, TradeField.PRICE.getCode());
        attributes.getValue(uri, TradeField.QTY.getCode());

        toPrice = attributes.getValue(uri, TradeField.TO_PRICE.getCode());
        fromQty = attributes.getValue(uri, TradeField.FROM_QTY.getCode());
        toQty = attributes.getValue(uri, TradeField.TO_QTY.getCode());
        dealQty = attributes.getValue(uri, TradeField.DEAL_QTY.getCode());

        orderRef = attributes.getValue(uri, TradeField.REF_NO.getCode());
        remainQty = attributes.getValue(uri, TradeField.REMAIN_QTY.getCode());
        requestBy = attributes.getValue(uri, TradeField.REQUEST_BY.getCode());

        String statusOrdinal = attributes.getValue(uri, TradeField.STATUS.getCode());
        if (statusOrdinal != null) {
          // The attribute is a number in text form. For example, "3" becomes
          // OrderStatus.fromCode(3), while non-numeric text throws NumberFormatException before
          // status changes.
          status = OrderStatus.fromCode(Integer.valueOf(statusOrdinal).intValue());
        }

        String lastOrdinal = attributes.getValue(uri, TradeField.STATUS.getCode());
        if (lastOrdinal != null) {
          lastStatus = OrderStatus.fromCode(Integer.valueOf(lastOrdinal).intValue());
        }

        symbol = attributes.getValue(uri, TradeField.SYMBOL.getCode());

        String tOnePlus = attributes.getValue(uri, TradeField.T_PLUS_1.getCode());
        if (tOnePlus != null) {
          tPlusOne = "1".equals(tOnePlus);
        }

        // The code is converted even when null. triggerTypeText keeps the same raw attribute text
        // alongside the converted value.
        triggerType = TriggerType.fromCode(attributes.getValue(uri, TradeField.TRIGGER_TYPE.getCode()));
        triggerTypeText = attributes.getValue(uri, TradeField.TRIGGER_TYPE.getCode());
        triggerPrice = attributes.getValue(uri, TradeField.TRIGGER_PRICE.getCode());

        String triggerOrderString = attributes.getValue(uri, TradeField.TRIGGER_ORDER.getCode());
        if (triggerOrderString != null) {
          triggerOrder = "1".equals(triggerOrderString);
        }

        coverQty = attributes.getValue(uri, TradeField.COVER_QTY.getCode());
        // fillType is read after symbol on purpose, so the override below can replace the SYMBOL
        // value.
        fillType = attributes.getValue(uri, TradeField.Fill_TYPE.getCode());

        // Use stock code from OrderSymbol for Fill Type == 4
        if (fillType != null) {
          // The match is exact and case-sensitive. For example, with fillType "4", SYMBOL "X" and
          // OrderSymbol "Y", symbol ends as "Y". If OrderSymbol is absent or fillType is "04",
          // symbol stays "X".
          if (fillType.equals("4")) {
            String code = attributes.getValue(uri, TradeField.OrderSymbol.getCode());
            if (code != null) {
              symbol = attributes.getValue(uri, TradeField.OrderSymbol.getCode());
            }
          }
        }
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
    // Only the flag from the last matching element counts. A mismatched record is never forwarded,
    // and an element with no ACCOUNT_ID is forwarded.
    if (accountMatch) {
      DataManager.getInstance().applyQuoteUpdate(this);
    }
  }
}
