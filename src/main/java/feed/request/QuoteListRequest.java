/*
 * Builds a request with code 11. ACTION is "0" when isWatch is true and "1" otherwise, and each
 * symbol becomes one SYMBOL row.
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

import java.util.ArrayList;
import java.util.HashMap;

public class QuoteListRequest extends Request {

	public QuoteListRequest(ArrayList<String> symbols, boolean isWatch) {
		super((short) 11);
		
		this.attributes.put(FieldTag.ACTION, (isWatch)? "0" : "1");
		// List order and duplicates carry over into the rows.
		for (String symbol : symbols) {
			HashMap<FieldTag, String> s = new HashMap<FieldTag, String>();
			s.put(FieldTag.SYMBOL, symbol);
			this.rows.add(s);
		}
		
	}
}
