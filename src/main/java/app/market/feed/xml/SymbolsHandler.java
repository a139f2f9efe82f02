package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

/**
 * Keeps the symbols attribute of the ANSWER element. With several ANSWER elements the last one wins,
 * even if it lacks the attribute.
 */
public class SymbolsHandler extends XmlResponseHandler {
	private String symbols = null;
	public SymbolsHandler(InputSource source) {
		super(source);
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		switch(currentTag){
		case ANSWER:
			this.symbols = attr.getValue(namespace, TradeField.SYMBOLS.getCode());
			String lastSync = attr.getValue(namespace, TradeField.LAST.getCode());
			break;
		}
	}
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		EventDispatcher.getInstance().notifySymbols(this);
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
	 * Null until an ANSWER element is seen, or when that element has no symbols attribute.
	 */
	public String getSymbols(){
		return this.symbols;
	}

}
