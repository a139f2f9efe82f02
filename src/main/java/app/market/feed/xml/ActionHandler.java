/*
 * Reads a single outcome flag from an XML action response and reports it through the
 * EventDispatcher singleton. During SAX parsing, handleStartElement decodes the result attribute
 * whenever the inherited currentTag has ordinal 3. reset then passes the handler to notifyAction
 * so that listeners can call getResult.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.OutcomeFlag;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public class ActionHandler extends XmlResponseHandler {
	/**
	 * Stays null until an element with tag ordinal 3 is seen; if several are seen, the last one
	 * wins.
	 */
	private OutcomeFlag result = null;

	/**
	 * @param imputSource contains the feed xml stream message.
	 */
	public ActionHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				this.result = OutcomeFlag.fromCode( atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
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
		EventDispatcher.getInstance().notifyAction(this);
	}


	public OutcomeFlag getResult() {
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
