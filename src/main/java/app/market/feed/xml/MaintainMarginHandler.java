/*
 * Picks three maintenance-margin percentage attributes off ANSWER or ANSWERS start elements: a
 * base one plus EO and GFIO variants, each under its own TradeField code. They are kept as
 * unparsed strings. Nothing is built or converted during parsing, and the other callbacks are
 * empty. reset passes the handler to EventDispatcher.notifyMaintainMargin, and the three getters
 * return the stored values.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

public class MaintainMarginHandler extends XmlResponseHandler {
	/**
	 * All three fields start null and change only in handleStartElement.
	 */
	private String maintainMarginPercent = null;
	private String maintainMarginPercentEo = null;
	private String maintainMarginPercentGfio = null;

	public MaintainMarginHandler(InputSource source) {
		super(source);
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		// ANSWER and ANSWERS are handled the same way. Whichever matching element comes last overwrites
		// all three fields, and an attribute missing on that element sets its field back to null.
		switch(currentTag){
		case ANSWER:
			this.maintainMarginPercent = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT.getCode());
			this.maintainMarginPercentEo = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT_EO.getCode());
			this.maintainMarginPercentGfio = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT_GFIO.getCode());
			break;
		case ANSWERS:
			this.maintainMarginPercent = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT.getCode());
			this.maintainMarginPercentEo = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT_EO.getCode());
			this.maintainMarginPercentGfio = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT_GFIO.getCode());
			break;
		}
	}
	
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		// Leaves the fields untouched, so a later parse with no ANSWER or ANSWERS element keeps
		// the previously stored values.
		EventDispatcher.getInstance().notifyMaintainMargin(this);
	}

	@Override
	protected void onDocumentEnd() throws SAXException {};
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName)
			throws SAXException {
		
	}
	
	@Override
	protected void onParseComplete() {};
	
	/**
	 * Null when no ANSWER or ANSWERS element carried the attribute.
	 */
	public String getMaintainMarginPercent(){
		return this.maintainMarginPercent;
	}
	
	/**
	 * Returns null when the last matching element lacked the EO attribute.
	 */
	public String getMaintainMarginPercentEo(){
		return this.maintainMarginPercentEo;
	}
	
	/**
	 * Same rule as above, for the GFIO code.
	 */
	public String getMaintainMarginPercentGfio(){
		return this.maintainMarginPercentGfio;
	}

}
