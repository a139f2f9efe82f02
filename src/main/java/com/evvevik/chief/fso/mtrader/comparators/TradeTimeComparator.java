/*
 * Orders CashVoucher items by the input date-time string. The order is ascending in mode 0 and
 * descending in mode 1. Parse failures are printed and the pair counts as equal.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.CashVoucher;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 交易執行時間
 */

public class TradeTimeComparator implements
		Comparator {
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * A value exactly 17 characters long uses millisFormat; any other length is parsed with this
	 * 14-digit pattern.
	 */
	private SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private int mode;
	
	/**
	 * Any mode other than 0 or 1 falls back to 0, which is ascending.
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
		
		CashVoucher a = (CashVoucher)arg0;
		CashVoucher b = (CashVoucher)arg1;
			
			try{

				// sort by trade time stamp, could be in either length 17 or 14
				Date aDate = (a.getInputDateTime().length()==17) ? millisFormat.parse(a.getInputDateTime()) : secondsFormat.parse(a.getInputDateTime());
				Date bDate = (b.getInputDateTime().length()==17) ? millisFormat.parse(b.getInputDateTime()) : secondsFormat.parse(b.getInputDateTime());

				// Date.compareTo orders by epoch milliseconds, so negating in mode 1 reverses the
				// order. A value of one length can be compared with one of the other length.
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
