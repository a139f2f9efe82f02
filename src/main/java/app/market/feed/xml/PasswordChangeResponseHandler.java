/*
 * Captures a password-change reply. It stores the ANSWER element's result code, its ESESS value
 * and the value under ERND_CHAGNE_PWD. reset hands the handler to
 * EventDispatcher.notifyPasswordChange so listeners can call isSuccess and read the two values.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class PasswordChangeResponseHandler extends XmlResponseHandler {
	private String result = null;
	private String esess = null;
	private String erndChangePwd = null;
	
	public PasswordChangeResponseHandler(InputSource input) {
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
			result = attrs.getValue(namespace, TradeField.RESULT.getCode());
			esess = attrs.getValue(namespace, TradeField.ESESS.getCode());
			erndChangePwd = attrs.getValue(namespace, TradeField.ERND_CHAGNE_PWD.getCode());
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
		EventDispatcher.getInstance().notifyPasswordChange(this);
	}
	
	public String getErndChangePwd() {
		return erndChangePwd;
	}
	
	public String getEsess() {
		return esess;
	}
	
	/**
	 * True only for the exact string "1"; null, "0", " 1" and "01" all give false because equals
	 * compares the whole string. Calling equals on the literal avoids a NullPointerException when
	 * no result was received.
	 */
	public boolean isSuccess() {
		if("1".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
}
