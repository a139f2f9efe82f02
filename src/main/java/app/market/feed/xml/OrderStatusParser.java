/*
 * Serves as the base for order-status responses and acts on a single tag. At the start of the tag
 * whose ordinal is 3, it records the order number, the raw status code and the decoded OrderStatus
 * for subclasses and the public getters. Unlike the return-status base, it reads no return-status
 * attribute.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.OrderStatus;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;

public abstract class OrderStatusParser extends XmlResponseHandler {
	/**
	 * These fields stay null until a tag with ordinal 3 is parsed, and a repeated tag overwrites
	 * them.
	 */
	protected String orderNo = null; 
	protected OrderStatus status = null;
	protected String statusCode = null;
	public OrderStatusParser(InputSource input) {
		super(input);
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// the tag with ordinal 3 carries the order status attributes
		switch(currentTag.ordinal()) {
		case 3	:	
			orderNo = attrs.getValue(uri, TradeField.ORDER_NO.getCode());
			statusCode = attrs.getValue(uri, TradeField.ORDER_STATUS.getCode());
			// Integer.valueOf throws NumberFormatException when the status attribute is missing or
			// not numeric, leaving orderNo and statusCode set but status unchanged.
			status = OrderStatus.fromCode(Integer.valueOf(statusCode));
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
