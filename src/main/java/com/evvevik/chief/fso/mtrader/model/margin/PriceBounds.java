/*
 * Holds process-wide minimum, maximum and step values for prices in one shared instance. Each
 * setter takes effect only while its field is empty, so the first value wins until reset clears
 * all three. Each getter falls back to 100 when its field is empty.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

import java.math.BigDecimal;

public class PriceBounds {

	private static final PriceBounds instance = new PriceBounds();
	
	private BigDecimal minimum = null;
	private BigDecimal maximum = null;
	private BigDecimal step = null;
	
	private PriceBounds(){}
	
	public static PriceBounds getInstance(){
		return instance;
	}
	
	public void setMinimum(String minimum){
		
		// A later call is ignored even when it passes a different value. A non-numeric string
		// throws NumberFormatException from the BigDecimal constructor.
		if ( this.minimum == null ){
			this.minimum = new BigDecimal(minimum);
		}
	}
	
	public void setMaximum(String maximum){
		if ( this.maximum == null ){
			this.maximum = new BigDecimal(maximum);
		}
	}
	
	public void setStep(String step){
		if ( this.step == null ){
			this.step = new BigDecimal(step);
		}
	}
	
	public BigDecimal getStep(){
		if ( this.step != null ){
			return this.step;
		}
		else{
			return BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
	}
	
	public void reset(){
		this.minimum = null;
		this.maximum = null;
		this.step = null;
	}
	
	public BigDecimal getMinimum(){
		if ( this.minimum != null ){
			return this.minimum;
		}
		else{
			return BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
	}
	
	public BigDecimal getMaximum(){
		if ( this.maximum != null ){
			return this.maximum;
		}
		else{
			return BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
	}
	
	
}
