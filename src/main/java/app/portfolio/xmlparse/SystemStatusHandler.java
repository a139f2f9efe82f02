/*
 * Parses a system status XML response with SAX, capturing the ANSWER element's timestamp and
 * status code. From reset() it hands itself to the SessionManager singleton, and the session layer
 * then reads the results through the getters. The raw status text is kept next to its
 * KickOffReason form.
 */
package app.portfolio.xmlparse;

import app.message.XmlResponseHandler;
import app.api.response.SessionManager;
import app.trade.codes.TradeField;
import app.trade.protocol.code.KickOffReason;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the timestamp and system status from ANSWER only. Unlike the other handlers, it ignores
 * ANSWERS.
 */
public class SystemStatusHandler extends XmlResponseHandler {

   private String timestamp = null;
   /**
    * Stays null until an ANSWER carries a status attribute, and a later ANSWER without one does
    * not clear it.
    */
   private KickOffReason systemStatus;
   private String systemStatusText;
   
   public SystemStatusHandler(InputSource input) {
      super(input);
      this.systemStatus = null;
      this.systemStatusText = null;
   }

   @Override
   protected void onDocumentStart() throws SAXException {
   }

   @Override
   protected void handleStartElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
      switch(this.currentTag) {
      case ANSWER:
         this.timestamp = attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
         this.systemStatusText = attributes.getValue(uri, TradeField.SYSTEM_STATUS.getCode());
         // Conversion is skipped when the attribute is missing, so fromCode is only called with a
         // non-null code, while the text field above is still overwritten with null.
         if (this.systemStatusText != null) {
            this.systemStatus = KickOffReason.fromCode(this.systemStatusText);
         }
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
      // Hands the handler itself to SessionManager, so its getters are read from it afterwards.
      SessionManager.getInstance().handleSystemStatus(this);
   }
   
   /**
    * Null when no ANSWER with a status attribute has been parsed.
    */
   public KickOffReason getSystemStatus() {
      return this.systemStatus;
   }
   
   public String getSystemStatusText() {
      return this.systemStatusText;
   }

   public String getTimestamp() {
      return timestamp;
   }
}
