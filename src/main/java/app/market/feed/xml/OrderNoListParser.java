/*
 * Collects order numbers from a list response into a per-instance ArrayList, one per tag with
 * ordinal 7, kept in document order. On reset, it passes that list to DataManager.loadSymbols.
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

public class OrderNoListParser extends XmlResponseHandler {
	/**
	 * Created once in the constructor and never cleared here, so a second document parsed by the
	 * same instance would append to the earlier numbers.
	 */
	private ArrayList<String> orderNos = null;
	
	public OrderNoListParser(InputSource input) {
		super(input);
		orderNos = new ArrayList<String>();
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// every tag with ordinal 7 contributes one order number
		switch(currentTag.ordinal()) {
		case 7	:	
			String orderNo = attrs.getValue(uri, TradeField.ORDER_NO.getCode());
			// Duplicates are kept, and a tag lacking the attribute adds a null element.
			orderNos.add(orderNo);
			break;
		}
	} 

	@Override
	protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	protected void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {		
	}

	@Override
	public void reset() {
		// Passes this parser's own list reference rather than building a new list.
		DataManager.getInstance().loadSymbols(orderNos);
	}
	@Override
	protected void onParseComplete() {
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
	}

	@Override
	protected void onDocumentStart() throws SAXException {
	}

	
}
