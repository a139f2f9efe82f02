/*
 * Caches order records by order number and by symbol in one shared instance. loadSymbols fills the
 * cache by running per-symbol history requests on a cached thread pool. storeOrder files each
 * reply under the lock. Until the first sync ends, it counts replies down from pendingCount; at
 * zero it marks sync done, stamps lastSyncTime, calls the refresh callbacks and starts an
 * account-action request on a new thread. After that, each stored order, and each pushed update
 * that applyQuoteUpdate lays onto a cached order, goes to the account listeners. An order that is
 * null or has no number schedules up to five delayed re-requests of the names still in retryNames.
 */
package app.api.response;

import app.util.ClassInfoFormatter;
import app.margin.OrderRecord;
import app.portfolio.xmlparse.OrderParser;
import app.trade.request.AccountActionRequest;
import app.trade.request.AccountExchangeRequest2;
import app.trade.request.AccountListRequest;
import app.trade.request.AccountRequest;
import app.trade.request.OrderHistoryRequest;
import app.message.XmlRequest;
import app.feed.stream.RateFetcher;
import app.market.cache.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订单数据的单例缓存。
 *
 * - { @link #loadSymbols(ArrayList)} 逐个请求订单，{ @link #storeOrder(OrderRecord)} 缓存回复；
 *   首次同步全部到齐后通知刷新回调并发送后续请求，此后到达的订单通知订阅者；
 * - { @link #getOrders()} / { @link #getOrdersByGroup(String)} 只读查询；
 * - { @link #applyQuoteUpdate(OrderParser)} 把推送的更新叠到缓存上；
 * - { @link #addAccountListener(AccountListener)} 订阅订单更新。
 */
public class DataManager {

	/** 首次同步完成时调用的刷新回调。 */
	public interface Refreshable {
		/** 首次同步完成时调用。 */
		void refresh();
	}

	/** 订单更新的订阅者。 */
	public interface AccountListener {
		/** 订单新增或更新时调用。 */
		void onOrderUpdate(OrderRecord order);
	}

	/** 单例实例。 */
	private static final DataManager INSTANCE = new DataManager();
	/** 保护订单缓存的锁。 */
	private static final Object lock = new Object();
	/** 用于请求单个订单的线程池。 */
	private ExecutorService executor = null;

	/** 订单号 -> 订单。 */
	private HashMap<String, OrderRecord> ordersById = null;
	/** 外层 key 是 symbol，内层是订单号到订单的映射。 */
	private HashMap<String, HashMap<String, OrderRecord>> ordersByGroup = null;
	/** 刷新回调。 */
	private Set<Refreshable> refreshables = null;
	/** 订单更新的订阅者。 */
	private Set<AccountListener> accountListeners = null;
	/** 尚未返回的订单数量；首次同步完成的判定依据。 */
	private int pendingCount = 0;
	/** 待请求的条目。 */
	private HashSet<String> pendingAccounts = null;
	/** 已请求但尚未返回的条目，重试时重新请求。 */
	private HashSet<String> retryNames = null;
	/** 最近一次同步完成的时间戳。 */
	private long lastSyncTime = 0;
	/** 首次同步完成标志。 */
	private boolean syncDone = false;
	/** 已重试次数（达到 5 次后不再重试）。 */
	private int retryCount = 0;

	/** 私有构造，初始化缓存、订阅集合与线程池。 */
	private DataManager() {
		ordersById = new HashMap<String, OrderRecord>();
		ordersByGroup = new HashMap<String, HashMap<String, OrderRecord>>();
		refreshables = ClassInfoFormatter.newSet();
		accountListeners = ClassInfoFormatter.newSet();
		pendingAccounts = new HashSet<String>();
		retryNames = new HashSet<String>();
		// A cached pool creates threads as needed and reuses idle ones, so a burst of per-symbol
		// requests from loadSymbols runs in parallel without a fixed cap.
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * 通知所有已注册的刷新回调。
	 */
	private synchronized void refreshAll() {
		// Runs under this instance's monitor, the same one held by addRefreshable and
		// removeRefreshable, so those calls cannot change the set while it is walked.
		Iterator<Refreshable> it = refreshables.iterator();
		while (it.hasNext()) {
			it.next().refresh();
		}
	}

	/**
	 * 单例实例。
	 *
	 * @return 全局唯一的 { @link DataManager}
	 */
	public final static DataManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 解绑注册的刷新回调。与 { @link #addRefreshable(Refreshable)} 配对。
	 *
	 * @param andRefreshable 目标回调
	 */
	public synchronized void removeRefreshable(Refreshable andRefreshable) {
		refreshables.remove(andRefreshable);
	}

	/**
	 * 清空订单缓存与待请求列表。
	 */
	public void clearCaches() {
		// Each inner per-symbol map is emptied before the outer map is cleared, so a reference to
		// an inner map taken earlier also sees it empty. pendingCount, syncDone and retryNames are
		// left as they are.
		try {
			if (ordersByGroup.size() > 0) {
				Iterator<HashMap<String,OrderRecord>> oIt = ordersByGroup.values().iterator();
				while (oIt.hasNext()) {
					oIt.next().clear();
				}
			}
			ordersByGroup.clear();
			ordersById.clear();
			pendingAccounts.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步发送账户请求。
	 */
	public void requestUpdateCheck() {
		AccountRequest request = new AccountRequest();
		// The request is handed to a RateFetcher on a new plain thread rather than the executor,
		// and nothing here waits for or reads its reply.
		new Thread(new RateFetcher(request.toXml())).start();
	}

	/**
	 * 注册一个刷新回调。
	 *
	 * @param andRefreshable 刷新回调
	 */
	public synchronized void addRefreshable(Refreshable andRefreshable) {
		refreshables.add(andRefreshable);
	}

	/**
	 * 注销一个订单更新订阅者。
	 *
	 * @param andListener 待解绑订阅者
	 */
	public synchronized void removeAccountListener(AccountListener andListener) {
		accountListeners.remove(andListener);
	}

	/**
	 * 记录并在线程池中请求一个条目的订单。
	 *
	 * @param symbol 待请求的条目
	 */
	private void requestSymbol(String symbol) {
		// The name goes into retryNames before the request is queued, so if an invalid reply
		// triggers the retry in storeOrder, this name is in the copy that gets re-requested.
		synchronized (lock) {
			retryNames.add(symbol);
		}
		XmlRequest request = new OrderHistoryRequest(symbol);
		executor.execute(new RateFetcher(request.toXml()));
	}

	/**
	 * 注册订单更新订阅者。
	 *
	 * @param andListener 待绑定订阅者
	 */
	public synchronized void addAccountListener(AccountListener andListener) {
		accountListeners.add(andListener);
	}

	/**
	 * 获取同一 symbol 下缓存的所有订单。
	 *
	 * @param name symbol 名称
	 * @return 订单集合（可能为空）
	 */
	public ArrayList<OrderRecord> getOrdersByGroup(String name) {
		// Copies the values into a fresh list under the lock, so the caller can iterate while
		// storeOrder keeps writing. An unknown symbol gives an empty list, not null.
		synchronized (lock) {
			ArrayList<OrderRecord> ret = new ArrayList<OrderRecord>();
			if (this.ordersByGroup.containsKey(name)) {
				ret.addAll(this.ordersByGroup.get(name).values());
			}
			return ret;
		}
	}

	/**
	 * 把条目排队并逐个请求；没有条目时直接通知刷新回调并发送后续请求。
	 *
	 * @param names 待请求的条目
	 */
	public void loadSymbols(ArrayList<String> names) {
		pendingAccounts.addAll(names);
		// The count is the set size, so duplicates, and names already queued by queueSymbols or
		// requestCodeList, count once. Example: pending {A} plus names [A, B, B] gives {A, B} and
		// a count of 2.
		pendingCount = pendingAccounts.size();
		if (pendingCount > 0) {
			Iterator<String> it = this.pendingAccounts.iterator();
			while (it.hasNext()) {
				String acct = it.next();
				requestSymbol(acct);
				// Removing through the iterator avoids a ConcurrentModificationException and
				// leaves the set empty after the loop, so the next call counts only names added
				// since.
				it.remove();
			}
		} else {
			// With nothing to request, the callbacks run and the follow-up request goes out at
			// once instead of waiting for replies.
			refreshAll();
			lastSyncTime = System.currentTimeMillis();
			AccountActionRequest request = new AccountActionRequest();
			new Thread(new RateFetcher(request.toXml())).start();
		}
	}

	/**
	 * 把条目加入待请求列表并发送列表请求。
	 *
	 * @param names 待请求的条目
	 */
	public void queueSymbols(ArrayList<String> names) {
		pendingAccounts.addAll(names);
		AccountListRequest request = new AccountListRequest();
		new Thread(new RateFetcher(request.toXml())).start();
	}

	/**
	 * 缓存一条订单。首次同步期间计数，全部到齐后通知刷新回调并发送后续请求；
	 * 之后到达的订单通知订阅者。
	 *
	 * @param order 订单
	 */
	public void storeOrder(OrderRecord order) {
		// The order number is the key in both maps, so an order without one cannot be filed and is
		// handled as an invalid reply.
		if (order != null && order.getOrderNum() != null) {
			synchronized (lock) {
				String nRef = order.getOrderNum();
				this.ordersById.put(nRef, order);
				retryNames.remove(nRef);
				HashMap<String, OrderRecord> group = this.ordersByGroup.get(order.getSymbol());
				// A symbol seen for the first time gets a new inner map; for an existing symbol,
				// putting the map back just replaces it with itself.
				if (group == null) {
					group = new HashMap<String, OrderRecord>();
				}
				group.put(nRef, order);
				this.ordersByGroup.put(order.getSymbol(), group);
				if (!this.syncDone) {
					// Each stored order decrements the count, whatever symbol it belongs to.
					// Example: loadSymbols with three names sets 3, and the third stored order
					// brings it to 0, which closes the first sync.
					pendingCount--;
					if (pendingCount <= 0) {
						this.syncDone = true;
						lastSyncTime = System.currentTimeMillis();
						refreshAll();
						AccountActionRequest request = new AccountActionRequest();
						new Thread(new RateFetcher(request.toXml())).start();
					}
				} else {
					notifyAccountListeners(order);
				}
			}
		} else {
			// 订单无效：最多 5 次，2 秒后重新请求尚未返回的条目。
			if (retryCount < 5) {
				retryCount++;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// After a 2 second delay, re-requests every name still in retryNames,
							// using a copy taken under lock.
							Thread.sleep(2000);
							ArrayList<String> names;
							synchronized (lock) {
								names = new ArrayList<String>(retryNames);
							}
							Iterator<String> it = names.iterator();
							while (it.hasNext()) {
								String derived = it.next();
								requestSymbol(derived);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 将订单更新分发给所有订阅者。
	 *
	 * @param o 更新的订单
	 */
	private synchronized void notifyAccountListeners(OrderRecord o) {
		Iterator<AccountListener> it = accountListeners.iterator();
		while (it.hasNext()) {
			it.next().onOrderUpdate(o);
		}
	}

	/**
	 * 返回以订单号为索引的缓存。
	 *
	 * @return 订单号 -> 订单
	 */
	public HashMap<String, OrderRecord> getOrders() {
		// Returns the live map itself, not a copy, and without taking the lock.
		return this.ordersById;
	}

	/**
	 * 把推送的更新应用到已缓存订单并通知订阅者。
	 *
	 * @param description 推送的订单信息
	 */
	public void applyQuoteUpdate(final OrderParser description) {
		synchronized (lock) {
			final String orderNo = description.getOrderNo();
			// The lock is held across the update and the notification, so they cannot interleave
			// with storeOrder writing the same record.
			if (this.ordersById.containsKey(orderNo)) {
				this.ordersById.get(orderNo).updateFrom(description);
				notifyAccountListeners(this.ordersById.get(orderNo));
			} else {
				// 订单尚未缓存：1 秒后请求其 symbol 与该订单。
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							DataCache.getInstance().requestSymbol(description.getSymbol());
							// The order number itself goes to requestSymbol, which adds it to
							// retryNames like any symbol.
							requestSymbol(orderNo);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * 把条目加入待请求列表并发送请求。
	 *
	 * @param names 待请求的条目
	 */
	public void requestCodeList(ArrayList<String> names) {
		// Like queueSymbols, this only adds to pendingAccounts; the names are requested when
		// loadSymbols next runs.
		pendingAccounts.addAll(names);
		AccountExchangeRequest2 request = new AccountExchangeRequest2();
		new Thread(new RateFetcher(request.toXml())).start();
	}

	/**
	 * 最近一次同步完成的时间戳。
	 *
	 * @return 时间戳
	 */
	public long getLastSyncTime() {
		return lastSyncTime;
	}

	/**
	 * 设置首次同步完成标志。
	 *
	 * @param b 是否同步完成
	 */
	public void setSyncDone(Boolean b) {
		// Setting false reopens the counting branch in storeOrder, which then counts down from
		// whatever pendingCount holds.
		this.syncDone = b;
	}

}
