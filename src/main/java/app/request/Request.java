/*
 * Base class for outgoing quote-server messages. A subclass picks a short type code and fills
 * attributes and rows, and toBytes renders them as a tag-based text message. The type code selects
 * one of three shapes through the static tables: system messages listed in messageTypes, data-feed
 * (Df) pushes listed in pushTypes, and API queries for any other code. Only system messages get a
 * request id from RequestIdAllocator.
 */
package app.request;

import app.cache.RequestIdAllocator;
import app.protocol.types.MessageType;
import app.protocol.types.SymbolPushType;
import app.session.Session;
import app.trade.protocol.tag.FieldTag;
import app.util.ClassInfoFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Request {
	private final static HashMap<Short, MessageType> messageTypes = new HashMap<>();
	private final static HashMap<Short, SymbolPushType> pushTypes = new HashMap<>();
	private final static HashMap<Short, SymbolPushType> queryTypes = new HashMap<>();
	
	static {
		// system message types
		messageTypes.put((short) 1, MessageType.SESSION_VERIFY_REQ);
		messageTypes.put((short) 2, MessageType.HEARTBEAT);
		// push message types
		pushTypes.put((short) 12, SymbolPushType.SYMBOL_EXCHANGESTATUS);
		pushTypes.put((short) 13, SymbolPushType.SYMBOL_PRICEDEPTH);
		pushTypes.put((short) 14, SymbolPushType.SYMBOL_PRICEINFO_BIDASK);
		pushTypes.put((short) 11, SymbolPushType.SYMBOL_PRICEINFO_PRICE);
		pushTypes.put((short) 16, SymbolPushType.SYMBOL_PROFITLOSS_BIDASK);
		// client query messages
		queryTypes.put((short) 15, SymbolPushType.CLIENT_SYMBOL_QUERYPRICE);
	}
	
	protected final short type;
	protected final int reference;
	/**
	 * The buffer is reused and cleared by each toBytes call, so one instance must not render from
	 * two threads at once.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	protected ArrayList<HashMap<FieldTag, String>> rows = new ArrayList<HashMap<FieldTag, String>>();
	protected HashMap<FieldTag, String> attributes = new HashMap<FieldTag, String>();
	
	protected Request(short type) {
		this.type = type;
		// Codes outside messageTypes get -1, and toBytes writes the reference only for system
		// messages.
		if(messageTypes.containsKey(type))	this.reference = RequestIdAllocator.getInstance().allocateId(type); 
		else 								this.reference = -1; // query and push request does not use req-id
	}
	
	/**
	 * Generate binary byte[] message to send.
	 * (encoded with the platform default charset)
	 * @return byte[]
     */
	public byte[] toBytes() {
		// reset
		buffer.setLength(0);

		// task tags
		buffer.append("<").append(app.trade.codes.MessageType.TASK.getCode()).append(">");
		// message tags
		buffer.append("<").append(app.trade.codes.MessageType.MESSAGE.getCode()).append(" ");
		// type
		if(isDfRequest()) {
			// Df and API requests carry a fixed type label; their short code instead picks the
			// child element written below.
			buffer.append(FieldTag.TYPE.getCode()).append("=").append("\"").append(MessageType.DF_REQ.getLabel()).append("\"").append(" ");
		} 
		else if(isApiRequest()) {
			buffer.append(FieldTag.TYPE.getCode()).append("=").append("\"").append(MessageType.API_REQ.getLabel()).append("\"").append(" ");
		} 
		else {
			// A system message ends as a self-closed message element with type, session, reference
			// and product="1", and it has no children.
			buffer.append(FieldTag.TYPE.getCode()).append("=").append("\"").append(messageTypes.get(type).getLabel()).append("\"").append(" ");
		}
		// session
		buffer.append(FieldTag.SESSION.getCode()).append("=").append("\"").append(Session.getInstance().getValue()).append("\"").append(" ");
		// reference
		if(!isDfRequest() && !isApiRequest()) {
			buffer.append(FieldTag.REFERENCE.getCode()).append("=").append("\"").append(reference).append("\"").append(" ");
			// product
			buffer.append(FieldTag.PRODUCT.getCode()).append("=").append("\"").append("1").append("\"");
		}
		// message-tag ends
		if(isDfRequest() || isApiRequest()) {
			buffer.append(">");
		} 
		else {
			buffer.append("/").append(">");
		}
		
		// message children 
		if(isDfRequest() || isApiRequest()) {
			if(isApiRequest()) {
				// The child element name comes from queryTypes for API requests and from pushTypes
				// for Df requests.
				buffer.append("<").append(queryTypes.get(type).getValue()).append(" ");
			} else {
				buffer.append("<").append(pushTypes.get(type).getValue()).append(" ");
			}
			// attributes
			if(attributes.size() > 0) {
				// Attributes follow HashMap iteration order, so their order in the output is not
				// fixed.
				for(FieldTag key : attributes.keySet()) {
					buffer.append(key.getCode()).append("=").append("\"");
					ClassInfoFormatter.appendValue(buffer, attributes.get(key),
							"\"", " ");
				}
			}
			// rows
			if(rows.size() > 0) {
				// With rows, the child element stays open, holds one self-closed row element per
				// map and gets an explicit end tag; without rows, the child element closes itself.
				buffer.append(">");
				
				for(HashMap<FieldTag, String> row : rows) {
					buffer.append("<").append(app.trade.codes.MessageType.ROW.getCode()).append(" ");
					for(FieldTag key : row.keySet()) {
						buffer.append(key.getCode()).append("=").append("\"");
						ClassInfoFormatter.appendValue(buffer, row.get(key),
								"\"", " ");
					}
					buffer.append("/").append(">");
				}
				if(isApiRequest()) {
					buffer.append("<").append("/").append(queryTypes.get(type).getValue()).append(">");
				} else {
					buffer.append("<").append("/").append(pushTypes.get(type).getValue()).append(">");
				}
			} else {
				buffer.append("/").append(">");
			}
		}

		// end message tag
		if(isDfRequest() || isApiRequest()) {
			// Only Df and API requests left the message element open, so only they need this end
			// tag.
			buffer.append("<").append("/").append(app.trade.codes.MessageType.MESSAGE.getCode()).append(">");
		}
		// end task tag
		buffer.append("<").append("/").append(app.trade.codes.MessageType.TASK.getCode()).append(">");
		
		String x = "Request: " + buffer.toString();

		// getBytes with no charset uses the platform default, so non-ASCII values can encode
		// differently on different machines.
		return buffer.toString().getBytes();
	}
	
	/**
	 * With the tables above, codes 1 and 2 are system messages, 11 to 14 and 16 are Df, and every
	 * other code, including 15, is API.
	 */
	protected boolean isApiRequest() {
		return !messageTypes.containsKey(type) && !pushTypes.containsKey(type);
	}

	protected boolean isDfRequest() {
		return !messageTypes.containsKey(type) && pushTypes.containsKey(type);
	}
}
