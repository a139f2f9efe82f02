/*
 * Singleton that fans connection events and login results out to registered listeners and owns the
 * periodic polling task. An open or reopened connection sends a login request, and the result
 * later arrives in onResult. There it either disconnects and passes error numbers to symbol
 * listeners, or starts polling and signals completion. Polling runs a QuoteFetcher, built with the
 * reply-handler set, on a one-thread scheduler.
 */
package app.cache;

import app.config.ProtocolConfig;
import app.config.holder.SharedConfig;
import app.feed.event.ResultHandler;
import app.listener.ConnectionEventListener;
import app.listener.ConnectionLostListener;
import app.listener.EventMarker;
import app.listener.SymbolListListener;
import app.quote.worker.QuoteFetcher;
import app.quote.worker.RequestTask;
import app.rules.errors.LibraryNotLoadedException;
import app.util.ClassInfoFormatter;
import feed.request.LoginRequest;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>管理各类监听者，并分发连接事件和登陆结果
 *  </p>
 */
public class PushDispatcher implements ConnectionEventListener {
	
	private static final PushDispatcher INSTANCE =
			new PushDispatcher();
	
	private ScheduledThreadPoolExecutor scheduler = null;
	private QuoteFetcher pollTask = null;
	private Future pollFuture = null;
	private Set<ConnectionLostListener> replyHandlers = null;
	private Set<EventMarker> statusHandlers = null;
	private Set<SymbolListListener> listeners = null;
	
	private PushDispatcher(){
		this.listeners = ClassInfoFormatter.newSet();
		this.replyHandlers = ClassInfoFormatter.newSet();
		this.statusHandlers = ClassInfoFormatter.newSet();
		// A single worker thread means polling runs never overlap each other.
		this.scheduler = new ScheduledThreadPoolExecutor(1);
	}
	
	public static final PushDispatcher getInstance(){
		return INSTANCE;
	}
	
	/**
	 * The first run fires immediately, then repeats every heartbeatSeconds from the shared
	 * ProtocolConfig. A call while pollTask is set does nothing, so the fetcher is never scheduled
	 * twice. A zero or negative period makes scheduleAtFixedRate throw IllegalArgumentException.
	 */
	public synchronized void startPolling() throws LibraryNotLoadedException{
			if (this.pollTask == null) {
				this.pollTask = new QuoteFetcher(this.replyHandlers);
				this.pollFuture = this.scheduler.scheduleAtFixedRate(this.pollTask, 0L,
						((ProtocolConfig) SharedConfig.getInstance().getConfig()).heartbeatSeconds,
						TimeUnit.SECONDS);
			}
	}
	
	public void addListener(SymbolListListener symbolListener){
		  this.listeners.add(symbolListener);
	  }
	
	/**
	 * Cancels with interruption, drops the task from the scheduler queue and clears both fields,
	 * so a later startPolling builds and schedules a fresh fetcher.
	 */
	public synchronized void stopPolling(){
		if (this.pollTask != null) {
			if (this.pollFuture != null) {
				this.pollFuture.cancel(true);
				this.pollFuture = null;
			}
			this.scheduler.remove(this.pollTask);
			this.pollFuture = null;
			this.pollTask = null;
		}
	}
	
	@Override
	public void onError(Exception err) {
		
	}


	@Override
	public void onReconnectAttempt(int trial) {
		
	}


	@Override
	public void onOpen() {
	    // Login goes out on its own thread, so this callback returns without waiting for the send.
	    new Thread(new RequestTask(new LoginRequest().toBytes())).start();
	}

	@Override
	public void onReopened() {
		  this.onOpen();
	  }
	
	public void addReplyHandler(ConnectionLostListener handler){
		  this.replyHandlers.add(handler);
	  }
	
	public void addStatusHandler(EventMarker handler){
		  this.statusHandlers.add(handler);
	  }
	
	public void notifyReplyHandlers() {
	    for (ConnectionLostListener handler : this.replyHandlers) {
	      handler.onConnectionLost();
	    }
	}

	//登陆结果监听
	public void onResult(final ResultHandler handler){
		// On the error branch the connection is dropped before listeners receive the error
		// numbers.
		if (handler.isInMessage()) {       
			ArrayList<String> elements = handler.getErrorNumbers();
			ConnectionManager.getInstance().disconnect();
			for (SymbolListListener sl : this.listeners) {
				sl.onSymbolsReceived(elements);
			}
		} else {
			// A failure to start polling is only printed; listeners are still sent onComplete2.
			try {
				this.startPolling();
			} catch (LibraryNotLoadedException ex) {
				ex.printStackTrace();
			}
			for (SymbolListListener sl : this.listeners) {
				sl.onComplete2();
			}
		}
	}

	public void removeListener(SymbolListListener symbolListener){
		  this.listeners.remove(symbolListener);
	  }

	public void removeReplyHandler(final ConnectionLostListener handler){
		  this.replyHandlers.remove(handler);
	  }
	 
	public void removeStatusHandler(final EventMarker handler){
		  this.statusHandlers.remove(handler);
	  }
}
