/*
 * Holds market and trade data as a process-wide singleton, in many maps whose keys are strings
 * that buildKey joins with a bar. Trade records are filed by the add*Tick methods, each under one
 * map and key. infoIdMap is a shared index by record id, and it also decides whether a record
 * counts as new. Flag lists and symbol lists are kept per key without duplicates. The get*Ticks
 * lookups return the stored list, or on a miss register an empty one and return null. Request
 * methods build XML queries and run them as RateFetcher tasks on a thread pool; refresh also
 * notifies listeners, and clear empties every store.
 */
package app.market.cache;

import app.feed.stream.RateFetcher;
import app.margin.ActiveRecord;
import app.margin.CommentRecord;
import app.margin.LabelledFlag;
import app.margin.TradeRecord;
import app.message.XmlRequest;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.trade.protocol.code.MarketScope;
import app.trade.request.AccountQueryRequest;
import app.trade.request.ClassQueryRequest;
import app.trade.request.ContractQueryRequest;
import app.trade.request.SymbolRequest;
import app.util.ClassInfoFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cache for various kinds of received information where current state are stored 
 * Class also provides access to retrieving the information for a specific set of keys
 *
 */
public class DataCache 
{
	/**
	 * Callback run by refresh, on the thread that calls refresh, right after the account and
	 * symbol queries have been queued.
	 */
	public interface Listener
	{
		void onDataChanged();
	}

	/**
	 * Built eagerly when the class loads; getInstance always returns this one object.
	 */
	private static final DataCache INSTANCE = new DataCache();

	/**
	 * Registered listeners, iterated by refresh; the set comes from
	 * ClassInfoFormatter.createListenerSet and clear leaves it untouched.
	 */
	private Set<Listener> variables						= null;

	/**
	 * Cached thread pool that runs every RateFetcher this class submits: idle threads are reused
	 * and new ones are made when none are free, so queries run concurrently and no request method
	 * returns their results.
	 */
	private ExecutorService			stockExecutor				= null;

	private ArrayList<String>					symbolCodes					= null;
	private HashMap<String, ArrayList<String>>	symbolsByExchange			= null;

	/**
	 * Per first key (the mic given to addQuote), a TreeMap from code to quote record, so
	 * getQuotesBySymbol lists records in code order.
	 */
	private HashMap<String, TreeMap<String, CommentRecord>>		quotesMap16 				= null;
	/**
	 * Quote records by mic|code|instrument type code, written by putQuote and read by getQuote.
	 */
	private HashMap<String, CommentRecord>				quoteRecords				= null;

	/**
	 * Trade lists per key. Each map pairs with one getter and one adder, for example brokerMap
	 * with getTicksByTypeKey and addTypeTick, and tradeIdMap with getTicksByTriple and
	 * addTripleTick.
	 */
	private HashMap<String, ArrayList<TradeRecord>>				brokerMap				= null;
	private HashMap<String, ArrayList<TradeRecord>>				tradeKeyMap				= null;
	private HashMap<String, ArrayList<TradeRecord>>				tradeBrokerMap			= null;
	private HashMap<String, ArrayList<TradeRecord>>				tradeIdMap					= null;
	private HashMap<String, ArrayList<LabelledFlag>>			createdFlags				= null;
	private HashMap<String, ArrayList<LabelledFlag>>			categoryFlags		= null;
	private HashMap<String, ActiveRecord>				statusByKey				= null;
	private HashMap<String, ActiveRecord>				snapshotsByKey					= null;
	private HashMap<String, ActiveRecord>						snapshotByBrokerTagMap1			= null;
	/**
	 * Sorted by key, so getSnapshotList returns snapshots in key order.
	 */
	private TreeMap<String, ActiveRecord>						snapshotBySymbol2				= null;
	private HashMap<String, ArrayList<TradeRecord>>				idMap						= null;
	private HashMap<String, ArrayList<TradeRecord>>				brokerTagMap						= null;
	private HashMap<String, ArrayList<TradeRecord>>				timeKeyMap5						= null;
	private HashMap<String, ArrayList<TradeRecord>>				timeKeyMap44				= null;
	private HashMap<String, ArrayList<TradeRecord>>				brokerList						= null;
	private HashMap<String, ArrayList<TradeRecord>>				singleBrokerMap					= null;
	private HashMap<String, ArrayList<TradeRecord>>				singleMap					= null;
	private HashMap<String, ArrayList<TradeRecord>>				idList					= null;
	private HashMap<String, ArrayList<LabelledFlag>>			typeFlags						= null;
	private HashMap<String, ArrayList<LabelledFlag>>			nameFlags					= null;
	private HashMap<String, ArrayList<LabelledFlag>>			channelMap					= null;
	private HashMap<String, ArrayList<LabelledFlag>>			codeFlags				= null;
	/**
	 * Index of every trade record stored by any add*Tick method, by record id; a record whose id
	 * is already here is not filed again under any key.
	 */
	private HashMap<String, TradeRecord>	infoIdMap						= null;	
	/**
	 * Public lists that callers read and write directly; clear empties them.
	 */
	public ArrayList<String>							exchangeCodes						= null;
	public ArrayList<String>							exchangeNames						= null;
	/**
	 * Symbol codes that refresh requests again on each call, in list order.
	 */
	public ArrayList<String>							pendingCodes					= null;

