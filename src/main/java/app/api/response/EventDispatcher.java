package app.api.response;

import app.util.ClassInfoFormatter;
import app.client.sdk.api.core.listener.AccountEventListener;
import app.listener2.AccountListener;
import app.client.sdk.api.core.listener.AlertListener;
import app.client.sdk.api.core.listener.AuctionListener;
import app.client.sdk.api.core.listener.AuthStateListener;
import app.client.sdk.api.core.listener.BalanceListener;
import app.client.sdk.api.core.listener.BookListener;
import app.client.sdk.api.core.listener.CandleListener;
import app.listener2.ChallengeStepListener;
import app.client.sdk.api.core.listener.ChangePinListener;
import app.client.sdk.api.core.listener.ChartListener;
import app.client.sdk.api.core.listener.ConnectionListener;
import app.client.sdk.api.core.listener.ControllerListener;
import app.client.sdk.api.core.listener.DepthLevelListener;
import app.client.sdk.api.core.listener.DepthListener;
import app.client.sdk.api.core.listener.DividendListener;
import app.client.sdk.api.core.listener.ExchangeEventListener;
import app.listener2.ExchangeStateListener;
import app.client.sdk.api.core.listener.HeartbeatListener;
import app.listener2.LoginErrorListener;
import app.client.sdk.api.core.listener.MaintainMarginListener;
import app.listener2.MarketDataListener;
import app.listener2.MarketListener;
import app.client.sdk.api.core.listener.MessageListener;
import app.listener2.PinAuthListener;
import app.client.sdk.api.core.listener.PositionChangeListener;
import app.listener2.PositionListener;
import app.client.sdk.api.core.listener.QuoteListener;
import app.listener2.RequestResultListener;
import app.listener2.ResponseListener;
import app.client.sdk.api.core.listener.SessionListener;
import app.client.sdk.api.core.listener.SessionStateListener;
import app.client.sdk.api.core.listener.SplitListener;
import app.client.sdk.api.core.listener.StatusListener;
import app.listener2.StockHoldingListener;
import app.client.sdk.api.core.listener.SymbolListListener;
import app.client.sdk.api.core.listener.TickListener;
import app.client.sdk.api.core.listener.TokenListener;
import app.client.sdk.api.core.listener.TradeListener;
import app.listener2.TradingStateListener;
import app.client.sdk.api.core.listener.VolumeListener;
import app.client.sdk.api.core.listener.WatchListener;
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
import app.market.feed.xml.FillListHandler;
import app.market.feed.xml.IdleParser;
import app.client.sdk.api.core.xml.feed.LoginErrorHandler;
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
import app.client.sdk.api.core.xml.feed.QuoteHandler;
import app.market.feed.xml.RegistrationHandler;
import app.market.feed.xml.ResultCheckHandler;
import app.market.feed.xml.ResultCodeHandler;
import app.market.feed.xml.ResultCodeParser;
import app.market.feed.xml.ResultHandler;
import app.market.feed.xml.ResultParser;
import app.market.feed.xml.SecondaryLogonHandler;
import app.market.feed.xml.SuccessCheckHandler;
import app.market.feed.xml.SymbolListHandler;
import app.market.feed.xml.SymbolPositionHandler;
import app.market.feed.xml.SymbolsHandler;
import app.market.feed.xml.TokenHandler;
import app.market.feed.xml.TradeResultHandler;
import app.market.feed.xml.VerifyResultHandler;
import app.market.feed.xml.VoucherListHandler;
import app.portfolio.xmlparse.MessageParser;
import com.evvevik.chief.fso.mtrader.tfa.dialog2.TfaForceChangePinFragment;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared registry that passes parsed feed results to per-type listener sets. Each notify
 * method reaches only the set filled by its matching add method, so a listener receives an event
 * only if it was registered under that exact method.
 */
public class EventDispatcher {
	/**
	 * Created eagerly during class initialization, which the JVM performs once, so getInstance
	 * always returns this same object without any locking.
	 */
	private static final EventDispatcher INSTANCE = new EventDispatcher();

