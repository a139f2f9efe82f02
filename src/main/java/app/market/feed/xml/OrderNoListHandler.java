/*
 * Gathers the order numbers of a list response and hands them to the DataManager.
 * handleStartElement appends the order number of each element whose inherited currentTag has
 * ordinal 7, in document order, to a list created once in the constructor. reset then passes that
 * list to requestCodeList.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.DataManager;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class OrderNoListHandler extends XmlResponseHandler
{
  private ArrayList<String> orderNos = null;

  public OrderNoListHandler(InputSource source)
  {
    super(source);
    this.orderNos = new ArrayList<String>();
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch( currentTag.ordinal()) {
      case 7:
        String orderNo = attributes.getValue(uri, TradeField.ORDER_NO.getCode());
        // A missing attribute adds a null entry, and repeated numbers are kept as separate
        // entries.
        orderNos.add( orderNo );
        break;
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
  
  /**
   * Passes the collected order numbers to the DataManager.
   */
  @Override
  public void reset()
  {
    // The list is never cleared, so every call passes all the numbers collected so far.
    DataManager.getInstance().requestCodeList(orderNos);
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
