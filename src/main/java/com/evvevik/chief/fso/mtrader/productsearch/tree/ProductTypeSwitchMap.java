/*
 * Gives the futures, options and spread product types the case numbers 1, 2 and 3, indexed by
 * ordinal, so code can branch on them; every other type keeps 0.
 */
package com.evvevik.chief.fso.mtrader.productsearch.tree;

import com.evvevik.chief.fso.mtrader.labels.ProductType;

/**
 * Maps each product type ordinal to its switch case index.
 */
public final class ProductTypeSwitchMap {

	/**
	 * Sized to the number of enum constants, so every ordinal is a valid index.
	 */
	public static final int[] $SwitchMap$com$evvevik$chief$fso$mtrader$core$type$ProductType = new int[ProductType.values().length];

	static {
		$SwitchMap$com$evvevik$chief$fso$mtrader$core$type$ProductType[ProductType.FUTURES.ordinal()] = 1;
		$SwitchMap$com$evvevik$chief$fso$mtrader$core$type$ProductType[ProductType.OPTIONS.ordinal()] = 2;
		$SwitchMap$com$evvevik$chief$fso$mtrader$core$type$ProductType[ProductType.SPREAD.ordinal()] = 3;
	}
}
