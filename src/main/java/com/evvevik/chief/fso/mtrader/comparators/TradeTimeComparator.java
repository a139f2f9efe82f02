package com.evvevik.chief.fso.mtrader.comparators;

import lib.trading.client.api.trade.model.ExecutedTrade;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 交易執行時間
 */

public class TradeTimeComparator implements
		Comparator {
	/**
	 * SimpleDateFormat is not thread-safe, so one comparator must not be shared by sorts running
	 * on different threads.
	 */
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private int mode;
	
	/**
	 * Mode 0 sorts oldest first and 1 newest first; any other value falls back to 0.
	 */
	public TradeTimeComparator(int mode){
		if (mode==0 || mode==1){
			this.mode = mode;
		}else{
			this.mode = 0;
		}
	}

	@Override
	public int compare(Object arg0, Object arg1) {

		int v = 0;
		
		ExecutedTrade a = (ExecutedTrade)arg0;
		ExecutedTrade b = (ExecutedTrade)arg1;
			
			// A null or unparsable time leaves v at 0, so that pair counts as equal.
			try{

				// sort by trade time stamp, could be in either length 17 or 14
				Date aDate = (a.getTradeTime().length()==17) ? millisFormat.parse(a.getTradeTime()) : secondsFormat.parse(a.getTradeTime());
				Date bDate = (b.getTradeTime().length()==17) ? millisFormat.parse(b.getTradeTime()) : secondsFormat.parse(b.getTradeTime());

				v = aDate.compareTo(bDate);


				if(v != 0){
					if (mode!=0){
						v = -v;
					}
				}

			}catch (Exception e){
				
				e.printStackTrace();
				
			}
	
		return v;
	}

}
