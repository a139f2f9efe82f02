/*
 * Handles a reply whose content of interest is the ANSWER element's RESULT attribute. The handler
 * keeps no fields, and reset passes it to EventDispatcher.notifyResultCheck.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class ResultCheckHandler extends XmlResponseHandler {

	public ResultCheckHandler(InputSource input) {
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
		switch (currentTag) {
		case ANSWER:
			// Any exception raised inside this block is caught here, so it does not stop the
			// parse.
			try {
				String successFlag = attrs.getValue(namespace, TradeField.RESULT.getCode());
				if("1".equals(successFlag)){
				}else{
				}				
			} catch (Exception e) {
			}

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
	
	/**
	 * Listeners receive only the handler itself, which exposes no parsed values.
	 */
	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyResultCheck(this);
	}
	
}
