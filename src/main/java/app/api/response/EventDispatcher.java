/*
 * Routes parsed server responses to registered listeners through one shared instance. A separate
 * set is kept for each listener type. Add and remove methods change the contents of one set, and a
 * matching notify method walks that set and hands the same event object to each listener in it.
 * Registration methods are unsynchronized, while every notify method is synchronized on the
 * instance. As a result, dispatches of all kinds run one at a time, and listener callbacks execute
 * on the caller's thread while that lock is held. Method and field names often differ from the
 * listener type they carry, so pair methods by parameter type, not by name.
 */
package app.api.response;

import app.util.ClassInfoFormatter;
import app.listener2.AttributeMapListener;
import app.listener2.AccountListener;
import app.listener2.FillListListener;
import app.listener2.ActionListener;
import app.api.listener.OneTimeKeyListener;
import app.listener2.OrderListListener;
import app.listener2.TradeResultListener;
import app.listener2.AccountInfoListener;
import app.listener2.ChallengeStepListener;
import app.client.sdk.api.core.listener.ChangePinListener;
import app.listener2.AccountBalanceListener;
import app.listener2.AmendOrderStatusListener;
import app.api.listener.LogonResponseListener;
import app.listener2.ResultListener;
import app.api.listener.LogonInfoListener;
import app.listener2.ResultCodeListener;
import app.listener2.ResultCodeSink;
import app.listener2.ExchangeStateListener;
import app.listener2.OrderStatusListener;
import app.listener2.LoginErrorListener;
import app.listener2.MaintainMarginListener;
import app.listener2.MarketDataListener;
import app.listener2.MarketListener;
import app.listener2.MessageParserListener;
import app.listener2.PinAuthListener;
import app.listener2.OrderListener;
import app.listener2.PositionListener;
import app.api.listener.EncryptionTokenListener;
import app.listener2.RequestResultListener;
import app.listener2.ResponseListener;
import app.listener2.OrderSummaryListener;
import app.api.listener.RegistrationListener;
import app.listener2.IdleListener;
import app.listener2.VerifyResultListener;
import app.listener2.StockHoldingListener;
import app.listener2.SymbolListListener;
import app.listener2.AccountListListener;
import app.listener2.TokenListener;
import app.listener2.PasswordChangeListener;
import app.listener2.TradingStateListener;
import app.listener2.OrderEventListener;
import app.listener2.OrderResultListener;
import app.market.feed.xml.AccountBalanceHandler;
import app.market.feed.xml.AccountInfoHandler;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.AckParser;
import app.market.feed.xml.ActionHandler;
import app.market.feed.xml.AmendOrderStatusParser;
import app.market.feed.xml.AttributeMapHandler;
import app.market.feed.xml.ChallengeHandler;
import app.market.feed.xml.ClientMarginHandler;
import app.market.feed.xml.ContractSizeHandler;
import app.market.feed.xml.DerivativeSymbolHandler;
import app.market.feed.xml.EncryptionTokenHandler;
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.IdleParser;
import app.market.feed.xml.LogonHandler;
import app.market.feed.xml.LogonInfoHandler;
import app.market.feed.xml.MaintainMarginHandler;
import app.market.feed.xml.OneTimeKeyHandler;
import app.market.feed.xml.OrderHandler;
import app.market.feed.xml.OrderListHandler;
import app.market.feed.xml.OrderListHandler2;
import app.market.feed.xml.OrderReturnStatusParser;
import app.market.feed.xml.OrderStatusParser;
import app.market.feed.xml.PasswordChangeResponseHandler;
import app.market.feed.xml.PositionHandler;
import app.market.feed.xml.RegistrationHandler;
import app.market.feed.xml.ResultCheckHandler;
import app.market.feed.xml.ResultCodeHandler;
import app.market.feed.xml.ResultCodeParser;
import app.market.feed.xml.ResultHandler;
import app.market.feed.xml.ResultParser;
import app.market.feed.xml.SecondaryLogonHandler;
import app.market.feed.xml.SessionHandler;
import app.market.feed.xml.SuccessCheckHandler;
import app.market.feed.xml.SymbolListHandler;
import app.market.feed.xml.SymbolPositionHandler;
import app.market.feed.xml.SymbolsHandler;
import app.market.feed.xml.TokenHandler;
import app.market.feed.xml.TradeResultHandler;
import app.market.feed.xml.VerifyResultHandler;
import app.market.feed.xml.VoucherListHandler;
import app.portfolio.xmlparse.MessageParser;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached only through getInstance. Its only state is the listener sets, which are created once
 * with the instance; after that, only their contents change.
 */
