/*
 * Turns each client action into one XmlRequest subclass built from the caller's arguments and
 * passes it to send. send serializes the request and runs a RateFetcher with the XML on a new
 * thread. No method waits for or returns a reply. Callers that need one register with
 * EventDispatcher before calling, as AuthController and SessionManager do. Methods that declare
 * crypto exceptions let them escape from the request constructor, so in that case no thread is
 * started. The class holds no state besides its single instance, so calls from any thread build
 * independent requests.
 */
package app.api.response;

import app.trade.protocol.code.AuthMode;
import app.trade.protocol.code.ClientPlatform;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.OrderChangeType;
import app.trade.protocol.code.OrderKind;
import app.trade.protocol.code.OrderStatus;
import app.trade.protocol.code.ProductAccountType;
import app.trade.protocol.code.ProductType;
import app.trade.protocol.code.SpeedType;
import app.trade.protocol.code.TimeInForce;
import app.trade.protocol.code.TimeSourceType;
import app.trade.protocol.code.TriggerType;
import app.trade.protocol.code.AmendType;
import app.trade.request.AccountIdRequest;
import app.trade.request.AccountQueryRequest2;
import app.trade.request.AccountInfoRequest;
import app.trade.request.AccountTypeRequest;
import app.trade.request.AmendOrderRequest;
import app.trade.request.AmendOrderRequest2;
import app.trade.request.BasicQueryRequest;
import app.trade.request.CancelOrderRequest;
import app.trade.request.ChangeLoginIdRequest;
import app.trade.request.ChangePinRequest;
import app.trade.request.ClientCodeRequest;
import app.trade.request.ClientLogonRequest;
import app.trade.request.ClientVersionRequest;
import app.trade.request.CoverOrderRequest;
import app.trade.request.ContractRequest;
import app.trade.request.EncryptedPasswordRequest;
import app.trade.request.ExchangeQueryRequest;
import app.trade.request.HistoryOrderCheckRequest;
import app.trade.request.HistoryOrderQueryRequest;
import app.trade.request.HoldingQueryRequest;
import app.trade.request.InitRequest;
import app.trade.request.LogonIdRequest;
import app.trade.request.LogonRequest;
import app.trade.request.ModifyOrderRequest;
import app.trade.request.MobileRegisterRequest;
import app.trade.request.NewOrderRequest;
import app.trade.request.OrderEntryRequest;
import app.trade.request.OrderRequest;
import app.trade.request.OrderTradeRequest;
import app.trade.request.PasswordChangeRequest;
import app.trade.request.QueryNameRequest;
import app.trade.request.RegistrationRequest;
import app.trade.request.SessionRequest;
import app.trade.request.SetPinRequest;
import app.trade.request.SmsLogonRequest;
import app.trade.request.StatusRequest;
import app.trade.request.SymbolActionRequest;
import app.trade.request.SymbolListRequest;
import app.trade.request.SymbolQueryRequest;
import app.trade.request.TradeHistoryRequest;
import app.trade.request.TriggerOrderRequest;
import app.trade.request.UserLogonRequest;
import app.trade.request.VerifyRequest;
import app.trade.request.VoucherDateRequest;
import app.feed.stream.RateFetcher;
import app.message.XmlRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This class builds the client requests and sends each one on its own thread.
 *
 */
public class RequestSender {

	/**
	 * Created eagerly when the class loads. The private constructor below keeps this the only
	 * instance.
	 */
	private final static RequestSender instance=new RequestSender();

	public static final RequestSender getInstance(){
		return instance;
	}

	private RequestSender(){}


	/**
	 * SessionManager.onSessionResponse calls this with its stored host, port and ClientPlatform
	 * after it registers for the encryption-token reply. The three values go into LogonRequest
	 * unchanged.
	 */
	public void requestLogon(String username, String password, ClientPlatform credentials) {

		LogonRequest message=new LogonRequest(username,password,credentials);

		send(message);

	}

	/**
	 * The order number and flag go straight into HistoryOrderCheckRequest. Nothing here interprets
	 * the flag.
	 */
	public void requestExecutionList(String orderNo, boolean enabled) {

		HistoryOrderCheckRequest message=new HistoryOrderCheckRequest(orderNo,enabled);

		send(message);

	}

	/**
	 * Takes no arguments. AuthController.onSocketConnected registers for the session reply before
	 * calling this, so its listener is in place before the request thread starts.
	 */
	public void logon() {

		InitRequest message=new InitRequest();

		send(message);

	}

