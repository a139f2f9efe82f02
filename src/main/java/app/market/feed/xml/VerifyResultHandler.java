/*
 * Turns the result code of a verify response into a PinChangeResult and hands the handler to
 * EventDispatcher.notifyVerifyResult when reset runs. handleStartElement acts only on an element
 * whose inherited currentTag has ordinal 3. The other SAX hooks are empty, so nothing is notified
 * at document end.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.PinChangeResult;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

/**
 * SAX Handler that reads the result attribute of the XML message.
 */
public class VerifyResultHandler extends XmlResponseHandler {
	/**
	 * Null until a matching element is parsed; a later match replaces it.
	 */
	private PinChangeResult result = null;
	
	/**
	 * @param imputSource contains the feed xml stream message.
	 */
	public VerifyResultHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				// SAX getValue yields null for a missing attribute, and that null is passed to
				// fromCode as it is.
				this.result = PinChangeResult.fromCode( atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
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
		EventDispatcher.getInstance().notifyVerifyResult(this);
	}


	public PinChangeResult getResult() {
		return this.result;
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
