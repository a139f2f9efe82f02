/*
 * Parses a result code response by acting on the tag with ordinal 3. It runs that tag's result
 * attribute through SuccessFlag.fromCode, while ordinal 1 has an explicit case that does nothing.
 * Its reset reports the parser through the dispatcher's notifyResultCode.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.SuccessFlag;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

public class ResultCodeParser extends XmlResponseHandler {

	public ResultCodeParser(InputSource input) {
		super(input);
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		switch(currentTag.ordinal()) {
		case 1	:	
			break;
		case 3	:	
			// The raw attribute string goes straight to fromCode, so an absent attribute arrives
			// there as null.
			SuccessFlag.fromCode(attrs.getValue(uri, TradeField.RESULT.getCode()));
			break;
			
		}
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	protected void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {		
	}

	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyResultCode(this);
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
