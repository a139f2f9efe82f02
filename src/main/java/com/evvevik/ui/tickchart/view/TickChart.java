/*
 * Draws a tick chart as an Android view: a price line over vertical volume bars, framed by a
 * border, with price labels on the right and volume labels on the left. Callers set the
 * instrument, which supplies the tick size and number formatting, then call setLayout to fix
 * margins and pixel sizes, then setData to build both paths from up to 60 points. Each of these
 * steps reads fields that the one before it wrote. setData and clear rebuild the paths and request
 * a redraw through postInvalidate, and onDraw then paints the border, the legend and the paths.
 * The redrawPending flag is shared by all of them: while it is false, onDraw returns without
 * drawing.
 */
package com.evvevik.ui.tickchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicBoolean;

public class TickChart extends View {

	/**
	 * Multipliers and divisors used for the tick padding in setData and for splitting the price
	 * range into legend steps in onDraw.
	 */
	private static final BigDecimal FIVE = new BigDecimal(5);
	private static final BigDecimal FOUR = new BigDecimal(4);
	private static final BigDecimal THREE = new BigDecimal(3);
	private static final BigDecimal TWO = new BigDecimal(2);
	
	/**
	 * One sample of the chart. Every entry that setData draws needs a non-null price, because the
	 * price is subtracted from minPrice.
	 */
	public static class TickPoint {
		public BigDecimal price;
		public int volume;
	}
	
	/**
	 * Gate between path building and drawing. setData and clear set it to false while they rewrite
	 * the paths, and set it to true when they finish. onDraw proceeds only when it can swap true
	 * to false, and it sets the flag back to true once it has painted.
	 */
	private AtomicBoolean redrawPending = new AtomicBoolean(false);
		
	/**
	 * Built by setData. The price path is one polyline, and the volume path is a series of
	 * separate vertical segments, one per point.
	 */
	private Path pricePath = new Path();
	private Path volumePath = new Path();

	private Paint pricePaint = new Paint();
	private Paint volumePaint = new Paint();
	private Paint labelPaint = new Paint();
	private Paint tickLabelPaint = new Paint();
	private Paint gridPaint = new Paint();
	
	/**
	 * Horizontal pixels between neighbouring points, so that 60 points span chartWidth exactly.
	 */
	private float xStep = 0.0f;
	/**
	 * Pixels per tick of price. It stays null when the tick span cannot be divided, and in that
	 * case setData builds no paths.
	 */
	private BigDecimal yScale = null;
	private float leftMargin = 0.0f, rightMargin = 0.0f;
	private int padding = 0;
	
	private float chartWidth = 0.0f;
	private int chartHeight = 0;
	/**
	 * chartHeight as a BigDecimal, so that the price-to-pixel math stays in decimal arithmetic
	 * until the final float conversion.
	 */
	private BigDecimal heightDecimal = null;
	
	private Context context = null;
	private TradeRecord instrument = null;
	
	/**
	 * Stays null until setInstrument parses a tick size. setData uses it to pad the range and to
	 * count ticks.
	 */
	private BigDecimal tickSize = null;
	private BigDecimal maxPrice = null;
	private BigDecimal minPrice = null;
	
	/**
	 * Volume value that maps to the full chart height. It is also the top label on the left axis.
	 */
	private int maxIndex = 0;
	
	/**
	 * Scratch rectangle reused by every getTextBounds call in onDraw.
	 */
	private Rect textBounds = new Rect();
	private boolean largeLayout = false;

	public TickChart(Context context) {
		this(context, null);
	}

