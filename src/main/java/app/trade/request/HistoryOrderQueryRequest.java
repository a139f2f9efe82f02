/*
 * Builds a request for one order number with the same flag mapping: historyFlag true sends "0",
 * false sends "1".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class HistoryOrderQueryRequest extends XmlRequest {

	public HistoryOrderQueryRequest(String orderNumber, boolean historyFlag) {
		super((short) 2218);
		fields.put(TradeField.ORDER_NO, orderNumber);
		if(historyFlag){
			fields.put(TradeField.HISTORY_ORDERS_FLAG, "0");
		}else{
			fields.put(TradeField.HISTORY_ORDERS_FLAG, "1");
		}
	}

}
