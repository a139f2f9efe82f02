package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.ExchangeType;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

/**
 * Of the ANSWER element's attributes, only the client margin is kept. The other values are read into
 * locals and dropped when the method returns.
 */
public class ClientMarginHandler extends XmlResponseHandler {
	private String clientMargin = null;

	public ClientMarginHandler(InputSource source) {
		super(source);
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		switch(currentTag){
		case ANSWER:
			// Any exception from the exchange lookup, including one caused by a missing attribute,
			// is swallowed. This lets the margin below still be read.
			try{
			String exchange = attr.getValue(namespace, TradeField.EXCHANGE.getCode());
			ExchangeType.fromCode(exchange);
			}catch(Exception ex){
				// a failed exchange lookup is ignored
			}

			String currency = attr.getValue(namespace, TradeField.CURRENCY.getCode());
			String currencyRate = attr.getValue(namespace, TradeField.CURRENCY_RATE.getCode());
			String fpl = attr.getValue(namespace, TradeField.FPL.getCode());
			// With several ANSWER elements the last one wins. The field is null when that element
			// lacks the attribute.
			this.clientMargin = attr.getValue(namespace, TradeField.CLIENT_MARGIN.getCode());
			String openBal = attr.getValue(namespace, TradeField.OPEN_BAL.getCode());
			String maxMargin = attr.getValue(namespace, TradeField.MAX_MARGIN.getCode());
			String period = attr.getValue(namespace, TradeField.PERIOD.getCode());
			String marginPercent = attr.getValue(namespace, TradeField.MARGIN_PERCENT.getCode());
			String maintainMarginPercent = attr.getValue(namespace, TradeField.MAINTAIN_MARGIN_PERCENT.getCode());
			String marginMagnify = attr.getValue(namespace, TradeField.MARGIN_MAGNIFY.getCode());
			break;
		}
	}
	
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyClientMargin(this);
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
	 * Returned as the raw attribute string, unparsed.
	 */
	public String getClientMargin(){
		return this.clientMargin;
	}

}
