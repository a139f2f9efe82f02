/*
 * Reads a session value and a session status from a response and reports a status other than "1"
 * through hasErrors. handleStartElement reads the SESSION attribute in two places. From elements
 * with tag ordinal 1 it goes into session, and from elements with ordinal 3 it goes into
 * sessionStatus. reset passes the handler to the EventDispatcher through notifyOrderEvent.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class SessionHandler extends XmlResponseHandler 
{

  private String session = null;
  private String sessionStatus = null;

  public SessionHandler(InputSource source)
  {
    super(source);
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch (currentTag.ordinal()) {
    case 1:
      session = attributes.getValue(uri, TradeField.SESSION.getCode());
      break;
    case 3:
      sessionStatus = attributes.getValue(uri, TradeField.SESSION.getCode());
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
  
  @Override
  public void reset()
  {
    EventDispatcher.getInstance().notifyOrderEvent(this);
  }
  
  // A session status other than "1" counts as an error
  @Override
  public boolean hasErrors()
  {
    // The && binds tighter than ||, so a null status, as when no ordinal-3 element arrived, is not
    // an error by itself. With a status present, "1" passes while "0" or "9" fails.
    if( super.hasErrors() || null != sessionStatus && !"1".equals(sessionStatus))
      return true;
    return false;
  }

  public String getSession()
  {
    return session;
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
