package app.api.response;

import app.util.ClassInfoFormatter;
import app.trade.protocol.code.DerivativeCurrencyType;
import app.trade.protocol.code.ExchangeType;
import app.portfolio.xmlparse.MarginInfoParser;
import app.trade.request.MarginAccountInitRequest;
import app.trade.request.MarginTypeRequest;
import app.market.feed.xml.MarginAccountHandler;
import app.feed.stream.RateFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 保证金信息的单例缓存。
 *
 * - { @link #requestInitialQuotes()} 发出初始请求；
 * - { @link #storeResponse(MarginAccountHandler)} 归档初始回复，三类都到齐或已收到 3 条回复后
 *   通知 { @link ReadyListener}；
 * - { @link #onQuoteUpdate(MarginInfoParser)} 按 "交易所|币种" 缓存单条信息并通知 { @link QuoteListener}；
 * - 各类只读查询。
 */
public class QuoteCache {

	/** 单例实例。 */
	private static final QuoteCache INSTANCE = new QuoteCache();
	/** 缓存读写用的内部锁。 */
	private static final Object lock = new Object();

	/** HK 初始响应已接收标志。 */
	private boolean hkReady = false;
	/** GLOBAL 初始响应已接收标志。 */
	private boolean globalReady = false;
	/** FUTURES 初始响应已接收标志。 */
	private boolean futuresReady = false;
	/** 缓存的 HK 初始保证金响应。 */
	private MarginAccountHandler hkResponse = null;
	/** 缓存的 GLOBAL 初始保证金响应。 */
	private MarginAccountHandler globalResponse = null;
	/** 缓存的 FUTURES 初始保证金响应。 */
	private MarginAccountHandler futuresResponse = null;
	/** (交易所|币种) key -> 最新信息。 */
	private HashMap<String, MarginInfoParser> quoteCache = null;
	/** 单条信息更新的订阅者。 */
	private Set<QuoteListener> quoteListeners = null;
	/** 初始就绪的订阅者。 */
	private Set<ReadyListener> readyListeners = null;
	/** 已收到的初始响应计数。 */
	private int responseCount = 0;

	/** 初始化内部缓存与订阅集合。 */
	private QuoteCache() {
		quoteCache = new HashMap<String, MarginInfoParser>();
		quoteListeners = ClassInfoFormatter.newSet();
		readyListeners = ClassInfoFormatter.newSet();
	}

	/**
	 * 获取单例实例。
	 *
	 * @return { @link QuoteCache}
	 */
	public final static QuoteCache getInstance() {
		return INSTANCE;
	}

	/**
	 * 添加单条信息更新的监听。
	 *
	 * @param listener 接收 { @link QuoteListener#onQuoteUpdate(MarginInfoParser)} 的监听
	 */
	public void addQuoteListener(QuoteListener listener) {
		quoteListeners.add(listener);
	}

	/**
	 * 移除一个单条信息更新的监听。
	 *
	 * @param listener 要移除的监听
	 */
	public void removeQuoteListener(QuoteListener listener) {
		quoteListeners.remove(listener);
	}

	/**
	 * 返回缓存的 GLOBAL 初始保证金响应。
	 */
	public MarginAccountHandler getGlobalResponse() {
		return this.globalResponse;
	}

	/**
	 * 清空缓存和就绪状态。
	 */
	public void reset() {
		try {
			hkReady = false;
			globalReady = false;
			futuresReady = false;
			hkResponse = null;
			globalResponse = null;
			futuresResponse = null;
			responseCount = 0;
			synchronized (lock) {
				quoteCache.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 异步发出各类初始请求。
	 */
	public void requestInitialQuotes() {
		// Types 0, 2 and 1 are the HK, FUTURES and GLOBAL cases in storeResponse; each runs on its
		// own thread, so replies may come in any order.
		requestSubscription(0);
		requestSubscription(2);
		requestSubscription(1);
		requestExchangeSymbol(ExchangeType.HK_EXCHANGE, DerivativeCurrencyType.FUTURES_HKD.getCode());
		requestExchangeSymbol(ExchangeType.HK_EXCHANGE, DerivativeCurrencyType.FUTURES_CNY.getCode());
		requestExchangeSymbol(ExchangeType.HK_EXCHANGE, DerivativeCurrencyType.FUTURES_USD.getCode());
		requestExchangeSymbol(ExchangeType.HK_EXCHANGE, DerivativeCurrencyType.OPTIONS_HKD.getCode());
		requestExchangeSymbol(ExchangeType.HK_EXCHANGE, DerivativeCurrencyType.OPTIONS_CNY.getCode());
		// 逐个请求 GLOBAL 交易所的条目
		ArrayList<String> globalSymbols = ExchangeCache.getInstance().getSymbolsByExchange().get(ExchangeType.GLOBAL_EXCHANGE);
		// Without a GLOBAL list in ExchangeCache no per-symbol GLOBAL requests are sent.
		if (globalSymbols != null) {
			Iterator<String> gIt = globalSymbols.iterator();
			while (gIt.hasNext()) {
				MarginAccountInitRequest marginInfo = new MarginAccountInitRequest(ExchangeType.GLOBAL_EXCHANGE, String.valueOf(2), gIt.next());
				new Thread(new RateFetcher(marginInfo.toXml())).start();
			}
		}
	}

	/**
	 * 添加就绪事件监听。
	 *
	 * @param listener 初始响应到齐时调用
	 */
	public void addReadyListener(ReadyListener listener) {
		readyListeners.add(listener);
	}

	/**
	 * 移除就绪监听。
	 *
	 * @param listener 目标监听
	 */
	public void removeReadyListener(ReadyListener listener) {
		readyListeners.remove(listener);
	}

	/**
	 * 异步请求某一类型的初始保证金信息。
	 *
	 * @param marginParam 保证金类型
	 */
	private void requestSubscription(Integer marginParam) {
		MarginTypeRequest request = new MarginTypeRequest(marginParam.toString());
		new Thread(new RateFetcher(request.toXml())).start();
	}

	/**
	 * 返回缓存的 HK 初始保证金响应。
	 */
	public MarginAccountHandler getHkResponse() {
		return this.hkResponse;
	}

	/**
	 * 异步请求某交易所下某一条目的信息。
	 *
	 * @param exchange 交易所枚举
	 * @param symbol 条目代码
	 */
	private void requestExchangeSymbol(ExchangeType exchange, String symbol) {
		MarginAccountInitRequest request = new MarginAccountInitRequest(exchange, symbol);
		new Thread(new RateFetcher(request.toXml())).start();
	}

	/**
	 * 按类型归档一条初始响应；三类到齐或已收到 3 条响应时通知就绪监听。
	 *
	 * @param response 保证金初始响应
	 */
	public void storeResponse(MarginAccountHandler response) {
		// Counted before the type check, so a reply with a blank or unknown type still moves the
		// count towards 3.
		responseCount++;
		if (response.getMarginAccountType() != null && response.getMarginAccountType().length() > 0) {
			// A non-numeric type makes Integer.valueOf throw NumberFormatException, after
			// responseCount has already been incremented.
			int num = Integer.valueOf(response.getMarginAccountType());
			switch (num) {
			case 0:
				this.hkResponse = response;
				hkReady = true;
				break;
			case 1:
				this.globalResponse = response;
				globalReady = true;
				break;
			case 2:
				this.futuresResponse = response;
				futuresReady = true;
				break;
			}
		}
		// Replies are counted whatever their type, so from the third reply on every further reply
		// fires onReady again; e.g. a fourth reply notifies the listeners a second time.
		if ((futuresReady && hkReady && globalReady) || responseCount >= 3) {
			Iterator<ReadyListener> it = readyListeners.iterator();
			while (it.hasNext()) {
				it.next().onReady();
			}
		}
	}

	/**
	 * 缓存一条保证金信息并分发给所有 { @link QuoteListener}。
	 *
	 * @param quote 保证金信息
	 */
	public void onQuoteUpdate(MarginInfoParser quote) {
		// Listeners are called while the lock is held, so a listener that blocks also blocks cache
		// reads.
		synchronized (lock) {
			String key = null;
			// HK and exchange-less quotes are keyed by margin account type, other exchanges by
			// currency; getHkQuote and getGlobalQuote must build the same keys.
			if (quote.getExchange() != null && quote.getExchange() != ExchangeType.HK_EXCHANGE && quote.getCurrency() != null) {
				key = joinKey(quote.getExchange().getCode(), quote.getCurrency());
			} else {
				key = joinKey(ExchangeType.HK_EXCHANGE.getCode(), quote.getMarginAccountType());
			}
			quoteCache.put(key, quote);
			Iterator<QuoteListener> it = quoteListeners.iterator();
			while (it.hasNext()) {
				it.next().onQuoteUpdate(quote);
			}
		}
	}

	/**
	 * 用管道分隔拼装 "exchange|field" 形式的缓存主键。
	 *
	 * @param fields 各字段
	 * @return 拼好的 key
	 */
	private String joinKey(String... fields) {
		// Fields are joined with '|'; ("A", "B", "C") gives "A|B|C", and a null field is appended
		// as "null".
		StringBuffer sb = new StringBuffer();
		int def = fields.length;
		for (int i = 0; i < def; i++) {
			sb.append(fields[i]);
			if (i < def - 1) {
				sb.append("|");
			}
		}
		return sb.toString();
	}

	/**
	 * 返回缓存的 FUTURES 初始保证金响应。
	 */
	public MarginAccountHandler getFuturesResponse() {
		return this.futuresResponse;
	}

	/**
	 * 查询 GLOBAL 某个条目的最新信息。
	 *
	 * @param symbol 条目代码
	 * @return 缓存的 { @link MarginInfoParser}，缓存未命中返回 null
	 */
	public MarginInfoParser getGlobalQuote(String symbol) {
		synchronized (lock) {
			return quoteCache.get(joinKey(ExchangeType.GLOBAL_EXCHANGE.getCode(), symbol));
		}
	}

	/**
	 * 查询 HK 某个币种的最新信息。
	 *
	 * @param currency HK 币种枚举
	 * @return 缓存的 { @link MarginInfoParser}，缓存未命中返回 null
	 */
	public MarginInfoParser getHkQuote(DerivativeCurrencyType currency) {
		synchronized (lock) {
			return quoteCache.get(joinKey(ExchangeType.HK_EXCHANGE.getCode(), currency.getCode()));
		}
	}

	/**
	 * 单条信息更新的订阅者。
	 */
	public static interface QuoteListener {
		/**
		 * 一条信息缓存后调用。
		 *
		 * @param quotes 更新后的信息
		 */
		void onQuoteUpdate(MarginInfoParser quotes);
	}

	/**
	 * 就绪通知的订阅者。
	 */
	public static interface ReadyListener {
		/** 初始响应到齐时调用。 */
		void onReady();
	}

}
