/*
 * Handles a message response. handleStartElement reacts only to elements whose tag ordinal is 3 or
 * 4, and reset passes this parser to the EventDispatcher singleton through notifyMessageParser.
 * The remaining SAX hooks are empty, and the class declares no fields or getters of its own.
 */
package app.portfolio.xmlparse;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MessageParser extends XmlResponseHandler {

  /**
   * Only forwards the input source to XmlResponseHandler.
   */
  public MessageParser(InputSource inputSrc) {
    super(inputSrc);
  }

  @Override
  protected void handleStartElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    // dispatch on the ordinal of the current tag
    switch (currentTag.ordinal()) {
      // Both ordinals share one branch. The numbers follow the order of currentTag's enum
      // constants, so reordering that enum changes which elements land here.
      case 3:
      case 4:
        attributes.getValue(uri, TradeField.ACTION.getCode());
        attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
        attributes.getValue(uri, TradeField.EXCHANGE.getCode());
        attributes.getValue(uri, TradeField.ACCOUNT_ID.getCode());
        attributes.getValue(uri, TradeField.LOGON_ID.getCode());
        attributes.getValue(uri, TradeField.ESERVICE_TYPE.getCode());
        attributes.getValue(uri, TradeField.MESSAGE_2_CLIENT.getCode());

        "1".equals(attributes.getValue(uri, TradeField.PROMPT_MSG_NOW.getCode()));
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
    // The dispatcher receives the parser object itself. Publishing happens here because
    // onParseComplete is empty.
    EventDispatcher.getInstance().notifyMessageParser(this);
  }
}
