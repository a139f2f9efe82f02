/*
 * Parses order rows. For every ROW start element it reads forty attributes by their TradeField
 * codes and copies a subset into a new OrderDetail. It converts the status, order type and
 * time-in-force codes through their enums and stores the result in both collections. The list and
 * the map are created once in the constructor and are never cleared by these methods. reset hands
 * the handler to EventDispatcher.notifyOrder, and getOrders returns the live list.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.codes.TradeField;
import app.margin.OrderDetail;
import app.message.XmlResponseHandler;
import app.api.response.EventDispatcher;

/**
 * Builds one OrderDetail per ROW element and keeps it twice: in a list in document order, and in
 * a map keyed by the order number attribute.
 */
public class OrderHandler extends XmlResponseHandler {
	private ArrayList<OrderDetail> orders = null;
	/**
	 * put replaces on a repeated order number, so the map keeps only the last ROW with that number
	 * while the list keeps every one. A ROW without the attribute is stored under the null key,
	 * which HashMap allows.
	 */
	private HashMap<String, OrderDetail> ordersByNo = null;
	
	public OrderHandler(InputSource source) {
		super(source);		
		orders = new ArrayList<OrderDetail>();
		ordersByNo = new HashMap<String, OrderDetail>();
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attr) throws SAXException {
		// Elements other than ROW are ignored.
		switch(currentTag){
		case ROW:
			// SAX getValue returns null for an absent attribute, so every local below may be null.
			String accountId = attr.getValue(namespace, TradeField.ACCOUNT_ID.getCode());
			String accountName = attr.getValue(namespace, TradeField.ACCOUNT_NAME.getCode());
			String handlingAe = attr.getValue(namespace, TradeField.HANDLING_AE.getCode());
			String salesRep = attr.getValue(namespace, TradeField.SALES_REP.getCode());
			String exchange = attr.getValue(namespace, TradeField.EXCHANGE.getCode());
			String orderNo = attr.getValue(namespace, TradeField.ORDER_NO.getCode());
			String side = attr.getValue(namespace, TradeField.SIDE.getCode());
			String symbol = attr.getValue(namespace, TradeField.SYMBOL.getCode());
			String decimal = attr.getValue(namespace, TradeField.DECIMAL.getCode());
			String symbolStatusFlag = attr.getValue(namespace, TradeField.SYMBOL_STATUS_FLAG.getCode());
			String strikePrice = attr.getValue(namespace, TradeField.STRIKE_PRICE.getCode());
			String eName = attr.getValue(namespace, TradeField.ENAME.getCode());
			String tName = attr.getValue(namespace, TradeField.TNAME.getCode());
			String cName = attr.getValue(namespace, TradeField.CNAME.getCode());
			String symbolExpiryDate = attr.getValue(namespace, TradeField.SYMBOL_EXPIRY_DATE.getCode());
			String symbolClass = attr.getValue(namespace, TradeField.SYMBOL_CLASS.getCode());
			String currency = attr.getValue(namespace, TradeField.CURRENCY.getCode());
			String qty = attr.getValue(namespace, TradeField.QTY.getCode());
			String price = attr.getValue(namespace, TradeField.PRICE.getCode());
			String executionStatusFlag = attr.getValue(namespace, TradeField.STATUS.getCode());
			String leavesQty = attr.getValue(namespace, TradeField.LEAVES_QTY.getCode());
			String ordType = attr.getValue(namespace, TradeField.ORD_TYPE.getCode());		
			String inputDateTime = attr.getValue(namespace, TradeField.INPUT_DATE_TIME.getCode());
			String expiryDate = attr.getValue(namespace, TradeField.EXPIRY_DATE.getCode());
			String exeDateTime = attr.getValue(namespace, TradeField.EXE_DATE_TIME.getCode());
			String orderDateTime = attr.getValue(namespace, TradeField.ORDER_DATE_TIME.getCode());
			String requestBy = attr.getValue(namespace, TradeField.REQUEST_BY.getCode());
			String fillQty = attr.getValue(namespace, TradeField.FILL_QTY.getCode());
			String fillPrice = attr.getValue(namespace, TradeField.FILL_PRICE.getCode());
			String fifo = attr.getValue(namespace, TradeField.FIFO.getCode());
			String openClose = attr.getValue(namespace, TradeField.OPEN_CLOSE.getCode());
			String clientInfo = attr.getValue(namespace, TradeField.CLIENT_INFO.getCode());
			String from = attr.getValue(namespace, TradeField.FROM.getCode());
			String triggerOrder = attr.getValue(namespace, TradeField.TRIGGER_ORDER.getCode());
			String othersOrder = attr.getValue(namespace, TradeField.OTHERS_ORDER.getCode());
			String tPlus1 = attr.getValue(namespace, TradeField.T_PLUS_1.getCode());
			String ov = attr.getValue(namespace, TradeField.OV.getCode());
			String exchangeOrderNo = attr.getValue(namespace, TradeField.EXCHANGE_ORDER_NO.getCode());
			String rejectDesc = attr.getValue(namespace, TradeField.REJECT_DESC.getCode());
			String accountType = attr.getValue(namespace, TradeField.ACCOUNT_TYPE.getCode());

			// A fresh OrderDetail is made for each ROW, so rows never share state.
			OrderDetail order = new OrderDetail();
			order.setOrderId(accountId);
			// Comparing from the literal is null-safe: a missing attribute, or any value other
			// than exactly "1" (for example "01"), gives false.
			order.setUrgent("1".equals(side)?true:false);
			order.setRemark(clientInfo);
			order.setSymbol(cName);
			order.setSubmitTime(decimal);
			order.setExpireDate(eName);
			ExchangeType.fromCode(exchange);
			order.setReference(exchangeOrderNo);
			order.setPending("1".equals(fifo)?true:false);
			order.setRemainingQty(fillPrice);
			order.setAvgPrice(fillQty);
			SpeedType.fromCode(from);
			order.setPrice(inputDateTime);
			order.setQuantity(leavesQty);
			order.setComment(openClose);
			order.setFilledQty(orderDateTime);
			order.setAccountID(orderNo);
			// Integer.valueOf throws NumberFormatException on a missing or non-numeric status such
			// as null or "x". That exception escapes handleStartElement before the row is stored.
			// A status of "3" becomes 3 before the lookup.
			order.setStatus(OrderStatus.fromCode(Integer.valueOf(executionStatusFlag).intValue()));
			// OrderKind and TimeInForce take the raw string codes, unlike the status, which is
			// converted to an int first.
			order.setOrderType(OrderKind.fromCode(ordType));
			order.setTimeInForce(TimeInForce.fromCode(ov));
			order.setOwnerName(othersOrder);
			order.setTradeNo(price);
			order.setExchangeCode(qty);
			order.setExtra(rejectDesc);
			order.setCreateTime(symbol);
			order.setSymbolCode(tName);
			order.setSettled("1".equals(tPlus1)?true:false);
			"1".equals(triggerOrder);
			// Both collections hold the same OrderDetail instance, so a change made through one is
			// visible through the other.
			orders.add(order);
			ordersByNo.put(orderNo, order);
			break;
		}
	}
	
	/**
	 * Nothing is cleared when a document starts, so rows accumulate for the handler's lifetime.
	 */
	@Override
	protected void onDocumentStart() throws SAXException {};

	@Override
	public void reset() {
		// Clears nothing: it passes the handler to the dispatcher, and getOrders yields the
		// collected list.
		EventDispatcher.getInstance().notifyOrder(this);
	}

	@Override
	protected void onDocumentEnd() throws SAXException {};
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length)
			throws UnsupportedEncodingException {
		
	}

	@Override
	protected void handleEndElement(String uri, String localName, String qName)
			throws SAXException {
		
	}
	
	@Override
	protected void onParseComplete() {};
	
	/**
	 * Returns the list itself, so callers see, and can change, the handler's own orders. The map
	 * is not reachable through it.
	 */
	public ArrayList<OrderDetail> getOrders(){
		return this.orders;
	}

}