	public TickChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}	
	
	/**
	 * Stroke width for the price and volume lines is 2dp, converted to pixels for the current
	 * display density.
	 */
	public TickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		this.context = context;
		
		this.pricePaint.setColor(Color.WHITE);
		this.pricePaint.setStrokeWidth(strokeWidth);		
		this.pricePaint.setStyle(Paint.Style.STROKE);
		this.pricePaint.setAntiAlias(true);
		
		this.volumePaint.setColor(Color.GRAY);
		this.volumePaint.setStrokeWidth(strokeWidth);
		this.volumePaint.setStyle(Paint.Style.STROKE);
		this.volumePaint.setAntiAlias(true);	
		
		this.gridPaint.setColor(Color.WHITE);
		// A stroke width of 0 gives Android's hairline stroke, one pixel wide at any scale.
		this.gridPaint.setStrokeWidth(0);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		this.gridPaint.setAntiAlias(true);	
		
		this.labelPaint.setColor(Color.WHITE);
		this.labelPaint.setStyle(Paint.Style.FILL);
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setTextAlign(Align.LEFT);

		this.tickLabelPaint.setColor(Color.WHITE);
		this.tickLabelPaint.setStyle(Paint.Style.FILL);
		this.tickLabelPaint.setAntiAlias(true);
		this.tickLabelPaint.setTextAlign(Align.LEFT);
	}
	
	/**
	 * An exception from getTickSize is swallowed and leaves tickSize as "0". A null tick size is
	 * also turned into "0". The string is normalized by NumberFormatter before it is parsed, and a
	 * parse failure leaves the previous this.tickSize in place.
	 */
	public void setInstrument(TradeRecord instrument) {
		String tickSize = "0";
		
		try {
			tickSize = instrument.getTickSize();			
		} catch (Exception e) { }
		
		try {
			if (tickSize == null)
				tickSize = "0";
			this.tickSize = new BigDecimal(NumberFormatter.formatValue(this.context, instrument, tickSize, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.instrument = instrument;
	}
	
	/**
	 * The flag drops to false before the reset and rises again after it, so onDraw never paints a
	 * half-cleared state. An empty price path then leaves only the border visible.
	 */
	public void clear() {
		this.redrawPending.set(false);
		this.pricePath.reset();
		this.volumePath.reset();
		this.redrawPending.set(true);
		postInvalidate();
	}
	
	/**
	 * Must run before setData, because setData reads chartHeight, heightDecimal, xStep and the
	 * margins. For example, with width 1000 and density 2, the large layout gives leftMargin
	 * 40+24=64 and rightMargin 142-2=140, so chartWidth is 796 and xStep is about 13.49.
	 */
	public void setLayout(int width, int height, boolean largeLayout) {
		this.largeLayout = largeLayout;
		
		if (largeLayout) {
			this.labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
			this.tickLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));

			
			leftMargin = (width/25) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
			rightMargin = (width/7) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
			chartWidth = width - leftMargin - rightMargin;
			this.xStep = chartWidth / 59;
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
			chartHeight = height - padding * 2;
			heightDecimal = new BigDecimal( chartHeight );
		} else {
			this.labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
			this.tickLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
			
			
			// width/15 is integer division, so a width of 1000 gives 66, not 66.67.
			leftMargin = width/15 ;
			rightMargin = (width/4) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
			chartWidth = width - leftMargin - rightMargin;
			this.xStep = chartWidth / 59;
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
			chartHeight = height - padding * 2;
			heightDecimal = new BigDecimal( chartHeight );
		}		
	}
	
	/**
	 * If priceHigh is null, the method returns while redrawPending is false, so onDraw paints
	 * nothing until the next setData or clear. Otherwise the price range is padded by five ticks
	 * in the large layout or four in the small one, and each point is mapped to pixel coordinates.
	 */
	public void setData(TickPoint[] data, int maxIndex, BigDecimal priceHigh, BigDecimal priceLow) {	
		this.redrawPending.set(false);
		
		if (priceHigh == null)
			return;		
		
		this.maxIndex = maxIndex;
		
		if (largeLayout) {
			this.maxPrice = priceHigh.add(tickSize.multiply(FIVE));
			this.minPrice = priceLow.subtract(tickSize.multiply(FIVE));
		}
		else{
			if (this.tickSize != null) {
				this.maxPrice = priceHigh.add(tickSize.multiply(FOUR));
				this.minPrice = priceLow.subtract(tickSize.multiply(FOUR));
			}
		}
			
		
		// A missing or negative maxPrice is clamped to zero before the tick count is taken.
		if (this.maxPrice == null || this.maxPrice.compareTo(BigDecimal.ZERO) < 0)
			this.maxPrice = BigDecimal.ZERO;
		
		// divide(divisor, RoundingMode) keeps the dividend's scale. With maxPrice 101.0, minPrice
		// 99.0 and tickSize 0.1, the span is 20.0 ticks. The pixels per tick keep their fraction,
		// so 190 / 20.0 gives 9.5.
		try {
			BigDecimal bdNumberOfTicks = this.maxPrice.subtract(this.minPrice);
			bdNumberOfTicks = bdNumberOfTicks.divide(tickSize, RoundingMode.HALF_UP);
			yScale = this.heightDecimal.divide(bdNumberOfTicks, MathContext.DECIMAL64);			
		} catch (ArithmeticException e) {
			yScale = null;
			e.printStackTrace();
		}
		
		this.pricePath.reset();
		this.volumePath.reset();
		
		BigDecimal bdY;
		
		if (this.yScale != null) {
			// At most 60 points are drawn, matching the 59 xStep intervals set in setLayout. A
			// shorter array stops early.
			for (int i = 0; i < 60; i++) {
				if (i >= data.length)
					break;
					
				int volumeHeight = 0;
				
				// Negative volumes draw as zero-height bars; a volume of maxIndex reaches the top
				// edge. maxIndex must not be zero, or this throws ArithmeticException.
				if (data[i].volume < 0)
					volumeHeight = 0;
				else
					volumeHeight = (int) ((long) data[i].volume * this.chartHeight / this.maxIndex);				
				
				if (i == 0) {
					this.volumePath.moveTo(leftMargin, chartHeight);
					this.volumePath.lineTo(leftMargin, chartHeight - volumeHeight);					
					
					// The y value is chartHeight minus ticks above minPrice times yScale. Using
					// the example above, price 100.0 gives 1.0/0.1 = 10.0 ticks, 10.0 × 9.5 =
					// 95.0, and y = 190 − 95 = 95. minPrice lands on the bottom edge and maxPrice
					// on the top edge.
					bdY = data[i].price.subtract(this.minPrice);
					bdY = bdY.divide(tickSize, RoundingMode.HALF_UP);
					bdY = bdY.multiply(this.yScale);															
					float fY = heightDecimal.subtract(bdY).floatValue();												
					
					// The first point starts the polyline, and every later point extends it with
					// lineTo.
					this.pricePath.moveTo(leftMargin, fY);
				} else {						
					this.volumePath.moveTo(i * xStep + leftMargin, chartHeight);
					this.volumePath.lineTo(i * xStep + leftMargin, chartHeight - volumeHeight);
					
					bdY = data[i].price.subtract(this.minPrice);
					bdY = bdY.divide(tickSize, RoundingMode.HALF_UP);
					bdY = bdY.multiply(this.yScale);					
					float fY = heightDecimal.subtract(bdY).floatValue();										

					this.pricePath.lineTo(i * xStep + leftMargin, fY);
				}
			}
		}
		
		this.redrawPending.set(true);
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		
		// Painting happens only if the flag was true, and the flag is held at false for the rest
		// of this call.
		if (!this.redrawPending.compareAndSet(true, false))
			return;		
		
		// Both layouts draw the same four border lines around the plot area.
		if (largeLayout) {
			canvas.drawLine(leftMargin, 0,
					chartWidth + leftMargin, 0, gridPaint);
			
			canvas.drawLine(leftMargin, chartHeight,
					chartWidth + leftMargin, chartHeight, gridPaint);
			
			
			//vertical             
	        canvas.drawLine(leftMargin, 0,
	        		leftMargin, chartHeight , gridPaint);
	        
	        canvas.drawLine(chartWidth + leftMargin, 0,
	        		chartWidth + leftMargin, chartHeight , gridPaint);
		}
		else {
			canvas.drawLine(leftMargin, 0,
					chartWidth + leftMargin, 0, gridPaint);
			
			canvas.drawLine(leftMargin, chartHeight,
					chartWidth + leftMargin, chartHeight, gridPaint);
			
			
			//vertical             
	        canvas.drawLine(leftMargin, 0,
	        		leftMargin, chartHeight , gridPaint);
	        
	        canvas.drawLine(chartWidth + leftMargin, 0,
	        		chartWidth + leftMargin, chartHeight , gridPaint);
		}
		
		if (!this.pricePath.isEmpty()) {
			String[] yLegendPriceLabel = null;
			String[] xLegendPriceLabel = null;
			
			BigDecimal[] yLegendPrice = null;
			int[] xLegendPrice = null;
			
			
			// The instrument's precision is converted to a BigDecimal and used to scale each
			// legend step before rounding and back after it.
			BigDecimal numberofTicks = new BigDecimal(NumberFormatter.getPrecision(instrument));
			
			if(largeLayout) {
				yLegendPriceLabel = new String[6];
				xLegendPriceLabel = new String[6];		
				
				yLegendPrice = new BigDecimal[6];
				xLegendPrice = new int[6];
								
				// divide without a rounding mode must be exact, and dividing a decimal by 5 or 4
				// always terminates. With maxPrice 101.0 and minPrice 99.0, the step is 2.0/5 =
				// 0.4 before it is multiplied by numberofTicks.
				BigDecimal bdAddition = this.maxPrice.subtract(this.minPrice);
				bdAddition = bdAddition.divide(FIVE);	
				bdAddition = bdAddition.multiply(numberofTicks);			
				bdAddition = bdAddition.stripTrailingZeros();
				
				int scale = 0;
				
				// Only non-fractional instruments round the step to the signed precision.
				// Otherwise scale stays 0, and each multiple is rounded to a whole number before
				// being divided back.
				if (!NumberFormatter.isFractional(instrument)) {
					bdAddition = bdAddition.setScale(NumberFormatter.getPrecisionWithSign(instrument, false), RoundingMode.HALF_UP);
					scale = NumberFormatter.getPrecisionWithSign(instrument, false);
				}
				
				yLegendPrice[0] = minPrice;
				yLegendPrice[1] = this.minPrice.add(bdAddition.setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[2] = this.minPrice.add(bdAddition.multiply(TWO).setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[3] = this.minPrice.add(bdAddition.multiply(THREE).setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[4] = this.minPrice.add(bdAddition.multiply(FOUR).setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[5] = this.maxPrice;
				
				// Volume labels come from integer division. maxIndex 1000 gives 0, 200, 400, 600,
				// 800 and 1000, while maxIndex 4 gives 0, 0, 0, 0, 0 and 4.
				xLegendPrice[0] = 0;
				xLegendPrice[1] =  this.maxIndex / 5;
				xLegendPrice[2] =  (this.maxIndex / 5) * 2;
				xLegendPrice[3] =  (this.maxIndex / 5) * 3;
				xLegendPrice[4] =  (this.maxIndex / 5) * 4;
				xLegendPrice[5] =  this.maxIndex;
				
				yLegendPriceLabel[5] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[5].toPlainString(), false, true, false);
				yLegendPriceLabel[4] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[4].toPlainString(), false, true, false);
				yLegendPriceLabel[3] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[3].toPlainString(), false, true, false);
				yLegendPriceLabel[2] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[2].toPlainString(), false, true, false);
				yLegendPriceLabel[1] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[1].toPlainString(), false, true, false);
				yLegendPriceLabel[0] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[0].toPlainString(), false, true, false);
				
				for (int i = 0; i < yLegendPriceLabel.length; i++) {
					if (yLegendPriceLabel[i] == null)
						yLegendPriceLabel[i] = "";
				}
						
				// The bounds are measured with the paint's current size, before the 10sp or 9sp
				// size below is applied. Labels longer than 10 characters drop to 9sp.
				labelPaint.getTextBounds(yLegendPriceLabel[5], 0, yLegendPriceLabel[5].length(), textBounds);
				
				float textSize = 10;
				
				if ((yLegendPriceLabel[5].length()) > 10) { 
					textSize = 9;
				}			
				
				labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
				
				canvas.drawText(yLegendPriceLabel[5], leftMargin + chartWidth + padding, textBounds.height(), labelPaint);			
				
				float yOffset = 0;
				
				try {
					// The grid line for each legend level sits at an even fraction of the height,
					// shifted by priceToY. That shift is the gap between the displayed label and
					// the exact legend price, converted to pixels.
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[5], yLegendPriceLabel[0], yLegendPriceLabel[4], yLegendPrice[4]);
				} catch (Exception e) {
				}
				
				// chartHeight / 5 is integer division. A height of 190 places the inner lines at
				// 38, 76, 114 and 152 before the offset.
				canvas.drawText(yLegendPriceLabel[4], leftMargin + chartWidth + padding, textBounds.height()/2 + this.chartHeight  / 5 - yOffset, labelPaint);
				canvas.drawLine(leftMargin, this.chartHeight  / 5 - yOffset,
						chartWidth + leftMargin, this.chartHeight  / 5 - yOffset, gridPaint);
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[5], yLegendPriceLabel[0], yLegendPriceLabel[3], yLegendPrice[3]);
				} catch (Exception e) {
				}
				canvas.drawText(yLegendPriceLabel[3], leftMargin + chartWidth + padding, textBounds.height()/2 + (this.chartHeight  / 5 * 2) - yOffset, labelPaint);
				canvas.drawLine(leftMargin, (this.chartHeight  / 5 * 2) - yOffset,
						chartWidth + leftMargin, (this.chartHeight  / 5 * 2) - yOffset, gridPaint);
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[5], yLegendPriceLabel[0], yLegendPriceLabel[2], yLegendPrice[2]);
				} catch (Exception e) {
				}
				canvas.drawText(yLegendPriceLabel[2], leftMargin + chartWidth + padding, textBounds.height()/2 + (this.chartHeight  / 5 * 3) - yOffset, labelPaint);
				canvas.drawLine(leftMargin, (this.chartHeight  / 5 * 3) - yOffset,
						chartWidth + leftMargin, (this.chartHeight  / 5 * 3) - yOffset, gridPaint);
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[5], yLegendPriceLabel[0], yLegendPriceLabel[1], yLegendPrice[1]);
				} catch (Exception e) {
				}
				canvas.drawText(yLegendPriceLabel[1], leftMargin + chartWidth + padding, textBounds.height()/2 + (this.chartHeight  / 5 * 4) - yOffset, labelPaint);
				canvas.drawLine(leftMargin, (this.chartHeight  / 5 * 4) - yOffset,
						chartWidth + leftMargin, (this.chartHeight  / 5 * 4) - yOffset, gridPaint);
				
				canvas.drawText(yLegendPriceLabel[0], leftMargin + chartWidth + padding, this.chartHeight , labelPaint);	
				
				xLegendPriceLabel[5] = String.valueOf(xLegendPrice[5]);
				xLegendPriceLabel[4] = String.valueOf(xLegendPrice[4]);
				xLegendPriceLabel[3] = String.valueOf(xLegendPrice[3]);
				xLegendPriceLabel[2] = String.valueOf(xLegendPrice[2]);
				xLegendPriceLabel[1] = String.valueOf(xLegendPrice[1]);
				xLegendPriceLabel[0] = String.valueOf(xLegendPrice[0]);
				
				tickLabelPaint.getTextBounds(xLegendPriceLabel[5], 0, xLegendPriceLabel[5].length(), textBounds);
				canvas.drawText(xLegendPriceLabel[5], 0, textBounds.height(), tickLabelPaint);
				
				// The middle volume label, three fifths of maxIndex, is drawn only when it differs
				// from both the bottom and the top labels. This avoids repeating a value when
				// maxIndex is small.
				if ((Integer.parseInt(xLegendPriceLabel[3])) != Integer.parseInt(xLegendPriceLabel[0]) 
						&& (Integer.parseInt(xLegendPriceLabel[3])) != Integer.parseInt(xLegendPriceLabel[5])) { 
					canvas.drawText(xLegendPriceLabel[3], 0, textBounds.height()/2 + this.chartHeight / 5 * 2, tickLabelPaint);
				}
					
				canvas.drawText(xLegendPriceLabel[0], 0, this.chartHeight, tickLabelPaint);
			}
			else {
				yLegendPriceLabel = new String[5];
				xLegendPriceLabel= new String[5];		
				
				yLegendPrice= new BigDecimal[5];
				xLegendPrice= new int[5];				
				
				BigDecimal bdAddition = this.maxPrice.subtract(this.minPrice);
				bdAddition = bdAddition.divide(FOUR);	
				bdAddition = bdAddition.multiply(numberofTicks);
				bdAddition = bdAddition.stripTrailingZeros();
				
				int scale = 0;
				
				// The small layout rounds the step only when getPrecision returns 1. This test
				// differs from the isFractional test used in the large layout.
				if (NumberFormatter.getPrecision(instrument) == 1) {
					bdAddition = bdAddition.setScale(NumberFormatter.getPrecisionWithSign(instrument, false), RoundingMode.HALF_UP);
					scale = NumberFormatter.getPrecisionWithSign(instrument, false);
				}					
				
				// The DebugLog calls in this branch log the step, the exact legend prices and the
				// formatted labels at level 6.
				DebugLog.getInstance().logWarning(
						TickChart.class.getSimpleName(),
						"[TickChart - S] bdAddition = " + bdAddition.toPlainString(),
						6);			
				
				yLegendPrice[0] = minPrice;
				yLegendPrice[1] = this.minPrice.add(bdAddition.setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[2] = this.minPrice.add(bdAddition.multiply(TWO).setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[3] = this.minPrice.add(bdAddition.multiply(THREE).setScale(scale, RoundingMode.HALF_UP).divide(numberofTicks));
				yLegendPrice[4] = this.maxPrice;
				
				for (int count = 0; count < yLegendPriceLabel.length; count++) {
					DebugLog.getInstance().logWarning(
							TickChart.class.getSimpleName(),
							"[TickChart - S] yLegendPrice[" + count + "] = " + yLegendPrice[count],
							6);
				}
				
				xLegendPrice[0] = 0;
				// The small layout uses quarters. For example, maxIndex 1000 gives 0, 250, 500,
				// 750 and 1000.
				xLegendPrice[1] = this.maxIndex / 4;
				xLegendPrice[2] = (this.maxIndex / 4) * 2;
				xLegendPrice[3] = (this.maxIndex / 4) * 3;
				xLegendPrice[4] = this.maxIndex;
				
				yLegendPriceLabel[4] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[4].toPlainString(), false, true, false);
				yLegendPriceLabel[3] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[3].toPlainString(), false, true, false);
				yLegendPriceLabel[2] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[2].toPlainString(), false, true, false);
				yLegendPriceLabel[1] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[1].toPlainString(), false, true, false);
				yLegendPriceLabel[0] = NumberFormatter.formatPriceForDisplay(this.context, instrument, yLegendPrice[0].toPlainString(), false, true, false);
				
				for (int count = 0; count < yLegendPriceLabel.length; count++) {
					DebugLog.getInstance().logWarning(
							TickChart.class.getSimpleName(),
							"[TickChart - S] yLegendPriceLabel[" + count + "] = " + yLegendPriceLabel[count],
							6);
				}
				
				for (int i = 0; i<yLegendPriceLabel.length; i++) {
					if (yLegendPriceLabel[i] == null)
						yLegendPriceLabel[i] = "";
				}
				
				labelPaint.getTextBounds(yLegendPriceLabel[4], 0, yLegendPriceLabel[4].length(), textBounds);
				
				float textSize = 10;
				
				if ((yLegendPriceLabel[4].length()) > 10) { 
					textSize = 9;
				}			
				
				labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
				
				canvas.drawText(yLegendPriceLabel[4], leftMargin + chartWidth + padding, textBounds.height(), labelPaint);
				
				float yOffset = 0;
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[4], yLegendPriceLabel[0], yLegendPriceLabel[3], yLegendPrice[3]);
				} catch (Exception e) {
				}
				
				canvas.drawText(yLegendPriceLabel[3], leftMargin + chartWidth + padding, textBounds.height()/2 + this.chartHeight  / 4 - yOffset, labelPaint);
				canvas.drawLine(leftMargin, this.chartHeight  / 4 - yOffset,
						chartWidth + leftMargin, this.chartHeight  / 4 - yOffset, gridPaint);
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[4], yLegendPriceLabel[0], yLegendPriceLabel[2], yLegendPrice[2]);
				} catch (Exception e) {
				}
				canvas.drawText(yLegendPriceLabel[2], leftMargin + chartWidth + padding, textBounds.height()/2 + (this.chartHeight  / 4 * 2) - yOffset, labelPaint);
				canvas.drawLine(leftMargin, (this.chartHeight  / 4 * 2) - yOffset,
						chartWidth + leftMargin, (this.chartHeight  / 4 * 2) - yOffset, gridPaint);
				
				try {
					yOffset = priceToY(this.chartHeight, yLegendPriceLabel[4], yLegendPriceLabel[0], yLegendPriceLabel[1], yLegendPrice[1]);
				} catch (Exception e) {
				}
				canvas.drawText(yLegendPriceLabel[1], leftMargin + chartWidth + padding, textBounds.height()/2 + (this.chartHeight  / 4 * 3) - yOffset, labelPaint);
				canvas.drawLine(leftMargin, (this.chartHeight  / 4 * 3) - yOffset,
						chartWidth + leftMargin, (this.chartHeight  / 4 * 3) - yOffset, gridPaint);
				
				canvas.drawText(yLegendPriceLabel[0], leftMargin + chartWidth + padding, this.chartHeight , labelPaint);		
				
				xLegendPriceLabel[4] = String.valueOf(xLegendPrice[4]);
				xLegendPriceLabel[3] = String.valueOf(xLegendPrice[3]);
				xLegendPriceLabel[2] = String.valueOf(xLegendPrice[2]);
				xLegendPriceLabel[1] = String.valueOf(xLegendPrice[1]);
				xLegendPriceLabel[0] = String.valueOf(xLegendPrice[0]);
				
				tickLabelPaint.getTextBounds(xLegendPriceLabel[4], 0, xLegendPriceLabel[4].length(), textBounds);
				canvas.drawText(xLegendPriceLabel[4], 0, textBounds.height(), tickLabelPaint);
				
				// The midpoint volume label is skipped when it equals the bottom or top label.
				if ((Integer.parseInt(xLegendPriceLabel[2])) != Integer.parseInt(xLegendPriceLabel[0]) 
						&& (Integer.parseInt(xLegendPriceLabel[2])) != Integer.parseInt(xLegendPriceLabel[4])) {
					canvas.drawText(xLegendPriceLabel[2], 0, textBounds.height()/2 +this.chartHeight / 4 * 2, tickLabelPaint);
				}
					
				canvas.drawText(xLegendPriceLabel[0], 0, this.chartHeight, tickLabelPaint);
			}			
			
			
			// Volume is drawn first, so the price line is painted over the bars.
			canvas.drawPath(volumePath, volumePaint);
			canvas.drawPath(pricePath, pricePaint);	
		}
		
		// Re-arming the flag lets the next invalidate draw again without a new setData call.
		this.redrawPending.set(true);
	}
	
	// Vertical offset of a price level, scaled by the span between the top and bottom labels
	private Float priceToY(int yMax, String highPrice, String lowPrice, String iPrice, BigDecimal targetPrice) {
		
		// The three labels go through NumberFormatter.formatValue before they are parsed. The
		// result is (label − targetPrice) times the pixels per unit of the top-to-bottom label
		// span. With normalized values 101.0 and 99.0 and a height of 190, the scale is 95 px per
		// unit. A label of 100.4 against a target of 100.36 then gives 0.04 × 95 = 3.8 px. Any
		// exception returns Float.NaN instead of propagating.
		String strMaxPrice;
		String strMinPrice;
		String strPrice;
		
		float fMaxPrice;
		float fMinPrice;
		float fPrice;
		
		float scale;
		
		try {
			strMaxPrice = NumberFormatter.formatValue(this.context, instrument, highPrice, false);
			strMinPrice = NumberFormatter.formatValue(this.context, instrument, lowPrice, false);
			strPrice = NumberFormatter.formatValue(this.context, instrument, iPrice, false);

			fMaxPrice = new BigDecimal(strMaxPrice).subtract(new BigDecimal(strMinPrice)).floatValue();
			scale = yMax / fMaxPrice;
			
			fMinPrice = new BigDecimal(strPrice).subtract(targetPrice).floatValue();
			
			fPrice = scale * fMinPrice;
			
			return fPrice;
		} catch (Exception e) {
			return Float.NaN;
		}
	}
	

}
