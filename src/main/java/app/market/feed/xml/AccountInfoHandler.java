/*
 * Parses an account-information response. Each ROW element's attributes are copied into fields and
 * passed one by one to the MarketState singleton. The row's account-type bit mask is decoded into
 * MarketScope values, which are added to MarketState's market types. Only handleStartElement does
 * any work; the other parser callbacks are empty. reset hands the handler itself to
 * EventDispatcher.notifyAccountInfo.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.market.cache.MarketState;
import app.message.XmlResponseHandler;
import app.trade.codes.TradeField;
import app.trade.protocol.code.MarketScope;

public class AccountInfoHandler extends XmlResponseHandler {
	
	private String accountName = null;
	private String accountNature = null;
	private String accountShortName = null;
	private String accountId = null;
	private String handlingAe = null;
	private String comment = null;
	private String shortKey = null;
	
	private boolean fifo = true;
	
	/**
	 * Created once in the constructor and never cleared, so scopes found in earlier ROW elements
	 * stay in the set for later rows. Because it is a set, a scope seen in several rows is kept
	 * once.
	 */
	private HashSet<MarketScope> accountTypes = null;
	
	public AccountInfoHandler(InputSource input) {
		super(input);
		accountTypes = new HashSet<MarketScope>();
	}

	@Override
	protected void onDocumentStart() throws SAXException {
		
	}

	@Override
	protected void onDocumentEnd() throws SAXException {
		
	}

	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attrs)
			throws SAXException {
		switch(currentTag){
		case ROW:
			accountId = attrs.getValue(namespace, TradeField.ACCOUNT_ID.getCode());
			String clientCode = attrs.getValue(namespace, TradeField.ACCOUNT_ID.getCode());
			accountName = attrs.getValue(namespace, TradeField.ACCOUNT_NAME.getCode());
			accountNature = attrs.getValue(namespace, TradeField.ACCOUNT_NATURE.getCode());
			accountShortName = attrs.getValue(namespace, TradeField.ACCOUNT_SHORT_NAME.getCode());
			comment = attrs.getValue(namespace, TradeField.COMMENT.getCode());
			handlingAe = attrs.getValue(namespace, TradeField.HANDLING_AE.getCode());
			// Only the exact string "1" yields true. A missing attribute (null from getValue) or
			// any other value such as "0" or "true" yields false, overwriting the field's initial
			// true.
			fifo = "1".equals(attrs.getValue(namespace, TradeField.FIFO.getCode()))?true:false;
			shortKey = attrs.getValue(namespace, TradeField.SHORT_KEY.getCode());
			
			// Each value is passed on even when its attribute is absent, so these callbacks can
			// receive null.
			MarketState.getInstance().onStatusText(accountId);
			MarketState.getInstance().onCodeReceived(accountName);
			MarketState.getInstance().onDataReceived(accountNature);
			MarketState.getInstance().onErrorText(accountShortName);
			MarketState.getInstance().onInfoReceived(comment);
			MarketState.getInstance().onNoticeReceived(handlingAe);
			MarketState.getInstance().onFlagChanged(fifo);
			MarketState.getInstance().onNameReceived(shortKey);
			
			try {
				// Byte.valueOf throws NumberFormatException for a missing attribute, a non-number
				// or a value outside -128 to 127. The catch below then skips the mask and scope
				// updates for this row, while the fields and callbacks above have already run.
				byte scope = Byte.valueOf(attrs.getValue(namespace, TradeField.ACCOUNT_TYPE_FLAG.getCode()));
				MarketState.getInstance().setMarketMask(scope);
				// A scope is added only when every bit of its code is set in the mask, so a code
				// with several bits needs all of them present.
				if((MarketScope.HONG_KONG_FUTURES.getCode() & scope) == MarketScope.HONG_KONG_FUTURES.getCode()) {
					accountTypes.add(MarketScope.HONG_KONG_FUTURES);
				}
				if((MarketScope.STOCK_OPTIONS.getCode() & scope) == MarketScope.STOCK_OPTIONS.getCode()) {
					accountTypes.add(MarketScope.STOCK_OPTIONS);
				}
				if((MarketScope.GLOBAL.getCode() & scope) == MarketScope.GLOBAL.getCode()) {
					accountTypes.add(MarketScope.GLOBAL);
				}
				MarketState.getInstance().getMarketTypes().addAll(accountTypes);
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case ANSWERS:
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleEndElement(String namespace, String localName, String qName) throws SAXException {
		
	}

	@Override
	protected void handleCharacters(char[] ch, int start, int length) throws UnsupportedEncodingException {
		
	}

	@Override
	protected void onParseComplete() {
		
	}
	
	@Override
	public void reset() {
		EventDispatcher.getInstance().notifyAccountInfo(this);
	}
}
