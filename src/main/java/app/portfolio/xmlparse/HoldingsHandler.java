/*
 * Parses an XML holdings response with SAX, building one Holding per ROW element and handing the
 * whole list to the shared NodeCache singleton when reset() is called. Share counts are kept as
 * the raw attribute strings with no numeric parsing, so a missing attribute stays null.
 */
package app.portfolio.xmlparse;

import app.margin.Holding;
import app.api.response.NodeCache;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HoldingsHandler extends XmlResponseHandler {
   /**
    * Filled in the document order of ROW elements and created once in the constructor, so an
    * answer with no rows gives reset() an empty list.
    */
   private List<Holding> holdings;

   public HoldingsHandler(InputSource input) {
      super(input);
      this.holdings = new ArrayList<Holding>();
   }

   @Override
   protected void onDocumentStart() throws SAXException {
   }
   
   @Override
   protected void handleStartElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
      switch(this.currentTag) {
      case ANSWERS:
         String time = attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
         break;
      // Each ROW adds a new Holding, so a repeated symbol class produces separate entries rather
      // than one merged entry.
      case ROW:
         String symbolClass = attributes.getValue(uri, TradeField.SYMBOL_CLASS.getCode());
         String holdShare = attributes.getValue(uri, TradeField.HOLD_SHARE.getCode());
         String coverShare = attributes.getValue(uri, TradeField.COVER_SHARE.getCode());
         String ledgerShare = attributes.getValue(uri, TradeField.LEDGER_SHARE.getCode());
         String onHandShare = attributes.getValue(uri, TradeField.ON_HAND_SHARE.getCode());
         Holding holding = new Holding();
         holding.setSymbolClass(symbolClass);
         holding.setHoldShare(holdShare);
         holding.setCoverShare(coverShare);
         holding.setLedgerShare(ledgerShare);
         holding.setOnHandShare(onHandShare);
         holdings.add(holding);
         break;
      }
   }
   
   @Override
   protected void handleEndElement(String uri, String name, String qName) throws SAXException {
      
   }
   
   @Override
   public void reset() {      
      // Hands the accumulated list to NodeCache, and replaceNodes receives the same list reference
      // that holdings holds.
      NodeCache.getInstance().replaceNodes(holdings);
   }
   
   @Override
   protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
      
   }

   @Override
   protected void onParseComplete() {
   }

   @Override
   protected void onDocumentEnd() throws SAXException {
   }
}
