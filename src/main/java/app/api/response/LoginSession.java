/*
 * Drives a login over the trading connection in one shared instance, keeping state in fields
 * between asynchronous replies. A start method caches the account, tokens, tag and device id, plus
 * the PIN for PIN login, registers with ConnectionManager and saves the server. onSocketConnected
 * then sends logon, while resumeSession sends a resume after filling a missing account from
 * MarketState. Each reply handler first removes the listener it came through and, except for the
 * final result, registers the next one before sending the next request: logon reply, then auth,
 * then challenge answer or PIN, then the result. Results, failure codes and error-code lists go to
 * every LoginListener.
 */
package app.api.response;

import android.content.Context;

import app.util.ClassInfoFormatter;
import app.trade.protocol.code.AuthMode;
import app.trade.protocol.code.LogonResult;
import app.listener2.ChallengeStepListener;
import app.listener2.ErrorListener;
import app.listener2.LoginErrorListener;
import app.listener2.LoginListener;
import app.listener2.PinAuthListener;
import app.listener2.RequestResultListener;
import app.market.feed.xml.ChallengeHandler;
import app.market.feed.xml.LogonHandler;
import app.market.feed.xml.SecondaryLogonHandler;
import app.market.feed.xml.SessionHandler;
import app.market.cache.MarketState;
import android.util.Base64;
import app.crypto.KeyStoreHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * 登录流程的单例编排器。
 *
 * 流程：logon → 凭证交换（挑战或 PIN）→ 根据回复把结果或错误码分发给订阅者。
 *
 * 入口：
 * - { @link #onSocketConnected()} 发送 logon 报文；
 * - { @link #startChallengeLogin} 挑战登录；
 * - { @link #startPinLogin} PIN 登录；
 * - { @link #resumeSession(Context)} 重新登录，账号为空时从 MarketState 与 AccountStore 回填参数。
 */
public class LoginSession implements RequestResultListener, PinAuthListener, ChallengeStepListener,
		LoginErrorListener, ErrorListener {

	/** 单例实例。 */
	private static final LoginSession INSTANCE = new LoginSession();

	/** 登录结果的订阅者。 */
	private Set<LoginListener> listeners = ClassInfoFormatter.newSet();
	/** 本次登录模式（PIN / CHALLENGE），决定挑战回复后的后续步骤。 */
	private AuthMode mode = null;

	/** PIN 字符缓冲；写入新 PIN 前先清零。 */
	private StringBuffer pin = new StringBuffer();
	/** 登录账号。 */
	private String account = null;
	/** 随认证请求发送的会话参数。 */
	private String sessionToken = null;
	/** 随认证请求发送的客户端参数。 */
	private String clientToken = null;
	/** 登录会话标签，随挑战/PIN 请求发送。 */
	private String sourceTag = null;
	/** 设备 id，随挑战/PIN 请求发送。 */
	private String deviceId = null;
	/** Android 上下文，解密挑战码时用于取密钥。 */
	private Context context = null;
	/** 重新登录标志（resumeSession 里置 true），此时总走挑战流程。 */
	private boolean challengeMode = false;

	/** 私有构造；强制单例。 */
	private LoginSession() {

	}

	/** 获取单例实例。 */
	public final static LoginSession getInstance() {
		return INSTANCE;
	}

	/**
	 * 从 ConnectionManager 注销本监听，与 { @link ConnectionManager#addListener} 配对使用。
	 * */
	public void unregister() {
		// Undoes the ConnectionManager registration made by both start methods.
		ConnectionManager.getInstance().removeListener(this);
	}

	/**
	 * 从订阅者列表中移除一个回调。
	 *
	 * @param listener 待移除的回调
	 */
	public void removeListener(LoginListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 发送 logon 报文。
	 */
	@Override
	public void onSocketConnected() {
		// 注册监听以接收 logon 回复。
		EventDispatcher.getInstance().addOrderListener(this);
		// The order listener is added before logon is sent, so the logon reply reaches
		// onSessionResponse.
		RequestSender.getInstance().logon();
	}

	/**
	 * 把登录成功结果广播到所有已注册订阅者。
	 *
	 * @param result 登录结果码
	 */
	private void dispatchResult(LogonResult result) {
		// Only the four success codes reach here, from onLoginReply and onAuthReply.
		Iterator<LoginListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onLogonResult(result);
		}
	}

	/**
	 * 注册登录结果的回调。
	 *
	 * @param listener 订阅者
	 */
	public void addListener(LoginListener listener) {
		listeners.add(listener);
	}

	/**
	 * 把登录失败结果广播到所有已注册订阅者。
	 *
	 * @param result 失败的结果码
	 */
	private void dispatchError(LogonResult result) {
		Iterator<LoginListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onLogonFailure(result);
		}
	}

	/**
	 * 取出与当前账号（忽略大小写）匹配的账户记录中的值，随每个认证请求发送。
	 *
	 * @return 该值；找不到或出错时返回空字符串
	 */
	private String getStoredKey() {
		// A linear scan with equalsIgnoreCase lets "ABC" find a record stored under "abc". With no
		// match, or if the lookup throws, the empty string is returned and sent in its place.
		try {
			Set<String> keys = AccountStore.getInstance().getAccounts().keySet();
			Iterator<String> key = keys.iterator();
			while (key.hasNext()) {
				String k = key.next();
				if (k.equalsIgnoreCase(this.account)) {
					return AccountStore.getInstance().getAccounts().get(k).getCc();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 把错误码列表广播到所有已注册订阅者。
	 *
	 * @param errorCodes 错误码列表
	 */
	private void dispatchNames(ArrayList<String> errorCodes) {
		// Carries the error codes of a failed reply to each listener's onAccountNames.
		Iterator<LoginListener> it = listeners.iterator();
		while (it.hasNext()) {
			it.next().onAccountNames(errorCodes);
		}
	}

	/**
	 * 开始一次 PIN 登录流程。
	 *
	 * @param context 上下文（用于解密挑战码）
	 * @param acct 登录账号
	 * @param pinChars 登录 PIN
	 * @param session 会话参数
	 * @param otp 客户端参数
	 * @param tag 登录会话标签
	 * @param deviceId 设备 id
	 * @param host ip
	 * @param port 端口
	 */
	public void startPinLogin(Context context, String acct, char[] pinChars,
							  String session, String otp, String tag, String deviceId, String host, int port) {
		// Clearing the resume flag lets mode decide the steps, so a PIN login after a resume does
		// not take the challenge path.
		this.challengeMode = false;
		// 标记模式并缓存登录参数，等待后续回复。
		this.mode = AuthMode.PIN;
		this.context = context;
		this.account = acct;
		this.sessionToken = session;
		this.clientToken = otp;
		this.deviceId = deviceId;
		this.sourceTag = tag;
		// 先清零旧的 PIN 缓冲，再写入新 PIN。
		StringBuffer pinSb = this.pin;
		// Every old character is overwritten with zero before the length is cut, because setLength
		// alone leaves them in the backing array. The new PIN is appended afterwards.
		int len = pinSb.length();
		for (int i = 0; i < len; i++) {
			pinSb.setCharAt(i, (char) 0);
		}
		pinSb.setLength(0);
		pinSb.append(pinChars);
		// Registering lets ConnectionManager call back this instance; this method itself sends no
		// request.
		ConnectionManager.getInstance().addListener(this);
		MarketState.getInstance().setRegion(session);
		AuthController.getInstance().stopListening();
		SessionManager.getInstance().saveServer(host, port);
	}

	/**
	 * 挑战登录入口（不使用 PIN）。
	 *
	 * @param context 上下文
	 * @param acct 账号
	 * @param session 会话参数
	 * @param otp 客户端参数
	 * @param tag 登录会话标签
	 * @param deviceId 设备 id
	 * @param host ip
	 * @param port 端口
	 */
	public void startChallengeLogin(Context context, String acct, String session,
									String otp, String tag, String deviceId, String host, int port) {
		// The resume flag is left unchanged, but onRequestResult takes the challenge path either
		// way because mode is CHALLENGE. The PIN buffer is not touched.
		this.mode = AuthMode.CHALLENGE;
		this.context = context;
		this.sessionToken = session;
		this.clientToken = otp;
		this.deviceId = deviceId;
		this.sourceTag = tag;
		this.account = acct;
		ConnectionManager.getInstance().addListener(this);
		MarketState.getInstance().setRegion(session);
		AuthController.getInstance().stopListening();
		SessionManager.getInstance().saveServer(host, port);
	}

	/**
	 * 重新登录。账号为空时从 MarketState 与 AccountStore 回填账号与请求参数，
	 * 然后发送请求；之后总走挑战流程。
	 *
	 * @param context 上下文
	 */
	public void resumeSession(Context context) {
		// The flag forces the challenge path in onSessionResponse and onRequestResult, whatever
		// mode an earlier login left behind.
		this.challengeMode = true;
		this.context = context;
		// When an earlier login already set the account, its cached session and client tokens are
		// reused unchanged.
		if (this.account == null) {
			this.account = MarketState.getInstance().getAuthToken();
			this.sessionToken = MarketState.getInstance().getRegion();
			// Uses the same case-insensitive lookup as getStoredKey, but the value becomes the
			// client token; with no match or an exception it stays empty.
			String cc = "";
			try {
				Set<String> keys = AccountStore.getInstance().getAccounts().keySet();
				Iterator<String> key = keys.iterator();
				while (key.hasNext()) {
					String k = key.next();
					if (k.equalsIgnoreCase(this.account)) {
						cc = AccountStore.getInstance().getAccounts().get(k).getCc();
						break;
					}
				}
			} catch (Exception e) {
			}
			this.clientToken = cc;
		}
		// As in onSocketConnected, the order listener goes on before resume is sent, so the reply
		// reaches onSessionResponse.
		EventDispatcher.getInstance().addOrderListener(this);
		RequestSender.getInstance().resume();
	}

	/**
	 * logon 回复处理：无错误时保存会话并发送认证请求，否则分发错误码。
	 */
	@Override
	public void onSessionResponse(final SessionHandler response) {
			// Removed first so later order events do not re-enter this handler.
			EventDispatcher.getInstance().removeOrderListener(this);
			if (!response.hasErrors()) {
				MarketState.getInstance().setSessionToken(response.getSession());
				// 订阅挑战回复。
				EventDispatcher.getInstance().addModifyListener(this);
				// In resume mode the auth request always asks for CHALLENGE; otherwise it uses the
				// mode set by the start method.
				if (this.challengeMode) {
					RequestSender.getInstance().sendAuth(this.getStoredKey(), AuthMode.CHALLENGE, this.sessionToken, this.clientToken);
				} else {
					RequestSender.getInstance().sendAuth(this.getStoredKey(), this.mode, this.sessionToken, this.clientToken);
				}
			} else {
				// No further listener is registered on this branch, so the flow stops after the
				// codes are dispatched.
				this.dispatchNames(response.getErrorCodes());
			}
	}

	/**
	 * 挑战回复处理：挑战模式下发送挑战应答，PIN 模式下发送 PIN 请求。
	 */
	@Override
	public void onRequestResult(ChallengeHandler handler) {
		EventDispatcher.getInstance().removeModifyListener(this);
		MarketState.getInstance().setPublicKey(handler.getOneTimeKey());
		// The challenge branch is taken if either flag points to it. If mode is neither CHALLENGE
		// nor PIN and the resume flag is false, nothing is sent.
		if (this.challengeMode || this.mode == AuthMode.CHALLENGE) {
			EventDispatcher.getInstance().addMessageListener(this);
			RequestSender.getInstance().sendChallenge(this.getStoredKey(), this.decryptWithRsa(handler.getChallenge()), this.sourceTag, this.deviceId);
		} else if (AuthMode.PIN == this.mode) {
			EventDispatcher.getInstance().addMarketListener(this);
			// A failure while building or sending the PIN request is only printed: nothing is
			// dispatched, and the market listener stays registered.
			try {
				RequestSender.getInstance().sendPin(this.getStoredKey(), this.pin.toString(),
						MarketState.getInstance().getPublicKeyBody(), this.decryptWithRsa(handler.getChallenge()), this.sourceTag, this.deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 用账户记录提供的密钥以 RSA 解密 Base64 编码的挑战码。
	 *
	 * @param body base-64 密文
	 * @return 明文（失败时回退 body）
	 */
	private String decryptWithRsa(String body) {
		try {
			// Flag 0 is Base64.DEFAULT.
			byte[] bytes = Base64.decode(body, 0);
			// The record is looked up by the exact account string; a missing record throws and
			// lands in the catch.
			String key = AccountStore.getInstance().getAccounts().get(this.account).computeKey(this.context);
			byte[] decrypted = KeyStoreHelper.keystoreDecrypt(bytes, "RSA/ECB/PKCS1Padding", key);
			return new String(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the still-encoded challenge is returned, so the request goes out with
			// it unchanged.
			return body;
		}
	}

	/**
	 * 挑战登录的结果处理：成功时保存登录信息并通知订阅者，否则分发错误。
	 *
	 * @param handler 登录结果
	 */
	@Override
	public void onLoginReply(LogonHandler handler) {
		EventDispatcher.getInstance().removeMessageListener(this);
		// Four codes count as success, including those that ask for a password change; the exact
		// code is passed on so listeners can tell them apart.
		if (LogonResult.SUCCESS == handler.getResult() || LogonResult.SUCCESS_RECOMMEND_CHG_PWD == handler.getResult()
				|| LogonResult.SUCCESS_FORCE_CHG_PWD == handler.getResult() || LogonResult.SUCCESS_FIRST_TIME_FORCE_CHG_PWD == handler.getResult()) {
			// 成功分支：更新 MarketState 字段，再通知订阅者。
			account = handler.getLogonId();
			MarketState.getInstance().setLanguage(handler.getClientCode());
			MarketState.getInstance().setAuthToken(handler.getLogonId());
			MarketState.getInstance().setPublicKey(handler.getOneTimeKey());
			this.dispatchResult(handler.getResult());
		} else {
			// 失败：有错误码时分发错误码，否则分发结果码。
			if (handler.hasErrors()) {
				this.dispatchNames(handler.getErrorCodes());
			} else {
				this.dispatchError(handler.getResult());
			}
		}
	}

	/**
	 * PIN 登录的结果处理：与 onLoginReply 相同，但注销的是 PIN 监听。
	 *
	 * @param handler 登录结果
	 */
	@Override
	public void onAuthReply(SecondaryLogonHandler handler) {
		EventDispatcher.getInstance().removeMarketListener(this);
		if (LogonResult.SUCCESS == handler.getResult() || LogonResult.SUCCESS_RECOMMEND_CHG_PWD == handler.getResult()
				|| LogonResult.SUCCESS_FORCE_CHG_PWD == handler.getResult() || LogonResult.SUCCESS_FIRST_TIME_FORCE_CHG_PWD == handler.getResult()) {
			// Replacing the account with the reply's logon id means a later resumeSession finds it
			// set and skips the refill.
			this.account = handler.getLogonId();
			MarketState.getInstance().setLanguage(handler.getClientCode());
			MarketState.getInstance().setAuthToken(handler.getLogonId());
			MarketState.getInstance().setPublicKey(handler.getOneTimeKey());
			this.dispatchResult(handler.getResult());
		} else {
			if (handler.hasErrors()) {
				this.dispatchNames(handler.getErrorCodes());
			} else {
				this.dispatchError(handler.getResult());
			}
		}
	}

	/* ErrorListener 要求的空实现。 */
	@Override
	public void onReconnecting(int errorCode) {
	}

	/**
	 * Connection events need no handling here; the login flow reacts only to replies.
	 */
	@Override
	public void onTradingPlatformSocketClosed(Exception e) {
	}

	@Override
	public void onReconnected() {
	}
}
