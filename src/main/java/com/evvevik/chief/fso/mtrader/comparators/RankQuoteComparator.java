/*
 * Orders OrderRecord items by the integer code of their order status. Lower codes come first in
 * mode 0 and higher codes first in mode 1. A null status is printed and counts as equal.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.OrderRecord;

import java.util.Comparator;

/**
 * 多,空方向排序
 */

public class RankQuoteComparator implements
		Comparator {
	
	private int mode;
	
	public RankQuoteComparator(int mode){
		setMode(mode);
	}
	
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

				int r1 = a.getOrderStatus().getCode();
				int r2 = b.getOrderStatus().getCode();

				// Example in mode 1: codes 3 and 1 give r1 > r2, so v = -1 and code 3 sorts first.
				// Equal codes keep v at 0.
				if(r1<r2){
					if (mode!=0){
						v = 1;
					}else{
						v = -1;
					}
				}else if(r1>r2){
					if (mode!=0){
						v = -1;
					}else{
						v = 1;
					}
				}
				

			}catch (Exception e){
				
				e.printStackTrace();
				
			}
	
		return v;
	}

}
