/*
 * Base for the app's screens. It ties each one into two connection layers, the session, push and
 * event dispatchers, and the timer managers, and turns their callbacks into dialogs and
 * navigation. Callbacks that may arrive off the UI thread post their UI work through uiHandler. A
 * closed trade or quote socket either schedules an automatic reconnect or shows one error dialog,
 * and the action passed to that dialog decides, on dismissal, whether the user goes back to login.
 * Account login chains onLogonResult, onAccountList, optionally onUnlock, then onResult, with the
 * static loginRequested flag stopping duplicate requests. Subclasses supply the abstract hooks,
 * which the lifecycle methods call in a fixed order.
 */
package com.evvevik.chief.fso.mtrader.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.listener.ConnectionEventListener;
import app.listener.ConnectionLostListener;
import app.listener.EventMarker;
import app.listener.SymbolListListener;
import app.cache.PushDispatcher;
import app.api.response.AccountStore;
import app.api.response.ConnectionManager;
import app.api.response.EventDispatcher;
import app.api.response.LoginSession;
import app.api.response.RequestSender;
import app.api.response.SessionManager;
import app.market.cache.MarketState;
import app.trade.protocol.code.LogonResult;
import app.market.feed.xml.AccountListHandler;
import app.market.feed.xml.ResultParser;
import app.market.feed.xml.ServiceStatusHandler;
import app.listener2.ServiceStatusListener;
import app.listener2.ResultListener;
import app.listener2.ErrorListener;
import app.api.listener.LogonStatusListener;
import app.listener2.ExchangeQuoteRequest;
import app.listener2.LoginListener;
import app.api.listener.SystemStatusListener;
import app.listener2.AccountListListener;
import app.util.ClassInfoFormatter;

