/*
 * Collects cash balance records from an XML response as a SAX parser streams it, then hands itself
 * to the shared EventDispatcher. handleStartElement checks the inherited currentTag, and for each
 * element whose tag ordinal is 7 it copies six attributes into a new CashBalance, which it stores
 * by currency. The other parsing hooks do nothing. After reset runs, listeners read the result
 * through getAccounts.
 */
package app.market.feed.xml;

import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.ProductAccountType;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.margin.CashBalance;

public class AccountBalanceHandler extends XmlResponseHandler {
	/**
	 * Keyed by currency code, so a later element with the same currency replaces the earlier
	 * balance. An element without a currency attribute is stored under the null key, which HashMap
	 * allows.
	 */
	private HashMap<String, CashBalance> accounts = new HashMap<String, CashBalance>();
	
	public AccountBalanceHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

		// Ordinals 3 and 4 are matched only to do nothing, which has the same effect as the
		// default branch.
		switch(currentTag.ordinal()) {
			case 3:
				break;
			case 4:
				break;
			case 7: {
				String accountId = atts.getValue(namespaceURI, TradeField.ACCOUNT_ID.getCode());
				ProductAccountType type = ProductAccountType.fromCode(atts.getValue(namespaceURI, TradeField.ACCOUNT_TYPE.getCode()));
				String currency = atts.getValue(namespaceURI, TradeField.CURRENCY.getCode());
				String unsettled = atts.getValue(namespaceURI, TradeField.UNSETTLED.getCode());
				String unpresented = atts.getValue(namespaceURI, TradeField.UNPRESENTED.getCode());
				String fxRate = atts.getValue(namespaceURI, TradeField.FX_RATE.getCode());
				
				CashBalance account = new CashBalance();
				account.setAccountID(accountId);
				account.setAccountType(type);
				account.setCurrency(currency);
				account.setUnsettled(unsettled);
				account.setUnpresented(unpresented);
				account.setFxRate(fxRate);
				
				this.accounts.put(currency, account);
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
		// Passes this handler, with the balances gathered so far, to the dispatcher singleton;
		// nothing is cleared here.
		EventDispatcher.getInstance().notifyAccountBalance(this);
	}


	public HashMap<String, CashBalance> getAccounts() {
		// Returns the live map, so changes a caller makes are seen by this handler.
		return this.accounts;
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
