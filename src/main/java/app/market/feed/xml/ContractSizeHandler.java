/*
 * Reads a contract size from a response element and publishes the handler through the
 * EventDispatcher. handleStartElement acts only on elements whose inherited currentTag has ordinal
 * 3. Every such element overwrites contractSize, so the last one wins. reset calls
 * notifyContractSize with this handler, after which getContractSize returns the stored value.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class ContractSizeHandler extends XmlResponseHandler {
  
  private String contractSize = null;
  
  public ContractSizeHandler(InputSource source)
  {
    super(source);
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException
  {
    switch (currentTag.ordinal()) {
    case 3:
      // SAX getValue returns null when the attribute is absent, and that null replaces any size
      // stored by an earlier element.
      contractSize = attributes.getValue(uri, TradeField.CONTRACT_SIZE.getCode());
      String market = attributes.getValue(uri, TradeField.MARKET.getCode());
      String symbolClass = attributes.getValue(uri, TradeField.SYMBOL_CLASS.getCode());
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
    // This delivers the handler and keeps contractSize from any earlier parse.
    EventDispatcher.getInstance().notifyContractSize(this);
  }

  public String getContractSize()
  {
    return contractSize;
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
