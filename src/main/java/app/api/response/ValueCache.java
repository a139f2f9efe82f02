/*
 * Holds one string per ExchangeType taken from trade-date responses. storeValues merges each
 * response under a lock, overwriting exchanges it contains and keeping the others.
 */
package app.api.response;

import app.trade.protocol.code.ExchangeType;
import app.portfolio.xmlparse.TradeDateHandler;

import java.util.HashMap;

public class ValueCache {

	private final static ValueCache instance=new ValueCache();

	private HashMap<ExchangeType,String> values=null;
	private final static Object lock=new Object();

	private ValueCache(){
		values=new HashMap<ExchangeType,String>();
	}

	public final static ValueCache getInstance(){
		return ValueCache.instance;
	}


	public void storeValues(TradeDateHandler request){

		synchronized(lock){

			for(final ExchangeType code:request.getTradeDates().keySet()){

				values.put(code,request.getTradeDates().get(code));

			}

			request.getTimestamp();
		}

	}



}