	public static DataCache getInstance()
	{
		return INSTANCE;
	}

	private DataCache() 
	{
		createdFlags			= new HashMap<String, ArrayList<LabelledFlag>>();
		categoryFlags			= new HashMap<String, ArrayList<LabelledFlag>>();
		typeFlags			= new HashMap<String, ArrayList<LabelledFlag>>();
		nameFlags				= new HashMap<String, ArrayList<LabelledFlag>>();
		codeFlags				= new HashMap<String, ArrayList<LabelledFlag>>();
		channelMap		= new HashMap<String, ArrayList<LabelledFlag>>();
		
		variables					= ClassInfoFormatter.createListenerSet();
		symbolCodes					= new ArrayList<String>();
		symbolsByExchange				= new HashMap<String, ArrayList<String>>();

		tradeKeyMap					= new HashMap<String, ArrayList<TradeRecord>>();
		tradeBrokerMap				= new HashMap<String, ArrayList<TradeRecord>>();
		brokerMap					= new HashMap<String, ArrayList<TradeRecord>>();
		tradeIdMap					= new HashMap<String, ArrayList<TradeRecord>>();
		infoIdMap					= new HashMap<String, TradeRecord>();
		quoteRecords				= new HashMap<String, CommentRecord>();
		quotesMap16					= new HashMap<String, TreeMap<String, CommentRecord>>();
		snapshotsByKey					= new HashMap<String, ActiveRecord>();
		snapshotByBrokerTagMap1				= new HashMap<String, ActiveRecord>();
		snapshotBySymbol2					= new TreeMap<String, ActiveRecord>();
		statusByKey				= new HashMap<String, ActiveRecord>();
		timeKeyMap44					= new HashMap<String, ArrayList<TradeRecord>>();
		idMap						= new HashMap<String, ArrayList<TradeRecord>>();
		brokerList					= new HashMap<String, ArrayList<TradeRecord>>();
		brokerTagMap				= new HashMap<String, ArrayList<TradeRecord>>();
		timeKeyMap5						= new HashMap<String, ArrayList<TradeRecord>>();
		singleBrokerMap					= new HashMap<String, ArrayList<TradeRecord>>();
		singleMap			= new HashMap<String, ArrayList<TradeRecord>>();
		idList		= new HashMap<String, ArrayList<TradeRecord>>();
		pendingCodes				= new ArrayList<String>();
		exchangeCodes					= new ArrayList<String>();
		exchangeNames					= new ArrayList<String>();
		stockExecutor						= Executors.newCachedThreadPool();
	}

	public void addListener( Listener l )
	{
		variables.add(l);
	}

	public void removeListener( Listener l )
	{
		variables.remove(l);
	}

	/**
	 * Returns a new list copy of the values for that key, ordered by code, or null when addQuote
	 * never ran for the key; an element may itself be null, see addQuote.
	 */
	public ArrayList<CommentRecord> getQuotesBySymbol( String symbol )
	{
		if(quotesMap16.get(symbol) != null) return new ArrayList<CommentRecord>(quotesMap16.get(symbol).values());
		return null;
	}

