/*
 * Parses a logon result from the response. At the start of the tag with ordinal 3, it converts the
 * result attribute with LogonResult.fromCode and keeps it in a field. Its reset then passes the
 * whole parser to the dispatcher, whose listeners read the value back through getResult.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.LogonResult;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

public class ResultParser extends XmlResponseHandler {
	/**
	 * This field stays null until a tag with ordinal 3 is parsed, and a second such tag replaces
	 * the first result.
	 */
	private LogonResult result = null;
	
	public ResultParser(InputSource input) {
		super(input);
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// only the tag with ordinal 3 carries the result attribute
		switch(currentTag.ordinal()) {
		case 3	:	
			// fromCode receives the raw attribute string, or null when the attribute is absent.
			result = LogonResult.fromCode(attrs.getValue(uri, TradeField.RESULT.getCode()));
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
		// Delivers this parser itself, so listeners read the result through getResult().
		EventDispatcher.getInstance().notifyResult(this);
	}
	public LogonResult getResult(){
		return result;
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
