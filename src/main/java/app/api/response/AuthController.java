package app.api.response;

import app.api.listener.AuthListener;
import app.listener2.ErrorListener;
import app.api.listener.LogonResponseListener;
import app.api.listener.OneTimeKeyListener;
import app.api.listener.RegistrationListener;
import app.listener2.LoginErrorListener;
import app.trade.protocol.code.LogonOutcome;
import app.market.cache.MarketState;
import app.market.feed.xml.OneTimeKeyHandler;
import app.market.feed.xml.RegistrationHandler;
import app.market.feed.xml.SessionHandler;
import app.market.feed.xml.SuccessCheckHandler;
import android.util.Base64;
import app.util.ClassInfoFormatter;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class handles connecting, login and password change requests and notifies listeners of the results
 *
 */
public class AuthController implements ErrorListener,LoginErrorListener,OneTimeKeyListener,LogonResponseListener,RegistrationListener {
	/**
	 * Created eagerly when the class loads; the private constructor below keeps this the only
	 * instance.
	 */
	private static final  AuthController instance = new AuthController();
	private Set<AuthListener> listeners = null;


	private  AuthController(){
		// This set is shared by the add/remove methods and the notify methods. All of them
		// synchronize on this instance, so a listener cannot be added or removed on another thread
		// during a notification pass.
		listeners=ClassInfoFormatter.newSet();
	}

	public static final AuthController getInstance(){
		return instance;
	}




	/**
	 * Opens a connection to the server
	 *
	 * @param username
	 * @param host
	 * @param port
	 */
	public void connect(String username, String host, int port){

		// listen for connect and disconnect events
		ConnectionManager.getInstance().addListener(this);

		// preset client configuration

		LoginSession.getInstance().unregister();
		// The ConnectionManager listener is registered before the connect call so that an
		// immediate onConnected is not missed. The logon id is stored here so that it is in
		// MarketState before any response arrives.
		MarketState.getInstance().setLogonId(username);

		// connect to server
		SessionManager.getInstance().saveServer(host, port);

	}


	/**
	 * Sends the session request after the connection succeeded
	 *
	 */
	@Override
	public void onSocketConnected() {

		// listen for the session response
		EventDispatcher.getInstance().addOrderListener(this);

		// request a session
		RequestSender.getInstance().logon();


	}



	/**
	 * Notifies listeners of a successful logon
	 *
	 */
	private synchronized void notifyLogonSucceeded(){

		// Each notification pass holds this object's monitor for the whole loop, so every listener
		// callback runs while the lock is held.
		Iterator<AuthListener> it=null;
		AuthListener listener=null;
		for (it=listeners.iterator();it.hasNext();){

			listener=it.next();
			listener.onRegistrationAccepted();

		}

	}

	/**
	 * Stops listening for connect and disconnect events
	 *
	 */
	public void stopListening(){

		// Only the ConnectionManager registration is undone here. Each EventDispatcher
		// registration is removed by the response handler it belongs to.
		ConnectionManager.getInstance().removeListener(this);

	}

	public synchronized void addListener(AuthListener chge){
		listeners.add(chge);

	}
	public synchronized void removeListener(AuthListener chge){
		listeners.remove(chge);

	}



	/**
	 * Performs the logon request
	 *
	 */
	public void login(String userid, String password, String attrs, String trace, String appName,
                      String agent) throws InvalidKeyException, CertificateException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {

		// listen for login response
		EventDispatcher.getInstance().addOrderStateListener(this);

		// Overwrites the logon id stored by connect, so the id sent with this request is the one
		// in MarketState.
		MarketState.getInstance().setLogonId(userid);

		// Returns as soon as the request has been handed off. The outcome arrives later in
		// onLogonResponse, which is why the listener is registered first.
		RequestSender.getInstance().requestMobileRegister(userid,password,attrs,trace, appName,agent);


	}

	/**
	 * Performs the change password request
	 *
	 */
	public void changePassword(String accountId, String userId, String oldPassword, String newPassword, String encryptedAttr, String appType, String appName)
                                throws InvalidKeyException, CertificateException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException,
                                       NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException{

		// listen for registration response
		EventDispatcher.getInstance().addFillListener(this);

		// Sets the user id, not the logon id, before the set-pin request goes out.
		MarketState.getInstance().setUserId(userId);

		// The logon id comes from MarketState, where connect and login stored it.
		RequestSender.getInstance().requestSetPin(MarketState.getInstance().getAuthToken(),accountId,userId,oldPassword,newPassword,encryptedAttr, appType, appName);
	}


	/**
	 * Notifies listeners of a successful registration outcome
	 *
	 */
	private synchronized void notifyLogonOutcome(LogonOutcome result, String accountId, String userId){

        AuthListener           listener = null;
        Iterator<AuthListener> it       = null;

        for (it = listeners.iterator(); it.hasNext(); ) {

            listener = (AuthListener) it.next();
            listener.onLogonResult(result, accountId, userId);
        }

	}

	/**
	 * Notifies listeners of login failure
	 *
	 */
	private synchronized void notifyLogonFailed(LogonOutcome result){

        AuthListener           listener = null;
        Iterator<AuthListener> it       = null;

        for (it = listeners.iterator(); it.hasNext(); ) {

            listener = (AuthListener) it.next();
            listener.onRequestFailed(result);
        }

	}

