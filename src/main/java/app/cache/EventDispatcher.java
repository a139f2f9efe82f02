/*
 * Singleton hub that fans feed updates out to six listener sets, one per update kind. Each notify
 * method takes one handler type and calls the matching callback on every listener in its set. The
 * add and remove methods only edit those sets. The notify methods are synchronized on the
 * dispatcher, so two notifications never run at the same time.
 */
package app.cache;

import app.feed.event.LastPriceHandler;
import app.feed.update.ActionQuoteHandler;
import app.feed.update.BidAskHandler;
import app.feed.update.BidAskSnapshotHandler;
import app.feed.update.StateMapHandler;
import app.feed.update.SummaryHandler;
import app.listener.AccountListener;
import app.listener.DataSourceProvider;
import app.listener.OrderListener;
import app.listener.PositionListener;
import app.listener.PushEventListener;
import app.listener.TradeListener;
import app.util.ClassInfoFormatter;

import java.util.Iterator;
import java.util.Set;

public class EventDispatcher {
	
	private static final EventDispatcher instance = new EventDispatcher();

	/**
	 * Each set holds one listener type, whatever its field name: messageListeners holds
	 * OrderListeners, statusListeners PositionListeners, errorListeners TradeListeners,
	 * responseListeners DataSourceProviders, priceListeners PushEventListeners and depthListeners
	 * AccountListeners.
	 */
	private Set<OrderListener> messageListeners = null;
	private Set<PositionListener> statusListeners = null;
	private Set<TradeListener> errorListeners = null;
	private Set<DataSourceProvider> responseListeners = null;
	private Set<PushEventListener> priceListeners = null;
	private Set<AccountListener> depthListeners = null;

	/**
	 * Every set is created here, so the add, remove and notify methods never meet a null set.
	 */
	private EventDispatcher() {
		super();
		messageListeners = ClassInfoFormatter.createSet();
		statusListeners = ClassInfoFormatter.createSet();
		errorListeners = ClassInfoFormatter.createSet();
		responseListeners = ClassInfoFormatter.createSet();
		priceListeners = ClassInfoFormatter.createSet();
		depthListeners = ClassInfoFormatter.createSet();
	}

	public static final EventDispatcher getInstance() {
		return instance;
	}

	/**
	 * Pairs with addTradeListener; both edit errorListeners, which notifyError reads.
	 */
	public void removeTradeListener(TradeListener listener) {
		errorListeners.remove(listener);
	}

	public void addDataSourceProvider(DataSourceProvider dataSourceProvider) {
		responseListeners.add(dataSourceProvider);
	}

	public void removePositionListener(PositionListener listener) {
		statusListeners.remove(listener);
	}

	public void addTradeListener(TradeListener listener) {
		errorListeners.add(listener);
	}

	public void removeOrderListener(OrderListener orderListener) {
		messageListeners.remove(orderListener);
	}

	public void addPositionListener(PositionListener listener) {
		statusListeners.add(listener);
	}

	public void removePushEventListener(PushEventListener listener) {
		priceListeners.remove(listener);
	}

	public void addOrderListener(OrderListener orderListener) {
		messageListeners.add(orderListener);
	}

	public void removeAccountListener(AccountListener listener) {
		depthListeners.remove(listener);
	}

	public void addPushEventListener(PushEventListener listener) {
		priceListeners.add(listener);
	}

	public void addAccountListener(AccountListener listener) {
		depthListeners.add(listener);
	}

	/**
	 * Notify the order listeners.
	 * @param response BidAskHandler
     */
	public synchronized void notifyMessage(BidAskHandler response) {
		// Order updates reach OrderListener.onOrderUpdate as BidAskHandler values.
		for (OrderListener listener : messageListeners)
			listener.onOrderUpdate(response);
	}

	/**
	 * Notify the position listeners.
	 * @param response SummaryHandler
     */
	public synchronized void notifyStatus(SummaryHandler response) {
		for (PositionListener listener : statusListeners)
			listener.onPositionUpdate(response);
	}

	/**
	 * Notify the trade listeners.
	 * @param response BidAskSnapshotHandler
     */
	public synchronized void notifyError(BidAskSnapshotHandler response) {
		// BidAskSnapshotHandler updates go to TradeListener.onTradeUpdate.
		for (TradeListener listener : errorListeners)
			listener.onTradeUpdate(response);
	}

	/**
	 * Publish state-map changes to the registered data source providers.
	 */
	public synchronized void notifyStateMap(StateMapHandler response) {
		// Unlike the other notify methods, this one casts every provider to MarketDataCache and
		// calls its applyIfValid method, instead of calling a DataSourceProvider callback.
		Iterator<DataSourceProvider> erator = responseListeners.iterator();
		while (erator.hasNext()) {
			MarketDataCache marketDataCache = (MarketDataCache) erator.next();

			marketDataCache.applyIfValid(response);
		}
	}

	/**
	 * Notify the push event listeners.
	 * @param response LastPriceHandler
     */
	public synchronized void notifyPrice(LastPriceHandler response) {
		for (PushEventListener listener : priceListeners)
			listener.onPushEvent(response);
	}

	/**
	 * Notify the account listeners.
	 * @param event ActionQuoteHandler
     */
	public synchronized void notifyDepth(ActionQuoteHandler event) {
		// Calls onAccountUpdate on each AccountListener with the ActionQuoteHandler event.
		for (AccountListener listener : depthListeners)
			listener.onAccountUpdate(event);
	}
}
