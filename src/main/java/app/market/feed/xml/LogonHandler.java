/*
 * Extracts logon details from an XML logon response and passes them to the EventDispatcher
 * singleton. When the inherited currentTag has ordinal 3, handleStartElement reads the result
 * code, Base64-decodes the one-time key, and keeps the client code and logon id. The other hooks
 * do nothing. reset hands the handler to notifyLogon, after which listeners read the values
 * through the getters.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.LogonResult;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import android.util.Base64;

public class LogonHandler extends XmlResponseHandler {
	/**
	 * The logon result.
	 */
	private LogonResult result = null;
	/**
	 * The decoded one time key.
	 */
	private String oneTimeKey = null;
	/**
	 * The client code associate with the account logon.
	 */
	private String clientCode = null;
	/**
	 * The logon Id.
	 */
	private String logonId = null;
	/**
	 * @param imputSource contains the feed xml stream message.
	 */
	public LogonHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		// Each element with tag ordinal 3 overwrites all four fields, so the last such element
		// decides what the getters return.
		switch(currentTag.ordinal()) {
			case 3: {
				this.result = LogonResult.fromCode(atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
				// Decodes with flag 0, the DEFAULT mode of android.util.Base64, then turns the
				// bytes into a String using the platform default charset.
				this.oneTimeKey = new String(Base64.decode(atts.getValue(namespaceURI, TradeField.ONE_TIME_KEY.getCode()), 0));
				this.clientCode = atts.getValue(namespaceURI, TradeField.CLIENT_CODE.getCode());
				this.logonId = atts.getValue(namespaceURI, TradeField.LOGON_ID.getCode());
				String pinLastChangeDateTime = atts.getValue(namespaceURI, TradeField.PIN_LAST_CHANGE_DATE_TIME.getCode());
				String pinLastVerifyDateTime = atts.getValue(namespaceURI, TradeField.PIN_LAST_VERIFY_DATE_TIME.getCode());
				String pinLastVerifyResult = atts.getValue(namespaceURI, TradeField.PIN_LAST_VERIFY_RESULT.getCode());
				String pinFailVerifyDateTime = atts.getValue(namespaceURI, TradeField.PIN_FAIL_VERIFY_DATE_TIME.getCode());
				String challengeLastVerifyDateTime = atts.getValue(namespaceURI, TradeField.CHALLENGE_LAST_VERIFY_DATE_TIME.getCode());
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
		// Listeners are notified from here and not from onParseComplete or onDocumentEnd, which
		// are empty.
		EventDispatcher.getInstance().notifyLogon(this);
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

	public LogonResult getResult() {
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
