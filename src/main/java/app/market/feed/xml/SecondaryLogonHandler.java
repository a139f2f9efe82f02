/*
 * Parses a secondary logon response and forwards the handler to
 * EventDispatcher.notifySecondaryLogon on reset. On an element whose inherited currentTag has
 * ordinal 3, it reads the result, client code and logon id, and Base64-decodes the one-time key. A
 * missing key attribute leaves oneTimeKey null instead of being passed to the decoder. The
 * remaining SAX hooks are empty.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.LogonResult;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import android.util.Base64;

public class SecondaryLogonHandler extends XmlResponseHandler {
	/**
	 * All four fields stay null until a matching element is parsed, and each later match
	 * overwrites them.
	 */
	private LogonResult result = null;
	private String oneTimeKey = null;
	private String clientCode = null;
	private String logonId = null;
	
	/**
	 * @param imputSource contains the feed xml stream message.
	 */
	public SecondaryLogonHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	/**
	 * Get the info from xml message.
	 */
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				this.result = LogonResult.fromCode(atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
				String encodedKey = atts.getValue(namespaceURI, TradeField.ONE_TIME_KEY.getCode());
				// Flag 0 selects the DEFAULT mode of Base64; the decoded bytes are turned into
				// text with the platform default charset.
				this.oneTimeKey = encodedKey == null ? null : new String(Base64.decode(encodedKey, 0));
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
		// Fires the dispatcher even when no matching element was seen, in which case every getter
		// returns null.
		EventDispatcher.getInstance().notifySecondaryLogon(this);
	}


	public String getClientCode() {
		return clientCode;
	}

	public String getLogonId() {
		return logonId;
	}

	/**
	 * Returns the decoded key, not the Base64 text from the XML.
	 */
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
