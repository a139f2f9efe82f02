/*
 * Orders objects by their LabelledFlag labels using Kotlin's compareValues, which puts null labels
 * first; objects of other types throw ClassCastException.
 */
package com.evvevik.chief.fso.mtrader.productsearch.tree;

import app.margin.LabelledFlag;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class EntryComparator<T> implements Comparator<T> {

	@Override
	public final int compare(T a, T b) {
			return ComparisonsKt.compareValues(((LabelledFlag)a).getLabel(), ((LabelledFlag)b).getLabel());
	}
}
