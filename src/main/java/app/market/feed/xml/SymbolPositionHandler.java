/*
 * Turns each ROW element of a holdings response into a Holding and appends it to a list in
 * document order. Each Holding gets the row's symbol class, symbol number and four share
 * quantities. The ANSWERS element and all other callbacks are ignored. reset passes the handler to
 * EventDispatcher.notifyAuthEvent, and listeners take the list from getPositions.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.margin.Holding;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;

public class SymbolPositionHandler extends XmlResponseHandler {
	private List<Holding> positions=new ArrayList<Holding>();
	
	public SymbolPositionHandler(InputSource input) {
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
			break;
		case ROW:
			// All six values stay strings exactly as sent. A missing attribute reaches its setter
			// as null, and no row is skipped.
			String symbolClass = attrs.getValue(namespace, TradeField.SYMBOL_CLASS.getCode());
			String symbolNo = attrs.getValue(namespace, TradeField.SYMBOL_NO.getCode());
			String holdShare = attrs.getValue(namespace, TradeField.HOLD_SHARE.getCode());
			String coverShare = attrs.getValue(namespace, TradeField.COVER_SHARE.getCode());
			String ledgerShare = attrs.getValue(namespace, TradeField.LEDGER_SHARE.getCode());
			String onHandShare = attrs.getValue(namespace, TradeField.ON_HAND_SHARE.getCode());
			
			Holding position = new Holding();
			position.setSymbolClass(symbolClass);
			position.setHoldShare(holdShare);
			position.setCoverShare(coverShare);
			position.setLedgerShare(ledgerShare);
			position.setOnHandShare(onHandShare);
			position.setSymbolNo(symbolNo);
			positions.add(position);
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
		EventDispatcher.getInstance().notifyAuthEvent(this);
	}
	
	/**
	 * Returns the live list; with no ROW elements it is empty, never null.
	 */
	public List<Holding> getPositions() {
		return positions;
	}
}
