/*
 * Serves as the base for amend responses and acts on a single tag. At the start of the tag whose
 * ordinal is 3, it records the order number and the decoded order status, which callers read
 * through getOrderNo and getStatus. The end-element, character and document callbacks are empty,
 * and this class adds no reset of its own.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.OrderStatus;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public abstract class AmendOrderStatusParser extends XmlResponseHandler {
	/**
	 * All four fields stay null until a tag with ordinal 3 is seen, so the getters return null for
	 * a response lacking that tag; a second such tag overwrites the first values.
	 */
	private String orderNo = null; 
	private OrderStatus status = null;
	private String statusCode = null;
	private String retStatus = null;
	public AmendOrderStatusParser(InputSource input) {
		super(input);
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// the tag with ordinal 3 carries the amended order's status attributes
		switch(currentTag.ordinal()) {
		case 3	:	
			orderNo = attrs.getValue(uri, TradeField.ORDER_NO.getCode());
			attrs.getValue(uri, TradeField.AMEND_SEQ_NO.getCode());
			statusCode = attrs.getValue(uri, TradeField.ORDER_STATUS.getCode());
			retStatus = attrs.getValue(uri, TradeField.RET_STATUS.getCode());
			// Integer.valueOf throws NumberFormatException when the status attribute is missing or
			// not numeric, and orderNo is already assigned by then; a value of "2" becomes
			// OrderStatus.fromCode(2).
			status = OrderStatus.fromCode(Integer.valueOf(statusCode));
			// The return status goes through the same conversion, so a missing or non-numeric
			// value throws here even though status is already stored.
			OrderStatus.fromCode(Integer.valueOf(retStatus));
			attrs.getValue(uri, TradeField.ERR_NO.getCode());
			attrs.getValue(uri, TradeField.ERR_DESC.getCode());
			break;
		}
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	protected void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {		
	}

	public String getOrderNo(){
		return this.orderNo;
	}
	public OrderStatus getStatus(){
		return this.status;
	}
	@Override
	protected void onParseComplete() {
		
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
	}

	@Override
	protected void onDocumentStart() throws SAXException {
	}
}
