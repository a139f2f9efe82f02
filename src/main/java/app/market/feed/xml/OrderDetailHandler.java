/*
 * Builds a single OrderRecord from the attributes of an order detail element and passes it to the
 * DataManager. handleStartElement does all the work for elements whose inherited currentTag has
 * ordinal 7. It reads every attribute into a local, creates a fresh OrderRecord and fills it,
 * turning flags into Booleans and codes into enum values. Each such element replaces the previous
 * record, so only the last one survives. reset then calls storeOrder with that record, which is
 * still null if no ordinal-7 element was parsed.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.DataManager;
import app.margin.OrderRecord;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TriggerType;

/**
 * Parses an order detail response into an OrderRecord and hands it to the
 * DataManager.
 */
public class OrderDetailHandler extends XmlResponseHandler {

  /**
   * Replaced rather than updated on every ordinal-7 element; null until the first one arrives.
   */
  private OrderRecord orderDetail = null;

  public OrderDetailHandler(InputSource source) {
    super(source);
  }

  @Override
  protected void handleStartElement(String uri,
                                    String localName,
                                    String qName,
                                    Attributes attributes) throws SAXException {
    // Elements with any other ordinal are ignored, so they never touch orderDetail.
    switch (currentTag.ordinal()) {
    case 7:
      // Every getValue returns null for an absent attribute, and the plain setters below store
      // such nulls unchanged.
      String orderNumber = attributes.getValue(uri, TradeField.ORDER_NO
          .getCode());
      String accountId = attributes.getValue(uri, TradeField.ACCOUNT_ID
          .getCode());
      String exchange = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
      String symbol = attributes.getValue(uri, TradeField.SYMBOL.getCode());
      String side = attributes.getValue(uri, TradeField.SIDE.getCode());
      String limitPrice = attributes.getValue(uri, TradeField.PRICE.getCode());
      String averageFillPrice = attributes.getValue(uri, TradeField.FILL_PRICE
          .getCode());
      // Some locals do not share the name of the attribute they read: OI holds the order type, OV
      // the time in force, FROM the speed type and COMMENT the modification reason.
      String orderType = attributes.getValue(uri, TradeField.OI.getCode());
      String orderQuantity = attributes.getValue(uri, TradeField.ORDER_QTY
          .getCode());
      // Despite its name, this local holds the LEAVES_QTY attribute and is passed to setLeavesQty
      // further down.
      String fillQuantity = attributes.getValue(uri, TradeField.LEAVES_QTY
          .getCode());
      String status = attributes.getValue(uri, TradeField.STATUS.getCode());
      String accountType = attributes.getValue(uri, TradeField.ACCOUNT_TYPE
          .getCode());
      String currency = attributes.getValue(uri, TradeField.CURRENCY.getCode());
      String handlingAe = attributes.getValue(uri, TradeField.HANDLING_AE
          .getCode());
      String salesRep = attributes.getValue(uri, TradeField.SALES_REP.getCode());
      String dealer = attributes.getValue(uri, TradeField.DEALER.getCode());
      String originationTime = attributes.getValue(uri,
                                                   TradeField.INPUT_DATE_TIME
                                                       .getCode());
      String timeInForce = attributes.getValue(uri, TradeField.OV.getCode());
      String gtcExpiryDate = attributes.getValue(uri, TradeField.EXPIRY_DATE
          .getCode());
      String queuedDateTime = attributes.getValue(uri, TradeField.QUEUED_DATE_TIME.getCode());
      String fifoOrder = attributes
          .getValue(uri, TradeField.FIFO.getCode());
      String openClose = attributes.getValue(uri, TradeField.OPEN_CLOSE.getCode());
      String clientInfo = attributes.getValue(uri, TradeField.CLIENT_INFO.getCode());
      String speedType = attributes.getValue(uri, TradeField.FROM.getCode());
      String isTriggerOrder = attributes
          .getValue(uri,
                    TradeField.TRIGGER_ORDER
                        .getCode());
      String isOthersOrder = attributes.getValue(uri,
                                                 TradeField.OTHERS_ORDER
                                                     .getCode());
      String splitFlag = attributes.getValue(uri, TradeField.SPLIT_ORDER.getCode());
      String isTPlus1 = attributes.getValue(uri, TradeField.T_PLUS_1.getCode());
      String eserviceType = attributes.getValue(uri, TradeField.ESERVICE_TYPE.getCode());
      String reasonOfModification = attributes.getValue(uri, TradeField.COMMENT.getCode());
      String inputIpAddress = attributes.getValue(uri, TradeField.INPUT_IP_ADDRESS.getCode());
      String orderDateTime = attributes.getValue(uri, TradeField.ORDER_DATE_TIME.getCode());
      String requestBy = attributes.getValue(uri, TradeField.REQUEST_BY.getCode());
      String exchangeOrderNumber = attributes.getValue(uri, TradeField.EXCHANGE_ORDER_NO.getCode());
      String rejectReason = attributes.getValue(uri, TradeField.REJECT_DESC.getCode());
      // Likewise, this local holds FILL_QTY and feeds setFillQty, while splitOrderNumber holds
      // SPLIT_QTY and feeds setSplitQty.
      String internalOrderNumber = attributes.getValue(uri, TradeField.FILL_QTY.getCode());
      String splitOrderNumber = attributes.getValue(uri, TradeField.SPLIT_QTY.getCode());
      String triggerType = attributes.getValue(uri, TradeField.TRIGGER_TYPE.getCode());
      String triggerPrice = attributes.getValue(uri, TradeField.TRIGGER_PRICE.getCode());
      String proccessedBy = attributes.getValue(uri, TradeField.ACK_BY.getCode());
      String processedStatus = attributes.getValue(uri, TradeField.ACK_STATUS.getCode());
      String processedDateTime = attributes.getValue(uri, TradeField.ACK_DATE_TIME.getCode());
      String fillCounter = attributes.getValue(uri, TradeField.FILL_COUNT.getCode());
      String triggerTime = attributes.getValue(uri, TradeField.TRIGGER_TIME.getCode());
      String triggerTolerancePercent = attributes.getValue(uri, TradeField.TRIGGER_TOLER.getCode());
      String triggerTolerancePrice = attributes.getValue(uri, TradeField.TRIGGER_TOLER_PRICE.getCode());
      String triggerToleranceGain = attributes.getValue(uri, TradeField.TRIGGER_TOLER_GAIN.getCode());
      String triggerToleranceLoss = attributes.getValue(uri, TradeField.TRIGGER_TOLER_LOSS.getCode());
      String triggerStepValue = attributes.getValue(uri, TradeField.TRIGGER_STEP_VALUE.getCode());
      String brokerId = attributes.getValue(uri, TradeField.BROKER_ID.getCode());
      String clearDate = attributes.getValue(uri, TradeField.CLEAR_DATE.getCode());
      String exchangeDateTime = attributes.getValue(uri, TradeField.EXE_DATE_TIME.getCode());
      String initialCover = attributes.getValue(uri, TradeField.COVER_QTY.getCode());

      // A new record is created for each element instead of reusing the old one, so no value from
      // an earlier element carries into this one.
      orderDetail = new OrderRecord();
      orderDetail.setAccountId(accountId);
      orderDetail.setAccountType(accountType);
      orderDetail.setAckBy(proccessedBy);
      orderDetail.setAckDateTime(processedDateTime);
      orderDetail.setAckStatus(processedStatus);
      orderDetail.setBrokerId(brokerId);
      // The side, FIFO, open/close, split, T+1 and trigger-order flags map to true only for the
      // exact string "1"; "0", "Y" or a missing attribute all give false.
      orderDetail.setSide(Boolean.valueOf("1".equals(side)));
      orderDetail.setClearDate(clearDate);
      orderDetail.setClientInfo(clientInfo);
      orderDetail.setComment(reasonOfModification);
      orderDetail.setCurrency(currency);
      orderDetail.setDealer(dealer);
      orderDetail.setEserviceType(eserviceType);
      // The exchange is kept both as the converted ExchangeType and as the raw code. This
      // conversion and the SpeedType and TriggerType ones are not wrapped in try blocks. An
      // exception from any of them therefore propagates out of handleStartElement after
      // orderDetail already points at the new record.
      orderDetail.setExchangeType(ExchangeType.fromCode(exchange));
      orderDetail.setExchange(exchange);
      orderDetail.setExchangeOrderNo(exchangeOrderNumber);
      orderDetail.setExeDateTime(exchangeDateTime);
      orderDetail.setExpiryDate(gtcExpiryDate);
      orderDetail.setFifo(Boolean.valueOf("1".equals(fifoOrder)));
      orderDetail.setFillCount(fillCounter);
      orderDetail.setFillPrice(averageFillPrice);
      orderDetail.setFillQty(internalOrderNumber);
      orderDetail.setHandlingAe(handlingAe);
      orderDetail.setInputDateTime(originationTime);
      orderDetail.setInputIpAddress(inputIpAddress);
      orderDetail.setLeavesQty(fillQuantity);
      orderDetail.setOpenClose(Boolean.valueOf("1".equals(openClose)));
      orderDetail.setOrderDateTime(orderDateTime);
      // speedType carries the FROM attribute, and SpeedType.fromCode receives it even when it is
      // null.
      orderDetail.setSpeedType(SpeedType.fromCode(speedType));
      orderDetail.setOrderNo(orderNumber);
      orderDetail.setOrderQty(orderQuantity);
      // isOthersOrder is passed in as the raw string, whereas the other flags become Booleans.
      orderDetail.setOthersOrder(isOthersOrder);
      // A missing or non-numeric status, such as null or "A", makes Integer.valueOf throw
      // NumberFormatException. That exception, or any exception from OrderStatus.fromCode, is
      // caught and its stack trace printed. Parsing of the element then goes on without setting
      // the order status.
      try {
        orderDetail.setOrderStatus(OrderStatus.fromCode(Integer.valueOf(status)
            .intValue()));
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The same pattern applies here: any exception from OrderKind.fromCode or, below,
      // TimeInForce.fromCode is printed and skipped, so the remaining setters still run.
      try {
        orderDetail.setOrderKind(OrderKind.fromCode(orderType));
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        orderDetail.setTimeInForce(TimeInForce.fromCode(timeInForce));
      } catch (Exception e) {
        e.printStackTrace();
      }
      orderDetail.setPrice(limitPrice);
      orderDetail.setQueuedDateTime(queuedDateTime);
      orderDetail.setRejectDesc(rejectReason);
      orderDetail.setRequestBy(requestBy);
      orderDetail.setSalesRep(salesRep);
      // splitFlag holds the SPLIT_ORDER attribute, which is separate from the SPLIT_QTY value
      // passed to setSplitQty.
      orderDetail.setSplitOrder(Boolean.valueOf("1".equals(splitFlag)));
      orderDetail.setSplitQty(splitOrderNumber);
      orderDetail.setSymbol(symbol);
      orderDetail.setTPlus1(Boolean.valueOf("1".equals(isTPlus1)));
      orderDetail.setTriggerOrder(Boolean.valueOf("1".equals(isTriggerOrder)));
      orderDetail.setTriggerPrice(triggerPrice);
      orderDetail.setTriggerStepValue(triggerStepValue);
      orderDetail.setTriggerTime(triggerTime);
      orderDetail.setTriggerToler(triggerTolerancePercent);
      orderDetail.setTriggerTolerGain(triggerToleranceGain);
      orderDetail.setTriggerTolerLoss(triggerToleranceLoss);
      orderDetail.setTriggerTolerPrice(triggerTolerancePrice);
      // TriggerType.fromCode gets the raw code, which may be null, and the raw code is also stored
      // beside the converted value.
      orderDetail.setTriggerType(TriggerType.fromCode(triggerType));
      orderDetail.setTriggerTypeCode(triggerType);
      orderDetail.setCoverQty(initialCover);
      break;
    }
  }

  @Override
  public void reset() {
    // Passes the last record built, or null when no ordinal-7 element was parsed. Nothing is
    // cleared, so calling reset again stores the same record.
    DataManager.getInstance().storeOrder(orderDetail);
  }

  @Override
  protected void handleEndElement(String uri, String localName, String qName)
      throws SAXException {

  }

  @Override
  protected void handleCharacters(char[] ch, int start, int length)
      throws UnsupportedEncodingException {

  }

  @Override
  protected void onParseComplete() {
    
  }

  @Override
  protected void onDocumentEnd() throws SAXException {
    
  }

  @Override
  protected void onDocumentStart() throws SAXException {
    
  }
}
