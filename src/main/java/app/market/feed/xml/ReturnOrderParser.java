/*
 * Parses a return-order response using the inherited order number, status and return-status
 * extraction unchanged. Its reset reports the parser through the dispatcher's login notification
 * with the flag false.
 */
package app.market.feed.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;

public class ReturnOrderParser extends OrderReturnStatusParser {

	public ReturnOrderParser(InputSource input) {
		super(input);
	}
	
	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		super.handleStartElement(uri, localName, qName, attrs);
	}

	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyLoginEvent(this, false);
	}

}
