/*
 * Holds one process-wide set of session and login values behind plain getters and setters, plus
 * event handlers that do nothing. The start time is taken when the singleton is built and is read
 * by DataCache to bound contract queries. DataCache also tests the market mask byte bit by bit,
 * and the client version goes into its account queries.
 */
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
	/**
	 * Set once at construction to the current time in milliseconds and returned by getStartTime;
	 * no method changes it afterwards.
	 */
	private long			nextMessageTime			= 0;
	private byte				subscribedFuturesCode			= 0;
	private String 				sessionToken 	= null;
	private String 				deviceId		= null;
	private String 				apiBaseUrl		= null;
	/**
	 * Returned live by getMarketTypes, so callers change this set directly.
	 */
	private HashSet<MarketScope> marketKinds	= null;
	private String 				accountId 		= null;
	private String 				logonId 		= null;
	private String 				userName 		= null;
	private String 				userKey 		= null;
	private String 				tempKey 		= null;
	private String 				regionKey 		= null;	

	private String 				clientCode 		= null;
	private String 				language 		= null;
	private String 				logonTime 		= null;
	private String 				firstLogon 		= null;
	private String 				upgradeServer 	= null;
	private String 				upgradePort 	= null;
	private String 				userId 			= null;
	
	private MarketState()
	{
		marketKinds 					= new HashSet<MarketScope>();
		nextMessageTime					= System.currentTimeMillis();
	}
	
	public static final MarketState getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Each bit marks a MarketScope; DataCache ANDs this byte with scope codes to build request
	 * type codes.
	 */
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
	
	public String getApiHost() {
		return apiBaseUrl;
	}

	/**
	 * getUserName, getAuthToken, setLogonId and setAuthToken all use logonId, so setting either
	 * value replaces the other.
	 */
	public String getUserName() {
		return logonId;
	}

	public String getAuthToken() {
		return logonId;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Strips the PEM header together with its following newline, and strips the footer; line
	 * breaks inside the body stay. Throws NullPointerException if setPublicKey was never called.
	 */
	public String getPublicKeyBody() {
		return userKey.replace("-----BEGIN PUBLIC KEY-----\n", "").replace("-----END PUBLIC KEY-----", "");
	}

	public long getStartTime() {
		return nextMessageTime;
	}

	public String getSessionTokenValue() {
		return sessionToken;
	}

	public HashSet<MarketScope> getMarketTypes() {
		return marketKinds;
	}

	public String getRegion() {
		return regionKey;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	/**
	 * This and the other on* handlers take their argument and do nothing with it.
	 */
	public void onStatusText(String text) {
	}	
	
	public void onFlagChanged(boolean alert) {
	}
		
	/**
	 * Stored as deviceId and returned by getClientVersion, which DataCache.refresh puts into its
	 * account query.
	 */
	public void setClientVersion(String clientId) {
		this.deviceId = clientId;
	}	
	
	public void onStatusUpdate(String status) {}

	public String getClientVersion() {
		return deviceId;
	}

	public void onStatusMessage(String status) {}

	public void setLogonId(String logonId) {
		this.logonId = logonId;
	}

	public void setAuthToken(String logonId) {
		this.logonId = logonId;
	}

	public void onNameReceived(String alert) {}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setPublicKey(String key) {
		this.userKey = key;
	}

	public void onInfoReceived(String info) {}

	public void onNoticeReceived(String notice) {}

	public void onErrorText(String warning) {}

	public void onCodeReceived(String message) {}

	public void onDataReceived(String event) {}

	public void setRegion(String regionKey) {
		this.regionKey = regionKey;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLogonTime(String logonTime) {
		this.logonTime = logonTime;
	}

	public String getFirstLogon() {
		return firstLogon;
	}

	public void setFirstLogon(String firstLogon) {
		this.firstLogon = firstLogon;
	}

	public void setUpgradeServer(String upgradeServer) {
		this.upgradeServer = upgradeServer;
	}

	public void setUpgradePort(String upgradePort) {
		this.upgradePort = upgradePort;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
