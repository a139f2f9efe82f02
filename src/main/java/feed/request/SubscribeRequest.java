/*
 * Builds a request with code 13. ACTION is "0" when isWatch is true and "1" otherwise, and each
 * symbol becomes one SYMBOL row.
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeRequest extends Request {

	public SubscribeRequest(ArrayList<String> symbols, boolean isWatch) {
		super((short) 13);
		this.attributes.put(FieldTag.ACTION, (isWatch)? "0" : "1");
		// An empty list adds no rows, and a null list throws NullPointerException.
		for (String symbol : symbols) {
			HashMap<FieldTag, String> s = new HashMap<FieldTag, String>();
			s.put(FieldTag.SYMBOL, symbol);
			this.rows.add(s);
		}
	}

}