	/**
	 * A copy of the values in key order, so changes to the list do not reach the cache. The next
	 * three getters instead return the live maps, which clear also empties.
	 */
	public ArrayList<ActiveRecord> getSnapshotList() {
		return new ArrayList<ActiveRecord>(snapshotBySymbol2.values());
	}

	public TreeMap<String, ActiveRecord> getSnapshotsSorted() {
		return snapshotBySymbol2;
	}

	public HashMap<String, ActiveRecord> getSnapshotsByKey() {
		return snapshotsByKey;
	}

	public HashMap<String, ActiveRecord> getSnapshotsByBrokerTag() {
		return snapshotByBrokerTagMap1;
	}

	/**
	 * Returns the live list, so callers add symbols to it directly.
	 */
	public ArrayList<String> getSymbols()
	{
		return symbolCodes;
	}

	/**
	 * Key is mic|type code, for example M|C; get and put must use the same InstrumentType to reach
	 * the same entry.
	 */
	public ActiveRecord getStatus( String mic , InstrumentType s )
	{
		String key = buildKey(mic, s.getCode());

		return statusByKey.get(key);
	}

	public void putStatus( String mic , InstrumentType s , ActiveRecord t)
	{
		String key = buildKey(mic, s.getCode());
		statusByKey.put(key, t);
	}

	public CommentRecord getQuote( String mic , String code , InstrumentType s )
	{
		String key = buildKey(mic, code, s.getCode());

		return quoteRecords.get(key);
	}

	/**
	 * Stores whatever getQuote returns at that moment. A code already present is left as it is, so
	 * putQuote must come first or the entry stays null. The per-mic map is put back each time,
	 * which is what stores it when it was just created.
	 */
	public void addQuote( String mic , String code , InstrumentType s )
	{
		TreeMap<String, CommentRecord> a = quotesMap16.get(mic);
		if(a == null) a = new TreeMap<String, CommentRecord>();

		if(!a.containsKey(code)) a.put( code, getQuote( mic , code , s ) );
		quotesMap16.put( mic, a );
	}

	/**
	 * Replaces any record under mic|code|type code; the per-mic map in quotesMap16 is not updated
	 * here, see addQuote.
	 */
	public void putQuote( String mic , String code, InstrumentType s , CommentRecord p2 ) 
	{
		String key = buildKey(mic, code, s.getCode());

		quoteRecords.put(key, p2);
	}

	/**
	 * Reads codeFlags, which addCodeInfo fills; a key that was never added gives null, not an
	 * empty list.
	 */
	public ArrayList<LabelledFlag> getInfosByCode( String tag )
	{
		return codeFlags.get(tag);
	}

	/**
	 * The pairings go by map: addInfoByDate and getInfosByDate share nameFlags, addInfoByType and
	 * getInfosByType share categoryFlags, and addInfoByName and getInfosByName share typeFlags.
	 */
	public ArrayList<LabelledFlag> getInfosByDate( String name )
	{
		return nameFlags.get(name);
	}

	/**
	 * The same get-or-create steps serve every flag and symbol adder: a missing list is created,
	 * the item is appended only if no equal item is present, and the list is put back under its
	 * key.
	 */
	public void addInfoByDate( String name , LabelledFlag type )
	{
		ArrayList<LabelledFlag> a = nameFlags.get(name);
		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		nameFlags.put( name , a);
	}

	public ArrayList<LabelledFlag> getInfosByType( String date )
	{
		return categoryFlags.get(date);
	}

	public void addInfoByType( String date , LabelledFlag type )
	{
		ArrayList<LabelledFlag> a = categoryFlags.get(date);
		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		categoryFlags.put( date , a);
	}

	public ArrayList<LabelledFlag> getInfosByName( String name )
	{
		return typeFlags.get(name);
	}

	public void addInfoByName( String name , LabelledFlag type )
	{
		ArrayList<LabelledFlag> a = typeFlags.get(name);
		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		typeFlags.put( name , a);
	}

