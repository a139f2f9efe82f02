/*
 * Captures the one-time key attribute from an XML response and reports it through
 * EventDispatcher.notifyModifyEvent when reset is called. Only elements whose inherited currentTag
 * has ordinal 3 are read. The value is stored exactly as sent, without the Base64 decoding that
 * other handlers in this package apply.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public class OneTimeKeyHandler extends XmlResponseHandler {
	private String oneTimeKey = null;
	public OneTimeKeyHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				// A later element with tag ordinal 3 replaces the stored key; a missing attribute
				// leaves it null.
				this.oneTimeKey =  atts.getValue(namespaceURI, TradeField.ONE_TIME_KEY.getCode());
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
		EventDispatcher.getInstance().notifyModifyEvent(this);
	}

	public String getOneTimeKey() {
		return oneTimeKey;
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
