/*
 * Gathers the order-number attribute of each ROW start element into a list. In reset it passes
 * that list to DataManager.queueSymbols, rather than to EventDispatcher as the sibling handlers
 * do.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.DataManager;

/**
 * Collects the order number of every ROW element in document order. Duplicates are kept, and a
 * missing attribute adds null.
 */
public class OrderNumberHandler extends XmlResponseHandler {
	/**
	 * This class has no getter, so reset is the only way the list leaves the handler.
	 */
	private ArrayList<String> orderNumbers = null;
	public OrderNumberHandler(InputSource source) {
		super(source);
		orderNumbers = new ArrayList<String>();
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		switch(currentTag){
		case ROW:
			String orderNo = attr.getValue(namespace, TradeField.ORDER_NO.getCode());
			orderNumbers.add(orderNo);
			break;
		}
	}
	
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		// The list itself is passed and is not cleared afterwards, so another call hands over the
		// same entries plus any added since.
		DataManager.getInstance().queueSymbols(orderNumbers);
	}

	@Override
	protected void onDocumentEnd() throws SAXException {};
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName)
			throws SAXException {
		
	}
	
	@Override
	protected void onParseComplete() {};
	
}
