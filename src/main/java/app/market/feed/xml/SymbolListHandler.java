/*
 * Builds one SessionToken per element whose inherited currentTag has ordinal 7, setting its symbol
 * and expiry, and appends it to a list created once in the constructor. getSymbols returns that
 * list. reset passes the handler to the EventDispatcher through notifySymbolList.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.margin.SessionToken;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

/**
 * Collects the symbols and their expiry of a symbol list response.
 */
public class SymbolListHandler extends XmlResponseHandler {

  /**
   * Never null after construction; callers of getSymbols hold this same list and see any later
   * appends.
   */
  private ArrayList<SessionToken> symbols = null;

  public SymbolListHandler(InputSource source) {
    super(source);
    symbols = new ArrayList<SessionToken>();
  }

  @Override
  protected void handleStartElement(String uri,
                                    String localName,
                                    String qName,
                                    Attributes attributes) throws SAXException {
    
    switch (currentTag.ordinal()) {
    case 7:
      // A missing symbol or expiry attribute comes back from getValue as null and is stored as
      // null.
      String symbolCode = attributes.getValue(uri, TradeField.SYMBOL.getCode());
      String expDate = attributes.getValue(uri, TradeField.Expired.getCode());
      SessionToken node = new SessionToken();
      node.setSymbol(symbolCode);
      node.setExpired(expDate);
      // Entries keep document order, and a symbol listed twice appears twice.
      symbols.add(node);
      break;
    }
  }

  @Override
  public void reset() {
      // This delivers the handler only. The symbol list is never cleared, so a reused handler
      // appends to earlier results.
      EventDispatcher.getInstance().notifySymbolList(this);
  }

  public ArrayList<SessionToken> getSymbols() {
    return symbols;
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
