/*
 * Turns each fill element of a response into an AccountInfo2 and collects the entries in document
 * order. The list is created once in the constructor. handleStartElement appends one entry for
 * every element whose inherited currentTag has ordinal 7. reset passes the handler to the
 * EventDispatcher, so listeners read that same list through getFills.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.margin.AccountInfo2;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

/**
 * Collects the fills of a fill list response.
 */
public class FillListHandler extends XmlResponseHandler {

  /**
   * Never null after construction; getFills returns this same instance, so callers see any later
   * appends.
   */
  private ArrayList<AccountInfo2> fills = null;

  public FillListHandler(InputSource source)
  {
    super(source);
    this.fills = new ArrayList<AccountInfo2>();
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch( currentTag.ordinal() ) {
    // An absent attribute comes back from getValue as null and is stored as null, except for the
    // side and the sequence, which are handled below.
    case 7:
      String orderNumber = attributes.getValue(uri, TradeField.ORDER_NO.getCode());
      String sequence = attributes.getValue(uri, TradeField.SEQ_NUM.getCode());
      String symbol = attributes.getValue(uri, TradeField.FILL_SYMBOL.getCode());
      String buySell = attributes.getValue(uri, TradeField.BUY_SELL.getCode());
      String quantity = attributes.getValue(uri, TradeField.FILL_QTY.getCode());
      String fillPrice = attributes.getValue(uri, TradeField.FILL_PRICE.getCode());
      String splitQuantity = attributes.getValue(uri, TradeField.SPLIT_QTY.getCode());
      String glxTime = attributes.getValue(uri, TradeField.FILL_DATE_TIME.getCode());
      String exchangeOrderNumber = attributes.getValue(uri, TradeField.EXCHANGE_ORDER_NO.getCode());
      String exchangeSeq = attributes.getValue(uri, TradeField.EXCHANGE_SEQ_NUM.getCode());
      String dealNumber = attributes.getValue(uri, TradeField.DEAL_NO.getCode());
      String date = attributes.getValue(uri, TradeField.CLEAR_DATE.getCode());
      String tradeNumber = attributes.getValue(uri, TradeField.TRADE_NO.getCode());
      String decimal = attributes.getValue(uri, TradeField.DECIMAL.getCode());

      AccountInfo2 fill = new AccountInfo2();
      // Only the exact string "1" gives true; "0", "B" or a missing attribute all give false.
      fill.setBuySell(Boolean.valueOf("1".equals(buySell)));
      fill.setDealNo(dealNumber);
      fill.setExchangeOrderNo(exchangeOrderNumber);
      fill.setFillDateTime(glxTime);
      fill.setFillPrice(fillPrice);
      fill.setFillQty(quantity);
      // Integer.valueOf throws NumberFormatException for a missing or non-numeric sequence, for
      // example null or "12a". This happens before the add, so such an element is not added and
      // the exception leaves handleStartElement.
      int numericSequence = Integer.valueOf(sequence);
      fill.setTradeNo(tradeNumber);
      fill.setDecimal(decimal);
      this.fills.add( fill );
      break;
    }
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
  public void reset()
  {
    // This delivers the handler only. The fill list is never cleared, so a reused handler appends
    // to earlier results.
    EventDispatcher.getInstance().notifyFillList(this);
  }
  
  public ArrayList<AccountInfo2> getFills()
  {
    return fills;
  }

  @Override
  protected void onParseComplete()
  {
    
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
