/*
 * Builds a map of currencies from each ROW element of a response, keyed by the CURRENCY attribute.
 * Each entry is an AccountInfo whose account ID is set to that same currency code. reset hands the
 * whole map to ExchangeCache.setItems.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.ExchangeCache;
import app.margin.AccountInfo;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class CurrencyListHandler extends XmlResponseHandler {
	private HashMap<String, AccountInfo> currencies = new HashMap<String, AccountInfo>();
	
	public CurrencyListHandler(InputSource input) {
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
		switch(currentTag) {
		case ROW:
			String currency = attrs.getValue(namespace, TradeField.CURRENCY.getCode());
			String edesc = attrs.getValue(namespace, TradeField.EDESC.getCode());
			String cdesc = attrs.getValue(namespace, TradeField.CDESC.getCode());
			String gbdesc = attrs.getValue(namespace, TradeField.GBDESC.getCode());
			
			AccountInfo currencyInfo= new AccountInfo();
			currencyInfo.setAccountID(currency);
			
			// A repeated currency replaces the earlier entry. A row without the attribute is
			// stored under the null key, which HashMap accepts.
			currencies.put(currency, currencyInfo);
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
		// Called with whatever rows were parsed; with no ROW elements the map passed on is empty.
		ExchangeCache.getInstance().setItems(currencies);
	}
}
