/*
 * Parses a SAX stream of individual contract entries and files each one into the shared DataCache
 * under its class code, choosing a product kind for it. Each entry becomes a TradeRecord, and a
 * repeat of the same market, class, ATS code and symbol within one handler is skipped. For Hong
 * Kong entries the product is guessed from status records fetched with getStatus, which
 * ContractDetailHandler fills through putStatus, and then overridden by the status flag; global
 * entries use per-market quote records the same way. The handler tracks the last class code
 * handled, whether it was Hong Kong, and how many option entries were stored; reset uses these,
 * then hands the handler to EventDispatcher.
 */
package app.market.feed.xml;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.api.response.EventDispatcher;
import app.margin.ActiveRecord;
import app.margin.BaseRecord;
import app.margin.LabelledFlag;
import app.margin.TradeRecord;
import app.market.cache.DataCache;
import app.message.XmlResponseHandler;
import app.time.ServerClock;
import app.trade.codes.TradeField;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;

public class DerivativeSymbolHandler extends XmlResponseHandler {
	
	/**
	 * Counts option entries stored, read through getAddedCount; Hong Kong puts and calls count
	 * only when their cached status record exists.
	 */
	private int successOrdInt = 0;

	/**
	 * When true, reset marks the last class code as loaded, which makes later entries of that
	 * class skip both exchange branches.
	 */
	private boolean isWatchDog;
	
	/**
	 * Class code of the last new entry that was not cut short by an early return; reset and
	 * getLastClass read it.
	 */
	private String class_code = null;
	
	
	/**
	 * Keys already handled by this instance, so a repeated entry does nothing at all.
	 */
	private HashSet<String> candidates = null;
	
	/**
	 * Starts true and follows the exchange of the last entry taken into a branch; reset uses it to
	 * pick exchangeCodes or exchangeNames.
	 */
	private boolean isHk = true;
	
	public DerivativeSymbolHandler(InputSource input,boolean isWatchDog) {
		super(input);
		this.isWatchDog = isWatchDog;
		this.candidates = new HashSet<String>();
	}
	
