/*
 * Builds message type 2103, which names one order by number and exchange, with every field coming
 * from OrderRequestBase2.putOrderFields.
 */
package app.trade.request;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.SpeedType;

public class OrderRequest extends OrderRequestBase2 {
    public OrderRequest(String orderNo, String symbol, ExchangeType exchangeType, SpeedType fromType) {
        super((short) 2103);
        super.putOrderFields(orderNo, exchangeType, fromType);
    }
}
