/*
 * Collects the outcome of a registration request from an XML response and reports it through
 * EventDispatcher.notifyRegistration when reset is called. On an element whose inherited
 * currentTag has ordinal 3, handleStartElement reads the result, registration id, one-time key,
 * client code and logon id. The one-time key arrives Base64-encoded and is decoded before it is
 * stored.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.LogonOutcome;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import android.util.Base64;

/**
 * XML SAX handler for Registration
 */
public class RegistrationHandler extends XmlResponseHandler {
	/**
	 * Registration result.
	 */
	private LogonOutcome result = null;
	/**
	 * The registration ID.
	 */
	private String registrationId = null;
	/**
	 * Holds the decoded key, or null when the response carries none.
	 */
	private String oneTimeKey = null;
	private String clientCode = null;
	private String logonId = null;
	public RegistrationHandler(InputSource imputSource) {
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
				this.registrationId = atts.getValue(namespaceURI, TradeField.REGISTRATION_ID.getCode());
				String encodedKey = atts.getValue(namespaceURI, TradeField.ONE_TIME_KEY.getCode());
				// The null check keeps a response without a key away from Base64.decode. Flag 0 is
				// the DEFAULT mode, and the bytes become a String in the platform default charset.
				this.oneTimeKey = encodedKey == null ? null : new String(Base64.decode(encodedKey, 0));
				this.clientCode = atts.getValue(namespaceURI, TradeField.CLIENT_CODE.getCode());
				this.logonId = atts.getValue(namespaceURI, TradeField.LOGON_ID.getCode());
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
		EventDispatcher.getInstance().notifyRegistration(this);
	}


	public String getClientCode() {
		return clientCode;
	}

	public String getLogonId() {
		return logonId;
	}

	public String getOneTimeKey() {
		return oneTimeKey;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public LogonOutcome getResult() {
		return this.result;
	}

	/**
	 * Returns the same field as getResult, under a second name.
	 */
	public LogonOutcome getStatus() {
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
