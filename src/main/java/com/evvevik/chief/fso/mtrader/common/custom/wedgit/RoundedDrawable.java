/*
 * A Drawable that fills its current bounds with one rounded rectangle using a single anti-aliased
 * paint, and reports fixed paddings to the view that uses it as a background. Sizes are converted
 * from dp to pixels once, in the constructor, using the display density of the given resources.
 */
package com.evvevik.chief.fso.mtrader.common.custom.wedgit;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Solid rounded-rectangle background. Radius and paddings are given in dp.
 */
public class RoundedDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float radius;
    private final int paddingX;
    private final int paddingY;

    public RoundedDrawable(Resources resources, int color, float radiusDp, float paddingXDp, float paddingYDp) {
        float density = resources.getDisplayMetrics().density;
        paint.setColor(color);
        radius = radiusDp * density;
        // Paddings are truncated to whole pixels, while the radius keeps its fraction: at density
        // 1.5, 10 dp gives 15 px and 3 dp gives 4 px (4.5 truncated).
        paddingX = (int) (paddingXDp * density);
        paddingY = (int) (paddingYDp * density);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are read again on every draw, so a change of size needs no extra callback.
        bounds.set(getBounds());
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(paddingX, paddingY, paddingX, paddingY);
        // Returning true tells the view that this drawable supplies padding.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, since the area outside the rounded corners is not painted.
        return PixelFormat.TRANSLUCENT;
    }
}
