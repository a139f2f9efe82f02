/*
 * Loads error descriptions from a response into the shared AssetConfig map. Each tag with ordinal
 * 7 creates or updates the ReferenceData entry for its error code, and reset then calls
 * notifyObservers on the same singleton. Tags with ordinal 3 or 4 only have their item count
 * attribute parsed as an integer.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.codes.TradeField;
import app.message.XmlResponseHandler;
import app.margin.ReferenceData;
import app.api.response.AssetConfig;

public class ErrorInfoParser extends XmlResponseHandler {
	public ErrorInfoParser(InputSource input) {
		super(input);
	}

	@Override
	protected void handleStartElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		switch(currentTag.ordinal()) {
		case 3	:	
		case 4	:	
			// Integer.valueOf throws NumberFormatException if the count attribute is absent or not
			// numeric, which aborts the callback for that tag.
			Integer.valueOf(attrs.getValue(uri, TradeField.TOTAL_ITEM.getCode())).intValue();
			break; 
		case 7	:
			// one error entry: merge its descriptions into the shared map keyed by error code
			String errorCode = attrs.getValue(uri, TradeField.ERROR_CODE.getCode()); 
			attrs.getValue(uri, TradeField.ERROR_CATEGORY.getCode());
			String errorDesc = attrs.getValue(uri, TradeField.ERROR_DESC.getCode());
			String scErrorDesc = attrs.getValue(uri, TradeField.SC_ERROR_DESC.getCode());
			String tcErrorDesc = attrs.getValue(uri, TradeField.TC_ERROR_DESC.getCode());
			
			ReferenceData ref;
			// An existing entry is reused and its fields overwritten, so a code repeated in the
			// response keeps only its last descriptions; the put below stores the same object
			// back.
			if(AssetConfig.getInstance().getMap().containsKey(errorCode)){
				ref = (ReferenceData) AssetConfig.getInstance().getMap().get(errorCode);
			} else {
				ref = new ReferenceData();
			}
			// The fields are filled as code = generic description, name = sc description and value
			// = tc description, and any attribute absent from the tag stores null.
			ref.setCode(errorDesc);
			ref.setName(scErrorDesc); 
			ref.setValue(tcErrorDesc); 
			AssetConfig.getInstance().getMap().put(errorCode, ref);
			break;  
		}
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	protected void handleCharacters(char ch[], int start, int length) throws UnsupportedEncodingException {		
	}

	@Override
	public void reset() {
		AssetConfig.getInstance().notifyObservers();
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
