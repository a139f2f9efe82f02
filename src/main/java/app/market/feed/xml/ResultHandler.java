/*
 * Reads a PIN change result code from an XML response and hands the handler to
 * EventDispatcher.notifyChangePinResponse when reset runs. Only the result attribute of an element
 * whose inherited currentTag has ordinal 3 is read. All other elements and the other SAX hooks are
 * ignored.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.PinChangeResult;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public class ResultHandler extends XmlResponseHandler {
	/**
	 * Null until such an element is parsed; if there are several, the last one parsed is kept.
	 */
	private PinChangeResult result = null;
	
	public ResultHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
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
		EventDispatcher.getInstance().notifyChangePinResponse(this);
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
