/*
 * Provides one shared, stateless Sorter through the static instance field; its sort builds a new
 * list of holdings ordered by getSortValue, using Kotlin's sortedWith with a DirectionComparator
 * whose direction flag the boolean argument selects.
 */
package com.evvevik.chief.fso.mtrader.order;

import app.margin.Holding;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.List;

public final class OrderListSorter {

	public OrderListSorter() {
		super();
	}

	public static final Sorter instance;

	static {
		instance = new Sorter();
	}

	/** 
	 * Sorts holdings by their sort value, ascending or descending.
	 */
	public static final class Sorter {
		
		public final List<Holding> sort(boolean isAscending, List<? extends Holding> list) {
			// sortedWith returns a new list and leaves the input untouched; ascending maps to
			// direction 0, descending to direction 1.
			return isAscending ? CollectionsKt.sortedWith((Iterable) list, (Comparator) (new DirectionComparator(0))) : CollectionsKt.sortedWith((Iterable) list, (Comparator) (new DirectionComparator(1)));
		}

		public Sorter() {
		}

		/** 
		 * Comparator sorting the objects in ascending or descending order depending on the direction flag:
		 * 0 represents ascending, 1 represents descending.
		 */
		public static final class DirectionComparator<T> implements Comparator<T> {
			public final int direction;
			
			@Override
			public final int compare(T t, T t1) {
				switch(this.direction) {

					case 0:
						// Kotlin's compareValues treats null as smaller than any value, so
						// holdings with a null sort value come first here.
						return ComparisonsKt.compareValues(((Holding) t).getSortValue(), ((Holding) t1).getSortValue());

					case 1:
						// Swapping the arguments reverses the order, which puts null sort values
						// last.
						return ComparisonsKt.compareValues(((Holding) t1).getSortValue(), ((Holding) t).getSortValue());

					default:
						throw null; 
				}
			}

			public DirectionComparator(int direction) {
				super();
				this.direction = direction;
			}
		}
	}
}
