/*
 * Handles an acknowledgement response without reading any of its content, since every SAX callback
 * here is empty. Parsing only drives the inherited handler, and reset reports this parser to the
 * event dispatcher as a watch event.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

public class AckParser extends XmlResponseHandler {

	public AckParser(InputSource input) {
		super(input);
	}
	
	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	protected void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {		
	}

	@Override
	public void reset() {
		// Hands this parser itself to the singleton dispatcher without reading or setting any
		// state first.
		EventDispatcher.getInstance().notifyWatchEvent(this);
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
