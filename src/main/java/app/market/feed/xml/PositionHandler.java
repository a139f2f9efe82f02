/*
 * Publishes the last available quantity and symbol read from the XML to
 * EventDispatcher.notifyPosition when reset runs. The SAX hooks other than handleStartElement do
 * nothing.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

/**
 * SAX Handler that reads the available quantity and symbol from the XML message.
 */
public class PositionHandler extends XmlResponseHandler {
	/**
	 * Package-private and null until a matching element supplies them; both are kept as the raw
	 * attribute strings.
	 */
	String availableQty;
	String symbol;
	public PositionHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
	
		switch(currentTag.ordinal()) {
			case 1: 
				break;
			// Ordinals 3 and 4 share one branch, so either tag reads the attributes. Each match
			// overwrites the previous pair, and a missing attribute sets that field back to null.
			// The branch then falls into default, which only breaks.
			case 3:
			case 4: {
				this.availableQty = atts.getValue(namespaceURI, TradeField.AVAILABLE_QTY.getCode());
				this.symbol = atts.getValue(namespaceURI, TradeField.SYMBOL.getCode());				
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
		EventDispatcher.getInstance().notifyPosition(this);
	}

	public String getAvailableQty() {
		return availableQty;
	}

	public String getSymbol() {
		return symbol;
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
