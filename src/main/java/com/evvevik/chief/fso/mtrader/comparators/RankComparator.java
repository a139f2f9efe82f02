/*
 * Orders OrderDetail items by the integer code of their status. Lower codes come first in mode 0
 * and higher codes first in mode 1. A null status is printed and counts as equal.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.OrderDetail;

import java.util.Comparator;

/**
 * 狀態進程排序
 */

public class RankComparator implements
		Comparator {
	
	private int mode;
	
	public RankComparator(int mode){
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
		
			OrderDetail a = (OrderDetail)arg0;
			OrderDetail b = (OrderDetail)arg1;
			
			try{

				int r1 = a.getStatus().getCode();
				int r2 = b.getStatus().getCode();

				// Example in mode 0: codes 2 and 5 give r1 < r2, so v = -1 and code 2 sorts first.
				// Equal codes leave v at 0.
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