	/**
	 * Key is ruleName|broker in channelMap, read back by getInfoList when called with the same two
	 * arguments in the same order.
	 */
	public void addInfoByKey( String ruleName , String broker , LabelledFlag type )
	{
		String key = buildKey(ruleName, broker);
		ArrayList<LabelledFlag> a = channelMap.get(key);

		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		channelMap.put(key, a);
	}

	/**
	 * Key is broker|code in createdFlags; getInfosFor builds its key from its two arguments in the
	 * same positions, so the order of arguments must match.
	 */
	public void addInfoPair( String broker , String code , LabelledFlag type )
	{
		String key = buildKey(broker, code);
		ArrayList<LabelledFlag> a = createdFlags.get(key);

		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		createdFlags.put(key, a);
	}	

	public ArrayList<LabelledFlag> getInfoList( String ruleName , String broker )
	{
		String key = buildKey(ruleName, broker);

		return channelMap.get(key);
	}

	public ArrayList<LabelledFlag> getInfosFor( String ruleName , String broker )
	{
		String key = buildKey(ruleName,  broker);

		return createdFlags.get(key);
	}

	public void addCodeInfo( String broker , LabelledFlag type )
	{
		ArrayList<LabelledFlag> a = codeFlags.get(broker);
		if(a == null) a = new ArrayList<LabelledFlag>();

		if(!a.contains(type)) a.add(type);
		codeFlags.put( broker , a);
	}

	/**
	 * Formats as yyyyMMdd through the shared dateFormat, whose zone is set to the calendar's first
	 * so the printed date matches the calendar; the start time is fixed when MarketState is built.
	 */
	private String maxExpiryDateString() {
		// Server time (GMT+8) of the session start; contracts expiring up to a year later are
		// asked for.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(MarketState.getInstance().getStartTime());
		c.add(Calendar.YEAR, 1);		
		dateFormat.setTimeZone(c.getTimeZone());
		return dateFormat.format(c.getTime());
	}



	/**
	 * Every get*Ticks method follows one pattern. On a hit the stored list is returned. On a miss
	 * an empty list is registered through the matching add method with a null record, and null is
	 * returned. So a first call gives null and a second call gives the empty list until records
	 * arrive.
	 */
	public ArrayList<TradeRecord> getDateTicks( String code ) {
		if(timeKeyMap5.get(code ) != null) return timeKeyMap5.get(code );
		addDateTick( code, null);
		return null;
	}

	public ArrayList<TradeRecord> getTicksByKey( String ruleName , String broker )
	{
		if(tradeKeyMap.get(buildKey( ruleName,  broker)) != null) return tradeKeyMap.get(buildKey( ruleName,  broker));
		addKeyTick( ruleName, broker , null);
		return null;
	}

	public ArrayList<TradeRecord> getTicksByTypeKey( String ruleName , String broker , String date )
	{
		if(brokerMap.get(buildKey( ruleName,  broker , date)) != null) return brokerMap.get(buildKey( ruleName,  broker , date));
		addTypeTick( ruleName, broker , date , null);
		return null;
	}

	public ArrayList<TradeRecord> getTicksByTriple( String ruleName , String broker , String date )
	{
		if(tradeIdMap.get(buildKey( ruleName,  broker , date)) != null) return tradeIdMap.get(buildKey( ruleName,  broker , date));
		addTripleTick( ruleName, broker , date , null);
		return null;
	}

	/**
	 * Follows the same pattern, but creates the empty list inline under broker|code.
	 */
	public ArrayList<TradeRecord> getDetailTicks( String broker , String code )
	{
		if(tradeBrokerMap.get(buildKey(broker, code)) != null) return tradeBrokerMap.get(buildKey(broker, code));

		String key = buildKey(broker, code);

		ArrayList<TradeRecord> data = tradeBrokerMap.get(key);
		if(data == null)  data = new ArrayList<TradeRecord>();
		tradeBrokerMap.put( key, data);
		return null;
	}

	/**
	 * Looks up the shared id index, so the record is found whichever map it was filed under.
	 */
	public TradeRecord getTickById( String code )
	{
		return infoIdMap.get(code);
	}

