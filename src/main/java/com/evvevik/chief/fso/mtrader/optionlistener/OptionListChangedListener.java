package com.evvevik.chief.fso.mtrader.optionlistener;

import android.widget.AbsListView;

/**
 * Implemented by the hosting activity; the fragment throws on attach to any other.
 */
public interface OptionListChangedListener {

	/**
	 * Called with the range of positions now shown by the option list.
	 *
	 * @param view
	 *            The option list view
	 * @param first
	 * 			  The first visible position
	 * @param last
	 * 			  The last visible position
	 */
	public void onVisibleRangeChanged(AbsListView view, int first, int last);

}
