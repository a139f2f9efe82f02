/*
 * Reads a SAX-parsed depth response: the root ANSWER or ANSWERS element supplies the symbol, and
 * each ROW element yields one bid entry and one ask entry. Each entry is a SessionCredentials
 * object used as a pair holder, with the premium in the token slot and the demand in the user-id
 * slot. When parsing ends, the handler passes itself to EventDispatcher's notifyMessage, and
 * listeners read the live arrays through the getters.
 */
package app.feed.update;

import android.util.SparseArray;

import app.cache.EventDispatcher;
import app.model.info.SessionCredentials;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds bid and ask depth from ROW rows. Both arrays are indexed by the row's ref number.
 */
public class BidAskHandler extends XmlResponseHandler {
	
	private String 							symbol 				= null;
	private SparseArray<SessionCredentials> bids  				= null;
	private SparseArray<SessionCredentials>	asks  				= null;


	@Override
	protected void onParseError() {
		
	}
	
	public BidAskHandler(InputSource input) {
		super(input);
		// Both arrays are created here so the getters return empty arrays, not null, even when no
		// ROW arrives.
		bids  = new SparseArray<>();
		asks  = new SparseArray<>();
	}

	@Override
	protected void onDocumentStart() throws SAXException {
		
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
		
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		
	}

	@Override
	protected void onStartElement(String uri, String localName, String qName, Attributes xmlAttributes)
			throws SAXException {
		
		switch(this.currentTag) {
			case ANSWER:
			case ANSWERS: {
			
				this.symbol = xmlAttributes.getValue(uri, FieldTag.BROADCAST_SYMBOL.getCode());
				String timestamp = xmlAttributes.getValue(uri, FieldTag.TIMESTAMP.getCode());
				break;				
			}
			case ROW: {
				// Integer.valueOf throws NumberFormatException if REF_NO is absent or not a
				// decimal integer. A repeated ref replaces the earlier bid and ask. SparseArray
				// keeps its keys sorted, so rows with ref 3 then ref 1 iterate as 1, then 3.
				String ref = xmlAttributes.getValue(uri, FieldTag.REF_NO.getCode());
				String bidDmd = xmlAttributes.getValue(uri, FieldTag.BID_DEMAND.getCode());
				String bidPrm = xmlAttributes.getValue(uri, FieldTag.BID_PREMIUM.getCode());
				SessionCredentials bid = new SessionCredentials();
				// Readers must call getToken for the premium and getUserId for the demand; the ask
				// entry below uses the same layout.
				bid.setToken(bidPrm);
				bid.setUserId(bidDmd);
				this.bids.put(Integer.valueOf(ref), bid);
				
				String askDmd = xmlAttributes.getValue(uri, FieldTag.ASK_DEMAND.getCode());
				String askPrm = xmlAttributes.getValue(uri, FieldTag.ASK_PREMIUM.getCode());
				SessionCredentials ask = new SessionCredentials();
				ask.setToken(askPrm);
				ask.setUserId(askDmd);
				this.asks.put(Integer.valueOf(ref), ask);
				break;
			}
			default: {
				break;
			}
		}
	}

	@Override
	protected void onEndElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public void onParseFinished() {
		EventDispatcher.getInstance().notifyMessage(this);
	}

	/**
	 * @return the asks
	 */
	public SparseArray<SessionCredentials> getAskQuotes() {
		return asks;
	}
	
	/**
	 * @return the bids
	 */
	public SparseArray<SessionCredentials> getBidQuotes() {
		return bids;
	}
	
	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}


}