	/**
	 * Each set holds a given listener at most once, so a repeated add does not cause duplicate
	 * callbacks, and removing a listener that was never added does nothing. Field names and
	 * listener types differ; the add, remove and notify methods below show which set serves which
	 * callback.
	 */
	private Set<LoginErrorListener> orderListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<QuoteListener> quoteListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<DepthListener> depthListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Backed by ConcurrentHashMap. If listeners are added or removed during notifyPasswordChange,
	 * iteration never throws ConcurrentModificationException, and it may or may not see the
	 * change. add(null) throws NullPointerException.
	 */
	private Set<TradeListener> tradeListeners = Collections.newSetFromMap(new ConcurrentHashMap<TradeListener, Boolean>());
	private Set<BookListener> bookListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<CandleListener> candleListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AccountEventListener> accountListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MessageListener> chartListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<SessionListener> newsListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AlertListener> alertListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<PositionChangeListener> positionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MaintainMarginListener> sessionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ChartListener> loginListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ConnectionListener> connectionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MarketListener> errorListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<HeartbeatListener> heartbeatListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ResponseListener> symbolListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ChallengeStepListener> messageListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<StatusListener> statusListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ChangePinListener> logListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<PinAuthListener> marketListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ControllerListener> orderStateListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<SessionStateListener> fillListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<TokenListener> rejectListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AuthStateListener> cancelListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<RequestResultListener> modifyListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<ExchangeEventListener> exchangeListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<TickListener> tickListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<DepthLevelListener> levelListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<StockHoldingListener> authListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<BalanceListener> balanceListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<DividendListener> dividendListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<SplitListener> splitListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<WatchListener> watchListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<VolumeListener> volumeListeners = ClassInfoFormatter.newConcurrentSet();
	/**
	 * Same ConcurrentHashMap backing and rules as tradeListeners; notifyResultCheck is the only
	 * reader.
	 */
	private Set<AccountListener> userListeners = Collections.newSetFromMap(new ConcurrentHashMap<AccountListener, Boolean>());
	private Set<ExchangeStateListener> indexListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<PositionListener> tradeStatusListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<AuctionListener> auctionListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<SymbolListListener> reportListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<MarketDataListener> riskListeners = ClassInfoFormatter.newConcurrentSet();
	private Set<TradingStateListener> settlementListeners = ClassInfoFormatter.newConcurrentSet();

	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private EventDispatcher() {
		super();
	}

	public static final EventDispatcher getInstance() {
		return INSTANCE;
	}

	public void removeDepthLevelListener(DepthLevelListener listener) {
		levelListeners.remove(listener);
	}

	public void addDepthLevelListener(DepthLevelListener listener) {
		levelListeners.add(listener);
	}

	public void removeTickListener(TickListener listener) {
		tickListeners.remove(listener);
	}

	public void addTickListener(TickListener listener) {
		tickListeners.add(listener);
	}

	public void removeUserListener(AccountListener listener) {
		userListeners.remove(listener);
	}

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

	public void removeBalanceListener(BalanceListener listener) {
		balanceListeners.remove(listener);
	}

	public void addBalanceListener(BalanceListener listener) {
		balanceListeners.add(listener);
	}

	public void removeDividendListener(DividendListener listener) {
		dividendListeners.remove(listener);
	}

	public void addDividendListener(DividendListener listener) {
		dividendListeners.add(listener);
	}

	public void removeSplitListener(SplitListener listener) {
		splitListeners.remove(listener);
	}

	public void addSplitListener(SplitListener listener) {
		splitListeners.add(listener);
	}

	public void removeWatchListener(WatchListener listener) {
		watchListeners.remove(listener);
	}

	public void addWatchListener(WatchListener listener) {
		watchListeners.add(listener);
	}

	public void removeVolumeListener(VolumeListener listener) {
		volumeListeners.remove(listener);
	}

	public void addVolumeListener(VolumeListener listener) {
		volumeListeners.add(listener);
	}

