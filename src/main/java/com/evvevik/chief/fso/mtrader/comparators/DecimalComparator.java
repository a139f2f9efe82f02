/*
 * Orders two numeric strings by their BigDecimal value. If either cast or parse fails, the pair
 * counts as equal (0).
 */
package com.evvevik.chief.fso.mtrader.comparators;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * 比較兩個數字的大小, 兩個參數是字串型態
 */

public class DecimalComparator implements Comparator {
  
  @Override
  public int compare(final Object arg0, final Object arg1){
    
    String s1 = (String)arg0;
    String s2 = (String)arg1;
    int v = 0;

    try {
      BigDecimal a = new BigDecimal(s1);
      BigDecimal b = new BigDecimal(s2);
      // BigDecimal.compareTo ignores scale, so "1.0" and "1.00" give 0.
      v = a.compareTo(b);
    } catch (Exception e) {
    }

    return v;
  }

}
