/*
 * Orders OrderDetail items by a 17-digit yyyyMMddHHmmssSSS timestamp read from getFilledQty. The
 * order is ascending in mode 0 and descending in mode 1.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 訂單提交時間
 */

public class OrderTimeComparator implements
		Comparator {
	
	private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private int mode;
	
	public OrderTimeComparator(int mode){
		setMode(mode);
	}
	
	/**
	 * Values other than 0 or 1 reset mode to 0.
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
		
			OrderDetail a = (OrderDetail)arg0;
			OrderDetail b = (OrderDetail)arg1;
			
			try{
				
				Date d1 = millisFormat.parse(a.getFilledQty());
				Date d2 = millisFormat.parse(b.getFilledQty());
				v = d1.compareTo(d2);
				if(v != 0){
					if (mode!=0){
						v = -v;
					}
				}

			}catch (Exception e){
				
				// On a parse error or null value the trace is printed and the pair compares equal
				// (0).
				e.printStackTrace();
				
			}
	
		return v;
	}

}
