/*
 * Gathers one LedgerEntry per element with tag ordinal 7, in document order, by copying seven
 * attributes as raw text. reset then hands the collected list to the RateCache singleton through
 * setItems. The other SAX hooks are empty.
 */
package app.portfolio.xmlparse;

import app.api.response.RateCache;
import app.margin.LedgerEntry;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TradeListParser extends XmlResponseHandler {
  /**
   * The list is created with the parser and never cleared. Entries therefore pile up across every
   * ordinal-7 element, and an empty list is what reset passes when none arrived.
   */
  private List<LedgerEntry> trades = new ArrayList<LedgerEntry>();

  public TradeListParser(InputSource inputSrc) {
    super(inputSrc);
  }

  @Override
  protected void handleStartElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    // dispatch on the ordinal of the current tag
    switch (currentTag.ordinal()) {
      case 4:
        attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
        break;
      // The ordinal follows the order of currentTag's enum constants, so reordering that enum
      // changes which elements become entries.
      case 7:
        String orderNo = attributes.getValue(uri, TradeField.ORDER_NO.getCode());
        String tradeNo = attributes.getValue(uri, TradeField.TRADE_NO.getCode());
        String trdSymbol = attributes.getValue(uri, TradeField.SYMBOL.getCode());
        String trdFillQty = attributes.getValue(uri, TradeField.FILL_QTY.getCode());
        String trdQty = attributes.getValue(uri, TradeField.QTY.getCode());
        String trdCoverShare = attributes.getValue(uri, TradeField.COVER_SHARE.getCode());
        String trdCoverQty = attributes.getValue(uri, TradeField.COVER_QTY.getCode());

        // Each value is copied unchanged into its own setter, so a missing attribute becomes null
        // in the entry rather than being skipped.
        LedgerEntry eachTrd = new LedgerEntry();
        eachTrd.setReference(orderNo);
        eachTrd.setDescription(tradeNo);
        eachTrd.setCurrency(trdSymbol);
        eachTrd.setAmount(trdFillQty);
        eachTrd.setStatus(trdQty);
        eachTrd.setDate(trdCoverShare);
        eachTrd.setCategory(trdCoverQty);

        trades.add(eachTrd);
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
    // Passes the same list object this parser filled. Any later additions to it would therefore
    // also reach RateCache.
    RateCache.getInstance().setItems(trades);
  }
}
