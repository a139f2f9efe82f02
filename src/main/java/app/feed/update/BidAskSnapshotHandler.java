package app.feed.update;

import app.cache.EventDispatcher;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds a single bid and ask pair read straight from the root element's attributes. Unlike
 * BidAskHandler, it reads no ROW rows.
 */
public class BidAskSnapshotHandler extends XmlResponseHandler {
	
	private String symbol 	  	= null;
	private String bidPremium  	= null;
	private String bidDemand  	= null;
	private String askPremium 	= null;
	private String askDemand  	= null;

	@Override
	protected void onParseError() {
		
	}
	
	public BidAskSnapshotHandler(InputSource input) {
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
		
		// Only the root element is read. Any attribute it lacks leaves the matching field null,
		// because Attributes.getValue returns null when a name is absent.
		switch(this.currentTag) {
			case ANSWER:
			case ANSWERS: {
			
				this.symbol = xmlAttributes.getValue(uri, FieldTag.BROADCAST_SYMBOL.getCode());
				String timestamp = xmlAttributes.getValue(uri, FieldTag.TIMESTAMP.getCode());
				this.bidPremium = xmlAttributes.getValue(uri, FieldTag.BID_PREMIUM.getCode());
				this.bidDemand = xmlAttributes.getValue(uri, FieldTag.BID_DEMAND.getCode());
				this.askPremium = xmlAttributes.getValue(uri, FieldTag.ASK_PREMIUM.getCode());
				this.askDemand = xmlAttributes.getValue(uri, FieldTag.ASK_DEMAND.getCode());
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
		// Reported through notifyError, unlike BidAskHandler, and this handler carries only the five
		// root-level strings.
		EventDispatcher.getInstance().notifyError(this);
	}

	/**
	 * @return the askPremium
	 */
	public String getAskPremium() {
		return askPremium;
	}

	/**
	 * @return the askDemand
	 */
	public String getAskDemand() {
		return askDemand;
	}

	/**
	 * @return the bidPremium
	 */
	public String getBidPremium() {
		return bidPremium;
	}

	/**
	 * @return the bidDemand
	 */
	public String getBidDemand() {
		return bidDemand;
	}

	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}

}