	public void requestStatus() {

		StatusRequest message=new StatusRequest();

		send(message);

	}

	public void requestContracts() {

		BasicQueryRequest message=new BasicQueryRequest();

		send(message);

	}


	public void resume() {

		SessionRequest message=new SessionRequest();

		send(message);
	}

	public void requestAccountInfo() {

		AccountInfoRequest message=new AccountInfoRequest();

		send(message);

	}

	public void sendVoucherRequest(String accountId, String userId) {

		VoucherDateRequest message=new VoucherDateRequest(accountId,userId);

		send(message);

	}

	/**
	 * SessionManager.onEncryptionToken calls this with the response's ernd and esess values and
	 * its user name, in that order. It catches each exception declared here, and they all come
	 * from building EncryptedPasswordRequest.
	 */
	public void requestEncryptedPassword(String accountId, String userId, String currPwd) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {

		EncryptedPasswordRequest message=new EncryptedPasswordRequest(accountId,userId,currPwd);

		send(message);

	}


	public void requestUserLogon(String userName) {

		UserLogonRequest message=new UserLogonRequest(userName);

		send(message);
	}


	/**
	 * The account id is the only input and is wrapped in an ExchangeQueryRequest.
	 */
	public void requestHoldings(String accountId) {

		ExchangeQueryRequest message=new ExchangeQueryRequest(accountId);

		send(message);
	}


	/**
	 * AuthController.onSessionResponse passes MarketState's auth token as clientCode after it
	 * registers for the one-time-key reply.
	 */
	public void requestLogonId(String clientCode) {

		LogonIdRequest message=new LogonIdRequest(clientCode);

		send(message);
	}

	public void requestQueryName(TimeSourceType type) {

		QueryNameRequest message=new QueryNameRequest(type);

		send(message);
	}


	public void refresh() {

		AccountQueryRequest2 message=new AccountQueryRequest2();

		send(message);

	}


	public void sendRequest(String exchange) {

		SymbolQueryRequest message=new SymbolQueryRequest(exchange);

		send(message);
	}


	/**
	 * PasswordChangeRequest's constructor can raise the declared exceptions. They reach the caller
	 * before send runs, so a failed build sends nothing.
	 */
	public void requestPasswordChange(String acc, String userId, String currPwd,
                  String newPwd) throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {

		final PasswordChangeRequest message=new PasswordChangeRequest(acc,userId,currPwd,newPwd);

		send(message);

	}

	/**
	 * The four strings are passed to ChangeLoginIdRequest positionally, so callers must keep the
	 * account, registration, visible and hidden order.
	 */
	public void changeLoginId(String accountId, String registrationId, String visible, String hidden) {

		ChangeLoginIdRequest message=new ChangeLoginIdRequest(accountId,registrationId,visible,hidden);

		send(message);

	}

	public void requestAmendmentList(String visible, boolean enabled) {

		HistoryOrderQueryRequest message=new HistoryOrderQueryRequest(visible,enabled);

		send(message);

	}


	public void addCoverCallOrder(String visible, String accountId, String userId, String currPwd, SpeedType speed) {

		CoverOrderRequest message=new CoverOrderRequest(visible,accountId,userId,currPwd,speed);

		send(message);

	}


	/**
	 * This four-string overload builds a ChangePinRequest, and the three-string changePassword
	 * further down builds a SetPinRequest. Every parameter is a String, so the argument count
	 * alone picks the overload.
	 */
	public void changePassword(String visible, String accountId, String userId, String currPwd) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException {

		ChangePinRequest message=new ChangePinRequest(visible,accountId,userId,currPwd);

		send(message);

	}

	public void requestCashBalanceList(ProductAccountType type) {

		AccountTypeRequest message=new AccountTypeRequest(type);

		send(message);

	}

	/**
	 * Builds an OrderRequest, not a CancelOrderRequest. The CancelOrderRequest is built by
	 * deleteCoverCallOrder below.
	 */
	public void cancelOrder(String visible, String accountId, ExchangeType exType, SpeedType speed) {

		OrderRequest message=new OrderRequest(visible,accountId,exType,speed);

		send(message);

	}


	public void requestOrderList(String visible, String accountId) {

		TradeHistoryRequest message=new TradeHistoryRequest(visible,accountId);

		send(message);

	}


