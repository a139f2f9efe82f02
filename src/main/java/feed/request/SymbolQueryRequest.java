/*
 * Builds a request with code 15 that takes EXCHANGE and SYMBOL from the arguments, fixes
 * QUERY_TYPE at "11", and adds no rows.
 */
package feed.request;

import app.request.Request;
import app.trade.protocol.tag.FieldTag;

public class SymbolQueryRequest extends Request {

	public SymbolQueryRequest(String exchangeCode, String symbolCode) {
		super((short)15);
		
		this.attributes.put(FieldTag.EXCHANGE, exchangeCode);
		this.attributes.put(FieldTag.SYMBOL, symbolCode);
		this.attributes.put(FieldTag.QUERY_TYPE, "11");
	}
}
