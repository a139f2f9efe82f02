/*
 * Draws a filled triangle inside a shapeWidth by shapeHeight box that starts at the view's
 * top-left corner. setSize() must be called before setDirection(), because setDirection() works
 * out the three vertices from the current size. setColor() sets the fill. onDraw() draws the
 * triangle only after a supported direction has set shapeState to 1.
 */
package com.evvevik.chief.fso.mtrader.common.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
	
	private Paint fillPaint = new Paint();
	private Path path = new Path();
	
	/**
	 * Stays -1 until setSize() is called; if setDirection() runs first, the vertices are computed
	 * from these values.
	 */
	private int shapeWidth = -1;
	private int shapeHeight = -1;
	
	/**
	 * 0 means there are no valid vertices, and onDraw() draws nothing; setDirection() sets it to 1
	 * only for directions 0 and 1.
	 */
	private byte shapeState = 0;
	private int[] xPoints = new int[3];
	private int[] yPoints = new int[3];

	public byte direction = 0;
	
	public TriangleView(Context context) {
		super(context, null, 0);
	}
	
	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setSize(int width, int height) {
		this.shapeWidth = width;
		this.shapeHeight = height;
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		switch (this.shapeState) {
		case 1:
			canvas.drawColor(Color.TRANSPARENT);
			this.path.reset();
			this.path.moveTo(this.xPoints[0], this.yPoints[0]);
			this.path.lineTo(this.xPoints[1], this.yPoints[1]);
			this.path.lineTo(this.xPoints[2], this.yPoints[2]);
			// The path goes back to the first vertex and is then closed, so the fill covers the
			// whole triangle.
			this.path.lineTo(this.xPoints[0], this.yPoints[0]);
			this.path.close();
			canvas.drawPath(this.path, this.fillPaint);
			break;
		default: 
			// Do nothing
		}
	}

	/**
	 * Also turns on anti-aliasing and the fill style, then invalidates the view so it is drawn
	 * again in the new color.
	 */
	public void setColor(int color) {
		this.fillPaint.setColor(color);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.invalidate();	
	}
	
	/**
	 * Example: with a size of 10 by 10, direction 1 gives vertices (0,0), (10,0) and (5,10). Any
	 * other byte leaves shapeState at 0, so the triangle is hidden after the invalidate.
	 */
	public void setDirection(byte direction) {
		this.shapeState = 0;
		this.direction = direction;
		
		switch (direction) {
			case 0:
				// apex at the top
				xPoints[0] = this.shapeWidth / 2;
				yPoints[0] = 0;
				xPoints[1] = 0;
				yPoints[1] = this.shapeHeight;
				xPoints[2] = this.shapeWidth;
				yPoints[2] = this.shapeHeight;
				this.shapeState = 1;
				break;
			case 1:
				// apex at the bottom
				xPoints[0] = 0;
				yPoints[0] = 0;
				xPoints[1] = this.shapeWidth;
				yPoints[1] = 0;
				xPoints[2] = this.shapeWidth / 2;
				yPoints[2] = this.shapeHeight;
				this.shapeState = 1;
				break;
			default: 
				// Do nothing
		}
		invalidate();
	}
	
	public byte getDirection() {
		return this.direction;
	}
}
