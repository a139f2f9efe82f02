/*
 * Single-line TextView that shrinks its font until the measured glyph bounds fit inside the space
 * it has. Sizes are in pixels, as getTextSize() returns them. Each text change restores the
 * original size and sets needsResize; the next layout pass, or setTextAndResize(), then runs
 * resizeText(). Each step of resizeText() lowers the paint size by 1 pixel, but never below
 * minTextSize.
 */
package com.evvevik.chief.fso.mtrader.common.custom.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    /**
     * Set by size and text changes and cleared by resizeText(); onLayout() resizes only when this
     * is set or the bounds changed.
     */
    private boolean needsResize = false;
    private float originalTextSize, maxTextSize = 0;
    /**
     * The smallest pixel size the shrink loop will go down to.
     */
    private float minTextSize = 5;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    
    public AutoResizeTextView(Context context)
    {
    	this(context, null);
    }
    
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The size from XML or the theme becomes both the original and the maximum. The view is
        // forced to a single line with no ellipsis, so only the width and the glyph height decide
        // whether the text fits.
        originalTextSize = getTextSize();
        setEllipsize(null);
        setSingleLine(true);
        maxTextSize = originalTextSize;
    }

    /**
     * Starts from min(original, max) when max is positive and shrinks 1 pixel at a time until both
     * bounds fit or minTextSize is reached. Example: starting at 20 px, if the text first fits at
     * 17 px the loop runs three times (19, 18, 17). Starting at 5.5 px, it steps to max(4.5, 5) =
     * 5 and then stops, because 5 is not greater than 5.
     */
    public void resizeText(int width, int height) {
         CharSequence text = getText();
        
        // Do not resize if the view does not have dimensions or there is no text
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || this.originalTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = this.getPaint();

        // Store the current text size
        float oldTextSize = textPaint.getTextSize();

		float targetTextSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) : originalTextSize;

		// Get the required text height
		int textHeight = measureHeight(text, textPaint, targetTextSize);
		int textWidth = this.measureWidth(text, textPaint, targetTextSize); 

		if (targetTextSize == 0) {
			this.needsResize = false;
			return;
		}

		// Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
		float boundedSize = targetTextSize;
        while ((textHeight > height) || (textWidth > width)) {
    		if (!(boundedSize > minTextSize)) {
                break;
            }
			boundedSize = Math.max(boundedSize - 1, minTextSize);

			textHeight = measureHeight(text, textPaint, boundedSize);
			textWidth = this.measureWidth(text, textPaint, boundedSize);
        }

		// The size is set on the paint directly rather than through setTextSize(), so the
		// overrides below do not overwrite originalTextSize.
		textPaint.setTextSize(boundedSize);
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
        this.needsResize = false;
    }
    
    /**
     * Changes the paint's size as a side effect. The height is that of the tight glyph bounds, not
     * the line height.
     */
    private int measureHeight(CharSequence text, TextPaint textPaint, float boundedSize) { 
    	textPaint.setTextSize(boundedSize);
    	Rect bounds = new Rect();
    	textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);
    	return bounds.height();
    }
    
    private int measureWidth(CharSequence text, TextPaint textPaint, float boundedSize) {
    	textPaint.setTextSize(boundedSize);
    	Rect bounds = new Rect();
    	textPaint.getTextBounds(text.toString(), 0, text.length(), bounds);    	
    	return bounds.width();
    }
    
    /**
     * Resize the text size with default width and height
     */
    public void resizeToFit() { 
    	// Before the first layout, getWidth() and getHeight() are 0, so resizeText() returns at
    	// once; onLayout() does the resize later because needsResize is still set.
    	int height = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
    	int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        this.resizeText(width, height);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Compound padding also counts any drawables around the text.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    /**
     * Every text change goes back to the original size, so a shorter new text can grow again
     * before it is measured.
     */
    protected void onTextChanged(final CharSequence text, final int start,
                final int before, final int after) {
        needsResize = true;
        resetTextSize();
    }

    public void setTextAndResize(String text)
    {
        this.setText(text);
        needsResize = true;
        resizeToFit();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
	//this is the important part to capture
    	super.setLineSpacing(add, mult);
        // Kept so that resizeText() can apply the same spacing again after shrinking.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }
    
    /**
     * Set the text to this size
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // Any size set explicitly becomes the new original that later resets and resizes start
        // from.
        this.originalTextSize = this.getTextSize();
    }

    /**
     * Set the text to this size
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        this.originalTextSize = this.getTextSize();
    }

    /**
     * Reset the text to the original size
     */
    public void resetTextSize() {
        // Calls the superclass with pixel units, so the override above does not change
        // originalTextSize. The maximum is also reset to the original; this does nothing while the
        // original is 0.
        if(originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            this.maxTextSize = originalTextSize;
        }
    }
    
}
