/*
 * Reads a SAX stream of contract class entries and registers each one's product kind in the shared
 * DataCache singleton, keyed by class code. For each entry element the exchange code selects the
 * Hong Kong or the global path, and each path runs only when MarketState lists a matching market
 * scope. Characters of the status flag string decide the product, and an entry whose flag yields
 * no product is dropped. Hong Kong entries become ActiveRecord status entries, while global
 * entries become CommentRecord quotes grouped by market.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.margin.ActiveRecord;
import app.margin.CommentRecord;
import app.market.cache.DataCache;
import app.message.XmlResponseHandler;
import app.market.cache.MarketState;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.MarketScope;

public class ContractDetailHandler extends XmlResponseHandler {

	public ContractDetailHandler(InputSource input) {
		super(input);
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
	
		// Branches by the ordinal position of the current tag, so reordering the constants of that
		// tag enum changes which elements reach each case.
		switch(currentTag.ordinal()){
		// symbol list header: only the item count is read
		case 3:
		case 4:
			Integer.valueOf(attributes.getValue(namespace,TradeField.TOTAL_ITEM.getCode()));
			break;
		// a single symbol entry
		case 7:
			// SAX Attributes.getValue returns null for an attribute the element lacks, so any of
			// these locals may be null.
			String status_flag = attributes.getValue(namespace,TradeField.STATUS_FLAG.getCode());
			String class_code = attributes.getValue(namespace,TradeField.CLASS.getCode());
			String ex_code = attributes.getValue(namespace, TradeField.EXCHANGE.getCode());
			String ccy = attributes.getValue(namespace, TradeField.CCY.getCode());
			String symbol_class_code = attributes.getValue(namespace, TradeField.ATSCODE.getCode());
			String status_message = attributes.getValue(namespace, TradeField.SYMBOL_CLASS_NAME.getCode());
			String symbol_class_detail_message = attributes.getValue(namespace, TradeField.SYMBOL_CLASS_DESC.getCode());
			String premium_dec = attributes.getValue(namespace, TradeField.DEC_IN_PREMIUM.getCode());
			String contract_size = attributes.getValue(namespace, TradeField.CONTRACT_SIZE.getCode());
			String ename = attributes.getValue(namespace, TradeField.SYMBOL_NO.getCode());
			String tname = attributes.getValue(namespace, TradeField.EDESC.getCode());
			String cname = attributes.getValue(namespace, TradeField.CDESC.getCode());
			String status_message2 = attributes.getValue(namespace, TradeField.GBDESC.getCode());
			String market = attributes.getValue(namespace, TradeField.MARKET.getCode());
			InstrumentType product = null;
			// Exchange codes other than the Hong Kong and global ones match no case, so such
			// entries are ignored.
			switch(ExchangeType.fromCode(ex_code)){
			case HK_EXCHANGE:
				// Either the Hong Kong futures scope or the stock options scope is enough to load
				// Hong Kong classes.
				if(MarketState.getInstance().getMarketTypes().contains(MarketScope.HONG_KONG_FUTURES)||MarketState.getInstance().getMarketTypes().contains(MarketScope.STOCK_OPTIONS)){
					if(status_flag!=null&&status_flag.length()>0){
						char[] flag = status_flag.toCharArray();
						char query;
						try{
							// A first character of '0' means futures, turned into a spread when
							// the fourth character is '1'; a first character of '1' means an
							// option whose third character picks call ('1') or put ('0'). For
							// example "0001" gives SPREAD and "1010" gives CALL_OPTION. A flag too
							// short for the index read throws, the catch absorbs it and product
							// stays null, as it does for any other first character.
							query = flag[0];
							if(query=='0'){
								char query2 = flag[3];
								if(query2=='1'){
									product = InstrumentType.SPREAD;
								}else{
									product = InstrumentType.FUTURES;
								}
							}else if(query=='1'){
								char query2 = flag[2];
								if(query2=='1'){
									product = InstrumentType.CALL_OPTION;
								}else if(query2=='0'){
									product = InstrumentType.PUT_OPTION;
								}
							}
						}catch(Exception e){
							
						}
					}
					
					// Record fields come from attributes: name from the ATS code, detail from the
					// EDESC field, code from the class, tag from the GBDESC field, ref from the
					// CDESC field and note from the symbol number.
					if(product!=null){
						ActiveRecord record = new ActiveRecord();
						record.setName(symbol_class_code);
						record.setDetail(tname);
						record.setCode(class_code);
						record.setProduct(product);
						record.setTag(status_message2);
						record.setRef(cname);
						record.setNote(ename);
						boolean flag = false;
						if(status_flag!=null&&status_flag.length()>0){
							try{
								flag = status_flag.toCharArray()[1]=='1';
							}catch(Exception e){
								flag = false;
							}
						}else{
							flag = false;
						}
						// A second flag character of '1' marks the class inactive. Both branches
						// store the status under class code and product; the first record seen for
						// a class code stays in the by-key map (inactive) or the by-broker-tag map
						// (active), and later ones do not replace it.
						if(flag){
							record.setActive(false);
							DataCache.getInstance().putStatus(class_code, record.getProduct(), record);
							if(!DataCache.getInstance().getSnapshotsByKey().containsKey(class_code)){
								DataCache.getInstance().getSnapshotsByKey().put(class_code, record);
							}
						}else{
							record.setActive(true);
							DataCache.getInstance().putStatus(class_code, record.getProduct(), record);
							if(!DataCache.getInstance().getSnapshotsByBrokerTag().containsKey(class_code)){
								DataCache.getInstance().getSnapshotsByBrokerTag().put(class_code, record);
							}
						}
						// For options the sorted snapshot map gets whatever getStatus returns for
						// the class and side just stored, again only when the class code is not
						// yet present.
						if(product == InstrumentType.CALL_OPTION){
							if(!DataCache.getInstance().getSnapshotsSorted().containsKey(class_code)){
								ActiveRecord record2 = DataCache.getInstance().getStatus(class_code, InstrumentType.CALL_OPTION);
								DataCache.getInstance().getSnapshotsSorted().put(class_code, record2);
							}
						}else if(product == InstrumentType.PUT_OPTION){
							if(!DataCache.getInstance().getSnapshotsSorted().containsKey(class_code)){
								ActiveRecord record2 = DataCache.getInstance().getStatus(class_code, InstrumentType.PUT_OPTION);
								DataCache.getInstance().getSnapshotsSorted().put(class_code, record2);
							}
						}
					}
				}
				break;
			case GLOBAL_EXCHANGE:
				// Global entries need the GLOBAL market scope.
				if(MarketState.getInstance().getMarketTypes().contains(MarketScope.GLOBAL)){
					if(status_flag!=null&&status_flag.length()>0){
						char[] flag = status_flag.toCharArray();
						char query;
						try{
							// Only the first flag character matters here: '0' is futures and '1'
							// is an option of either side; any other character, or an empty flag,
							// drops the entry.
							query = flag[0];
							if(query=='0'){
								product = InstrumentType.FUTURES;
							}else if(query=='1'){
								product = InstrumentType.OPTION;
							}
						}catch(Exception e){
							
						}
					}
					if(product!=null){
						CommentRecord record = new CommentRecord();
						record.setName(symbol_class_code);
						record.setDetail(tname);
						record.setCode(class_code);
						record.setProduct(product);
						record.setTag(status_message2);
						record.setRef(cname);
						record.setComment(market);
						record.setNote(ename);
						// The symbols collection is checked before adding, so each market name
						// appears once.
						if(!DataCache.getInstance().getSymbols().contains(market)){
							DataCache.getInstance().getSymbols().add(market);
						}
						// Quotes are stored per market, class code and product, and the class code
						// is also listed under its market; option classes additionally register an
						// option quote.
						DataCache.getInstance().putQuote(market,class_code, record.getProduct(), record);
						DataCache.getInstance().addSymbolFor(market, class_code);
						if(product == InstrumentType.OPTION){
							DataCache.getInstance().addQuote(market, class_code, InstrumentType.OPTION);
						}
					}
				}
				break;
			}
			
		}
	}
	
	
	
	@Override
	protected void onParseComplete() {
		
	}
	
	@Override
	protected void handleCharacters(char[] ch, int start, int length)throws UnsupportedEncodingException {

	}

	@Override
	protected void handleEndElement(String namespace, String localName, String qName) throws SAXException {
		
	}
	
	@Override
	protected void onDocumentEnd() throws SAXException {

	}

	@Override
	protected void onDocumentStart() throws SAXException {
		
	}
	
	@Override
	public void reset() {
		// The handler has no fields of its own, so resetting acts only on the shared cache.
		DataCache.getInstance().refresh();
	}
}
