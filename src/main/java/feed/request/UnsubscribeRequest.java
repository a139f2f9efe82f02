/*
 * Builds a request with code 14. ACTION is "0" when isWatch is true and "1" otherwise, plus one
 * SYMBOL row per symbol.
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

import java.util.ArrayList;
import java.util.HashMap;

public class UnsubscribeRequest extends Request {

	public UnsubscribeRequest(ArrayList<String> symbols, boolean isWatch) {
		super((short) 14);
		this.attributes.put(FieldTag.ACTION, (isWatch)? "0" : "1");
		// Duplicate symbols give duplicate rows, and an empty list gives none.
		for (String symbol : symbols) {
			HashMap<FieldTag, String> s = new HashMap<FieldTag, String>();
			s.put(FieldTag.SYMBOL, symbol);
			this.rows.add(s);
		}
	}

}
