/*
 * Extracts a one-time key and a challenge string from a response element and exposes them through
 * getters. Only handleStartElement does work: when the inherited currentTag has ordinal 3, it
 * Base64-decodes the key attribute and copies the challenge attribute as it is. reset then passes
 * the handler to the EventDispatcher, so listeners see whatever the two fields hold at that
 * moment, null if no such element was seen.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import android.util.Base64;
import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class ChallengeHandler extends XmlResponseHandler {
  
  private String oneTimeKey = null;
  private String challenge = null;
  
  public ChallengeHandler(InputSource source)
  {
    super(source);
  }

  @Override
  protected void onParseComplete() {
    
  }

  @Override
  protected void handleEndElement(String uri, String localName, String qName)
      throws SAXException {
  }

  @Override
  protected void handleStartElement(String uri, String localName,
      String qName, Attributes attributes) throws SAXException {
    
    switch( currentTag.ordinal()) {
    case 3:
      // Flag 0 is Base64.DEFAULT; malformed input makes decode throw IllegalArgumentException
      // before either field is assigned, so both keep their earlier values.
      byte[] bytes = Base64.decode(attributes.getValue(uri, TradeField.ONE_TIME_KEY.getCode()),0);
      // The decoded bytes become text through the platform default charset.
      oneTimeKey = new String(bytes);
      challenge = attributes.getValue(uri, TradeField.CHALLENGE.getCode());
      break;
    }
  }

  @Override
  protected void handleCharacters(char[] ch, int start, int length)
      throws UnsupportedEncodingException {
    
  }
  
  /**
   * Registers this handler with the event dispatcher.
   */
  @Override
  public void reset()
  {
    // This only delivers the handler to the challenge listeners. Values from an earlier parse are
    // not cleared.
    EventDispatcher.getInstance().notifyHeartbeatEventAlt(this);
  }
  
  public String getChallenge()
  {
    return challenge;
  }
  
  public String getOneTimeKey()
  {
    return oneTimeKey;
  }

  @Override
  protected void onDocumentEnd() throws SAXException {
    
  }

  @Override
  protected void onDocumentStart() throws SAXException {
    
  }

}
