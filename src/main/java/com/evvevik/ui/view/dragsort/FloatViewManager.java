/*
 * Builds the floating image shown while a list row is dragged. It snapshots the row's drawing
 * cache into a bitmap, shows the bitmap in a single ImageView reused across drags, and recycles
 * the bitmap when the list destroys the float view. onDragFloatView does nothing here, and
 * DragSortController overrides it to track and constrain the float's position.
 */
package com.evvevik.ui.view.dragsort;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

public class FloatViewManager implements DragSortListView.FloatViewManager
{
    private Bitmap floatBitmap;
    private ImageView floatView;
    private ListView listView;
    private int backgroundColor = Color.BLACK;
    
    public FloatViewManager(ListView listView)
    {
        this.listView = listView;
    }

    public View onCreateFloatView(int position)
    {
        // position excludes headers, so the headers are added back and the first visible position
        // subtracted to get the child index.
        int adjPos = position + listView.getHeaderViewsCount();
        View v = listView.getChildAt(adjPos - listView.getFirstVisiblePosition());

        if ( v == null )
        {
            // A row scrolled off screen has no child view, so no float view is made.
            return null;
        }
        
        // Clearing the pressed state keeps the touch highlight out of the snapshot.
        v.setPressed(false);

        // Copy the drawing cache into a bitmap of its own
        v.setDrawingCacheEnabled(true);
        
        floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
        // Turning the cache off right after the copy releases it; the float keeps only its own
        // bitmap.
        v.setDrawingCacheEnabled(false);

        if (floatView == null)
        {
            floatView = new ImageView(listView.getContext());
        }
        
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(floatBitmap);
        // Sized to the row, so the image is drawn at the row's original size.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
        
        return floatView;
    }

    public void setBackgroundColor(int color)
    {
        this.backgroundColor = color; 
    }

    public void onDragFloatView(View floatView, Point position, Point touch)
    {
    }

    public void onDestroyFloatView(View view)
    {
        ((ImageView)view).setImageDrawable(null);
        // The image is detached first, so the view never draws a recycled bitmap.
        floatBitmap.recycle();
        floatBitmap = null;
    }
}
