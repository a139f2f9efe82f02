/*
 * Orders BaseRecord items. When prioritizeIndexes is on, codes found in PRIORITY_CODES come first,
 * in list order. All other records follow in plain string order of their key. The key is the code
 * alone, or the note followed by the code when includeMarketPrefix is set.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.margin.BaseRecord;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 把優先指數合約按列表次序放在最前, 其他合約按代號排序
 */
public class IndexOrderComparator implements Comparator {
	
	/**
	 * List position is the rank, so HSI (index 0) sorts before CUS (index 5).
	 */
	public static final ArrayList<String> PRIORITY_CODES = new ArrayList<String>();
	
	static{
		PRIORITY_CODES.add("HSI");
		PRIORITY_CODES.add("HHI");
		PRIORITY_CODES.add("MHI");
		PRIORITY_CODES.add("MCH");
		PRIORITY_CODES.add("HTI");
		PRIORITY_CODES.add("CUS");
	}

	private final boolean includeMarketPrefix;// whether to prefix the code before comparing
	private final boolean prioritizeIndexes;

	public IndexOrderComparator(boolean includeMarketPrefix, boolean prioritizeIndexes){
		this.includeMarketPrefix = includeMarketPrefix;
		this.prioritizeIndexes = prioritizeIndexes;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		
		String key1, key2;
		
		boolean cond1, cond2;

		int v = 1;

		BaseRecord a = (BaseRecord)arg0;
		BaseRecord b = (BaseRecord)arg1;

		try{
			
			if(includeMarketPrefix){
				key1 = a.getNote() + a.getCode();
				key2 = b.getNote() + b.getCode();
			}else{
				key1 = a.getCode();
				key2 = b.getCode();
			}

			// A key only counts as priority when prioritizeIndexes is true, so with the flag off
			// every pair reaches the plain string comparison.
			cond1 = PRIORITY_CODES.contains(key1) && prioritizeIndexes;// whether arg0 is a priority code
			cond2 = PRIORITY_CODES.contains(key2) && prioritizeIndexes;// whether arg1 is a priority code

			if(cond1 && cond2){
				v = Integer.compare(PRIORITY_CODES.indexOf(key1), PRIORITY_CODES.indexOf(key2));
			}else if(cond1 && !cond2){
				v = -1;// arg0 is smaller
			}else if(!cond1 && cond2){
				v = 1;// arg1 is smaller
			}else{
				v = key1.compareTo(key2);
			}

		}catch (Exception e){
			// Any exception, such as a null code, makes the pair compare equal.
			v = 0;
		}

		return v;
	}

}
