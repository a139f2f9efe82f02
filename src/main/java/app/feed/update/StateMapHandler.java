package app.feed.update;

import app.cache.EventDispatcher;
import app.model.info.MarketStatusPair;
import app.protocol.types.MarketStatus;
import app.request.XmlResponseHandler;
import app.trade.protocol.tag.FieldTag;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Collects market status updates from one response, keyed by ATS code, then hands itself to the
 * dispatcher once parsing ends.
 */
public class StateMapHandler extends XmlResponseHandler {

	private String timestamp = null;
	private HashMap<String, MarketStatusPair> entries 	= null;
	
	public StateMapHandler(InputSource input) {
		super(input);
		this.entries = new HashMap<>();
	}

	@Override
	protected void onParseError() {
		
	}

	@Override
	protected void onDocumentStart() throws SAXException {
		
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
		
	}

	@Override
	protected void onCharacters(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		
	}

	@Override
	protected void onStartElement(String uri, String localName, String qName, Attributes xmlAttributes)
			throws SAXException {
		
		// Only the root response element and ROW elements carry data; every other element is
		// ignored.
		switch(this.currentTag) {
			case ANSWER:
			case ANSWERS: {
				this.timestamp = xmlAttributes.getValue(uri, FieldTag.TIMESTAMP.getCode());
				break;				
			}
			case ROW: {
				String ref = xmlAttributes.getValue(uri, FieldTag.REF_NO.getCode());
				String atsCode = xmlAttributes.getValue(uri, FieldTag.ATS_CODE.getCode());
				String fixStateNumber = xmlAttributes.getValue(uri, FieldTag.STATE_NUMBER.getCode());
				String rawStateNumber = xmlAttributes.getValue(uri, FieldTag.RAW_STATE_NUMBER.getCode());
				
				MarketStatusPair info = new MarketStatusPair();
				// The raw state number becomes the previous status and the FIX state number
				// becomes the current one.
				info.setPreviousStatus(MarketStatus.fromCode(rawStateNumber));
				info.setStatus(MarketStatus.fromCode(fixStateNumber));
				
				// A later ROW with the same ATS code replaces the earlier entry. A missing ATS
				// code gives a null key, which HashMap holds as one entry.
				this.entries.put(atsCode, info);
				break;
			}
			default: {
				break;
			}
		}

	}

	@Override
	protected void onEndElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	@Override
	public void onParseFinished() {
		// Listeners get this handler itself, and getStatusMap returns the live map rather than a
		// copy.
		EventDispatcher.getInstance().notifyStateMap(this);
	}

	/**
	 * @return the entries
	 */
	public HashMap<String, MarketStatusPair> getStatusMap() {
		return entries;
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Empties the map once the cache has copied it.
	 */
	public void reset() {
		entries.clear();
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

}
