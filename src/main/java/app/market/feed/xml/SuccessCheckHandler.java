/*
 * Reads a LogonOutcome from an XML response and reports it to EventDispatcher.notifySuccessCheck
 * when reset is called. The result comes from the element whose inherited currentTag has ordinal
 * 3, and isSuccess turns it into a yes or no answer.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.LogonOutcome;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public class SuccessCheckHandler extends XmlResponseHandler {
	/**
	 * Protected, so subclasses may read or set it directly.
	 */
	protected LogonOutcome result = null;
	
	public SuccessCheckHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				this.result = LogonOutcome.fromCode( atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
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
		EventDispatcher.getInstance().notifySuccessCheck(this);
	}


	public LogonOutcome getResult() {
		return this.result;
	}
	public boolean isSuccess() {
		// A missing or FAIL result counts as failure, and any other LogonOutcome value counts as
		// success. For example, a response that was never parsed leaves result null, so this
		// returns false.
		return this.result != null && this.result != LogonOutcome.FAIL;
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
