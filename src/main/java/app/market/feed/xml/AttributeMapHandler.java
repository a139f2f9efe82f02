/*
 * Reads ANSWER and ANSWERS start elements and fills a map from TimeSourceType to attribute value.
 * The map is created once in the constructor and filled by processAttributes. Callers read the
 * live map through getAttributes, and reset passes the whole handler to
 * EventDispatcher.notifyAccountEvent. The remaining parse callbacks are empty.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.TimeSourceType;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

/**
 * Maps each attribute whose local name is a known TimeSourceType code to its raw value. Both ANSWER
 * and ANSWERS elements are read.
 */
public class AttributeMapHandler extends XmlResponseHandler {
	/**
	 * Keys are unique, so a later attribute with the same code replaces the earlier value, whether
	 * it comes in the same element or a later one.
	 */
	private HashMap<TimeSourceType, String> attributes = null;
	public AttributeMapHandler(InputSource source) {
		super(source);
		this.attributes = new HashMap<TimeSourceType, String>();
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		switch(currentTag){
		case ANSWER:
			processAttributes(namespace, attr);
			break;
		case ANSWERS:
			processAttributes(namespace, attr);
			break;
		}
	}
	
	// stores every attribute whose local name maps to a known type
	private void processAttributes(String namespace, Attributes attributes){
		int length = attributes.getLength();
		if(length>0){
			for(int index=0;index<length;index++){
				// The parameter shadows the field, so this.attributes is needed to reach the map.
				// Names for which fromCode returns null are skipped.
				if(TimeSourceType.fromCode(attributes.getLocalName(index))!=null)
					this.attributes.put(TimeSourceType.fromCode(attributes.getLocalName(index)), attributes.getValue(index));
			}
		}
	}
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		// Clears nothing: it passes this handler to the dispatcher, and getAttributes can be
		// reached through it.
		EventDispatcher.getInstance().notifyAccountEvent(this);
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
	
	public HashMap<TimeSourceType, String> getAttributes(){
		return this.attributes;
	}

}
