/*
 * Collects one quote update from the attributes of the root ANSWER or ANSWERS element of a
 * SAX-parsed response: symbol, last price, ask and bid premium, and previous close, all kept as
 * raw strings. Every other element is skipped and the remaining parse callbacks are empty, so
 * nothing is read from child elements or text. Once parsing ends, the handler hands itself to
 * EventDispatcher, and listeners pull the values through the getters.
 */
package app.feed.update;

import app.cache.EventDispatcher;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ActionQuoteHandler extends XmlResponseHandler {
	
	/**
	 * All five fields start null. Each stays null for any attribute the root element lacks, since
	 * SAX getValue returns null for a missing attribute.
	 */
	private String 	symbol 		  	= null;
	private String 	lastPrice 	  	= null;
	private String 	askPremium 	  	= null;
	private String 	bidPremium  	= null;
	private String 	prevClosePrice 	= null;
	
	@Override
	protected void onParseError() {
		
	}
	
	public ActionQuoteHandler(InputSource input) {
		super(input);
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
		
		// currentTag comes from XmlResponseHandler. A second ANSWER or ANSWERS element would
		// overwrite every field, replacing earlier values with null wherever its attributes are
		// missing.
		switch(this.currentTag) {
			case ANSWER:
			case ANSWERS: {
			
				this.symbol = xmlAttributes.getValue(uri, FieldTag.BROADCAST_SYMBOL.getCode());
				String timeStamp = xmlAttributes.getValue(uri, FieldTag.TIMESTAMP.getCode());
				
				String updateAction = xmlAttributes.getValue(uri, FieldTag.ACTION.getCode());
				
				this.askPremium = xmlAttributes.getValue(uri, FieldTag.ASK_PREMIUM.getCode());
				this.bidPremium = xmlAttributes.getValue(uri, FieldTag.BID_PREMIUM.getCode());
				
				this.prevClosePrice = xmlAttributes.getValue(uri, FieldTag.PREV_CLOSE_PRICE.getCode());
				
				this.lastPrice = xmlAttributes.getValue(uri, FieldTag.LAST_PRICE.getCode());
				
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
		// Goes through notifyDepth to the account listeners. Listeners receive the whole
		// handler, and its fields are set only from the root element.
		EventDispatcher.getInstance().notifyDepth(this);
	}

	/**
	 * @return the askPremium
	 */
	public String getAskPremium() {
		return askPremium;
	}

	/**
	 * @return the bidPremium
	 */
	public String getBidPremium() {
		return bidPremium;
	}

	/**
	 * @return the lastPrice
	 */
	public String getLastPrice() {
		return lastPrice;
	}

	/**
	 * @return the prevClosePrice
	 */
	public String getPrevClosePrice() {
		return prevClosePrice;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}
}
