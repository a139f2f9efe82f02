/*
 * Orders OrderRecord items by the timestamp string from getQuantity. The order is ascending in
 * mode 0 and descending in mode 1. Parse failures are printed and treated as equal.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.OrderRecord;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 報價時間
 */

public class QuoteTimeComparator implements
		Comparator {
	
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * A value exactly 17 characters long uses millisFormat; any other length is parsed with this
	 * 14-digit pattern.
	 */
	private SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private int mode;
	
	public QuoteTimeComparator(int mode){
		setMode(mode);
	}
	
	/**
	 * Values other than 0 or 1 reset mode to 0, so the comparator falls back to ascending order.
	 */
	public void setMode(int mode){
		if (mode==0 || mode==1){
			this.mode = mode;
		}else{
			this.mode = 0;
		}
	}

	@Override
	public int compare(Object arg0, Object arg1) {

		int v = 0;
		
			OrderRecord a = (OrderRecord)arg0;
			OrderRecord b = (OrderRecord)arg1;
			
			try{

				// sort by time stamp, could be in either length 17 or 14
				Date aDate = (a.getQuantity().length()==17) ? millisFormat.parse(a.getQuantity()) : secondsFormat.parse(a.getQuantity());
				Date bDate = (b.getQuantity().length()==17) ? millisFormat.parse(b.getQuantity()) : secondsFormat.parse(b.getQuantity());

				// Date.compareTo orders by epoch milliseconds, so negating in mode 1 reverses the
				// order.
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
