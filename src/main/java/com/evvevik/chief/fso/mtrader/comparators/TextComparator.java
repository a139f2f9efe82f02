/*
 * Orders OrderRecord items by their order number string, ascending in mode 0 and descending in
 * mode 1.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.OrderRecord;

import java.util.Comparator;

/**
 * 訂單編號
 */

public class TextComparator implements
		Comparator {
	
	private int mode;
	
	public TextComparator(int mode){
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
				
				// String compareTo is lexicographic, so "100" sorts before "99".
				v = a.getOrderNum().compareTo(b.getOrderNum());
				if (mode!=0){
					v = -v;
				}

			}catch (Exception e){
				
				// A null order number makes the pair equal, with no trace printed.
				v = 0;
				
			}
	
		return v;
	}

}