	/**
	 * Notifies error listeners of error in logon attempt
	 *
	 */
	@Override
	public void onTradingPlatformSocketClosed(Exception exp) {

        // Listeners get onServerMessages with an empty list here. The exception itself is not passed on.
        notifyErrors(new ArrayList<String>());
	}


	/**
	 * When the session request has been acknowledged, this makes the one time key request
	 *
	 */
	@Override
	public void onSessionResponse(SessionHandler request) {

		// stop listening for session response


		EventDispatcher.getInstance().removeOrderListener(this);


		// only continue if the response has no errors
		if(!request.hasErrors()){

			// get the session
			MarketState.getInstance().setSessionToken(request.getSession());

			// request onetimekey to encrypt password with
			EventDispatcher.getInstance().addCancelListener(this);
			// The one-time key request carries the logon id that connect stored in MarketState.
			RequestSender.getInstance().requestLogonId(MarketState.getInstance().getAuthToken());

		} else{

			// display errors from hello
			notifyErrors(request.getErrorCodes());
		}

	}

	/**
	 * When onetimekey has been acknowledged, this notifies listeners
	 *
	 */
	public void onOneTimeKeyResponse(OneTimeKeyHandler request) {

		// stop listening for onetimekey response
		EventDispatcher.getInstance().removeCancelListener(this);

		// only store the key if the response has no errors
		if(!request.hasErrors()){
			// The key arrives Base64-encoded. The decoded bytes become a String using the platform
			// default charset.
			MarketState.getInstance().setPublicKey(new String(Base64.decode(request.getOneTimeKey(),
                    0)));

			// Listeners are told only after the key is stored, so they can read it from
			// MarketState.
			notifyOneTimeKeyReceived();

		} else{
			// display errors from onetimekey
			notifyErrors(request.getErrorCodes());
		}
	}

	/**
	 * When registration has been acknowledged, this notifies listeners
	 *
	 */
	public void onRegistrationResponse(RegistrationHandler request){

		// stop listening for registration response
		EventDispatcher.getInstance().removeFillListener(this);

		// store the returned info if the result is one of the success outcomes
		if(LogonOutcome.SUCCESS.equals(request.getResult()) ||
			LogonOutcome.SUCCESS_REMIND_CHG_PWD.equals(request.getResult()) ||
			LogonOutcome.SUCCESS_FORCE_CHG_PWD.equals(request.getResult()) ||
			LogonOutcome.SUCCESS_FIRST_TIME_FORCE_CHG_PWD.equals(request.getResult())){


			// retrieve info from response transaction
			MarketState.getInstance().setClientCode(request.getClientCode());
			// On this path the key is stored exactly as the registration response returns it, with
			// no Base64 decoding.
			MarketState.getInstance().setPublicKey(request.getOneTimeKey());
			MarketState.getInstance().setLogonId(request.getLogonId());

			// Listeners receive the registration id in the accountId position and the client code
			// in the userId position.
			notifyLogonOutcome(request.getResult(), request.getRegistrationId(), request.getClientCode());

		} else if(request.hasErrors()){

			// display errors from registration
			notifyErrors(request.getErrorCodes());

		} else{

			// Reached when the result is none of the four success outcomes and the response
			// carries no error codes.
			notifyLogonFailed(request.getStatus());
		}

	}

	/**
	 * When logon has been acknowledged, this notifies listeners
	 *
	 */
	public void onLogonResponse(SuccessCheckHandler request){

		// stop listening for logon response
		EventDispatcher.getInstance().removeOrderStateListener(this);

		// notify success only if there are no errors
		if(!request.hasErrors() && request.isSuccess()){

			// Success needs both an error-free response and the success flag. Without errors but
			// with the flag unset, the last branch reports a failure.
			notifyLogonSucceeded();

		} else if(request.hasErrors()){

			// display errors from logon
			notifyErrors(request.getErrorCodes());

		} else{

			// The response is error-free but not successful, so listeners get the result code
			// instead of error codes.
			notifyLogonFailed(request.getResult());
		}

	}

	/**
	 * Notifies listeners of errors
	 *
	 */
	private synchronized void notifyErrors(ArrayList<String> codes){

        AuthListener           listener = null;
        Iterator<AuthListener> it       = null;

        for (it = listeners.iterator(); it.hasNext(); ) {

            listener = (AuthListener) it.next();
            listener.onServerMessages(codes);
        }

	}

	/**
	 * Notifies listeners that the onetimekey has been received
	 *
	 */
	private synchronized void notifyOneTimeKeyReceived(){

        AuthListener           listener = null;
        Iterator<AuthListener> it       = null;


        for (it = listeners.iterator(); it.hasNext(); ) {

            listener = (AuthListener) it.next();
            listener.onConnected();

        }




	}

	// *************** Skeletal implementation of other methods in
	// superinterfaces ****************************


	@Override
	public void onReconnecting(int state) {
	}

	/**
	 * Reconnection is ignored here, and this object stays registered with ConnectionManager until
	 * stopListening is called.
	 */
	@Override
	public void onReconnected() {
	}


}
