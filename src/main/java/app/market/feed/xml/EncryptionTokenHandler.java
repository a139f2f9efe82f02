/*
 * Pulls the ERND and ESESS attributes of the ANSWER element into fields and exposes them through
 * getters. On reset the handler passes itself to EventDispatcher.notifyQuoteEvent so listeners can
 * read both values.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class EncryptionTokenHandler extends XmlResponseHandler {
	private String ernd = null;
	private String esess = null;
	
	public EncryptionTokenHandler(InputSource input) {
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
		// If several ANSWER elements appear, the last one's values win. An absent attribute leaves
		// null, and with no ANSWER at all both getters return null.
		switch (currentTag) {
		case ANSWER:
			ernd = attrs.getValue(namespace, TradeField.ERND.getCode());
			esess = attrs.getValue(namespace, TradeField.ESESS.getCode());
			break;
		default:
			break;
		}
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
		EventDispatcher.getInstance().notifyQuoteEvent(this);
	}
	
	public String getErnd() {
		return ernd;
	}
	
	public String getEsess() {
		return esess;
	}
}