import com.evvevik.chief.fso.mtrader.common.broadcastreceiver.QuitAppSignalReceiver;
import com.evvevik.chief.fso.mtrader.dialog.InAppMessageDialog;
import com.evvevik.chief.fso.mtrader.dialog.LogoutConfirmDialog;
import com.evvevik.chief.fso.mtrader.dialog.ProgressDialog2;
import com.evvevik.chief.fso.mtrader.dialog.ServerConnectionProgressDialog;
import com.evvevik.chief.fso.mtrader.dialog.TradingServerResponseDialog;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.language.LocaleManager;
import com.evvevik.chief.fso.mtrader.language.RealtimeSubscriber;
import com.evvevik.chief.fso.mtrader.language.SessionTimer;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.language.TimerManager;
import com.evvevik.chief.fso.mtrader.listeners.ConnectionListener;
import com.evvevik.chief.fso.mtrader.model.margin.DisplayToggle;
import com.evvevik.chief.fso.mtrader.model.margin.SessionState;
import com.evvevik.chief.fso.mtrader.util.LocaleContextWrapper;
import com.evvevik.chief.fso.mtrader.login.activity.LoginActivity;
import com.evvevik.chief.fso.mtrader.menu.activity.AppMenuActivity;
import com.evvevik.chief.fso.mtrader.tfa.dialog.AccountSelectionDialog;
import com.evvevik.chief.fso.mtrader.tfa.listener.UnlockCallback;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BaseActivity extends FragmentActivity
        implements SessionTimer.SessionTimeoutListener, DialogInterface.OnDismissListener, Button.OnClickListener, TradingServerResponseDialog.ServerResponseListener, ConnectionListener, QuitAppSignalReceiver.QuitSignalListener, ErrorListener, ConnectionEventListener, ServiceStatusListener, TimerManager.ConnectionTimeoutListener, TimerManager.ReconnectListener, ExchangeQuoteRequest, LogonStatusListener, TimerManager.HeartBeatListener, ConnectionLostListener, EventMarker, SystemStatusListener, SymbolListListener, RealtimeSubscriber.PendingCallback, LoginListener, AccountListListener, ResultListener, UnlockCallback {

	/**
	 * Shared by every BaseActivity instance because it is static. It is set true just before
	 * requestAccountLogin is sent, and cleared by onResult, by an empty account list, by
	 * redirectToLogin and by onConnected.
	 */
	private static Boolean loginRequested = false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so runnables posted
	 * here run on that thread.
	 */
	protected Handler uiHandler = null;
	/**
	 * Built only when null by showProgressDialog, and set back to null in onDismiss, so at most
	 * one is open.
	 */
	private ProgressDialog2 progressDialog = null;
	/**
	 * Shown while a socket reconnects. dismissServerConnectionDialog and onDismiss both null it so
	 * that a later attempt can show a fresh one.
	 */
	private ServerConnectionProgressDialog serverConnectionDialog = null;
	protected LogoutConfirmDialog infoDialog = null;
	protected TradingServerResponseDialog errorDialog = null;
	protected InAppMessageDialog alertDialog = null;
	/**
	 * Compared by onClick. A subclass must assign it and set this activity as its click listener
	 * for the menu navigation to work.
	 */
	protected Button menuButton = null;
	private IntentFilter closeAllFilter = null;
	private QuitAppSignalReceiver quitReceiver = null;
	protected ArrayList<Class<?>> registeredActivities = null;
	/**
	 * True only while a countdown started by showProgressDialog is running, so
	 * dismissProgressDialog knows it must also stop that countdown.
	 */
	private boolean progressDismissPending = false;
	/**
	 * One worker thread, so reconnect tasks submitted by requestNewSession run one at a time.
	 */
	private ExecutorService executor = null;
	private Runnable reconnectTask = null;
	/**
	 * Non-null means a reconnect is queued or running. requestNewSession submits only while it is
	 * null, and cancelReconnection resets it.
	 */
	private Future<?> reconnectFuture = null;
	private AccountSelectionDialog accountSelectDialog = null;
	/**
	 * Holds the most recent account list that had at least one account.
	 */
	private AccountListHandler pendingLoginResult;
	/**
	 * Set by onAccountList when exactly one account exists, or by onUnlock after a choice.
	 * onResult stores it once the login succeeds.
	 */
	private String selectedAccount = null;
	/**
	 * Turned on when showServerMessages sees code 9095. While on, socket-closed callbacks skip the
	 * automatic reconnect and error dialogs use the SESSION_TIMEOUT action.
	 */
	private boolean sessionTimedOut = false;

	/**
	 * Builds the UI handler, the executor and the reconnect task once per activity instance.
	 * Nothing runs until requestNewSession submits the task.
	 */
	public BaseActivity() {
		uiHandler = new Handler();
		registeredActivities = new ArrayList<Class<?>>();
		executor = Executors.newSingleThreadExecutor();

		reconnectTask = new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 1.5 s, then starts a reconnect only if none is already running.
					// cancel(true) from cancelReconnection interrupts this sleep, which lands in
					// the catch and skips the reconnect.
					Thread.sleep(1500L);
					if (!ConnectionManager.getInstance().isReconnecting()) {
						prepareServerReconnection();
						ConnectionManager.getInstance().startReconnect();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

	}

	/**
	 * Unlike onConnected, this sends no close-all broadcast and stops no services. It only
	 * unpauses the session state, opens LoginActivity and finishes this screen, all on the UI
	 * thread.
	 */
	private void redirectToLogin() {
		loginRequested = false;

		final BaseActivity self = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				SessionState.getInstance().setPaused(false);

				Intent i = new Intent();
				i.setClass(self, LoginActivity.class);
				startActivity(i);

				finish();
			}
		});
	}

	/**
	 * Re-adds this activity as a connection listener so the reconnect callbacks reach it. A second
	 * call while a task is pending submits nothing.
	 */
	private void requestNewSession() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[requestNewSession] reconnection will be started soon...", 3);
		ConnectionManager.getInstance().addListener(this);
		if (reconnectFuture == null) {
			reconnectFuture = executor.submit(reconnectTask);
		}
	}

	/**
	 * After the trade login, starts the quote-side session with the stored session token. The
	 * login screen skips this step.
	 */
	@Override
	public void onTradingPlatformLoginSuccess() {
		ClassInfoFormatter.start("onTradingPlatformLoginSuccess ").append(getClass().getName()).toString();

		if (!getClass().equals(LoginActivity.class)) {
			app.cache.ConnectionManager.getInstance().addListener(this);
			app.cache.ConnectionManager.getInstance().startSession(MarketState.getInstance().getSessionTokenValue());
		}
	}

	/**
	 * Registers for the heartbeat timeout first, then starts the heartbeat timer on the UI thread.
	 * onServiceStatus ends the wait when a reply arrives; if the timer fires first, onHeartBeat
	 * reports it.
	 */
	@Override
	public void request() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onSentTradeHeartBeatRequest", 6);
		TimerManager.getInstance().addHeartBeatListener((TimerManager.HeartBeatListener) this);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				TimerManager.getInstance().startHeartBeat();
			}
		});
	}

	/**
	 * Removes itself as heartbeat listener, so one timeout yields one HEARTBEAT_TIMEOUT error
	 * dialog.
	 */
	@Override
	public void onHeartBeat() {

		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onTradeHeartBeatTimeout", 6);
		TimerManager.getInstance().removeHeartBeatListener((TimerManager.HeartBeatListener) this);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.HEARTBEAT_TIMEOUT, getString(R.string.trade_heart_beat_timeout), "");
			}
		});
	}

	@Override
	public void resume() {
		ClassInfoFormatter.start("onDataReloaded ").append(getClass().getName()).toString();

		// Ends the reconnect-timeout countdown that onReconnected started.
		TimerManager.getInstance().unregister(this);
		TimerManager.getInstance().stopServerReconnectTimeoutCountDown();
	}

	@Override
	public void onConnectionLost() {

		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onSentQuoteHeartBeatRequest", 6);
	}

	/**
	 * On a quote-service login, re-subscribes to real-time data. The login screen does not
	 * subscribe.
	 */
	@Override
	public void onComplete2() {
		if (!getClass().equals(LoginActivity.class)) {
			ClassInfoFormatter.start("onQuoteServiceLoginSuccess ").append(getClass().getName()).toString();
			RealtimeSubscriber.getInstance().subscribe();
		}
	}

	/**
	 * Hides the progress dialog before showing the TIMEOUT error so the two are not stacked. The
	 * dismissal of that error decides any navigation.
	 */
	@Override
	public void onTimeout() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onServerResponseTimeout", 6);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TIMEOUT, getString(R.string.trading_server_response_timeout), "");
			}
		});
	}

	/**
	 * onCreate calls initViews. onResumeSession calls loadSessionState and then registerListeners.
	 * onPause calls unregisterListeners, pauseServices and stopServices, in that order.
	 */
	public abstract void initViews();
	public abstract void registerListeners();
	public abstract void pauseServices();
	public abstract void stopServices();
	public abstract void unregisterListeners();
	public abstract void loadSessionState();

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context before anything else uses it, so resources resolve in the app's
		// chosen locale from the first lookup.
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
	}

	@Override
	public void onReconnected() {
		ClassInfoFormatter.start("onTradingPlatformSocketReconnected ").append(getClass().getName()).toString();

		// The same flag that onTradingPlatformSocketClosed sets true is cleared here, so
		// stopSessionServices again sends the trade-side status request and disconnect.
		DisplayToggle.getInstance().setEnabled(false);

		final BaseActivity activity = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Starts a countdown that resume() or one of the failure handlers stops. If none
				// of them runs in time, onReconnectTimeout shows the error instead.
				TimerManager.getInstance().register(activity);
				TimerManager.getInstance().startServerReconnectTimeoutCountDown();

				try {
					// Any exception from resuming the session is only printed. The countdown
					// started just above is left running, so onReconnectTimeout still reports the
					// failure.
					LoginSession.getInstance().resumeSession(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onForceLogout(String message) {
		// Services are stopped before the dialog is shown. Dismissing the dialog then drives
		// navigation through onDismissServerResponseDialog.
		SessionState.getInstance().setConnected(true);
		stopSessionServices(true);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.FORCE_LOGOUT_BY_AE, TradingServerResponseDialog.ServerResponseAction.FORCE_LOGOUT_BY_AE, getString(R.string.err_duplicated_login_msg), "");
			}
		});
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		onResumeSession();
	}

	/**
	 * Runs on every resume. Listeners are added again each time, while onPause removes only some
	 * of them, and onDestroy removes the connection and data listeners.
	 */
	protected void onResumeSession() {

		if (!getClass().equals(LoginActivity.class)) {
			if (ConnectionManager.getInstance().isConnected() && app.cache.ConnectionManager.getInstance().isConnected()) {
				SessionTimer.getInstance().clearListener();
				// Stops the idle timer that onPause started. It passes the same 1800000 ms (30
				// minutes) value that onPause uses to start it.
				SessionTimer.getInstance().stopTimer(1800000);
			}
		}

		LocaleManager.getInstance().applyLocale();
		ConnectionManager.getInstance().addListener(this);
		app.cache.ConnectionManager.getInstance().addListener(this);
		SessionManager.getInstance().addStatusListener(this);
		SessionManager.getInstance().addDataListener(this);
		SessionManager.getInstance().addSessionListener(this);
		SessionManager.getInstance().addEventListener(this);
		PushDispatcher.getInstance().addListener((SymbolListListener) this);
		PushDispatcher.getInstance().addReplyHandler((ConnectionLostListener) this);
		PushDispatcher.getInstance().addStatusHandler((EventMarker) this);
		// The login screen does not take login-session or tick and depth callbacks. onDestroy uses
		// the same class check when it removes them.
		if (!getClass().equals(LoginActivity.class)) {
			LoginSession.getInstance().addListener(this);
			EventDispatcher.getInstance().addTickListener((AccountListListener) this);
			EventDispatcher.getInstance().addDepthLevelListener((ResultListener) this);
		}
		// Session state is loaded before the subclass registers its listeners, so the first
		// callback already sees the restored state.
		loadSessionState();
		registerListeners();
	}

	@Override
	public void finish() {
		super.finish();

		// Applies the flip animation only when the activity is really finishing after
		// super.finish().
		if (isFinishing()) {
			overridePendingTransition(R.anim.anim_filp_left_in, R.anim.anim_filp_right_out);
		}
	}

	@Override
	public void onOpen() {

		// The quote socket is up, so the active flag that onError raised is cleared.
		ClassInfoFormatter.start("onQuoteServiceSocketConnected ").append(getClass().getName()).toString();
		DisplayToggle.getInstance().setActive(false);
	}

	/**
	 * Shuts down both connections. Any pending reconnect is cancelled first, so the reconnect task
	 * cannot reopen a socket while it is being closed.
	 */
	protected void stopSessionServices(boolean isConnectionAvailable) {
		cancelReconnection();

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				SessionTimer.getInstance().clearListener();
				// Runs on the UI thread and uses 180000 ms (3 minutes), not the 1800000 ms used by
				// onPause and onResumeSession.
				SessionTimer.getInstance().stopTimer(180000);
			}
		});

		// The trade side is closed only if its connection may still be up.
		// onTradingPlatformSocketClosed sets the toggle enabled first, so when the trade socket is
		// already closed no status request or disconnect is sent.
		if (isConnectionAvailable && !DisplayToggle.getInstance().isEnabled()) {
			RequestSender.getInstance().requestStatus();

			ConnectionManager.getInstance().removeListener(this);
			SessionManager.getInstance().stopPolling();

			// The disconnect waits 1 s on a separate thread so the status request just sent gets a
			// chance to go out. The calling thread is not blocked by this wait.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000L);
						if (ConnectionManager.getInstance().isConnected()) {
							ConnectionManager.getInstance().disconnect();
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		}

		// The quote side is always stopped, whatever isConnectionAvailable says.
		PushDispatcher.getInstance().stopPolling();

		app.cache.ConnectionManager.getInstance().removeListener(this);
		if (app.cache.ConnectionManager.getInstance().isConnected()) {
			app.cache.ConnectionManager.getInstance().disconnect();
		}
	}

	/**
	 * The field is cleared by onDismiss, not here. The timeout countdown is stopped only when
	 * showProgressDialog started one.
	 */
	public void dismissProgressDialog() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), ClassInfoFormatter.start("[dismissProgressDialog] ").append(progressDialog).append(" | ").append(progressDismissPending).toString(), 6);

		if (progressDialog != null) {
			DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[dismissProgressDialog]", 6);

			progressDialog.dismiss();

			if (progressDismissPending) {
				TimerManager.getInstance().removeTimeoutListener(this);
				TimerManager.getInstance().stopTimeoutCountDown();
				progressDismissPending = false;
			}
		}
	}

	@Override
	public void onComplete() {
		// Routes to the full logout path in onConnected.
		onConnected();
	}

	public void dismissServerConnectionDialog() {
		try {
			// The field is cleared here as well as in onDismiss, so a dialog shown after this call
			// is not mistaken for the old one. Errors from dismiss are only printed.
			if (serverConnectionDialog != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("dismissServerConnectionDialog ");
				sb.append(getClass().getName());
				String msg = sb.toString();
				serverConnectionDialog.dismiss();
				serverConnectionDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataFeedDisconnect(String msg) {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onDataFeedDisconnect]", 3);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The toast is posted because the callback may arrive off the UI thread.
				Toast.makeText(getApplicationContext(), "[System Status] Data Feed Disconnect", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows at most one logout confirmation. Its cancel lands in onReconnecting, and onDismiss
	 * clears the field once it closes.
	 */
	protected void showInfoDialog() {
		if (infoDialog == null) {
			infoDialog = new LogoutConfirmDialog(this, this);
			infoDialog.setOnDismissListener(this);
			infoDialog.show();

		}
	}

	@Override
	public void onReopened() {

		ClassInfoFormatter.start("onQuoteServiceSocketReconnected ").append(getClass().getName()).toString();

		// Like onOpen, this clears the quote-side active flag after the socket comes back.
		DisplayToggle.getInstance().setActive(false);
	}

	public void displayServerConnectionDialog() {
		ClassInfoFormatter.start("displayServerConnectionDialog ").append(getClass().getName()).toString();

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked inside the posted runnable, so repeated reconnect attempts show only one
				// dialog, and none is shown on a destroyed activity.
				if (serverConnectionDialog == null && !isDestroyed()) {
					serverConnectionDialog = new ServerConnectionProgressDialog(BaseActivity.this);
					serverConnectionDialog.setOnDismissListener(BaseActivity.this);
					serverConnectionDialog.show();
				}
			}
		});
	}

	/**
	 * Runs inside the reconnect task just before the reconnect starts. It hands the subscriber
	 * this screen's UI handler, and subclasses may extend it.
	 */
	protected void prepareServerReconnection() {
		ClassInfoFormatter.start("prepareServerReconnection ").append(getClass().getName()).toString();
		RealtimeSubscriber.getInstance().setHandler(uiHandler);
	}

	@Override
	public void onReconnectTimeout() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onServerReconnectTimeout", 6);

		// Once the countdown fires, the connection dialog and the countdown are torn down, and the
		// SERVER_RECONNECT_TIMEOUT error's dismissal picks the next screen.
		final BaseActivity self = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {

				dismissServerConnectionDialog();

				TimerManager.getInstance().unregister(self);
				TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

				showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.SERVER_RECONNECT_TIMEOUT, getString(R.string.trading_server_response_timeout), "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is handled here. Any other view that uses this listener does
		// nothing.
		if (v.equals(menuButton)) {
			Intent i = new Intent();
			// CLEAR_TOP reuses an existing menu screen in the task and finishes the screens above
			// it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setClass(this, AppMenuActivity.class);
			startActivity(i);
			this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same action string is broadcast by onConnected, so every open BaseActivity, this one
		// included, gets onQuitSignal and finishes.
		closeAllFilter = new IntentFilter();
		closeAllFilter.addAction("IntentFilterKey.CLOSE_ALL_ACTIVITY");

		quitReceiver = new QuitAppSignalReceiver(this);
		registerReceiver(quitReceiver, closeAllFilter);
		LocaleManager.getInstance().applyLocale();
		initViews();
	}

	@Override
	protected void onDestroy() {
		try {
			// onQuitSignal may already have unregistered the receiver. Android throws on a second
			// unregister, so the exception is ignored here.
			unregisterReceiver(quitReceiver);
		} catch (Exception e) {
		}
		// Removes the listeners that onPause left in place. Those that onPause already removed are
		// not removed again here.
		SessionManager.getInstance().removeStatusListener(this);
		PushDispatcher.getInstance().removeListener((SymbolListListener) this);
		ConnectionManager.getInstance().removeListener(this);
		app.cache.ConnectionManager.getInstance().removeListener(this);
		SessionManager.getInstance().removeDataListener(this);
		if(!getClass().equals(LoginActivity.class)){
			LoginSession.getInstance().removeListener(this);
			EventDispatcher.getInstance().removeTickListener(this);
			EventDispatcher.getInstance().removeDepthLevelListener(this);
		}
		// Open dialogs are dismissed before destruction so they do not outlive the window that
		// hosts them.
		if (errorDialog != null) {
			errorDialog.dismiss();
		}

		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Clears the matching reference so the show methods can build a new dialog. The error dialog
	 * is not cleared here but in onDismissServerResponseDialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

		// Compared by equals against the current fields. A dialog that no field refers to any
		// more, such as one already cleared by dismissServerConnectionDialog, is ignored.
		if (dialog.equals(progressDialog)) {
			progressDialog = null;
		} else if (dialog.equals(serverConnectionDialog)) {
			serverConnectionDialog = null;
		} else if (dialog.equals(infoDialog)) {
			infoDialog = null;
		} else if (dialog.equals(alertDialog)) {
			alertDialog = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		long sessionTimestamp = System.currentTimeMillis();
		// The 30-minute idle timer starts only on non-login screens while both connections are up.
		// If it expires before onResumeSession stops it, the listener callback logs the user out.
		if (!getClass().equals(LoginActivity.class)) {
			if (ConnectionManager.getInstance().isConnected() && app.cache.ConnectionManager.getInstance().isConnected()) {
				SessionTimer.getInstance().setListener(this);
				SessionTimer.getInstance().startTimer(1800000);
			}
		}
		// Removes the session, event, reply and status listeners added in onResumeSession. Connection and data
		// listeners stay until onDestroy, so a paused screen still hears disconnects.
		TimerManager.getInstance().removeTimeoutListener(this);
		SessionManager.getInstance().removeSessionListener(this);
		SessionManager.getInstance().removeEventListener(this);
		PushDispatcher.getInstance().removeReplyHandler((ConnectionLostListener) this);
		PushDispatcher.getInstance().removeStatusHandler((EventMarker) this);
		// The subclass hooks run after the base listeners are removed.
		unregisterListeners();
		pauseServices();
		stopServices();
		// Any reconnect dialog is closed while the screen is paused. A later reconnect attempt
		// shows a new one.
		dismissServerConnectionDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The progress dialog is dismissed once the screen is no longer visible, which also stops
		// its timeout countdown if it has one.
		dismissProgressDialog();
	}

	/**
	 * cancel(true) interrupts the task if it is still in its 1.5 s sleep. If the task has already
	 * finished, cancel does nothing, but the field is still cleared so requestNewSession can
	 * submit again.
	 */
	protected void cancelReconnection() {
		if ((reconnectFuture != null) && !reconnectFuture.isCancelled()) {
			reconnectFuture.cancel(true);
			reconnectFuture = null;
		}
	}

	/**
	 * The full logout path: it resets the session flags, stops both connections, closes every
	 * screen through the close-all broadcast, opens LoginActivity with a fade and clears
	 * loginRequested.
	 */
	@Override
	public void onConnected() {

		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onLogoutConfirmed]", 6);

		SessionState.getInstance().setPaused(false);
		SessionState.getInstance().setUpdating(true);
		SessionState.getInstance().setConnected(false);

		stopSessionServices(true);
		sendBroadcast(new Intent("IntentFilterKey.CLOSE_ALL_ACTIVITY"));

		Intent i = new Intent();
		i.setClass(this, LoginActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

		loginRequested = false;

	}

	/**
	 * LogoutConfirmDialog's cancel: the screen stays as it is.
	 */
	@Override
	public void onReconnecting() {
	}

	/**
	 * Called when the idle timer from onPause expires. The session is marked ready, the timer
	 * listener is cleared, and the full logout path runs.
	 */
	@Override
	public void onTimeout2() {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onIdleTimeout] Session Timeout!", 6);

		SessionState.getInstance().setReady(true);
		SessionTimer.getInstance().clearListener();

		onConnected();

	}

	/**
	 * The list is treated as response codes and shown with showServerMessages using MESSAGE_ONLY.
	 * The reconnect dialog and countdown are torn down first, and the login screen ignores the
	 * call.
	 */
	@Override
	public void onSymbolsReceived(ArrayList<String> symbols) {
		if (!getClass().equals(LoginActivity.class)) {

			ClassInfoFormatter.start("onQuoteServiceLoginFailed1 ").append(getClass().getName()).toString();

			final BaseActivity self = this;
			final ArrayList<String> list = symbols;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissServerConnectionDialog();

					TimerManager.getInstance().unregister(self);
					TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, list);
				}
			});

		}
	}

	@Override
	public void onSocketConnected() {

		ClassInfoFormatter.start("onTradingPlatformSocketConnected ").append(getClass().getName()).toString();
		// The trade socket is up, so the flag that onTradingPlatformSocketClosed raised is
		// cleared. stopSessionServices then treats the trade side as live again.
		DisplayToggle.getInstance().setEnabled(false);
	}

	/**
	 * Follows the same steps as onForceLogout, but the level and action are DUPLICATED_LOGIN, so
	 * dismissing the dialog leads down a different case of onDismissServerResponseDialog.
	 */
	@Override
	public void onDuplicatedLogin(String msg) {
		SessionState.getInstance().setConnected(true);
		stopSessionServices(true);

		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.DUPLICATED_LOGIN, TradingServerResponseDialog.ServerResponseAction.DUPLICATED_LOGIN, getString(R.string.err_duplicated_login_msg), "");
			}
		});

	}

	/**
	 * Codes are shown with the TRADE_SOCKET_CLOSED action, which onDismissServerResponseDialog
	 * uses to decide what happens next.
	 */
	@Override
	public void onTradingPlatformLoginFailed(ArrayList<String> symbols) {
		if (!getClass().equals(LoginActivity.class)) {

			ClassInfoFormatter.start("onTradingPlatformLoginFailed1 ").append(getClass().getName()).toString();

			final BaseActivity self = this;
			final ArrayList<String> list = symbols;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissServerConnectionDialog();

					TimerManager.getInstance().unregister(self);
					TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

					showServerMessages(TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, list);
				}
			});

		}
	}

	/**
	 * Quote-side socket closed. Everything is stopped first, and then one of two branches runs. A
	 * ConnectException, or a message containing RECONNECT_REACHED_MAX_TRAILS, ends the reconnect
	 * and shows an error; any other failure schedules a reconnect.
	 */
	@Override
	public void onError(Exception e) {

		ClassInfoFormatter.start("onQuoteServiceSocketClosed ").append(getClass().getName()).toString();
		DisplayToggle.getInstance().setActive(true);
		stopSessionServices(true);

		// The class is captured because the posted runnable runs after this method returns.
		final Class<?> activityClass = getClass();

		if ((e instanceof ConnectException) || ((e.getMessage() != null) && (e.getMessage().contains("RECONNECT_REACHED_MAX_TRAILS")))) {

			final BaseActivity self = this;

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissServerConnectionDialog();

					TimerManager.getInstance().unregister(self);
					TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

					if (!activityClass.equals(LoginActivity.class)) {
						showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.QUOTE_SOCKET_CLOSED, getString(R.string.poor_network_signal_detected), "");
					} else {
						showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, getString(R.string.err_trade_server_connection_title), "");
					}

				}
			});

		} else {
			// The login screen and an already timed-out session do not reconnect automatically.
			if ((activityClass.equals(LoginActivity.class)) || (sessionTimedOut)) {
				//it is login / logout process
			} else {
				requestNewSession();
			}
		}

		// The response countdown is always stopped, whichever branch ran above.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				TimerManager.getInstance().stopTimeoutCountDown();
			}
		});

	}

	/**
	 * Opens at most one progress dialog. With a timeout, a countdown starts, and if it fires
	 * onTimeout shows the error. With a null timeout, the dialog stays until it is dismissed
	 * explicitly.
	 */
	public void showProgressDialog(TimerManager.TimerDuration timeout) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog2(this);
			progressDialog.setOnDismissListener(this);
			progressDialog.show();

			if (timeout != null) {
				progressDismissPending = true;

				TimerManager.getInstance().addTimeoutListener(this);
				TimerManager.getInstance().startTimeoutCountDown(timeout);
			} else {
				progressDismissPending = false;
			}
		}
	}

	/**
	 * Same teardown as onTradingPlatformLoginFailed, but with a fixed connection message instead
	 * of server codes.
	 */
	@Override
	public void onTradingPlatformLoginFailedWithException(Exception e) {
		if (!getClass().equals(LoginActivity.class)) {

			ClassInfoFormatter.start("onTradingPlatformLoginFailed2 ").append(getClass().getName()).toString();

			final BaseActivity self = this;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissServerConnectionDialog();

					TimerManager.getInstance().unregister(self);
					TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

					showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, getString(R.string.err_trade_server_connection_title), "");
				}
			});

		}
	}

	@Override
	public void onReconnectAttempt(int trial) {

		ClassInfoFormatter.start("onQuoteServiceSocketReconnecting ").append(getClass().getName()).toString();

		// The subscriber is registered for a pending callback on each attempt, including attempts
		// made on the login screen.
		RealtimeSubscriber.getInstance().addPendingCallback(this);

		if (!getClass().equals(LoginActivity.class)) {
			displayServerConnectionDialog();
		}
	}

	@Override
	public void onLogonFailure(LogonResult result) {
		// The call is not posted through uiHandler, so it has to be made on the UI thread.
		showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, getString(R.string.tfa_dialog_msg_account_login_failed_general), "");
	}

	/**
	 * A call made while an alert is open is ignored. onDismiss clears the field so the next call
	 * can show a new one.
	 */
	public void showAlertDialog(String strCloseText, String title, String message) {
		if (alertDialog == null) {
			alertDialog = new InAppMessageDialog(this, this);
			alertDialog.setOnDismissListener(this);
			alertDialog.setCloseText(strCloseText);
			alertDialog.setTitleAndMessage(title, message);
			alertDialog.show();
		}
	}

	/**
	 * Called with the account chosen in the selection dialog. If no dialog exists, dismiss throws;
	 * the exception is only printed, and no account is stored or requested.
	 */
	@Override
	public void onUnlock(String accountId) {

		try {
			accountSelectDialog.dismiss();
			accountSelectDialog = null;
			// Stored for onResult, which saves it once the login succeeds.
			selectedAccount = accountId;

			// A token request is sent only if none is pending, including one from onAccountList.
			if (!loginRequested) {
				loginRequested = true;
				RequestSender.getInstance().requestAccountLogin(accountId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null parts are skipped, but an empty serverResponse still appends a newline. Only one error
	 * dialog exists at a time. Later calls are dropped until onDismissServerResponseDialog clears the field, and
	 * failures while showing are swallowed.
	 */
	public void showErrorDialog(TradingServerResponseDialog.ServerResponseLevel level, TradingServerResponseDialog.ServerResponseAction action, String errorMessage, String serverResponse) {
		StringBuffer errorMsg = new StringBuffer();
		if (errorMessage != null) {
			errorMsg.append(errorMessage);
		}
		if (serverResponse != null) {
			errorMsg.append("\n");
			errorMsg.append(serverResponse);
		}

		try {
			if (errorDialog == null) {
				DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[showError]", 6);
				errorDialog = new TradingServerResponseDialog(this, this);
				errorDialog.configure(level, action, errorMsg.toString());
				errorDialog.show();
			}
		} catch (Exception e) {
		}

	}

	public void showServerMessages(TradingServerResponseDialog.ServerResponseAction action, ArrayList<String> serverResponse) {
		StringBuffer sbError = new StringBuffer();
		// The log and the check below read the buffer, so it starts empty on each call.
		sbError.setLength(0);

		// Each code becomes one line ending in a newline. For example, ["9095", "E1"] gives the
		// session-timeout text, then the product name found for "E1", and switches the action to
		// SESSION_TIMEOUT. An empty list shows nothing.
		int size = serverResponse.size();
		for (int i = 0; i < size; i++) {

			String content = null;
			if (serverResponse.get(i).equals("9095")) {
				sessionTimedOut = true;
				content = getString(R.string.session_timeout);
			} else {
				content = SymbolNameResolver.getInstance().getProductName(serverResponse.get(i));
			}

			sbError.append(content);
			sbError.append("\n");
		}

		DebugLog.getInstance().logWarning(getClass().getSimpleName(), ClassInfoFormatter.start("[showError] sbError = ").append(sbError.toString()).append(" | dialogError = ").append(errorDialog).toString(), 3);

		// Like showErrorDialog, nothing is shown while another error dialog is open.
		if ((sbError.length() > 0) && (errorDialog == null)) {
			errorDialog = new TradingServerResponseDialog(this, this);
			errorDialog.configure(TradingServerResponseDialog.ServerResponseLevel.ERROR, sessionTimedOut ? TradingServerResponseDialog.ServerResponseAction.SESSION_TIMEOUT : action, sbError.toString());
			errorDialog.show();
		}
	}

	@Override
	public void onDismissServerResponseDialog(TradingServerResponseDialog.ServerResponseAction action) {

		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onDismissServerResponseDialog]", 6);
		// Cleared first, so a branch below, or a later callback, can show a new error dialog.
		errorDialog = null;
		// Cases follow the declaration order of ServerResponseAction
		switch (action.ordinal()) {
			// Disables the toggle, then logs out fully on regular screens; on the login screen it
			// only reopens LoginActivity.
			case 2:
			case 3:
			case 7:
				DisplayToggle.getInstance().setEnabled(false);
				if (!getClass().equals(LoginActivity.class)) {
					onConnected();
				} else {
					redirectToLogin();
				}
				break;
			// Stops a reconnect that is still running, then logs out fully on non-login screens.
			// The login screen just stays.
			case 4:
				if (ConnectionManager.getInstance().isReconnecting()) {
					ConnectionManager.getInstance().stopReconnect();
				}

				if (!getClass().equals(LoginActivity.class)) {
					onConnected();
				}
				break;
			// Marks the session as disconnected, then returns to login without the close-all
			// broadcast.
			case 5:
				SessionState.getInstance().setConnected(false);
				redirectToLogin();
				break;
			case 6:
				redirectToLogin();
				break;
			// Clears the quote-side active flag before returning to login.
			case 8:
				DisplayToggle.getInstance().setActive(false);
				redirectToLogin();
				break;
			case 9:
				if (!getClass().equals(LoginActivity.class)) {
					onConnected();
				}
				break;
			// Any other ordinal only closes the dialog, and the screen stays as it is.
			default:
				break;
		}
	}

	@Override
	public void onQuitSignal(Context context) {

		DebugLog
				.getInstance()
				.logWarning(
						getClass().getSimpleName(),
						(new StringBuffer().append(context.getClass().getSimpleName()).append(" is being killed...")).toString(), 6);

		// The receiver is unregistered here, so the later unregister in onDestroy throws, and that
		// exception is ignored there.
		unregisterReceiver(quitReceiver);
		finish();
	}

	/**
	 * Trade-side twin of onError. Here the enabled flag, not the active flag, is set before
	 * stopSessionServices, so the trade-side status request and disconnect are skipped because the
	 * socket is already gone.
	 */
	@Override
	public void onTradingPlatformSocketClosed(Exception e) {

		ClassInfoFormatter.start("onTradingPlatformSocketClosed ").append(getClass().getName()).toString();
		e.printStackTrace();
		DisplayToggle.getInstance().setEnabled(true);
		stopSessionServices(true);

		final Class<?> activityClass = getClass();

		if ((e instanceof ConnectException) || ((e.getMessage() != null) && (e.getMessage().contains("RECONNECT_REACHED_MAX_TRAILS")))) {

			final BaseActivity self = this;

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					dismissServerConnectionDialog();

					TimerManager.getInstance().unregister(self);
					TimerManager.getInstance().stopServerReconnectTimeoutCountDown();

					DebugLog.getInstance().logWarning(getClass().getSimpleName(), ClassInfoFormatter.start("[onTradingPlatformSocketClosed] ").append(activityClass).toString(), 6);
					if (!activityClass.equals(LoginActivity.class)) {
						showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, getString(R.string.poor_network_signal_detected), "");
					} else {
						showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, getString(R.string.err_trade_server_connection_title), "");
					}

				}
			});

		} else {
			if ((activityClass.equals(LoginActivity.class)) || (sessionTimedOut)) {
				//it is login / logout process
			} else {
				requestNewSession();
			}
		}

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				TimerManager.getInstance().stopTimeoutCountDown();
			}
		});
	}

	@Override
	public void onReconnecting(int status) {
		ClassInfoFormatter.start("onTradingPlatformSocketReconnecting ").append(getClass().getName()).toString();

		// Mirrors onReconnectAttempt for the trade socket, and likewise shows no dialog on the
		// login screen.
		RealtimeSubscriber.getInstance().addPendingCallback(this);
		if (!getClass().equals(LoginActivity.class)) {
			displayServerConnectionDialog();
		}
	}

	@Override
	public void onUnknownSystemStatus(String exchangeId, String statusCode) {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[onRecvUnknownSystemStatus]", 3);

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), "[System Status] Unknown System Status", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * A heartbeat reply arrived, so the timeout listener is removed and the heartbeat is stopped,
	 * and onHeartBeat will not fire for this round. Any error codes in the reply are then shown.
	 */
	@Override
	public void onServiceStatus(ServiceStatusHandler response) {
		DebugLog.getInstance().logWarning(getClass().getSimpleName(), "[Base] onRecvTradeHeartBeatResponse", 6);
		TimerManager.getInstance().removeHeartBeatListener((TimerManager.HeartBeatListener) this);

		final ServiceStatusHandler serviceStatusHandler = response;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				TimerManager.getInstance().stopHeartBeat();
				if (serviceStatusHandler.hasErrors()) {
					showServerMessages(TradingServerResponseDialog.ServerResponseAction.MESSAGE_ONLY, serviceStatusHandler.getErrorCodes());
				}
			}
		});
	}

	/**
	 * Looks up the account stored under the current auth token and asks for its account list. If
	 * the lookup fails, the exception is only printed and no request is sent.
	 */
	@Override
	public void onLogonResult(LogonResult result) {

		try {
			AccountStore.Account accountInfo = (AccountStore.Account) AccountStore.getInstance().getAccounts().get(MarketState.getInstance().getAuthToken());
			RequestSender.getInstance().requestAccountList(accountInfo.getCc());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onAccountNames(ArrayList<String> accountIds) {
		// Account names sent here are shown as server messages through the login-failed path.
		onTradingPlatformLoginFailed(accountIds);
	}


	@Override
	public void onResult(final ResultParser parser) {

		// Cleared on the calling thread before posting, so a new login request can be sent as soon
		// as the reply is in.
		loginRequested = false;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (LogonResult.SUCCESS == parser.getResult()) {
					// selectedAccount comes from onAccountList or onUnlock.
					MarketState.getInstance().setClientVersion(selectedAccount);

					// The stored account is saved before the quote session starts, and
					// onTradingPlatformLoginSuccess runs on the UI thread.
					onTradingPlatformLoginSuccess();

				} else {
					showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, getString(R.string.tfa_dialog_msg_account_login_failed_general), "");

				}
			}
		});


	}


	/**
	 * Picks the account to log in with. With exactly one account, the login request is sent at
	 * once, but only if none is pending. With two or more, a selection dialog opens and onUnlock
	 * continues. An empty or null list shows an error and clears the flag.
	 */
	@Override
	public void onAccountList(final AccountListHandler handler) {
		final BaseActivity self = this;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if ((handler.getAccounts() != null) && (handler.getAccounts().size() > 0)) {
					pendingLoginResult = handler;
					if (handler.getAccounts().size() == 1) {
						selectedAccount = (String) handler.getAccountIds().get(0);

						if (!isLoginRequested()) {
							loginRequested = true;
							RequestSender.getInstance().requestAccountLogin(selectedAccount);
						}
					} else {
						accountSelectDialog = new AccountSelectionDialog(self, self, handler.getAccountIds());
						accountSelectDialog.show();
					}

				} else {
					showErrorDialog(TradingServerResponseDialog.ServerResponseLevel.ERROR, TradingServerResponseDialog.ServerResponseAction.TRADE_SOCKET_CLOSED, getString(R.string.tfa_dialog_msg_account_login_failed_general), "");
					loginRequested = false;
				}
			}
		});

	}

	@Override
	public void onRecvQuoteHeartBeatResponse() {
	}

	@Override
	public void onSystemMessage(String message) {
	}

	/**
	 * Static and package-private, reading the same flag that every instance shares.
	 */
	static Boolean isLoginRequested() {
		return loginRequested;
	}

}
