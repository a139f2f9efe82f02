/*
 * Parses an XML response with SAX and turns the attributes of its ANSWER or ANSWERS element into
 * one AccountInfo record, which reset() then pushes into the shared ExchangeCache singleton.
 * Values go into AccountInfo slots by position: the symbol becomes the account ID, the exchange
 * code is stored both parsed and raw, the timestamp attribute becomes the account name and the
 * rate becomes the status.
 */
package app.portfolio.xmlparse;

import app.api.response.ExchangeCache;
import app.margin.AccountInfo;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CurrencyRateHandler extends XmlResponseHandler {
   /**
    * Stays null until an ANSWER or ANSWERS start tag is seen, so if none arrives, reset() passes
    * null to the cache.
    */
   private AccountInfo currencyRate;

   public CurrencyRateHandler(InputSource input) {
      super(input);
      this.currencyRate = null;
   }

   @Override
   protected void onDocumentStart() throws SAXException {
   }

   @Override
   protected void handleStartElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
      // Switches on the inherited currentTag, and every other element, ROW included, is ignored.
      switch (this.currentTag) {
      case ANSWER:
      case ANSWERS:
         String ccy = attributes.getValue(uri, TradeField.BROADCAST_SYMBOL.getCode());
         String exchange = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
         String description = attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
         // A missing attribute comes back as null from SAX getValue and is stored as null.
         String rate = attributes.getValue(uri, TradeField.CURRENCY_RATE.getCode());

         // Each ANSWER or ANSWERS replaces the previous object, so only the last one is kept.
         this.currencyRate = new AccountInfo();
         this.currencyRate.setAccountID(ccy);
         this.currencyRate.setAccountType(ExchangeType.fromCode(exchange));
         this.currencyRate.setRemark(exchange);
         this.currencyRate.setAccountName(description);
         this.currencyRate.setStatus(rate);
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
      ExchangeCache.getInstance().updateItem(this.currencyRate);
   }
}
