/*
 * Builds a request with code 12 that holds only ACTION: "0" if subscribe is true, else "1".
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

public class SubscriptionActionRequest extends Request {

	public SubscriptionActionRequest(boolean subscribe) {
		super((short) 12);
		this.attributes.put(FieldTag.ACTION, (subscribe)? "0" : "1");
	}

}
