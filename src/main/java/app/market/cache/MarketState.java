package app.market.cache;

import app.trade.protocol.code.MarketScope;

import java.util.HashSet;

/**
 * Central runtime container for client state.
 *
 */
public class MarketState 
{
	private static final MarketState	INSTANCE	= new MarketState();
	private long			nextMessageTime			= 0;
	private byte				subscribedFuturesCode			= 0;
	private String 				sessionToken 	= null;
	private String 				deviceId		= null;
	private String 				apiBaseUrl		= null;
	private HashSet<MarketScope> marketKinds	= null;
	private String 				accountId 		= null;
	private String 				accountToken 	= null;
	private String 				userName 		= null;
	private String 				userKey 		= null;
	private String 				tempKey 		= null;
	private String 				regionKey 		= null;	
	
	private MarketState()
	{
		marketKinds 					= new HashSet<MarketScope>();
		nextMessageTime					= System.currentTimeMillis();
	}
	
	public static final MarketState getInstance()
	{
		return INSTANCE;
	}

	public void setMarketMask(byte subscribedFuturesCode) {
		this.subscribedFuturesCode = subscribedFuturesCode;
	}
	
	public byte getMarketMask() {
		return subscribedFuturesCode;
	}



	public String getTempKey() {
		return tempKey;
	}

	public void setTempKey(String tempKey) {
		this.tempKey = tempKey;
	}
	
	public String getApiBaseUrl() {
		return apiBaseUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountToken() {
		return accountToken;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserKey() {
		return userKey.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("-----END PUBLIC KEY-----", "");
	}

	public long getStartTime() {
		return nextMessageTime;
	}

	public String getSessionTokenValue() {
		return sessionToken;
	}

	public HashSet<MarketScope> getMarketKinds() {
		return marketKinds;
	}

	public String getRegionKey() {
		return regionKey;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	public void onStatusText(String text) {
	}	
	
	public void onFlagChanged(boolean alert) {
	}
		
	public void setClientId(String clientId) {
		this.deviceId = clientId;
	}	
	
	public void onStatusUpdate(String status) {}

	public String getClientId() {
		return deviceId;
	}

	public void onStatusMessage(String status) {}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAccountToken(String accountToken) {
		this.accountToken = accountToken;
	}

	public void onAlert(String alert) {}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setUserKey(String key) {
		this.userKey = key;
	}

	public void onInfo(String info) {}

	public void onNotice(String notice) {}

	public void onWarning(String warning) {}

	public void onMessage(String message) {}

	public void onEvent(String event) {}

	public void setRegionKey(String regionKey) {
		this.regionKey = regionKey;
	}
}