	/**
	 * Key is broker|label|enabled taken from the flag, for example B|L|true; a flag with the same
	 * label but the other enabled value maps to a separate list.
	 */
	public ArrayList<TradeRecord> getIntervalTicks( String broker , LabelledFlag possition )
	{
		if(singleMap.get(buildKey( broker, possition.getLabel() , String.valueOf(possition.isEnabled()))) != null) return singleMap.get(buildKey( broker, possition.getLabel() , String.valueOf(possition.isEnabled())));
		addIntervalKeyTick( broker, possition , null);
		return null;
	}

	public ArrayList<TradeRecord> getSessionTicks( String ruleName , LabelledFlag possition )
	{
		if(timeKeyMap44.get(buildKey( ruleName, possition.getLabel() , String.valueOf(possition.isEnabled()))) != null) return timeKeyMap44.get(buildKey( ruleName, possition.getLabel() , String.valueOf(possition.isEnabled())));
		addSessionTick( ruleName, possition , null);
		return null;
	}

	public ArrayList<TradeRecord> getPeriodTicks( String command , LabelledFlag possition )
	{
		if(brokerList.get(buildKey( command, possition.getLabel() , String.valueOf(possition.isEnabled()))) != null) return brokerList.get(buildKey( command, possition.getLabel() , String.valueOf(possition.isEnabled())));
		addPeriodTick( command, possition , null);
		return null;
	}

	public ArrayList<TradeRecord> getCodeTicks( String code )
	{
		if(singleBrokerMap.get(code) != null) return singleBrokerMap.get(code);
		addCodeTick( code, null);
		return null;
	}

	public ArrayList<TradeRecord> getDayTicks( String code )
	{
		if(idList.get( code ) != null) return idList.get( code );
		addDayTick( code, null);
		return null;
	}

	public ArrayList<TradeRecord> getMonthTicks( String code )
	{
		if(brokerTagMap.get(  code  ) != null) return brokerTagMap.get(  code  );
		addMonthTick( code, null);
		return null;
	}

	public ArrayList<TradeRecord> getDayIntervalTicks( String code , LabelledFlag position )
	{
		if(idMap.get(buildKey( code, position.getLabel() , String.valueOf(position.isEnabled()))) != null) return idMap.get(buildKey( code, position.getLabel() , String.valueOf(position.isEnabled())));
		addIntervalTick( code, position , null);
		return null;
	}

	/**
	 * Every add*Tick method shares these steps. The list for the key is created if missing, and a
	 * non-null record is appended only if its id is not yet in infoIdMap, after which the id is
	 * indexed. A null record only creates the list. For example, adding record id 7 through
	 * addDayTick under A and then through addMonthTick under B leaves B's list empty, since 7 is
	 * already indexed.
	 */
	public void addTripleTick( String ruleName , String broker , String date , TradeRecord a )
	{
		String key = buildKey( ruleName,  broker , date);
		ArrayList<TradeRecord> data = tradeIdMap.get(key);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		tradeIdMap.put(key, data);
	}

	public void addTypeTick( String ruleName , String broker , String date , TradeRecord a )
	{
		String key = buildKey( ruleName,  broker , date);
		ArrayList<TradeRecord> data = brokerMap.get(key);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		brokerMap.put(key, data);
	}