public class EventDispatcher {
	/**
	 * Built eagerly during class initialization. Because of this, getInstance needs no locking,
	 * and every caller works on the same listener sets from the first call.
	 */
	private static final EventDispatcher INSTANCE = new EventDispatcher();

	/**
	 * Holds LoginErrorListener instances for notifyOrderEvent. As with every set here, Set
	 * semantics mean a listener added twice is stored once, so it receives each event once.
	 */
	private Set<LoginErrorListener> orderListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<EncryptionTokenListener> quoteListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<LogonInfoListener> depthListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Unlike most fields, this set is built directly over a ConcurrentHashMap. Its iteration is
	 * therefore weakly consistent, and an add or remove during notifyPasswordChange does not throw
	 * ConcurrentModificationException. A null listener passed to add or remove throws
	 * NullPointerException, because ConcurrentHashMap allows no null keys.
	 */
	private Set<PasswordChangeListener> tradeListeners = Collections.newSetFromMap(new ConcurrentHashMap<PasswordChangeListener, Boolean>());
	private Set<TradeResultListener> bookListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AccountInfoListener> candleListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AttributeMapListener> accountListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Despite its name, this holds MessageParserListener instances. It is filled by
	 * addMessageParserListener and read by notifyMessageParser.
	 */
	private Set<MessageParserListener> chartListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Holds OrderSummaryListener instances. It is filled by addSessionListener, not
	 * addNewsListener, and read by notifyOrderList2.
	 */
	private Set<OrderSummaryListener> newsListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<FillListListener> alertListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OrderListener> positionListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Holds MaintainMarginListener instances. It is filled by addNewsListener, not
	 * addSessionListener, and read by notifyMaintainMargin.
	 */
	private Set<MaintainMarginListener> sessionListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Holds AccountBalanceListener instances. It is filled by addChartListener and read by
	 * notifyAccountBalance.
	 */
	private Set<AccountBalanceListener> loginListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AmendOrderStatusListener> connectionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MarketListener> errorListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OrderStatusListener> heartbeatListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ResponseListener> symbolListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ChallengeStepListener> messageListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<VerifyResultListener> statusListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ChangePinListener> logListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<PinAuthListener> marketListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<LogonResponseListener> orderStateListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<RegistrationListener> fillListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<TokenListener> rejectListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OneTimeKeyListener> cancelListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<RequestResultListener> modifyListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ResultCodeSink> exchangeListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AccountListListener> tickListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ResultListener> levelListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<StockHoldingListener> authListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OrderListListener> balanceListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ResultCodeListener> dividendListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<IdleListener> splitListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OrderResultListener> watchListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<OrderEventListener> volumeListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Built over a ConcurrentHashMap like tradeListeners. Iteration in notifyResultCheck is weakly
	 * consistent, and null listeners are rejected with NullPointerException.
	 */
	private Set<AccountListener> userListeners = Collections.newSetFromMap(new ConcurrentHashMap<AccountListener, Boolean>());
	private Set<ExchangeStateListener> indexListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<PositionListener> tradeStatusListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ActionListener> auctionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<SymbolListListener> reportListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MarketDataListener> riskListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<TradingStateListener> settlementListeners = ClassInfoFormatter.newConcurrentSet();

