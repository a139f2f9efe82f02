/*
 * Declares view state operations for a widget: collapsing and expanding, visibility with or
 * without animation, selectability, highlighting, and resetting, refreshing, showing, hiding and
 * dismissing.
 */
package com.evvevik.chief.fso.mtrader.widget.listener;

public interface ViewStateListener {

	public void collapseAll();

	public void expandAll();

	public void setVisible(boolean visible);

	public void setVisibleAnimated(boolean visible, boolean animated);

	public void setSelectable(boolean selectable);

	public void setExpanded(boolean expanded);

	public void setHighlighted(boolean highlighted);

	public void reset();

	public void refresh();

	public void resetLayout();

	public void show2();

	public void hide();

	public void dismiss2();

}
