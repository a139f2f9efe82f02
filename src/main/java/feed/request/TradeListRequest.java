/*
 * Builds a request with code 16. ACTION is "0" when subscribe is true and "1" otherwise, plus one
 * SYMBOL row per symbol.
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

import java.util.ArrayList;
import java.util.HashMap;

public class TradeListRequest extends Request {

	public TradeListRequest(ArrayList<String> symbols, boolean subscribe) {
		super((short)16);

		this.attributes.put(FieldTag.ACTION, (subscribe) ? "0" : "1");
		// List order is kept, and a null list throws NullPointerException.
		for (String symbol : symbols) {
			HashMap<FieldTag, String> s = new HashMap<FieldTag, String>();
			s.put(FieldTag.SYMBOL, symbol);
			this.rows.add(s);
		}

	}
}