	/**
	 * Private so that INSTANCE stays the only object. Listener sets therefore cannot be split
	 * across separate dispatchers.
	 */
	private EventDispatcher() {
		super();
	}

	/**
	 * Every caller gets the same object. A listener registered by one component therefore receives
	 * events that any other component dispatches.
	 */
	public static final EventDispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * Removal matches by equals and hashCode. Removing a listener that was never added leaves the
	 * set unchanged and raises nothing.
	 */
	public void removeDepthLevelListener(ResultListener listener) {
		levelListeners.remove(listener);
	}

	/**
	 * Not synchronized, so it can run while a notify method iterates this set. Whether an
	 * in-progress dispatch reaches the new listener depends on the iterator of the set that
	 * ClassInfoFormatter supplies.
	 */
	public void addDepthLevelListener(ResultListener listener) {
		levelListeners.add(listener);
	}

	public void removeTickListener(AccountListListener listener) {
		tickListeners.remove(listener);
	}

	public void addTickListener(AccountListListener listener) {
		tickListeners.add(listener);
	}

	/**
	 * userListeners is ConcurrentHashMap-backed, so passing null here throws NullPointerException
	 * instead of being ignored.
	 */
	public void removeUserListener(AccountListener listener) {
		userListeners.remove(listener);
	}

	/**
	 * A second add of an equal listener returns without change. The listener still receives each
	 * ResultCheckHandler event only once.
	 */
	public void addUserListener(AccountListener listener) {
		userListeners.add(listener);
	}

	public void removeIndexListener(ExchangeStateListener listener) {
		indexListeners.remove(listener);
	}

	public void addIndexListener(ExchangeStateListener listener) {
		indexListeners.add(listener);
	}

	public void removeAuthListener(StockHoldingListener listener) {
		authListeners.remove(listener);
	}

	public void addAuthListener(StockHoldingListener listener) {
		authListeners.add(listener);
	}

	public void removeBalanceListener(OrderListListener listener) {
		balanceListeners.remove(listener);
	}

	public void addBalanceListener(OrderListListener listener) {
		balanceListeners.add(listener);
	}

	public void removeDividendListener(ResultCodeListener listener) {
		dividendListeners.remove(listener);
	}

	public void addDividendListener(ResultCodeListener listener) {
		dividendListeners.add(listener);
	}

	public void removeSplitListener(IdleListener listener) {
		splitListeners.remove(listener);
	}

	public void addSplitListener(IdleListener listener) {
		splitListeners.add(listener);
	}

	public void removeWatchListener(OrderResultListener listener) {
		watchListeners.remove(listener);
	}

	public void addWatchListener(OrderResultListener listener) {
		watchListeners.add(listener);
	}

	public void removeVolumeListener(OrderEventListener listener) {
		volumeListeners.remove(listener);
	}

	public void addVolumeListener(OrderEventListener listener) {
		volumeListeners.add(listener);
	}