	@Override
	protected void handleStartElement(String namespace, String localName, String qName, Attributes attributes) throws SAXException {
		String key = null;
		switch(currentTag.ordinal()){

		// symbol list header: only the item count is read
		case 3:
		case 4:
			Integer.valueOf(attributes.getValue(namespace,TradeField.TOTAL_ITEM.getCode()));
			break;
		// a single symbol entry
		case 7:
			String symbol = attributes.getValue(namespace,TradeField.SYMBOL.getCode());
			String class_code = attributes.getValue(namespace,TradeField.CLASS.getCode());
			String ex_code = attributes.getValue(namespace, TradeField.EXCHANGE.getCode());
			String status_flag = attributes.getValue(namespace, TradeField.STATUS_FLAG.getCode());
			String exp_date = attributes.getValue(namespace, TradeField.EXPIRY_DATE.getCode());
			String strike_price = attributes.getValue(namespace, TradeField.STRIKE_PRICE.getCode());
			String contract_size = attributes.getValue(namespace, TradeField.CONTRACT_SIZE.getCode());
			String ccy = attributes.getValue(namespace, TradeField.CCY.getCode());
			String symbol_class_code = attributes.getValue(namespace, TradeField.ATSCODE.getCode());
			String premium_dec = attributes.getValue(namespace, TradeField.DEC_IN_PREMIUM.getCode());
			String underlying = attributes.getValue(namespace, TradeField.UNDERLYING.getCode());
			String futuresOptions = attributes.getValue(namespace, TradeField.FUTURES_OPTIONS.getCode());
			String ename = attributes.getValue(namespace, TradeField.ENAME.getCode());
			String tname = attributes.getValue(namespace, TradeField.TNAME.getCode());
			String cname = attributes.getValue(namespace, TradeField.CNAME.getCode());
			String ticks_per_point = attributes.getValue(namespace, TradeField.TICKS_PER_POINT.getCode());
			String tick_size = attributes.getValue(namespace, TradeField.TICK_SIZE.getCode());
			String status_message = attributes.getValue(namespace, TradeField.MARKET.getCode());
			String contract_trade_date = attributes.getValue(namespace, TradeField.CONTRACT_TRADE_DATE.getCode());
			TradeRecord record = new TradeRecord();
			record.setName(symbol_class_code);
			record.setDetail(contract_trade_date);
			record.setCode(ccy);
			record.setTag(premium_dec);
			record.setNote(ename);
			record.setRef(ex_code);
			// The record keeps both the raw exchange code (as ref) and its decoded ExchangeType;
			// detail holds the contract trade date and tag the premium decimals.
			record.setExchange(ExchangeType.fromCode(ex_code));
			record.setExpiryDate(exp_date);
			record.setFuturesOptions(futuresOptions);
			record.setClassCode(class_code);
			record.setSymbol(symbol);
			record.setCname(cname);
			record.setStatusFlag(status_flag);
			record.setStrikePrice(strike_price);
			record.setContractSize(contract_size);
			record.setTickSize(tick_size);
			record.setTicksPerPoint(ticks_per_point);
			record.setTname(tname);
			record.setUnderlying(underlying);
			record.setMarket(status_message);
			
			// Key is market, class code, ATS code and symbol joined by '|'; a null part appears as
			// the text "null".
			key = new StringBuffer().append(status_message).append("|").append(class_code).append("|").append(symbol_class_code).append("|").append(symbol).toString();
			if(!candidates.contains(key)){
				candidates.add(key);
				// The date label prefers the contract trade date and falls back to the expiry date
				// when the former is null or empty. A 10-character value in yyyy-MM-dd form is
				// reformatted to yyyyMMddHHmmssSSS; on an exception or a null result the
				// unconverted value is used. If both dates are null the length call throws, the
				// catch restores null, and null becomes the label.
				String dateCode = selectDate(exp_date, contract_trade_date);
				try{
					if(dateCode.length()==10){
						dateCode = ServerClock.getInstance().convertDateFormat(dateCode, "yyyy-MM-dd", "yyyyMMddHHmmssSSS");
					}
				}catch(Exception e){
					dateCode = selectDate(exp_date, contract_trade_date);
				}
				if(dateCode == null){
					dateCode = selectDate(exp_date, contract_trade_date);
				}
				// Hong Kong path, skipped for class codes already recorded in exchangeCodes.
				if(ExchangeType.HK_EXCHANGE.getCode().equals(ex_code)&&!DataCache.getInstance().exchangeCodes.contains(class_code)){
					isHk = true;
					ActiveRecord future = DataCache.getInstance().getStatus(class_code, InstrumentType.FUTURES);
					ActiveRecord call = DataCache.getInstance().getStatus(class_code, InstrumentType.CALL_OPTION);
					ActiveRecord put = DataCache.getInstance().getStatus(class_code, InstrumentType.PUT_OPTION);
					ActiveRecord spread = DataCache.getInstance().getStatus(class_code, InstrumentType.SPREAD);
					// guess the product from the record whose name shares the longest prefix with the ATS code
					int same_1 = 0;
					// Futures must score above zero and each later kind must beat the best score
					// so far strictly, so ties keep the earlier kind. For ATS code "ABC1" with
					// futures name "ABC" (3) and call name "ABC2" (3), futures stays the guess.
					InstrumentType min_product = null;
					if(future!=null){
						same_1 = countCommonPrefix(symbol_class_code, future.getName());
						if(same_1>0){
							min_product = InstrumentType.FUTURES;
						}
					}
					int same_2 = same_1;
					if(call!=null){
						same_2 = countCommonPrefix(symbol_class_code, call.getName());
						if(same_2>same_1){
							min_product = InstrumentType.CALL_OPTION;
						}else{
							same_2 = same_1;
						}
					}
					if(put!=null){
						int same_3 = countCommonPrefix(symbol_class_code, put.getName());
						if(same_3>same_2){
							min_product = InstrumentType.PUT_OPTION;
							same_2 = same_3;
						}
					}
					if(spread!=null){
						int same_4 = countCommonPrefix(symbol_class_code, spread.getName());
						if(same_4>same_2){
							min_product = InstrumentType.SPREAD;
						}
					}
					
					// the status flag, when present, overrides the guess
					if(status_flag!=null){
						// Second character '1' means spread; otherwise first character '0' means
						// futures, and else the third character picks put ('0') or call ('1'); any
						// other third character keeps the prefix guess.
						if(status_flag.charAt(1)=='1'){
							min_product = InstrumentType.SPREAD;
						}else{
							if(status_flag.charAt(0)=='0'){//FUTURE
								min_product = InstrumentType.FUTURES;
							}else{
								if(status_flag.charAt(2)=='0'){//PUT
									min_product = InstrumentType.PUT_OPTION;
								}else if(status_flag.charAt(2)=='1'){//CALL
									min_product = InstrumentType.CALL_OPTION;
								}
							}
						}
					}
					// With no prefix match and no flag the entry is only marked in candidates and
					// stored nowhere.
					if(min_product!=null ){
						switch(min_product){
						case FUTURES:
							record.setProduct(InstrumentType.FUTURES);							
							// Active state copies the cached futures status; active futures go to
							// the day ticks, all others, including those with no status record, to
							// the date ticks.
							if(future!=null&&future.isActive()){
								record.setActive(true);
								DataCache.getInstance().addDayTick(class_code, record);
							}else{
								DataCache.getInstance().addDateTick(class_code, record);
							}
							break;
						case PUT_OPTION:
							// Without a cached put status the method returns at once, so the last
							// class code is not updated, and because the key is already in
							// candidates a repeat of this entry is not retried.
							if(put!=null){
								if(!DataCache.getInstance().getSnapshotsSorted().containsKey(class_code)){
									DataCache.getInstance().getSnapshotsSorted().put(class_code, put);
								}
								record.setProduct(InstrumentType.PUT_OPTION);
								boolean onSpecialDate = false;
								// Index 17 of the flag set to '1' enables the date label; shorter
								// flags leave it disabled.
								if(status_flag!=null&&status_flag.length()>17){
									if(status_flag.charAt(17)=='1'){
										onSpecialDate = true;
									}
								}
								
								// Active puts go to the interval-key ticks and by-type info,
								// inactive ones to the interval ticks and by-date info; both count
								// as added.
								if(put.isActive()){
									record.setActive(true);
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									flag.setEnabled(onSpecialDate);
									DataCache.getInstance().addIntervalKeyTick(class_code, flag, record);
									DataCache.getInstance().addInfoByType(class_code, flag);
								}else{
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									flag.setEnabled(onSpecialDate);
									DataCache.getInstance().addIntervalTick(class_code, flag, record);
									DataCache.getInstance().addInfoByDate(class_code, flag);
								}
								successOrdInt++;
							}else{
								return;
							}
							break;
						case CALL_OPTION:
							// Calls mirror puts with their own cache lists: session ticks and
							// by-name info when active, period ticks and code info otherwise.
							if(call!=null){
								if(!DataCache.getInstance().getSnapshotsSorted().containsKey(class_code)){
									DataCache.getInstance().getSnapshotsSorted().put(class_code, call);
								}
								
								record.setProduct(InstrumentType.CALL_OPTION);
								boolean onSpecialDate = false;
								if(status_flag!=null&&status_flag.length()>17){
									if(status_flag.charAt(17)=='1'){
										onSpecialDate = true;
									}
								}
								if(call.isActive()){
									record.setActive(true);
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									flag.setEnabled(onSpecialDate);
									DataCache.getInstance().addSessionTick(class_code, flag, record);
									DataCache.getInstance().addInfoByName(class_code, flag);
								}else{
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									flag.setEnabled(onSpecialDate);
									DataCache.getInstance().addPeriodTick(class_code, flag, record);
									DataCache.getInstance().addCodeInfo(class_code, flag);
								}
								successOrdInt++;
							}else{
								return;
							}
							break;
						case SPREAD:
							 
							record.setProduct(InstrumentType.SPREAD);
							// Spreads are not counted and need no cached status; with none they
							// are treated as inactive and go to the code ticks.
							if(spread!=null&&spread.isActive()){
								record.setActive(true);
								DataCache.getInstance().addMonthTick(class_code, record);
							}else{
								DataCache.getInstance().addCodeTick(class_code,  record);
							}
							break;
						default:break;
						}
						try{
							// After storing, a record without a contract code gets futures-options
							// value "2" when its first flag character is '1' and "1" otherwise;
							// exceptions here are printed and the entry remains stored.
							if(record.getContractCode()==null&&record.getFlags().charAt(0)=='1'){
								record.setFuturesOptions("2");
							}else{
								if(record.getContractCode()==null){
									record.setFuturesOptions("1");
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else if(ExchangeType.GLOBAL_EXCHANGE.getCode().equals(ex_code)&&!DataCache.getInstance().exchangeNames.contains(class_code)){
					isHk = false;
					BaseRecord future = DataCache.getInstance().getQuote(status_message,class_code, InstrumentType.FUTURES);
					BaseRecord call = DataCache.getInstance().getQuote(status_message,class_code, InstrumentType.OPTION);
					int same_1 = 0;
					InstrumentType min_product = null;
					if(future!=null){
						same_1 = countCommonPrefix(symbol_class_code, future.getName());
						if(same_1>0){
							min_product = InstrumentType.FUTURES;
						}
					}
					// The option guess must beat the futures score strictly. The flag below can
					// replace it with spread, futures, put or call, so the OPTION case runs only
					// when no flag is given or the flag leaves the guess in place.
					int same_2 = 0;
					if(call!=null){
						same_2 = countCommonPrefix(symbol_class_code, call.getName());
						if(same_2>same_1){
							min_product = InstrumentType.OPTION;
						}
					}
					if(status_flag!=null){
						if(status_flag.charAt(1)=='1'){
							min_product = InstrumentType.SPREAD;
						}else{
							if(status_flag.charAt(0)=='0'){//FUTURE
								min_product = InstrumentType.FUTURES;
							}else{
								if(status_flag.charAt(2)=='0'){//PUT
									min_product = InstrumentType.PUT_OPTION;
								}else if(status_flag.charAt(2)=='1'){//CALL
									min_product = InstrumentType.CALL_OPTION;
								}
							}
						}
					}
					
					if(min_product!=null ){
						switch(min_product){
						case FUTURES:							
							record.setProduct(InstrumentType.FUTURES);
							DataCache.getInstance().addKeyTick(status_message,class_code, record);
							break;
						case OPTION:
							// option side is taken from the symbol suffix
							if("2".equals(futuresOptions)){
								// Only futures-options value "2" stores anything, and every such
								// entry is counted whatever its symbol suffix.
								DataCache.getInstance().addQuote(status_message,class_code, InstrumentType.OPTION);
								if(symbol.endsWith("C")){
									record.setProduct(InstrumentType.CALL_OPTION);
									DataCache.getInstance().addTypeTick(status_message,class_code, dateCode,record);
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									// Global option date flags are always disabled; the
									// special-date character is not read on this path.
									flag.setEnabled(false);
									DataCache.getInstance().addInfoByKey(status_message, class_code, flag);
								}else if(symbol.endsWith("P")){
									record.setProduct(InstrumentType.PUT_OPTION);
									DataCache.getInstance().addTripleTick(status_message,class_code,dateCode, record);
									LabelledFlag flag = new LabelledFlag();
									flag.setLabel(dateCode);
									flag.setEnabled(false);
									DataCache.getInstance().addInfoPair(status_message,class_code, flag);
								}
								successOrdInt++;
							}
							break;
						case PUT_OPTION: {
							// Flag-decided puts and calls skip the futures-options check and are
							// stored like the suffix-decided ones above.
							DataCache.getInstance().addQuote(status_message,class_code, InstrumentType.OPTION);
							record.setProduct(InstrumentType.PUT_OPTION);
							DataCache.getInstance().addTripleTick(status_message,class_code,dateCode, record);
							LabelledFlag flag = new LabelledFlag();
							flag.setLabel(dateCode);
							flag.setEnabled(false);
							DataCache.getInstance().addInfoPair(status_message,class_code, flag);
							successOrdInt++;
							break;
						}
						case CALL_OPTION: {
							DataCache.getInstance().addQuote(status_message,class_code, InstrumentType.OPTION);
							record.setProduct(InstrumentType.CALL_OPTION);
							DataCache.getInstance().addTypeTick(status_message,class_code, dateCode,record);
							LabelledFlag flag = new LabelledFlag();
							flag.setLabel(dateCode);
							flag.setEnabled(false);
							DataCache.getInstance().addInfoByKey(status_message, class_code, flag);
							successOrdInt++;
							break;
						}
						// Global spreads are recognised but stored nowhere.
						case SPREAD:
							break;
						default:break;
						}
					}
					
					
					
				}
			this.class_code = class_code;
			}
			break;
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
		class_code = class_code;
		// Watch-dog mode records the class code once in the collection for its exchange, so later
		// handlers skip that class. With no entry processed the class code is null and isHk is
		// true, so null goes into exchangeCodes.
		if(isWatchDog){
			if(this.isHk){
				if(!DataCache.getInstance().exchangeCodes.contains(class_code)){
					DataCache.getInstance().exchangeCodes.add(class_code);
				}
			}else{
				if(!DataCache.getInstance().exchangeNames.contains(class_code)){
					DataCache.getInstance().exchangeNames.add(class_code);
				}
			}
		}
		// Listeners receive the handler itself; getLastClass and getAddedCount expose this run's
		// results.
		EventDispatcher.getInstance().notifyDerivativeSymbol(this);
	}
	
	public String getLastClass(){
		return this.class_code;
	}
	
	public int getAddedCount(){
		return this.successOrdInt;
	}
	
	/**
	 * Counts leading characters equal in both strings, stopping at the first difference or at the
	 * shorter length; "ABC1" and "ABX" give 2, and an empty string gives 0.
	 */
	private int countCommonPrefix(String str1, String str2) {
	    int count = 0;
	    int minLength = Math.min(str1.length(), str2.length());

	    for (int i = 0; i < minLength; i++) {
	        if (str1.charAt(i) == str2.charAt(i)) {
	            count++;
	        } else {
	            break;
	        }
	    }

	    return count;
	}
	
	private String selectDate(String first,String second){
		if(second==null||second.isEmpty()){
			return first;
		}else{
			return second;
		}
	}
}
