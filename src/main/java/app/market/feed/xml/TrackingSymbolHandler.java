/*
 * Uses the inherited start-element parsing and, on reset, reports a connection event with the
 * value true through EventDispatcher.
 */
package app.market.feed.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;

public class TrackingSymbolHandler extends AmendOrderStatusParser {

	public TrackingSymbolHandler(InputSource input) {
		super(input);
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
		super.handleStartElement(namespace, localName, qName, attributes);
		
	}
	
	
	
	@Override
	public void reset() {
		// No super call, so the parent's reset does not run.
		EventDispatcher.getInstance().notifyConnectionEvent(this,true);
	}
}
