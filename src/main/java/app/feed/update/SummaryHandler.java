/*
 * Takes a market summary from the attributes of the root ANSWER or ANSWERS element of a SAX-parsed
 * response: symbol, last, high, low and open price, previous close, volume and open balance. Each
 * value is kept as the raw attribute string with no numeric parsing, and elements other than the
 * root are ignored. When parsing ends, the handler passes itself to EventDispatcher's
 * notifyStatus, and listeners read the values through the getters.
 */
package app.feed.update;

import app.cache.EventDispatcher;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SummaryHandler extends XmlResponseHandler {
	
	/**
	 * Every field is null until the root element is read, and stays null for any attribute it
	 * lacks, since SAX getValue returns null there.
	 */
	private String 	symbol 		  	= null;
	private String 	lastPrice 	  	= null;
	private String 	highPrice 	  	= null;
	private String 	lowPrice  	  	= null;
	private String 	openPrice 	  	= null;
	private String 	prevClosePrice 	= null;
	private String 	volume 		  	= null;
	private String 	openBalance   	= null;

	@Override
	protected void onParseError() {
		
	}
	
	public SummaryHandler(InputSource input) {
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
		
		// currentTag is set by XmlResponseHandler. ANSWER and ANSWERS share one branch, and a
		// second such element overwrites all eight fields.
		switch(this.currentTag) {
			case ANSWER:
			case ANSWERS: {
			
				// The symbol is read from BROADCAST_SYMBOL, not from SYMBOL, which is the tag the
				// request classes send.
				this.symbol = xmlAttributes.getValue(uri, FieldTag.BROADCAST_SYMBOL.getCode());
				String timeStamp = xmlAttributes.getValue(uri, FieldTag.TIMESTAMP.getCode());
				
				this.lastPrice = xmlAttributes.getValue(uri, FieldTag.LAST_PRICE.getCode());
				
				String last_qty   			= xmlAttributes.getValue(uri, FieldTag.LAST_QTY.getCode());
				
				this.highPrice 		= xmlAttributes.getValue(uri, FieldTag.HIGH_PRICE.getCode());	
				
				this.lowPrice 		= xmlAttributes.getValue(uri, FieldTag.LOW_PRICE.getCode());
				
				this.openPrice = xmlAttributes.getValue(uri, FieldTag.OPEN_PRICE.getCode());
				
				this.prevClosePrice 	= xmlAttributes.getValue(uri, FieldTag.PREV_CLOSE_PRICE.getCode());
				
				this.volume 			= xmlAttributes.getValue(uri, FieldTag.VOLUME.getCode());
				
				this.openBalance	= xmlAttributes.getValue(uri, FieldTag.OPEN_BALANCE.getCode());
				
				String last_price_flag	= xmlAttributes.getValue(uri, FieldTag.NO_LAST_PRICE.getCode());
				Boolean isFirstPrice = "1".equals(last_price_flag);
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
		// Listeners receive this handler itself, so they see whatever the fields held at the end
		// of parsing, including nulls.
		EventDispatcher.getInstance().notifyStatus(this);
	}

	/**
	 * @return the highPrice
	 */
	public String getHighPrice() {
		return highPrice;
	}

	/**
	 * @return the lastPrice
	 */
	public String getLastPrice() {
		return lastPrice;
	}

	/**
	 * @return the lowPrice
	 */
	public String getLowPrice() {
		return lowPrice;
	}

	/**
	 * @return the openBalance
	 */
	public String getOpenBalance() {
		return openBalance;
	}

	/**
	 * @return the openPrice
	 */
	public String getOpenPrice() {
		return openPrice;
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

	/**
	 * @return the volume
	 */
	public String getVolume() {
		return volume;
	}


}
