/*
 * Records logon details from the ANSWER element of a response as raw strings: logon time, logon
 * ID, account ID, first-logon marker, and upgrade server and port. On reset it passes itself to
 * EventDispatcher.notifyDepthEvent so listeners can read them through the getters. No value is
 * parsed or checked here. Each getter returns null when its attribute was absent or no ANSWER
 * element arrived.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class LogonInfoHandler extends XmlResponseHandler {

	private String logonTime = null;
	private String logonId = null;
	private String accountId = null;
	
	/**
	 * Kept exactly as sent. upgradePort in particular is a string, so a caller needing a number
	 * must parse it and handle a malformed value.
	 */
	private String firstLogon = null;
	private String upgradeServer = null;
	private String upgradePort = null;
	
	
	public LogonInfoHandler(InputSource input) {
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
			case ANSWERS:
				String failCount = attrs.getValue(namespace, TradeField.MAX_FAIL_COUNT.getCode());
				break;
			// A later ANSWER overwrites every field, with null wherever its attribute is missing.
			case ANSWER:
				logonTime = attrs.getValue(namespace, TradeField.LOGON_TIME.getCode());
				logonId = attrs.getValue(namespace, TradeField.LOGON_ID.getCode());
				accountId = attrs.getValue(namespace, TradeField.ACCOUNT_ID.getCode());
				String type = attrs.getValue(namespace, TradeField.TYPE.getCode());
				
				firstLogon = attrs.getValue(namespace, TradeField.FIRST_LOGON.getCode());
				upgradeServer = attrs.getValue(namespace, TradeField.UPGRADE_SERVER.getCode());
				upgradePort = attrs.getValue(namespace, TradeField.UPGRADE_PORT.getCode());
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
		EventDispatcher.getInstance().notifyDepthEvent(this);
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public String getFirstLogon() {
		return firstLogon;
	}
	
	public String getLogonId() {
		return logonId;
	}
	
	public String getLogonTime() {
		return logonTime;
	}
	
	public String getUpgradeServer() {
		return upgradeServer;
	}
	
	public String getUpgradePort() {
		return upgradePort;
	}
}
