/*
 * Parses an amend-sequence response on top of the inherited handler. The superclass first records
 * the order number and status from the tag with ordinal 3, and this override then reads the amend
 * sequence attribute from that same tag; reset reports a session event with the flag false.
 */
package app.market.feed.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.codes.TradeField;
import app.api.response.EventDispatcher;

public class AmendSeqParser extends OrderStatusParser {

	public AmendSeqParser(InputSource input) {
		super(input);
	}
	
	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// Runs first, so a status conversion failure there throws before the sequence attribute is
		// read.
		super.handleStartElement(uri, localName, qName, attrs);
		switch(currentTag.ordinal()) {
		case 3	:	
			attrs.getValue(uri, TradeField.AMEND_SEQ_NO.getCode());

			break;
	
		}
	}

	@Override
	public void reset() {
		EventDispatcher.getInstance().notifySessionEvent(this, false);
	}

}