	public void requestOptionSummary(String visible, String visibleId, String accountId, String userId) {

		ContractRequest message=new ContractRequest(visible,visibleId,accountId,userId);

		send(message);

	}


	public void deleteCoverCallOrder(String visible, String accountId, String userId, SpeedType speed) {

		CancelOrderRequest message=new CancelOrderRequest(visible,accountId,userId,speed);

		send(message);

	}


	/**
	 * Used by LoginSession for the PIN login. Any crypto failure surfaces to that caller before a thread is
	 * started.
	 */
	public void sendPin(String userId, String password, String attrs, String trace,
                  String appName, String agent) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException,
			BadPaddingException {

		ClientLogonRequest message=new ClientLogonRequest(userId,password,attrs,trace,appName,agent);

		send(message);

	}


	public void updateCoverCallOrder(String visible, String accountId, String userId, String currPwd, SpeedType speed) {

		OrderTradeRequest message=new OrderTradeRequest(visible,accountId,userId,currPwd,speed);

		send(message);

	}


	/**
	 * The account id, user id and code become a RegistrationRequest, and this method returns
	 * nothing.
	 */
	public void requestPublicKey(String accountId, String userId, String code) {

		RegistrationRequest message=new RegistrationRequest(accountId,userId,code);

		send(message);

	}


	public void sendQuoteRequest(ExchangeType exchange, String accountId, String userId, SpeedType speed, String clientCode) {

		HoldingQueryRequest message=new HoldingQueryRequest(exchange,accountId,userId,speed,clientCode);

		send(message);

	}


	public void requestAccountLogin(String accountId) {

		AccountIdRequest message=new AccountIdRequest(accountId);

		send(message);

	}


	public void requestAmendOrder(ExchangeType exchange, String accountId, String userId, boolean enabled) {

		SymbolActionRequest message=new SymbolActionRequest(exchange,accountId,userId,enabled);

		send(message);

	}


	/**
	 * All fifteen values go to OrderEntryRequest in declared order. The list opens with two
	 * booleans and then four strings, so swapping neighbours of the same type still compiles.
	 */
	public void requestOrderPlacement(boolean smsAuth, boolean userAuth, String clientCode, String lotSize, String volume, String price, ExchangeType pname, OrderKind orderVolume, TimeInForce type, String className, ProductType flag, SpeedType opType, boolean fulfillInfo, boolean creds, String stopPrice) {

		OrderEntryRequest message=new OrderEntryRequest(smsAuth,userAuth,clientCode,lotSize,volume,price,pname,orderVolume,type,
				className,flag,opType,fulfillInfo,creds,stopPrice);

		send(message);

	}

	/**
	 * Takes seventeen values forwarded positionally to NewOrderRequest. The first fourteen match
	 * requestTriggerOrder, and after them this form carries orderVolume and orderPrice.
	 */
	public void requestNewOrder(boolean userAuth, boolean ad, String clientCode, String code, String password, String ownerExch, ExchangeType exchType, OrderKind oType,
                  TimeInForce type, String contractId, ProductType flag, SpeedType opType, boolean covered, String lotSize, String orderVolume,
                  boolean creds, String orderPrice) {

		NewOrderRequest message=new NewOrderRequest(userAuth,ad,clientCode,code,password,ownerExch,exchType,oType,
				type,contractId,flag,opType,covered,lotSize,orderVolume,creds,orderPrice);

		send(message);

	}

	/**
	 * Shares its first fourteen parameters with requestNewOrder but has no orderVolume. It then
	 * takes creds, stopOrderPrice, the TriggerType and five more strings, all passed positionally
	 * to TriggerOrderRequest.
	 */
	public void requestTriggerOrder(boolean userAuth, boolean ad, String clientCode, String code, String password, String ownerExch, ExchangeType exchType, OrderKind oType,
                  TimeInForce type, String contractId, ProductType flag, SpeedType opType, boolean covered, String lotSize, boolean creds, String stopOrderPrice, TriggerType triggerType,
                  String stopTrigger, String stopPrice, String lossDemand, String enhancedLimitRate, String trailingStopIncrement) {

		TriggerOrderRequest message=new TriggerOrderRequest(userAuth,ad,clientCode,code,password,ownerExch,exchType,oType,
				type,contractId,flag,opType,covered,lotSize,creds,stopOrderPrice,triggerType,stopTrigger,stopPrice,
				lossDemand,enhancedLimitRate,trailingStopIncrement);

		send(message);

	}



