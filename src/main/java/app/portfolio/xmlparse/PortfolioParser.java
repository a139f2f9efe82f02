/*
 * Builds a portfolio snapshot from SAX start elements. A header element (ordinal 3 or 4) supplies
 * the timestamp, exchange, currency and margin account type. Elements with ordinal 7 are read as
 * per-symbol summaries while inSummarySection is true, which happens after an ordinal-8 tag until
 * an ordinal-9 tag, and as individual position lots otherwise. That shared flag means the document
 * order of those tags decides how each row is read. reset stores both maps with the header values
 * in ExchangeCache2 and asks DataCache for every summarized symbol.
 */
package app.portfolio.xmlparse;

import app.api.response.ExchangeCache2;
import app.market.cache.DataCache;
import app.margin.OrderParams;
import app.margin.PositionItem;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PortfolioParser extends XmlResponseHandler {
  private String timestamp = null;
  private ExchangeType exchange = null;
  private String currency = null;
  private String marginAccountType = null;
  /**
   * Keyed by symbol in sorted order. A second summary for the same symbol replaces the first.
   */
  private TreeMap<String, OrderParams> summariesBySymbol = null;
  /**
   * Each symbol maps to its lots in document order, so one symbol can hold several PositionItems.
   */
  private TreeMap<String, ArrayList<PositionItem>> lotsBySymbol = null;
  /**
   * Starts false, so ordinal-7 rows that come before any ordinal-8 tag are treated as lots.
   */
  private boolean inSummarySection = false;

  public PortfolioParser(InputSource inputSrc) {
    super(inputSrc);
    summariesBySymbol = new TreeMap<String, OrderParams>();
    lotsBySymbol = new TreeMap<String, ArrayList<PositionItem>>();
  }

  @Override
  protected void handleStartElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    // dispatch on the ordinal of the current tag
    switch (currentTag.ordinal()) {
      case 3:
      case 4:
        timestamp = attributes.getValue(uri, TradeField.TIMESTAMP.getCode());
        marginAccountType = attributes.getValue(uri, TradeField.MARGIN_ACCOUNT_TYPE.getCode());
        String exch = attributes.getValue(uri, TradeField.EXCHANGE.getCode());
        currency = attributes.getValue(uri, TradeField.CURRENCY.getCode());

        // If the attribute is missing or empty, exchange keeps its previous value, which is null
        // for a fresh parser. This differs from MarginInfoParser, which defaults to HK_EXCHANGE.
        if (exch != null && exch.length() > 0) {
          exchange = ExchangeType.fromCode(exch);
        }
        break;

      // The same tag carries two row shapes, and the current inSummarySection value picks which
      // set of attributes is read.
      case 7:
        if (inSummarySection) {
          String symbol = attributes.getValue(uri, TradeField.SYMBOL.getCode());
          String prevNet = attributes.getValue(uri, TradeField.PREV_NET.getCode());
          String prevSum = attributes.getValue(uri, TradeField.PREV_SUM.getCode());

          String longQty = attributes.getValue(uri, TradeField.LONG_QTY.getCode());
          String shortQty = attributes.getValue(uri, TradeField.SHORT_QTY.getCode());
          String longTotalSum = attributes.getValue(uri, TradeField.LONG_TOTAL_SUM.getCode());
          String shortTotalSum = attributes.getValue(uri, TradeField.SHORT_TOTAL_SUM.getCode());
          String contractSize = attributes.getValue(uri, TradeField.CONTRACT_SIZE.getCode());
          String longSum = attributes.getValue(uri, TradeField.LONG_SUM.getCode());
          String shortSum = attributes.getValue(uri, TradeField.SHORT_SUM.getCode());
          String coverQty = attributes.getValue(uri, TradeField.COVER_QTY.getCode());
          String notShowMarketPriceString = attributes.getValue(uri, TradeField.NOT_SHOW_MARKET_PRICE.getCode());

          // Only the exact text "1" hides the market price. A missing attribute or "0" leaves it
          // shown.
          boolean notShowMarketPrice = (notShowMarketPriceString != null && "1".equals(notShowMarketPriceString));

          OrderParams summary = new OrderParams();
          summary.setContractSize(contractSize);
          summary.setLongTotalSum(longTotalSum);
          summary.setShortTotalSum(shortTotalSum);
          summary.setLongQty(longQty);
          summary.setShortQty(shortQty);
          summary.setLongSum(longSum);
          summary.setShortSum(shortSum);
          summary.setPrevNet(prevNet);
          summary.setPrevSum(prevSum);
          summary.setSymbol(symbol);
          summary.setNotShowMarketPrice(notShowMarketPrice);
          summary.setCoverQty(coverQty);

          // A TreeMap with natural ordering rejects a null key, so a summary row without SYMBOL
          // throws NullPointerException here.
          summariesBySymbol.put(symbol, summary);
        } else {
          // are potentially multiple position items of the same symbol
          String orderNo = attributes.getValue(uri, TradeField.ORDER_NO.getCode());
          String symbol = attributes.getValue(uri, TradeField.SYMBOL.getCode());
          String tradeDate = attributes.getValue(uri, TradeField.TRADE_DATE.getCode());
          String buySell = attributes.getValue(uri, TradeField.BUY_SELL.getCode());
          String openQty = attributes.getValue(uri, TradeField.QTY.getCode());
          String openPrice = attributes.getValue(uri, TradeField.PRICE.getCode());
          String coverPrice = attributes.getValue(uri, TradeField.FIFO.getCode());

          String tradeNo = attributes.getValue(uri, TradeField.TRADE_NO.getCode());
          String symbolPL = attributes.getValue(uri, TradeField.SYMBOL_PL.getCode());
          String coverQty = attributes.getValue(uri, TradeField.COVER_QTY.getCode());

          PositionItem posItem = new PositionItem();
          posItem.setOrderNo(orderNo);
          posItem.setSymbol(symbol);
          posItem.setTradeDate(tradeDate);
          posItem.setBuySell(buySell);
          posItem.setOpenQty(openQty);
          posItem.setOpenPrice(openPrice);
          posItem.setCoverPrice(coverPrice);
          posItem.setTradeNo(tradeNo);
          posItem.setSymbolPL(symbolPL);
          posItem.setCoverQty(coverQty);

          // Appends to the existing list for the symbol. If the key maps to null, a fresh list is
          // created and stored instead. For example, two lot rows for "X" leave a list of two
          // items in document order.
          if (lotsBySymbol.containsKey(symbol)) {
            ArrayList<PositionItem> items = lotsBySymbol.get(symbol);
            if (items != null) {
              items.add(posItem);
            } else {
              items = new ArrayList<PositionItem>();
              items.add(posItem);
            }
            lotsBySymbol.put(symbol, items);
          } else {
            ArrayList<PositionItem> items = new ArrayList<PositionItem>();
            items.add(posItem);
            lotsBySymbol.put(symbol, items);
          }
        }

        break;
      // Ordinals 8 and 9 only toggle the section flag when their start tags arrive. End tags
      // change nothing, because handleEndElement is empty.
      case 8:
        inSummarySection = true;
        break;
      case 9:
        inSummarySection = false;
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
    // The lot map is stored before the summary map, and both carry the same header values. The
    // symbol requests follow only after both stores.
    ExchangeCache2.getInstance().storeSeries(lotsBySymbol, exchange, currency, marginAccountType, timestamp);
    ExchangeCache2.getInstance().storeQuotes(summariesBySymbol, exchange, currency, marginAccountType, timestamp);

    for (Map.Entry<String, OrderParams> entry : summariesBySymbol.entrySet()) {
      OrderParams summary = entry.getValue();
      // Empty symbols are skipped. Since map keys are unique, each other summarized symbol is
      // requested once, in sorted order.
      if (!summary.getSymbol().isEmpty()) {
        DataCache.getInstance().requestSymbol(summary.getSymbol());
      }
    }
  }
}
