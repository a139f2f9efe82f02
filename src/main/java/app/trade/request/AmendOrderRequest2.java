/*
 * Builds message type 2106, taking every field from OrderRequestBase2.putOrderFields with the
 * order number, exchange and source type.
 */
package app.trade.request;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.SpeedType;

public class AmendOrderRequest2 extends OrderRequestBase2 {
    public AmendOrderRequest2(String orderNo, String tradeNo, ExchangeType exchangeType, SpeedType fromType) {
        super((short) 2106);
        super.putOrderFields(orderNo, exchangeType, fromType);
    }
}
