/*
 * Builds a request carrying an order-number offset and a history flag. A historyFlag of true is
 * sent as "0" and false as "1".
 */
package app.trade.request;

import app.message.XmlRequest;
import app.trade.codes.TradeField;

public class HistoryOrderCheckRequest extends XmlRequest {
	public HistoryOrderCheckRequest(String historyOrderOffset, boolean historyFlag){
		super((short) 2217);
		fields.put(TradeField.ORDER_NO, historyOrderOffset);
		if(historyFlag){
			fields.put(TradeField.HISTORY_ORDERS_FLAG, "0");
		}else{
			fields.put(TradeField.HISTORY_ORDERS_FLAG, "1");
		}
	}

}