	/**
	 * Removes from messageListeners, the set notifyLogon reads.
	 */
	public void removeMessageListener(ChallengeStepListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * Listeners here get onLoginReply with the LogonHandler that notifyLogon receives.
	 */
	public void addMessageListener(ChallengeStepListener listener) {
		messageListeners.add(listener);
	}

	public void removeTradeStatusListener(PositionListener listener) {
		tradeStatusListeners.remove(listener);
	}

	public void addTradeStatusListener(PositionListener listener) {
		tradeStatusListeners.add(listener);
	}

	public void removeStatusListener(VerifyResultListener listener) {
		statusListeners.remove(listener);
	}

	public void addStatusListener(VerifyResultListener listener) {
		statusListeners.add(listener);
	}

	public void removeAuctionListener(ActionListener listener) {
		auctionListeners.remove(listener);
	}

	public void addAuctionListener(ActionListener listener) {
		auctionListeners.add(listener);
	}

	public void removeLogListener(ChangePinListener listener) {
		logListeners.remove(listener);
	}

	public void addLogListener(ChangePinListener listener) {
		logListeners.add(listener);
	}

	public void removeMarketListener(PinAuthListener listener) {
		marketListeners.remove(listener);
	}

	public void addMarketListener(PinAuthListener listener) {
		marketListeners.add(listener);
	}

	public void removeOrderStateListener(LogonResponseListener listener) {
		orderStateListeners.remove(listener);
	}

	public void addOrderStateListener(LogonResponseListener listener) {
		orderStateListeners.add(listener);
	}

	public void removeFillListener(RegistrationListener listener) {
		fillListeners.remove(listener);
	}

	public void addFillListener(RegistrationListener listener) {
		fillListeners.add(listener);
	}

	public void removeRejectListener(TokenListener listener) {
		rejectListeners.remove(listener);
	}

	public void addRejectListener(TokenListener listener) {
		rejectListeners.add(listener);
	}

	public void removeCancelListener(OneTimeKeyListener listener) {
		cancelListeners.remove(listener);
	}

	public void addCancelListener(OneTimeKeyListener listener) {
		cancelListeners.add(listener);
	}

	/**
	 * Removes from modifyListeners, which notifyHeartbeatEventAlt reads, not notifyModifyEvent.
	 */
	public void removeModifyListener(RequestResultListener listener) {
		modifyListeners.remove(listener);
	}

	/**
	 * Listeners added here receive ChallengeHandler events through onRequestResult in
	 * notifyHeartbeatEventAlt.
	 */
	public void addModifyListener(RequestResultListener listener) {
		modifyListeners.add(listener);
	}

	public void removeHeartbeatListener(OrderStatusListener listener) {
		heartbeatListeners.remove(listener);
	}

	public void addHeartbeatListener(OrderStatusListener listener) {
		heartbeatListeners.add(listener);
	}

	public void removeErrorListener(MarketListener listener) {
		errorListeners.remove(listener);
	}

	public void addErrorListener(MarketListener listener) {
		errorListeners.add(listener);
	}

	public void removeConnectionListener(AmendOrderStatusListener listener) {
		connectionListeners.remove(listener);
	}

	public void addConnectionListener(AmendOrderStatusListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * Removes from loginListeners, the set that notifyAccountBalance walks.
	 */
	public void removeChartListener(AccountBalanceListener listener) {
		loginListeners.remove(listener);
	}

	/**
	 * Listeners added here receive AccountBalanceHandler events through notifyAccountBalance.
	 */
	public void addChartListener(AccountBalanceListener listener) {
		loginListeners.add(listener);
	}

	public void removePositionListener(OrderListener listener) {
		positionListeners.remove(listener);
	}

	public void addPositionListener(OrderListener listener) {
		positionListeners.add(listener);
	}

	/**
	 * Removes from sessionListeners, so the listener stops getting MaintainMarginHandler events
	 * from notifyMaintainMargin.
	 */
	public void removeNewsListener(MaintainMarginListener listener) {
		sessionListeners.remove(listener);
	}

	/**
	 * Fills sessionListeners, read only by notifyMaintainMargin.
	 */
	public void addNewsListener(MaintainMarginListener listener) {
		sessionListeners.add(listener);
	}

	public void removeAlertListener(FillListListener listener) {
		alertListeners.remove(listener);
	}

	public void addAlertListener(FillListListener listener) {
		alertListeners.add(listener);
	}

	/**
	 * Removes from newsListeners, so the listener stops getting OrderListHandler2 events from
	 * notifyOrderList2.
	 */
	public void removeSessionListener(OrderSummaryListener listener) {
		newsListeners.remove(listener);
	}

	/**
	 * Fills newsListeners, read only by notifyOrderList2.
	 */
	public void addSessionListener(OrderSummaryListener listener) {
		newsListeners.add(listener);
	}

	public void removeOrderListener(LoginErrorListener listener) {
		orderListeners.remove(listener);
	}

	/**
	 * Listeners added here receive onSessionResponse from notifyOrderEvent.
	 */
	public void addOrderListener(LoginErrorListener listener) {
		orderListeners.add(listener);
	}

	public void removeQuoteListener(EncryptionTokenListener listener) {
		quoteListeners.remove(listener);
	}

	public void addQuoteListener(EncryptionTokenListener listener) {
		quoteListeners.add(listener);
	}

	public void removeDepthListener(LogonInfoListener listener) {
		depthListeners.remove(listener);
	}

	public void addDepthListener(LogonInfoListener listener) {
		depthListeners.add(listener);
	}

	/**
	 * tradeListeners is ConcurrentHashMap-backed, so null throws NullPointerException here.
	 */
	public void removeTradeListener(PasswordChangeListener listener) {
		tradeListeners.remove(listener);
	}

	/**
	 * The listener receives PasswordChangeResponseHandler events through notifyPasswordChange.
	 */
	public void addTradeListener(PasswordChangeListener listener) {
		tradeListeners.add(listener);
	}

	public void removeBookListener(TradeResultListener listener) {
		bookListeners.remove(listener);
	}

	public void addBookListener(TradeResultListener listener) {
		bookListeners.add(listener);
	}

	public void removeCandleListener(AccountInfoListener listener) {
		candleListeners.remove(listener);
	}

	public void addCandleListener(AccountInfoListener listener) {
		candleListeners.add(listener);
	}

	public void removeAccountListener(AttributeMapListener listener) {
		accountListeners.remove(listener);
	}

	public void addAccountListener(AttributeMapListener listener) {
		accountListeners.add(listener);
	}

	public void removeSymbolListener(ResponseListener listener) {
		symbolListeners.remove(listener);
	}

	public void addSymbolListener(ResponseListener listener) {
		symbolListeners.add(listener);
	}

	public void removeReportListener(SymbolListListener listener) {
		reportListeners.remove(listener);
	}

	public void addReportListener(SymbolListListener listener) {
		reportListeners.add(listener);
	}

	public void removeRiskListener(MarketDataListener listener) {
		riskListeners.remove(listener);
	}

	public void addRiskListener(MarketDataListener listener) {
		riskListeners.add(listener);
	}

	public void removeSettlementListener(TradingStateListener listener) {
		settlementListeners.remove(listener);
	}

	public void addSettlementListener(TradingStateListener listener) {
		settlementListeners.add(listener);
	}

	/**
	 * Removes from chartListeners, the set notifyMessageParser reads.
	 */
	public void removeMessageParserListener(MessageParserListener listener) {
		chartListeners.remove(listener);
	}

	/**
	 * Fills chartListeners. Each listener gets the MessageParser object passed to
	 * notifyMessageParser.
	 */
	public void addMessageParserListener(MessageParserListener listener) {
		chartListeners.add(listener);
	}

	public void removeExchangeListener(ResultCodeSink listener) {
		exchangeListeners.remove(listener);
	}

	public void addExchangeListener(ResultCodeSink listener) {
		exchangeListeners.add(listener);
	}

	/**
	 * The lock is the instance monitor, shared by all notify methods, and is held for the whole
	 * loop. A slow listener therefore delays every other kind of dispatch. If a listener throws,
	 * the loop ends, the remaining listeners miss this event, and the exception reaches the
	 * caller.
	 */
	public synchronized void notifyOrderEvent(final SessionHandler event) {
		for (LoginErrorListener orderListener : orderListeners) {
			orderListener.onSessionResponse(event);
		}
	}

	public synchronized void notifyQuoteEvent(final EncryptionTokenHandler event) {
		// A raw Iterator with an explicit cast, matching the element type of quoteListeners. It
		// behaves like the for-each loops elsewhere, including stopping at the first listener that
		// throws.
		Iterator localIterator = quoteListeners.iterator();
		while (localIterator.hasNext()) {
			((EncryptionTokenListener) localIterator.next()).onEncryptionToken(event);
		}
	}

	public synchronized void notifyDepthEvent(final LogonInfoHandler event) {
		// Same raw-iterator form as notifyQuoteEvent. Each LogonInfoListener receives the
		// identical LogonInfoHandler reference through onLogonInfo.
		Iterator localIterator = depthListeners.iterator();
		while (localIterator.hasNext()) {
			((LogonInfoListener) localIterator.next()).onLogonInfo(event);
		}
	}

	public synchronized void notifyPasswordChange(final PasswordChangeResponseHandler event) {
		// Iterates a ConcurrentHashMap-backed set. Listener order is unspecified, and a concurrent
		// add or remove may or may not be seen during this loop.
		for (PasswordChangeListener tradeListener : tradeListeners) {
			tradeListener.onPasswordChange(event);
		}
	}

	public synchronized void notifyBookEvent(final TradeResultHandler event) {
		for (TradeResultListener bookListener : bookListeners) {
			bookListener.onTradeResult(event);
		}
	}

	public synchronized void notifyAccountInfo(final AccountInfoHandler event) {
		for (AccountInfoListener candleListener : candleListeners) {
			candleListener.onAccountInfo(event);
		}
	}

	public synchronized void notifyAccountEvent(final AttributeMapHandler event) {
		for (AttributeMapListener accountListener : accountListeners) {
			accountListener.onAttributeMap(event);
		}
	}

	/**
	 * Every listener receives the same MessageParser reference. If one listener changes the
	 * event's state, the listeners called after it see that change.
	 */
	public synchronized void notifyMessageParser(final MessageParser event) {
		for (MessageParserListener chartListener : chartListeners) {
			chartListener.onMessage(event);
		}
	}

	/**
	 * OrderListHandler2 events go to OrderSummaryListener instances in newsListeners. This is
	 * separate from notifyOrderList, which uses balanceListeners and OrderListListener.
	 */
	public synchronized void notifyOrderList2(final OrderListHandler2 event) {
		for (OrderSummaryListener newsListener : newsListeners) {
			newsListener.onOrderSummary(event);
		}
	}

	public synchronized void notifyFillList(final FillListHandler event) {
		for (FillListListener alertListener : alertListeners) {
			alertListener.onFillList(event);
		}
	}

	public synchronized void notifyMaintainMargin(final MaintainMarginHandler event) {
		for (MaintainMarginListener sessionListener : sessionListeners) {
			sessionListener.onMaintainMargin(event);
		}
	}

	public synchronized void notifyOrder(final OrderHandler event) {
		for (OrderListener positionListener : positionListeners) {
			positionListener.onOrder(event);
		}
	}

	public synchronized void notifyAccountBalance(final AccountBalanceHandler event) {
		for (AccountBalanceListener loginListener : loginListeners) {
			loginListener.onAccountBalance(event);
		}
	}

	/**
	 * The boolean is passed unchanged to every AmendOrderStatusListener; this method never reads it.
	 */
	public synchronized void notifyConnectionEvent(final AmendOrderStatusParser event, final boolean bool) {
		for (AmendOrderStatusListener connectionListener : connectionListeners) {
			connectionListener.onAmendOrderStatus(event, bool);
		}
	}

	/**
	 * The OrderReturnStatusParser and the boolean are forwarded unchanged to each MarketListener
	 * in errorListeners. The boolean is not read here.
	 */
	public synchronized void notifyLoginEvent(final OrderReturnStatusParser event, final boolean bool) {
		for (MarketListener errorListener : errorListeners) {
			errorListener.onOrderReturnStatus(event, bool);
		}
	}

	/**
	 * Sends OrderStatusParser events and the untouched boolean to OrderStatusListener instances
	 * held in heartbeatListeners.
	 */
	public synchronized void notifySessionEvent(final OrderStatusParser event, final boolean bool) {
		for (OrderStatusListener heartbeatListener : heartbeatListeners) {
			heartbeatListener.onOrderStatus(event, bool);
		}
	}

	public synchronized void notifyVoucherList(final VoucherListHandler event) {
		for (ResponseListener symbolListener : symbolListeners) {
			symbolListener.onVoucherList(event);
		}
	}

	public synchronized void notifyAuthEvent(final SymbolPositionHandler event) {
		for (StockHoldingListener authListener : authListeners) {
			authListener.onSymbolPosition(event);
		}
	}

	/**
	 * Walks balanceListeners, filled by addBalanceListener. Only OrderListListener instances
	 * receive OrderListHandler events.
	 */
	public synchronized void notifyOrderList(final OrderListHandler event) {
		for (OrderListListener balanceListener : balanceListeners) {
			balanceListener.onOrderList(event);
		}
	}

	/**
	 * PositionHandler events go to OrderEventListener instances in volumeListeners.
	 * PositionListener instances are served by notifyClientMargin instead.
	 */
	public synchronized void notifyPosition(final PositionHandler event) {
		for (OrderEventListener volumeListener : volumeListeners) {
			volumeListener.onPosition(event);
		}
	}

	/**
	 * Calls onResultCode on ResultCodeListener instances with a ResultCodeParser.
	 * notifyExchangeEvent uses the same callback name but a different set and a ResultCodeHandler,
	 * so neither set receives the other's events.
	 */
	public synchronized void notifyResultCode(final ResultCodeParser event) {
		for (ResultCodeListener dividendListener : dividendListeners) {
			dividendListener.onResultCode(event);
		}
	}

	public synchronized void notifyIdle(final IdleParser event) {
		for (IdleListener splitListener : splitListeners) {
			splitListener.onIdle(event);
		}
	}

	/**
	 * AckParser events go to OrderResultListener instances in watchListeners through onAck.
	 */
	public synchronized void notifyWatchEvent(final AckParser event) {
		for (OrderResultListener watchListener : watchListeners) {
			watchListener.onAck(event);
		}
	}

	public synchronized void notifyResultCheck(final ResultCheckHandler event) {
		// userListeners is ConcurrentHashMap-backed. A listener removed during this loop may still
		// be called once if the iterator has already reached it.
		for (AccountListener userListener : userListeners) {
			userListener.onResultCheck(event);
		}
	}

	public synchronized void notifyContractSize(final ContractSizeHandler event) {
		for (ExchangeStateListener indexListener : indexListeners) {
			indexListener.onContractSize(event);
		}
	}

	public synchronized void notifyClientMargin(final ClientMarginHandler event) {
		for (PositionListener tradeStatusListener : tradeStatusListeners) {
			tradeStatusListener.onClientMargin(event);
		}
	}

	public synchronized void notifyLogon(final LogonHandler event) {
		// Each ChallengeStepListener in messageListeners receives the LogonHandler through
		// onLoginReply.
		Iterator localIterator = messageListeners.iterator();
		while (localIterator.hasNext()) {
			((ChallengeStepListener) localIterator.next()).onLoginReply(event);
		}
	}

	public synchronized void notifyAction(final ActionHandler event) {
		for (ActionListener auctionListener : auctionListeners) {
			auctionListener.onAction(event);
		}
	}

	public synchronized void notifyVerifyResult(final VerifyResultHandler event) {
		for (VerifyResultListener statusListener : statusListeners) {
			statusListener.onVerifyResult(event);
		}
	}

	public synchronized void notifyChangePinResponse(final ResultHandler event) {
		// Each ChangePinListener in logListeners receives the ResultHandler through
		// onChangePinResult.
		Iterator localIterator = logListeners.iterator();
		while (localIterator.hasNext()) {
			((ChangePinListener) localIterator.next()).onChangePinResult(event);
		}
	}

	public synchronized void notifySecondaryLogon(final SecondaryLogonHandler event) {
		// Each PinAuthListener in marketListeners receives the SecondaryLogonHandler through
		// onAuthReply.
		Iterator localIterator = marketListeners.iterator();
		while (localIterator.hasNext()) {
			((PinAuthListener) localIterator.next()).onAuthReply(event);
		}
	}

	public synchronized void notifySuccessCheck(final SuccessCheckHandler event) {
		// Each LogonResponseListener in orderStateListeners receives the SuccessCheckHandler
		// through onLogonResponse.
		Iterator localIterator = orderStateListeners.iterator();
		while (localIterator.hasNext()) {
			((LogonResponseListener) localIterator.next()).onLogonResponse(event);
		}
	}

	public synchronized void notifyRegistration(final RegistrationHandler event) {
		// Each RegistrationListener in fillListeners receives the RegistrationHandler through
		// onRegistrationResponse.
		Iterator localIterator = fillListeners.iterator();
		while (localIterator.hasNext()) {
			((RegistrationListener) localIterator.next()).onRegistrationResponse(event);
		}
	}

	public synchronized void notifyToken(final TokenHandler event) {
		// TokenHandler events go to TokenListener instances in rejectListeners, which
		// addRejectListener fills.
		for (TokenListener rejectListener : rejectListeners) {
			rejectListener.onToken(event);
		}
	}

	/**
	 * Reads cancelListeners, which addCancelListener fills.
	 */
	public synchronized void notifyModifyEvent(final OneTimeKeyHandler event) {
		// Raw iterator with a cast to OneTimeKeyListener. If cancelListeners is empty, the event
		// is dropped without error.
		Iterator localIterator = cancelListeners.iterator();
		while (localIterator.hasNext()) {
			((OneTimeKeyListener) localIterator.next()).onOneTimeKeyResponse(event);
		}
	}

	/**
	 * ChallengeHandler events go to RequestResultListener instances in modifyListeners, filled by
	 * addModifyListener.
	 */
	public synchronized void notifyHeartbeatEventAlt(final ChallengeHandler event) {
		for (RequestResultListener modifyListener : modifyListeners) {
			modifyListener.onRequestResult(event);
		}
	}

	public synchronized void notifyExchangeEvent(final ResultCodeHandler event) {
		// ResultCodeSink instances in exchangeListeners receive ResultCodeHandler events.
		// ResultCodeListener instances registered through addDividendListener are not called here.
		for (ResultCodeSink exchangeListener : exchangeListeners) {
			exchangeListener.onResultCode(event);
		}
	}

	public synchronized void notifyAccountList(final AccountListHandler event) {
		// AccountListHandler events go to AccountListListener instances in tickListeners, filled
		// by addTickListener.
		for (AccountListListener tickListener : tickListeners) {
			tickListener.onAccountList(event);
		}
	}

	public synchronized void notifyResult(final ResultParser event) {
		// ResultParser events go to ResultListener instances in levelListeners, filled by
		// addDepthLevelListener.
		for (ResultListener levelListener : levelListeners) {
			levelListener.onResult(event);
		}
	}

	public synchronized void notifySymbolList(final SymbolListHandler event) {
		// SymbolListHandler events go to SymbolListListener instances in reportListeners.
		for (SymbolListListener reportListener : reportListeners) {
			reportListener.onSymbolList(event);
		}
	}

	public synchronized void notifyDerivativeSymbol(final DerivativeSymbolHandler event) {
		// DerivativeSymbolHandler events go to MarketDataListener instances in riskListeners,
		// filled by addRiskListener.
		for (MarketDataListener riskListener : riskListeners) {
			riskListener.onDerivativeSymbol(event);
		}
	}

	public synchronized void notifySymbols(final SymbolsHandler event) {
		// SymbolsHandler events go to TradingStateListener instances in settlementListeners. As
		// with every notify method, the call returns only after all listeners have finished.
		for (TradingStateListener settlementListener : settlementListeners) {
			settlementListener.onSymbols(event);
		}
	}
}
