/*
 * Parses a trade date XML response with SAX, collecting a timestamp and a map from exchange to
 * trade date. From reset() it hands itself to the ValueCache singleton, which reads both values
 * through the getters. Trade dates are stored as the raw attribute strings.
 */
package app.portfolio.xmlparse;

import app.api.response.ValueCache;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TradeDateHandler extends XmlResponseHandler {

   private String timestamp = null;
   /**
    * Keyed by the ExchangeType parsed from each ROW, so two ROWs for the same exchange leave one
    * entry holding the second date.
    */
   private HashMap<ExchangeType, String> tradeDates = null;
   
   public TradeDateHandler(InputSource input) {
      super(input);
      this.tradeDates = new HashMap<ExchangeType, String>();
   }

   @Override
   protected void onDocumentStart() throws SAXException {
   }

   @Override
   protected void handleStartElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
      switch(this.currentTag) {
      case ANSWER:
      case ANSWERS:
         // ANSWER and ANSWERS both set the timestamp, and a later element overwrites an
         // earlier one.
         this.timestamp = attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
         break;
      case ROW:
         String exchange = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
         String tradeDate = attributes.getValue(uri, TradeField.TRADE_DATE.getCode());
         // The key comes from ExchangeType.fromCode on the raw exchange attribute, which is null
         // when the attribute is missing.
         this.tradeDates.put(ExchangeType.fromCode(exchange), tradeDate);
         break;
      }
   }

   @Override
   protected void handleEndElement(String uri, String name, String qName) throws SAXException {
   }

   @Override
   protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
   }

   @Override
   protected void onDocumentEnd() throws SAXException {
   }
   
   @Override
   protected void onParseComplete() {
   }

   @Override
   public void reset() {
      ValueCache.getInstance().storeValues(this);
   }
   
   public String getTimestamp() {
      return this.timestamp;
   }

   public HashMap<ExchangeType, String> getTradeDates() {
      // Returns the field itself rather than a copy, so changes the caller makes show up in this
      // handler.
      return this.tradeDates;
   }
}
