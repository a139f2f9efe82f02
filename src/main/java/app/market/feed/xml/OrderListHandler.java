/*
 * Builds a list of LedgerEntry objects from the order records in an XML response and hands the
 * handler to EventDispatcher.notifyOrderList on reset. handleStartElement creates one entry, in
 * document order, for each element whose inherited currentTag has ordinal 7. Every other tag is
 * ignored, and the remaining SAX hooks are empty.
 */
package app.market.feed.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.margin.LedgerEntry;

public class OrderListHandler extends XmlResponseHandler {
	/**
	 * Entries are appended in parse order and never cleared, so duplicate records are kept as
	 * separate entries.
	 */
	private List<LedgerEntry> orders = new ArrayList<LedgerEntry>();
	
	public OrderListHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

		switch(currentTag.ordinal()) {
			case 4:
				break;
			case 7: {
				String orderNo = atts.getValue(namespaceURI, TradeField.ORDER_NO.getCode());
				String tradeNo = atts.getValue(namespaceURI, TradeField.TRADE_NO.getCode());
				String symbol = atts.getValue(namespaceURI, TradeField.SYMBOL.getCode());
				String fillQty = atts.getValue(namespaceURI, TradeField.FILL_QTY.getCode());
				String qty = atts.getValue(namespaceURI, TradeField.QTY.getCode());
				String coverShare = atts.getValue(namespaceURI, TradeField.COVER_SHARE.getCode());
				String coverQty = atts.getValue(namespaceURI, TradeField.COVER_QTY.getCode());
				
				// Each order attribute is stored through the LedgerEntry setter in the same
				// position: order number as reference, trade number as description, symbol as
				// currency, fill quantity as amount, quantity as status, cover share as date, and
				// cover quantity as category.
				LedgerEntry entry = new LedgerEntry();
				entry.setReference(orderNo);
				entry.setDescription(tradeNo);
				entry.setCurrency(symbol);
				entry.setAmount(fillQty);
				entry.setStatus(qty);
				entry.setDate(coverShare);
				entry.setCategory(coverQty);
				this.orders.add(entry);
				break;
			}
			default: {
				break;
			}
		}
	}
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length) throws java.io.UnsupportedEncodingException  {
		
	}
	
	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyOrderList(this);
	}


	public List<LedgerEntry> getOrders() {
		return this.orders;
	}
	@Override
	protected void onDocumentStart() throws SAXException {
		
		
	}
	@Override
	protected void onParseComplete() {
	
	}
	@Override
	protected void onDocumentEnd() throws SAXException {
		
	}
}