	public void addKeyTick( String ruleName , String broker , TradeRecord a )
	{
		String key = buildKey(ruleName, broker);
		ArrayList<TradeRecord> data = tradeKeyMap.get(key);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}	
		tradeKeyMap.put(key, data);
	}

	/**
	 * Keys idList by the bare first argument, the same map getDayTicks reads; likewise
	 * getDateTicks uses timeKeyMap5, getMonthTicks brokerTagMap and getCodeTicks singleBrokerMap.
	 */
	public void addDayTick( String ruleName , TradeRecord a )
	{
		ArrayList<TradeRecord> data = idList.get( ruleName );

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		idList.put(  ruleName , data);
	}

	public void addIntervalKeyTick( String ruleName , LabelledFlag possition , TradeRecord a )
	{
		String key = buildKey( ruleName,  possition.getLabel() , String.valueOf(possition.isEnabled()));
		ArrayList<TradeRecord> data = singleMap.get(key);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		singleMap.put(key, data);
	}

	public void addMonthTick( String ruleName , TradeRecord a )
	{
		ArrayList<TradeRecord> data = brokerTagMap.get(  ruleName  );

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		brokerTagMap.put(   ruleName  , data);
	}

	public void addDateTick( String ruleName , TradeRecord a )
	{
		ArrayList<TradeRecord> data = timeKeyMap5.get(ruleName );

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		timeKeyMap5.put( ruleName  , data);
	}

	public void addSessionTick( String ruleName , LabelledFlag possition , TradeRecord a )
	{
		String key = buildKey( ruleName,  possition.getLabel() , String.valueOf(possition.isEnabled()));
		ArrayList<TradeRecord> data = timeKeyMap44.get(key);

		if(data == null) 
		{
			data = new ArrayList<TradeRecord>();
		}

		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		timeKeyMap44.put( key, data);
	}

	public void addIntervalTick( String ruleName , LabelledFlag possition , TradeRecord a )
	{
		String key = buildKey( ruleName,  possition.getLabel() , String.valueOf(possition.isEnabled()));
		ArrayList<TradeRecord> data = idMap.get(key);
		if(data == null) data = new ArrayList<TradeRecord>();

		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		idMap.put( key, data);
	}

	public void addCodeTick( String ruleName , TradeRecord a )
	{
		ArrayList<TradeRecord> data = singleBrokerMap.get(ruleName);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		singleBrokerMap.put(ruleName, data);
	}

	public void addPeriodTick( String ruleName , LabelledFlag possition , TradeRecord a )
	{
		String key = buildKey( ruleName,  possition.getLabel() , String.valueOf(possition.isEnabled()));
		ArrayList<TradeRecord> data = brokerList.get(key);

		if(data == null) data = new ArrayList<TradeRecord>();
		if(a != null && infoIdMap.get(a.getId()) == null) 
		{
			data.add(a);
			infoIdMap.put(a.getId(), a);
		}
		brokerList.put(key, data);
	}

	public void addSymbolFor( String code , String symbol )
	{
		ArrayList<String> a = symbolsByExchange.get(code);
		if(a == null) a = new ArrayList<String>();

		if(!a.contains(symbol)) a.add(symbol);
		symbolsByExchange.put( code , a);
	}

	public ArrayList<String> getSymbolsFor( String code )
	{
		return symbolsByExchange.get(code);
	}


	/**
	 * Builds a type code from the market mask bits. For an HK request that is not a snapshot, the
	 * futures bit adds 1 and the options bit adds 2, giving 0 to 3. For an HK snapshot, the
	 * futures bit alone gives 3. For any other exchange, the GLOBAL bit gives 3. With both HK bits
	 * set a non-snapshot request yields 3, and with only the options bit it yields 2.
	 */
	private String exchangeTypeCode( String code , boolean isSnapshot)
	{
		int result 		= 0;
		byte a			= MarketState.getInstance().getMarketMask();

		if(ExchangeType.fromCode(code) == ExchangeType.HK_EXCHANGE) {
			if(!isSnapshot) result =
					( ( MarketScope.HONG_KONG_FUTURES.getCode() & a ) > 0 ? 1 : 0 ) * 1 +
					( ( MarketScope.STOCK_OPTIONS.getCode() 		& a ) > 0 ? 1 : 0 ) * 2;
			else 
				result =
				( ( MarketScope.HONG_KONG_FUTURES.getCode() & a ) > 0 ? 1 : 0 ) * 3;
		}else {
			result = 
				( ( MarketScope.GLOBAL.getCode() 	& a ) > 0 ? 1 : 0 ) * 3;
		}

		return String.valueOf(result);
	}

	/**
	 * Queues a contract query for the global exchange with the non-snapshot type code, the given
	 * code and the expiry limit, and returns once it is queued.
	 */
	public void requestExchangeTradeTick(String code)
	{
		XmlRequest	q 	= new ContractQueryRequest(ExchangeType.GLOBAL_EXCHANGE.getCode() , exchangeTypeCode(ExchangeType.GLOBAL_EXCHANGE.getCode(), false), code, maxExpiryDateString());
		stockExecutor.execute(new RateFetcher( q.toXml() ));
	}

	/**
	 * Uses the HK exchange with the snapshot type code, which is either 3 or 0.
	 */
	public void requestExchangeQuote(String code)
	{
		XmlRequest	q 	= new ContractQueryRequest(ExchangeType.HK_EXCHANGE.getCode() , exchangeTypeCode(ExchangeType.HK_EXCHANGE.getCode() , true) , code, maxExpiryDateString());
		stockExecutor.execute(new RateFetcher( q.toXml() ));
	}

	/**
	 * Uses the HK exchange with the non-snapshot type code, from 0 to 3.
	 */
	public void requestHkExchangeTradeTick(String code)
	{
		XmlRequest	q 	= new ContractQueryRequest(ExchangeType.HK_EXCHANGE.getCode() , exchangeTypeCode(ExchangeType.HK_EXCHANGE.getCode() , false) , code, maxExpiryDateString());
		stockExecutor.execute(new RateFetcher( q.toXml() ));
	}

	/** Builds a composite key from multiple parts using a fixed separator,
	  preserving the order of the parameters.
	 */
	private static final String CACHE_KEY_SEPARATOR = "|";
	/**
	 * Joins the parts, for example A, B, C into A|B|C; a single part is returned as it is, and a
	 * null part appears as the text null. Parts must not contain a bar themselves, or different
	 * part lists give the same key, as A|B with C and A with B|C both do.
	 */
	private String buildKey( String... parts ) {
			StringBuffer a = new StringBuffer();

			int num = parts.length;

			for (int i = 0; i < num; i++) {
				a.append(parts[i]);
				if (i < num - 1)
					a.append(CACHE_KEY_SEPARATOR);
			}

			return a.toString();
	}

	public void requestSymbol( final String code )
	{
		XmlRequest request = new SymbolRequest(code);
		stockExecutor.execute(new RateFetcher(request.toXml()));
	}

	public void requestRuleSession()
	{
		// Sends a class query with a null argument.
		XmlRequest class_request	= new ClassQueryRequest(null);
		stockExecutor.execute(new RateFetcher( class_request.toXml() ));
	}

	/**
	 * Queues the account query with MarketState's client version, then one symbol query per
	 * pending code. Listeners are called right after, on this thread, so they may run before any
	 * of the queued replies has arrived.
	 */
	public void refresh()
	{
		XmlRequest accountRequest	= new AccountQueryRequest(MarketState.getInstance().getClientVersion() );
		stockExecutor.execute(new RateFetcher( accountRequest.toXml() ));

		if(pendingCodes != null && pendingCodes.size() > 0) 
		{
			for (int i = 0; i < pendingCodes.size(); i++) {
				// INSTANCE is this same singleton, so this is a plain call on the current object.
				INSTANCE.requestSymbol(pendingCodes.get(i));
			}
		}

		for( Listener l : variables )
		{
			l.onDataChanged();
		}
	}

	/**
	 * Empties every data map and list, pendingCodes included, so a later refresh requests no
	 * symbols; the listeners and the thread pool stay.
	 */
	public void clear()
	{
		createdFlags.clear();
		categoryFlags.clear();
		typeFlags.clear();
		nameFlags.clear();
		tradeKeyMap.clear();
		tradeBrokerMap.clear();
		brokerMap.clear();
		tradeIdMap.clear();
		infoIdMap.clear();
		quoteRecords.clear();
		quotesMap16.clear();
		snapshotsByKey.clear();
		snapshotByBrokerTagMap1.clear();
		snapshotBySymbol2.clear();
		statusByKey.clear();
		timeKeyMap44.clear();
		idMap.clear();
		brokerList.clear();
		brokerTagMap.clear();
		timeKeyMap5.clear();
		singleBrokerMap.clear();
		singleMap.clear();
		idList.clear();
		pendingCodes.clear();
		exchangeCodes.clear();
		exchangeNames.clear();
		codeFlags.clear();
		channelMap.clear();
		symbolCodes.clear();
		symbolsByExchange.clear();
	}

	/**
	 * Shared formatter used by maxExpiryDateString, whose time zone is reset on each use; instance
	 * field initialisers run before the constructor body, so it is ready even though it is
	 * declared last.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd",Locale.US);
}
