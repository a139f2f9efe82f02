/*
 * Reads a PIN change result and a Base64-encoded one-time key from an XML response, then posts the
 * handler to EventDispatcher.notifyToken on reset. Both values come from the element whose
 * inherited currentTag has ordinal 3; the other SAX hooks do nothing.
 */
package app.market.feed.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.PinChangeResult;
import app.api.response.EventDispatcher;
import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import android.util.Base64;

public class TokenHandler extends XmlResponseHandler {
	private PinChangeResult result = null;
	private String oneTimeKey = null;
	
	public TokenHandler(InputSource imputSource) {
		super(imputSource);
	}
	
	@Override
	protected void handleEndElement(String namespaceURI, String localName,String qName) throws SAXException {
		
	}
	
	@Override
	protected void handleStartElement(java.lang.String namespaceURI,java.lang.String localName,java.lang.String qName,org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {
		switch(currentTag.ordinal()) {
			case 3: {
				this.result = PinChangeResult.fromCode(atts.getValue(namespaceURI, TradeField.RESULT.getCode()));
				String encodedKey = atts.getValue(namespaceURI, TradeField.ONE_TIME_KEY.getCode());
				// Decodes only when the attribute is present, using the DEFAULT mode of Base64
				// (flag 0) and the platform default charset; otherwise the key is set back to
				// null.
				this.oneTimeKey = encodedKey != null ? new String(Base64.decode(encodedKey, 0)) : null;
				break;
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
		EventDispatcher.getInstance().notifyToken(this);
	}


	/**
	 * Returns the decoded text, not the encoded attribute value.
	 */
	public String getOneTimeKey() {
		return oneTimeKey;
	}


	public PinChangeResult getResult() {
		return this.result;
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
