/*
 * Collects one EmptyBean per order element of a list response and passes the handler to the
 * EventDispatcher. For each element whose inherited currentTag has ordinal 7, handleStartElement
 * reads the order attributes, converts the status and the sequence number, and appends a new
 * EmptyBean. The list is created once in the constructor and exposed through getOrders, so its
 * size equals the number of accepted order elements. reset hands the handler over through
 * notifyOrderList2.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.margin.EmptyBean;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.OrderStatus;

public class OrderListHandler2 extends XmlResponseHandler
{
  /**
   * Never null after construction; getOrders returns this instance itself.
   */
  private ArrayList<EmptyBean> orders = null;

  public OrderListHandler2(InputSource source)
  {
    super(source);
    orders = new ArrayList<EmptyBean>();
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch( currentTag.ordinal() )
    {
      case 7:
        String orderNo = attributes.getValue(uri, TradeField.ORDER_NO.getCode());
        String sequenceNumber = attributes.getValue(uri, TradeField.SEQ_NUM.getCode());
        String quantity = attributes.getValue(uri, TradeField.QTY.getCode());
        String price = attributes.getValue(uri, TradeField.PRICE.getCode());
        String orderStatus = attributes.getValue(uri, TradeField.STATUS.getCode());
        String lastModReason = attributes.getValue(uri, TradeField.COMMENT.getCode());
        String filledQuantity = attributes.getValue(uri, TradeField.OLD_QTY.getCode());
        String filledPrice = attributes.getValue(uri, TradeField.OLD_PRICE.getCode());
        String quantityType = attributes.getValue(uri, TradeField.STATUS_FLAG.getCode());
        String requestDateTime = attributes.getValue(uri, TradeField.REQUEST_DATE_TIME.getCode());
        String requestBy = attributes.getValue(uri, TradeField.REQUEST_BY.getCode());
        String rejectionReason = attributes.getValue(uri, TradeField.APP_REJ_COMMENT.getCode());
        String condition = attributes.getValue(uri, TradeField.CONDITION.getCode());
        String previousCondition = attributes.getValue(uri, TradeField.OLD_CONDITION.getCode());

        EmptyBean order = new EmptyBean();
        // Both conversions run before the add. A missing or non-numeric status or sequence number,
        // such as null or "x1", makes Integer.valueOf throw NumberFormatException. That exception,
        // or any exception from OrderStatus.fromCode, leaves handleStartElement before the add, so
        // the element adds nothing.
        OrderStatus.fromCode(Integer.valueOf(orderStatus).intValue());
        int seqNo = Integer.valueOf(sequenceNumber);
        // Entries keep document order, and duplicates are not detected.
        orders.add(order);
    }
  }

  @Override
  protected void handleEndElement(String uri, String localName, String qName)
      throws SAXException
  {
  }

  @Override
  protected void handleCharacters(char[] ch, int start, int length)
      throws UnsupportedEncodingException
  {
  }

  @Override
  protected void onParseComplete()
  {
    
  }
  
  @Override
  public void reset()
  {
    EventDispatcher.getInstance().notifyOrderList2(this);
  }
  
  public ArrayList<EmptyBean> getOrders()
  {
    return orders;
  }

  @Override
  protected void onDocumentEnd() throws SAXException
  {
    
  }

  @Override
  protected void onDocumentStart() throws SAXException
  {
    
  }
}
