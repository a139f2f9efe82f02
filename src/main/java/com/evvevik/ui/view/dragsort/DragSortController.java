/*
 * Turns touches on a DragSortListView into drag-sort and remove actions. onTouch feeds each event
 * to a GestureDetector, whose callbacks in this class decide when to start a drag: on touch down,
 * after a vertical move past the touch slop, or on long press, according to dragMode. Horizontal
 * moves start a swipe when removal is enabled. Removal happens by tap, by swiping past half the
 * list width on release, or by a fling seen by a second detector that is fed only when removeMode
 * is 1. findTouchedPosition maps a touch to a list position and records the row offset that
 * startDrag uses, and the inherited FloatViewManager supplies the dragged row's image.
 */
package com.evvevik.ui.view.dragsort;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles control events as well as drag sorting, removing, and dragging.
 * Though it is possible to enable remove without drag sort.
 */
@SuppressLint("Recycle")
public class DragSortController extends FloatViewManager
                                implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    /**
     * scaledSlop is the system touch slop that tells a deliberate move from a tap; childOffsetX
     * and childOffsetY hold the touched row's left and top, set by findTouchedPosition.
     */
    private int scaledSlop, childOffsetX, childOffsetY, touchSlop, minFlingVelocity, maxFlingVelocity;
    /**
     * touchX and touchY are the ACTION_DOWN coordinates used by a long-press drag; floatPosX is
     * the floating row's x while swiping.
     */
    private int touchX, touchY, floatPosX;
    
	/**
	 * Positions found on touch down, counting header rows, or -1 when the touch misses the
	 * relevant view.
	 */
	private int dragHandlePos = -1;
	private int flingPos = -1;
	private int tapPos = -1;
	
	/**
	 * touchActive is cleared once a vertical move shows the gesture belongs to the list;
	 * locationBuf is reused for every screen-location lookup.
	 */
	private boolean touchActive, listScrolling;
	private int[] locationBuf = new int[2];
	
	private int dragHandleId;
	private int tapId;
	private int flingId;
	
	// 0: drag on touch down, 1: drag on vertical move, 2: drag on long press
	private int dragMode = 0;
	private boolean dragEnabled = true;
	
	private boolean removeEnabled = false;
	// 0: remove on tap, 1: remove on fling
	private int removeMode;
	private boolean swiping = false;
	
	private boolean clampBottom = false;
	
	private DragSortListView listView2;
	
    private boolean dragging = false;
    
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it, for a
     * fling to count as a removal.
     */
    private float flingThreshold = 500;
    
    private long animDuration;
    
    private int sortMode = 1;
    
    private int scrollDirection = 0;
    
    private ConcurrentHashMap<Integer, Boolean> selectedMap = null;
    
    private GestureDetector gestureDetector, flingDetector;
    
    private List<Object> observers = new ArrayList<Object>();

    public DragSortController(DragSortListView listView, int dragHandleId, int dragMode, int removeMode, int tapId, int flingId)
    {
        super(listView);
        listView2 = listView;
        ViewConfiguration viewConfig = ViewConfiguration.get(listView.getContext());
		touchSlop = viewConfig.getScaledTouchSlop();
		minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
		maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
		animDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        gestureDetector = new GestureDetector(listView.getContext(), this);
		flingDetector = new GestureDetector(listView.getContext(), flingListener);
		// Long press is turned off on the fling detector, so only the main detector reports it.
		flingDetector.setIsLongpressEnabled(false);
		scaledSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		
		this.dragHandleId = dragHandleId;
		this.tapId = tapId;
		this.flingId = flingId;

		this.removeMode = removeMode;
		this.dragMode = dragMode;
    }
    
    public boolean onDown(MotionEvent ev)
    {
        if ( removeEnabled && removeMode == 0 )
        {
            // The row under the tap view is remembered now, since onSingleTapUp acts only on the
            // up event.
            tapPos = findTouchedPosition(ev, tapId);
        }
        
        // Each lookup here overwrites childOffsetX and childOffsetY, but all of them test the row
        // under the same point, so the offsets agree.
        dragHandlePos = findTouchedPosition(ev, dragHandleId);

        if ( dragHandlePos != -1)
        {
            if ( dragMode == 0 )
            {
                // Touch coordinates minus the row's top-left corner give the drag offset within
                // the row.
                startDrag(dragHandlePos, (int)ev.getX() - childOffsetX, (int)ev.getY() - childOffsetY);
            }
        }
        
        swiping = false;
        touchActive = true;
        
        // Reset for each gesture so a previous swipe's position cannot decide this one's removal.
        floatPosX = 0;
        
        flingPos = -1;
        if ( removeMode == 1 )
        {
            flingPos = findTouchedPosition(ev, flingId);
        }
        return true;
    }
    
    public void onShowPress(MotionEvent ev)
    {
    }

    public void onLongPress(MotionEvent ev)
    {
        if ( dragHandlePos != -1)
        {
            if ( dragMode == 2 )
            {
                listView2.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // A long press arrives after the down event, so touchX and touchY from onTouch's
                // ACTION_DOWN case are already set.
                startDrag(dragHandlePos, touchX - childOffsetX, touchY - childOffsetY);
            }
        }
    }

    public boolean onScroll(MotionEvent ev0, MotionEvent ev1, float distX, float distY)
    {
        int x1 = (int)ev0.getX(), y1 = (int)ev0.getY();
        int x2 = (int)ev1.getX(), y2 = (int)ev1.getY();
        int deltaX = x2 - childOffsetX, deltaY = y2 - childOffsetY;

        // Only the first move past the slop chooses between a drag, a swipe and letting the list
        // scroll; after that, dragging or a cleared touchActive blocks any further choice.
        if ( touchActive && !dragging )
        {
            if ( dragHandlePos != -1 )
            {
                // If the slop were 8, a 12-pixel vertical move would start a sort drag in mode 1,
                // while a 12-pixel horizontal move would start a swipe if removal is enabled.
                if ( dragMode == 1 && Math.abs(y2 - y1) > scaledSlop && dragEnabled )
                {
                    startDrag(dragHandlePos, deltaX, deltaY);
                }
                else if ( dragMode != 0 && Math.abs(x2 - x1) > scaledSlop && removeEnabled )
                {
                    swiping = true;
                    startDrag(flingPos, deltaX, deltaY);
                }
            }
            else if ( flingPos != -1 )
            {
                if ( Math.abs(x2 - x1) > scaledSlop && removeEnabled )
                {
                    swiping = true;
                    startDrag(flingPos, deltaX, deltaY);
                }
                else if ( Math.abs(y2 - y1) > scaledSlop )
                {
                    // A vertical move with no drag handle ends this touch's handling and leaves
                    // the gesture to the list.
                    touchActive = false;
                }
            }
        }

        // Returning false leaves the scroll for the list to consume.
        return false;
    }
    
    public boolean onSingleTapUp(MotionEvent ev)
    {
        if( removeEnabled && removeMode == 0 )
        {
            if ( tapPos != -1)
            {
                // tapPos counts header rows, while removeItem takes a position without them.
                listView2.removeItem(tapPos - listView2.getHeaderViewsCount());
            }
        }
        return true;
    }

    public void onDragFloatView(View floatView, Point position, Point touch)
    {
		int lastItem = listView2.getCount() - 1;
        
        if (clampBottom)
        {
            int bottom = lastItem - listView2.getFirstVisiblePosition();
            int decorHeight = listView2.getDividerHeight();

            View v = listView2.getChildAt(bottom);
            int lastChildTop = v.getTop();
            
            int minBottom = lastChildTop - decorHeight - floatView.getHeight();

            if ( position.y > minBottom )
            {
                position.y = minBottom;
            }
        }
        
        if ( removeEnabled && swiping )
        {
            // Tracked only while swiping, so that ACTION_UP and the fling listener can judge how
            // far the row moved sideways.
            floatPosX = position.x;
        }
    }

    public boolean onTouch(View v, MotionEvent ev)
    {
        // Ignores touches while dragging is disabled on the list or the list reports it has
        // intercepted the gesture.
        if ( !listView2.isDragEnabled() || listView2.listViewIntercepted() )
        {
            return false;
        }

        // The detectors see each event before the ACTION_UP case below resets swiping, so a fling
        // on release can still act on the swipe.
        gestureDetector.onTouchEvent(ev);
        if ( removeMode == 1 )
        {
            flingDetector.onTouchEvent(ev);
        }

        int action = ev.getAction();

        switch( action & MotionEvent.ACTION_MASK )
        {
            case MotionEvent.ACTION_DOWN:
                touchX = (int)ev.getX();
                touchY = (int)ev.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if ( removeEnabled && swiping )
                {
                    // The distance is taken as an absolute value so swipes in either direction
                    // count; e.g. a width of 1080 needs more than 540, so a floatPosX of -600
                    // removes the row.
                    int mins;
                    int width = listView2.getWidth();
                    if ( floatPosX < 0 )
                    {
                        mins = -floatPosX;
                    }
                    else
                    {
                        mins = floatPosX;
                    }

                    // Remove once the item is swiped past half the list width
                    if ( mins > width / 2 )
                    {
                        listView2.stopDrag(true, 0);
                    }
                }
                swiping = false;
                dragging = false;
                break;
        }

        if ( !dragging )
        {
            ConcurrentHashMap<Integer, Boolean> selection = selectedMap;
        }
        // Returning false lets the list keep handling every event.
        return false;
    }

    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    	{
            if (removeEnabled && swiping)
            {
                int width = listView2.getWidth();
                // A fling removes the row unless the row was already dragged more than a fifth of
                // the width the opposite way; e.g. a width of 1000 gives 200, so a rightward fling
                // is ignored when floatPosX is -250.
                int deltaX = width / 5;
                float minVelocity = flingThreshold;
                if ( velocityX > minVelocity )
                {
                    if ( floatPosX > -deltaX )
                    {
                        listView2.stopDrag(true, velocityX);
                    }
                }
                else if (velocityX < -minVelocity)
                {
                    if ( floatPosX < deltaX )
                    {
                        listView2.stopDrag(true, velocityX);
                    }
                }

                // Ends the swipe so the ACTION_UP case does not judge the same release again.
                swiping = false;
            }
            return false;
        }
    };
    
    public void setRemoveEnabled(boolean enabled)
    {
        removeEnabled = enabled;
    }
    
    public void setDragEnabled(boolean enabled)
    {
        this.dragEnabled = enabled;
    }

    public boolean startDrag(int position, int deltaX, int deltaY)
    {
        int dragFlags = 0;

        // 12 allows sorting moves, 1 | 2 allows swipe moves
        if ( dragEnabled && !swiping )
        {
            dragFlags |= 12;
        }

        if ( removeEnabled && swiping )
        {
            dragFlags |= 1 | 2;
        }

        // findTouchedPosition returns positions that count headers, so the headers are subtracted
        // before calling the list; the list's answer decides whether this controller treats the
        // gesture as a drag.
        dragging = listView2.startDrag(position - this.listView2.getHeaderViewsCount(), dragFlags, deltaX, deltaY);
        return dragging;
    }

    public AbsListView.OnScrollListener getScrollListener()
    {
        return new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView v, int scrollState)
            {
                // Only finger-driven scrolling counts; fling and idle states clear the flag.
                listScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        };
    }
    
    public int findTouchedPosition(MotionEvent ev, int viewId)
    {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView2.pointToPosition(x, y);
		if (position != AdapterView.INVALID_POSITION)
		{
			int numHeaders = listView2.getHeaderViewsCount();
			int numFooters = this.listView2.getFooterViewsCount();
			int count = this.listView2.getCount();
			// Positions on header or footer rows are rejected, so those rows can never be dragged
			// or removed.
			if (position >= numHeaders && position < count - numFooters)
			{
				// The list's children start at the first visible position, hence the subtraction.
				View item = this.listView2.getChildAt(position - listView2.getFirstVisiblePosition());

				final int rawX = (int) ev.getRawX();
				final int rawY = (int) ev.getRawY();
				View child;
				if (viewId == 0)
				{
					// viewId is 0 signals to match the hit view
					child = item;
				}
				else
				{
					child = item.findViewById(viewId);
				}
				if (child != null)
				{
					child.getLocationOnScreen(this.locationBuf);
					// Comparing screen coordinates avoids translating through the row's view
					// hierarchy; the strict checks exclude the view's exact edges.
					if (rawX > this.locationBuf[0]
							&& rawY > this.locationBuf[1]
							&& rawX < this.locationBuf[0] + child.getWidth()
							&& rawY < this.locationBuf[1] + child.getHeight())
					{
						childOffsetX = item.getLeft();
						childOffsetY = item.getTop();
						return position;
					}
				}
			}
		}
		// -1 marks a touch outside the wanted view and matches the empty value of the position
		// fields.
		return -1;
    }
    
    /*
     * These are unused gesture listener events.
     */

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Flings are handled by flingListener, which only the separate detector calls.
		return false;
	}
}
