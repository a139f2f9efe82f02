/*
 * Ignores the body of a service-status response entirely, since every parser callback is empty. On
 * reset it passes itself to SessionManager.notifyServiceStatus. The notification itself, not any
 * parsed value, is what this handler delivers.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.SessionManager;
import app.message.XmlResponseHandler;

public class ServiceStatusHandler extends XmlResponseHandler {

	public ServiceStatusHandler(InputSource input) {
		super(input);
	}

	@Override
	protected void onDocumentStart() throws SAXException {
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
	}

	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attrs)
			throws SAXException {
	}

	@Override
	protected void handleEndElement(String namespace, String localName, String qName) throws SAXException {
		
	}

	@Override
	protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
		
	}

	@Override
	protected void onParseComplete() {
		
	}
	
	@Override
	public void reset() {
		SessionManager.getInstance().notifyServiceStatus(this);
	}
}