	public void removeMessageListener(ChallengeStepListener listener) {
		messageListeners.remove(listener);
	}

	public void addMessageListener(ChallengeStepListener listener) {
		messageListeners.add(listener);
	}

	public void removeTradeStatusListener(PositionListener listener) {
		tradeStatusListeners.remove(listener);
	}

	public void addTradeStatusListener(PositionListener listener) {
		tradeStatusListeners.add(listener);
	}

	public void removeStatusListener(StatusListener listener) {
		statusListeners.remove(listener);
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	public void removeAuctionListener(AuctionListener listener) {
		auctionListeners.remove(listener);
	}

	public void addAuctionListener(AuctionListener listener) {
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

	public void removeOrderStateListener(ControllerListener listener) {
		orderStateListeners.remove(listener);
	}

	public void addOrderStateListener(ControllerListener listener) {
		orderStateListeners.add(listener);
	}

	public void removeFillListener(SessionStateListener listener) {
		fillListeners.remove(listener);
	}

	public void addFillListener(SessionStateListener listener) {
		fillListeners.add(listener);
	}

	public void removeRejectListener(TokenListener listener) {
		rejectListeners.remove(listener);
	}

	public void addRejectListener(TokenListener listener) {
		rejectListeners.add(listener);
	}

	public void removeCancelListener(AuthStateListener listener) {
		cancelListeners.remove(listener);
	}

	public void addCancelListener(AuthStateListener listener) {
		cancelListeners.add(listener);
	}

	public void removeModifyListener(RequestResultListener listener) {
		modifyListeners.remove(listener);
	}

	public void addModifyListener(RequestResultListener listener) {
		modifyListeners.add(listener);
	}

	public void removeHeartbeatListener(HeartbeatListener listener) {
		heartbeatListeners.remove(listener);
	}

	public void addHeartbeatListener(HeartbeatListener listener) {
		heartbeatListeners.add(listener);
	}

	public void removeErrorListener(MarketListener listener) {
		errorListeners.remove(listener);
	}

	public void addErrorListener(MarketListener listener) {
		errorListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * Registers into loginListeners, the set that notifyAccountBalance delivers to.
	 */
	public void removeChartListener(ChartListener listener) {
		loginListeners.remove(listener);
	}

	public void addChartListener(ChartListener listener) {
		loginListeners.add(listener);
	}

	public void removePositionListener(PositionChangeListener listener) {
		positionListeners.remove(listener);
	}

	public void addPositionListener(PositionChangeListener listener) {
		positionListeners.add(listener);
	}

	/**
	 * Registers into sessionListeners, which only notifyMaintainMargin reads.
	 */
	public void removeNewsListener(MaintainMarginListener listener) {
		sessionListeners.remove(listener);
	}

	public void addNewsListener(MaintainMarginListener listener) {
		sessionListeners.add(listener);
	}

	public void removeAlertListener(AlertListener listener) {
		alertListeners.remove(listener);
	}

	public void addAlertListener(AlertListener listener) {
		alertListeners.add(listener);
	}

	/**
	 * Registers into newsListeners, which only notifyOrderList2 reads.
	 */
	public void removeSessionListener(SessionListener listener) {
		newsListeners.remove(listener);
	}

	public void addSessionListener(SessionListener listener) {
		newsListeners.add(listener);
	}

	public void removeOrderListener(LoginErrorListener listener) {
		orderListeners.remove(listener);
	}

	/**
	 * Listeners added here receive onLoginError from notifyOrderEvent.
	 */
	public void addOrderListener(LoginErrorListener listener) {
		orderListeners.add(listener);
	}

	public void removeQuoteListener(QuoteListener listener) {
		quoteListeners.remove(listener);
	}

	public void addQuoteListener(QuoteListener listener) {
		quoteListeners.add(listener);
	}

	public void removeDepthListener(DepthListener listener) {
		depthListeners.remove(listener);
	}

	public void addDepthListener(DepthListener listener) {
		depthListeners.add(listener);
	}

	public void removeTradeListener(TradeListener listener) {
		tradeListeners.remove(listener);
	}

	public void addTradeListener(TradeListener listener) {
		tradeListeners.add(listener);
	}

	public void removeBookListener(BookListener listener) {
		bookListeners.remove(listener);
	}

	public void addBookListener(BookListener listener) {
		bookListeners.add(listener);
	}

	public void removeCandleListener(CandleListener listener) {
		candleListeners.remove(listener);
	}

	public void addCandleListener(CandleListener listener) {
		candleListeners.add(listener);
	}

	public void removeAccountListener(AccountEventListener listener) {
		accountListeners.remove(listener);
	}

	public void addAccountListener(AccountEventListener listener) {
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
	 * All notify methods lock the one shared instance, so only one event of any kind is delivered
	 * at a time. A callback that blocks holds up every other notify call. A callback may call
	 * another notify method on the same thread because Java monitors are reentrant. An exception
	 * thrown by a listener propagates to the caller and skips the remaining listeners. The add and
	 * remove methods take no lock, so registrations can change while a delivery is running.
	 */
	public synchronized void notifyOrderEvent(final LoginErrorHandler event) {
		for (LoginErrorListener orderListener : orderListeners) {
			orderListener.onLoginError(event);
		}
	}

	/**
	 * Every QuoteListener registered here must also be a SessionManager. The raw iterator result
	 * is cast, so any other implementation throws ClassCastException, and listeners later in
	 * iteration order get nothing for this event.
	 */
	public synchronized void notifyQuoteEvent(final QuoteHandler event) {
		Iterator localIterator = quoteListeners.iterator();
		while (localIterator.hasNext()) {
			((SessionManager) localIterator.next()).onQuote(event);
		}
	}

	/**
	 * Same cast rule as notifyQuoteEvent: each DepthListener added through addDepthListener must
	 * be a SessionManager, or delivering the LogonInfoHandler fails with ClassCastException.
	 */
	public synchronized void notifyDepthEvent(final LogonInfoHandler event) {
		Iterator localIterator = depthListeners.iterator();
		while (localIterator.hasNext()) {
			((SessionManager) localIterator.next()).onLogonInfo(event);
		}
	}

	public synchronized void notifyPasswordChange(final PasswordChangeResponseHandler event) {
		for (TradeListener tradeListener : tradeListeners) {
			tradeListener.onPasswordChangeResponse(event);
		}
	}

	public synchronized void notifyBookEvent(final TradeResultHandler event) {
		for (BookListener bookListener : bookListeners) {
			bookListener.onTradeResult(event);
		}
	}

	public synchronized void notifyAccountInfo(final AccountInfoHandler event) {
		for (CandleListener candleListener : candleListeners) {
			candleListener.onAccountInfo(event);
		}
	}

	public synchronized void notifyAccountEvent(final AttributeMapHandler event) {
		for (AccountEventListener accountListener : accountListeners) {
			accountListener.onAttributeMap(event);
		}
	}

	public synchronized void notifyMessageParser(final MessageParser event) {
		for (MessageListener chartListener : chartListeners) {
			chartListener.onMessage(event);
		}
	}

	public synchronized void notifyOrderList2(final OrderListHandler2 event) {
		for (SessionListener newsListener : newsListeners) {
			newsListener.onOrderList2(event);
		}
	}

	public synchronized void notifyFillList(final FillListHandler event) {
		for (AlertListener alertListener : alertListeners) {
			alertListener.onFillList(event);
		}
	}

	public synchronized void notifyMaintainMargin(final MaintainMarginHandler event) {
		for (MaintainMarginListener sessionListener : sessionListeners) {
			sessionListener.onMaintainMargin(event);
		}
	}

	public synchronized void notifyOrder(final OrderHandler event) {
		for (PositionChangeListener positionListener : positionListeners) {
			positionListener.onOrder(event);
		}
	}

	public synchronized void notifyAccountBalance(final AccountBalanceHandler event) {
		for (ChartListener loginListener : loginListeners) {
			loginListener.onAccountBalance(event);
		}
	}

	/**
	 * The boolean is passed unchanged to every ConnectionListener; this method never reads it.
	 */
	public synchronized void notifyConnectionEvent(final AmendOrderStatusParser event, final boolean bool) {
		for (ConnectionListener connectionListener : connectionListeners) {
			connectionListener.onAmendOrderStatus(event, bool);
		}
	}

	/**
	 * Reads errorListeners, filled by addErrorListener, and passes the boolean through unchanged.
	 */
	public synchronized void notifyLoginEvent(final OrderReturnStatusParser event, final boolean bool) {
		for (MarketListener errorListener : errorListeners) {
			errorListener.onOrderReturnStatus(event, bool);
		}
	}

	/**
	 * Reads heartbeatListeners, filled by addHeartbeatListener, and passes the boolean through
	 * unchanged.
	 */
	public synchronized void notifySessionEvent(final OrderStatusParser event, final boolean bool) {
		for (HeartbeatListener heartbeatListener : heartbeatListeners) {
			heartbeatListener.onOrderStatus(event, bool);
		}
	}

	public synchronized void notifyVoucherList(final VoucherListHandler event) {
		for (ResponseListener symbolListener : symbolListeners) {
			symbolListener.onVoucherList(event);
		}
	}

	/**
	 * Reads authListeners, filled by addAuthListener.
	 */
	public synchronized void notifyAuthEvent(final SymbolPositionHandler event) {
		for (StockHoldingListener authListener : authListeners) {
			authListener.onSymbolPosition(event);
		}
	}

	public synchronized void notifyOrderList(final OrderListHandler event) {
		for (BalanceListener balanceListener : balanceListeners) {
			balanceListener.onOrderList(event);
		}
	}

	public synchronized void notifyPosition(final PositionHandler event) {
		for (VolumeListener volumeListener : volumeListeners) {
			volumeListener.onPosition(event);
		}
	}

	public synchronized void notifyResultCode(final ResultCodeParser event) {
		for (DividendListener dividendListener : dividendListeners) {
			dividendListener.onResultCode(event);
		}
	}

	public synchronized void notifyIdle(final IdleParser event) {
		for (SplitListener splitListener : splitListeners) {
			splitListener.onIdle(event);
		}
	}

	public synchronized void notifyWatchEvent(final AckParser event) {
		for (WatchListener watchListener : watchListeners) {
			watchListener.onAck(event);
		}
	}

	public synchronized void notifyResultCheck(final ResultCheckHandler event) {
		for (AccountListener userListener : userListeners) {
			userListener.onResultCheck(event);
		}
	}

	/**
	 * Reads indexListeners, filled by addIndexListener.
	 */
	public synchronized void notifyContractSize(final ContractSizeHandler event) {
		for (ExchangeStateListener indexListener : indexListeners) {
			indexListener.onContractSize(event);
		}
	}

	/**
	 * Reads tradeStatusListeners, filled by addTradeStatusListener.
	 */
	public synchronized void notifyClientMargin(final ClientMarginHandler event) {
		for (PositionListener tradeStatusListener : tradeStatusListeners) {
			tradeStatusListener.onClientMargin(event);
		}
	}

	/**
	 * Listeners added through addMessageListener must be LoginSession instances. The cast throws
	 * ClassCastException for any other ChallengeStepListener and ends delivery of this event.
	 */
	public synchronized void notifyLogon(final LogonHandler event) {
		Iterator localIterator = messageListeners.iterator();
		while (localIterator.hasNext()) {
			((LoginSession) localIterator.next()).onLogon(event);
		}
	}

	public synchronized void notifyAction(final ActionHandler event) {
		for (AuctionListener auctionListener : auctionListeners) {
			auctionListener.onAction(event);
		}
	}

	public synchronized void notifyVerifyResult(final VerifyResultHandler event) {
		for (StatusListener statusListener : statusListeners) {
			statusListener.onVerifyResult(event);
		}
	}

	/**
	 * Only TfaForceChangePinFragment instances may be registered through addLogListener. Any other
	 * ChangePinListener makes this cast throw ClassCastException.
	 */
	public synchronized void notifyChangePinResponse(final ResultHandler event) {
		Iterator localIterator = logListeners.iterator();
		while (localIterator.hasNext()) {
			((TfaForceChangePinFragment) localIterator.next()).onChangePinResult(event);
		}
	}

	/**
	 * Listeners added through addMarketListener must be LoginSession instances, or this cast
	 * throws ClassCastException.
	 */
	public synchronized void notifySecondaryLogon(final SecondaryLogonHandler event) {
		Iterator localIterator = marketListeners.iterator();
		while (localIterator.hasNext()) {
			((LoginSession) localIterator.next()).onSecondaryLogon(event);
		}
	}

	/**
	 * Listeners from addOrderStateListener must be AuthController instances for this cast to
	 * succeed.
	 */
	public synchronized void notifySuccessCheck(final SuccessCheckHandler event) {
		Iterator localIterator = orderStateListeners.iterator();
		while (localIterator.hasNext()) {
			((AuthController) localIterator.next()).onSuccessCheck(event);
		}
	}

	/**
	 * Listeners from addFillListener must be AuthController instances for this cast to succeed.
	 */
	public synchronized void notifyRegistration(final RegistrationHandler event) {
		Iterator localIterator = fillListeners.iterator();
		while (localIterator.hasNext()) {
			((AuthController) localIterator.next()).onRegistration(event);
		}
	}

	public synchronized void notifyToken(final TokenHandler event) {
		for (TokenListener rejectListener : rejectListeners) {
			rejectListener.onToken(event);
		}
	}

	/**
	 * Reads cancelListeners, which addCancelListener fills, and each entry there must be an
	 * AuthController.
	 */
	public synchronized void notifyModifyEvent(final OneTimeKeyHandler event) {
		Iterator localIterator = cancelListeners.iterator();
		while (localIterator.hasNext()) {
			((AuthController) localIterator.next()).onOneTimeKey(event);
		}
	}

	/**
	 * Delivers the ChallengeHandler to modifyListeners, the set filled by addModifyListener.
	 */
	public synchronized void notifyHeartbeatEventAlt(final ChallengeHandler event) {
		for (RequestResultListener modifyListener : modifyListeners) {
			modifyListener.onChallenge(event);
		}
	}

	public synchronized void notifyExchangeEvent(final ResultCodeHandler event) {
		for (ExchangeEventListener exchangeListener : exchangeListeners) {
			exchangeListener.onResultCodeResponse(event);
		}
	}

	public synchronized void notifyAccountList(final AccountListHandler event) {
		for (TickListener tickListener : tickListeners) {
			tickListener.onAccountList(event);
		}
	}

	/**
	 * Reads levelListeners, filled by addDepthLevelListener.
	 */
	public synchronized void notifyResult(final ResultParser event) {
		for (DepthLevelListener levelListener : levelListeners) {
			levelListener.onResult(event);
		}
	}

	/**
	 * Reads reportListeners, filled by addReportListener.
	 */
	public synchronized void notifySymbolList(final SymbolListHandler event) {
		for (SymbolListListener reportListener : reportListeners) {
			reportListener.onSymbolList(event);
		}
	}

	/**
	 * Reads riskListeners, filled by addRiskListener.
	 */
	public synchronized void notifyDerivativeSymbol(final DerivativeSymbolHandler event) {
		for (MarketDataListener riskListener : riskListeners) {
			riskListener.onDerivativeSymbol(event);
		}
	}

	/**
	 * Reads settlementListeners, filled by addSettlementListener.
	 */
	public synchronized void notifySymbols(final SymbolsHandler event) {
		for (TradingStateListener settlementListener : settlementListeners) {
			settlementListener.onSymbols(event);
		}
	}
}