	/**
	 * The two OrderStatus parameters come highVolume first here but lowVolume first in
	 * requestOrderTrade. Each method forwards them in its own declared order.
	 */
	public void requestOrderAmendment(String visibleId, String hiddenId, ExchangeType exType, String lotSize, SpeedType speed, boolean amt, OrderChangeType volume,
			OrderStatus highVolume, OrderStatus lowVolume, String clientCode, String text, String minVolume, String base) {

		AmendOrderRequest message=new AmendOrderRequest(visibleId,hiddenId,exType,lotSize,speed,amt,volume,
				highVolume,lowVolume,clientCode,text,minVolume,base);

		send(message);

	}

	/**
	 * Passes fifteen values, including an AmendType and a TriggerType, to ModifyOrderRequest in
	 * the order they are declared.
	 */
	public void requestOrderTrade(String visibleId, String hiddenId, ExchangeType exType, String accountId, SpeedType speed, boolean userAuth, AmendType volume,
				  OrderStatus lowVolume, OrderStatus highVolume, String clientCode, String text, String minVolume,
				  TriggerType triggerType, String stopPriceId, String value) {

		ModifyOrderRequest message=new ModifyOrderRequest(visibleId,hiddenId,exType,accountId,speed,userAuth,volume,
				lowVolume,highVolume,clientCode,text,minVolume,triggerType,stopPriceId,value);

		send(message);

	}



	/**
	 * Forwards the user name, server name and the two enum values to AmendOrderRequest2 in that
	 * order.
	 */
	public void cancelTriggerOrder(String userName, String serverName, ExchangeType amt, SpeedType volume) {

		AmendOrderRequest2 message=new AmendOrderRequest2(userName,serverName,amt,volume);

		send(message);

	}

	/**
	 * Transacts the request
	 *
	 */
	private void send(XmlRequest req) {

		// send request to server on a new thread
		final Thread thread=new Thread(new RateFetcher(req.toXml()));

		// toXml() runs on the caller's thread, so a failure while building is thrown to the
		// caller. Each request then gets its own new thread with no pool. Nothing here orders two
		// requests sent in quick succession, so they may go out in either order.
		thread.start();

	}


	/**
	 * The trace, client code and the visible and hidden ids become a ClientVersionRequest.
	 */
	public void sendChallenge(String trace, String clientCode, String visibleId, String hiddenId) {

		ClientVersionRequest message=new ClientVersionRequest(trace,clientCode,visibleId,hiddenId);

		send(message);

	}

	/**
	 * The crypto exceptions come from constructing SetPinRequest, not from sending.
	 */
	public void changePassword(String attr, String userId, String source) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException,
			BadPaddingException {

		// Same name as the four-string ChangePinRequest overload above, but this one takes three
		// strings and builds SetPinRequest(attr, userId, source).
		SetPinRequest message=new SetPinRequest(attr,userId,source);

		send(message);
	}

	public void requestMobileRegister(String accountId, String userId, String currPwd, String newPwd, String code, String serverName) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, NoSuchProviderException,
			IllegalBlockSizeException, BadPaddingException {

		// AuthController.login calls this with its user id, password, attrs, trace, app name and
		// agent, in that order, after it registers for the logon reply.
		MobileRegisterRequest message=new MobileRegisterRequest(accountId,userId,currPwd,newPwd,code,serverName);

		send(message);
	}

	public void requestSetPin(String attr, String userId, String currPwd, String newPwd, String phone, String code, String message, String source) {

		// The local is named message2 because the parameter list already uses the name message.
		// AuthController.changePassword calls this with MarketState's auth token as attr after it
		// registers as a fill listener.
		SmsLogonRequest message2=new SmsLogonRequest(attr,userId,currPwd,newPwd,phone,code,message,source);

		send(message2);
	}

	public void sendAuth(String source, AuthMode mode, String userId, String attr) {

		// The AuthMode is passed with the source, user id and attr to VerifyRequest unchanged.
		VerifyRequest message=new VerifyRequest(source,mode,userId,attr);

		send(message);
	}

	public void requestAccountList(String visibleId) {

		ClientCodeRequest message=new ClientCodeRequest(visibleId);

		send(message);
	}

	/**
	 * The id list goes to SymbolListRequest as given. This method does not check for an empty
	 * list.
	 */
	public void requestSymbolList(ArrayList<String> ids) {

		SymbolListRequest message=new SymbolListRequest(ids);

		send(message);
	}

}
