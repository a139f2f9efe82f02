package app.cache;

import app.request.Request;
import feed.request.QuoteListRequest;
import feed.request.SubscribeRequest;
import feed.request.SubscriptionActionRequest;
import feed.request.SymbolQueryRequest;
import feed.request.TradeListRequest;
import feed.request.UnsubscribeRequest;
import app.quote.worker.RequestTask;

import java.util.ArrayList;

/**
 * Singleton. Each request is serialized on the calling thread and sent on its own new thread, so a
 * call returns before the bytes are written. The shown code gives no ordering between two calls.
 */
public class RequestSender {
	
	private static final RequestSender instance = new RequestSender();
	
	private RequestSender() {
	}
	
	public static final RequestSender getInstance() {
		return instance;
	}

	/**
	 * Sends a heartbeat message to the quote server.
	 */
	public void sendHeartbeat() {
		SubscriptionActionRequest request = new SubscriptionActionRequest(false);
		dispatch(request);
	}

	/**
	 * @param quoteList ArrayList
     */
	public void subscribeQuoteList(ArrayList<String> quoteList) {
		QuoteListRequest request = new QuoteListRequest(quoteList, true);
		dispatch(request);
	}
	
	public void subscribeTradeList(ArrayList<String> tradeList) {
		TradeListRequest request = new TradeListRequest(tradeList, true);
		dispatch(request);
	}

	/**
	 * To cancel a subscription.
	 * @param symbolList ArrayList
     */
	public void cancelSubscribe(ArrayList<String> symbolList) {
		// The same request class serves both directions. Only the boolean differs from subscribe,
		// and likewise for cancelUnsubscribe versus unsubscribe.
		SubscribeRequest request = new SubscribeRequest(symbolList, false);
		dispatch(request);
	}

	/**
	 * @param symbolList String-ArrayList of symbols
     */
	public void cancelUnsubscribe(ArrayList<String> symbolList) {
		UnsubscribeRequest request = new UnsubscribeRequest(symbolList, false);
		dispatch(request);
	}
	
	public void cancelQuoteList(ArrayList<String> quoteList) {
		QuoteListRequest request = new QuoteListRequest(quoteList, false);
		dispatch(request);
	}
	
	public void cancelTradeList(ArrayList<String> tradeList) {
		TradeListRequest request = new TradeListRequest(tradeList, false);
		dispatch(request);
	}

	/**
	 * @param symbolList String-ArrayList of symbols
     */
	public void unsubscribe(ArrayList<String> symbolList) {
		UnsubscribeRequest request = new UnsubscribeRequest(symbolList, true);
		dispatch(request);
	}

	/**
	 * Sends a subscription request to quote server.
	 * @param symbolList String-ArrayList on symbols to subscribe
     */
	public void subscribe(ArrayList<String> symbolList) {
		SubscribeRequest request = new SubscribeRequest(symbolList, true);
		dispatch(request);
	}

	/**
	 * Sends a symbol query request to quote server.
	 * @param symbol String
	 * @param tag String
     */
	public void querySymbol(String symbol, String tag) {
		SymbolQueryRequest request = new SymbolQueryRequest(symbol, tag);
		dispatch(request);
	}
	
	private void dispatch(Request request) {
		// toBytes runs before the thread starts, so the session value and reference are captured
		// at call time.
		RequestTask task = new RequestTask(request.toBytes());
		new Thread(task).start();
	}
}
