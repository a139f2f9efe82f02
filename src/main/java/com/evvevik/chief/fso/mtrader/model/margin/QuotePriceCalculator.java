/*
 * Turns price strings into BigDecimal figures for one quote and keeps each result in a field until
 * reset. Setters store the product, codes, last price and previous close; the calculate methods
 * derive values from these and from their own arguments; getters return the stored results, which
 * are null until computed. Order matters: calculateReferencePrice must run before
 * calculateChangeRatio, and both before calculateEstimatedValue, because each reads the field the
 * earlier one writes. Three ratio pairs each hold a price and the ratio of a difference to it.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

import android.app.Activity;

import androidx.core.app.c_2;

import app.margin.OrderParams;
import app.margin.TradeRecord;

import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.ExchangeRateUtil;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class QuotePriceCalculator {
	
	private Activity activity = null;
	private TradeRecord product = null;
	
	// Price Change
	private BigDecimal lastPrice = null;
	private BigDecimal prevClose = null;
	/**
	 * Only calculatePriceChange sets this. The two price-change getters read index 0 and index 1,
	 * and they return null unless it holds exactly two elements.
	 */
	private BigDecimal[] priceChangeInfo = null;
	private BigDecimal referencePrice = null;
	private BigDecimal changeRatio = null;
	private BigDecimal estimatedValue = null;
	/**
	 * Contract size from the last OrderParams that had one. It is kept across calls to
	 * calculateEstimatedValue until reset.
	 */
	private BigDecimal quantity = null;
	
	private BigDecimal[] ratioPairA = null; 
	private BigDecimal[] ratioPairB = null;
	private BigDecimal[] ratioPairC = null;
	
	/**
	 * Reset clears neither code, so both carry over to the next product unless they are set again.
	 */
	private String currencyCode = null;
	private String exchangeCode = null;
		
	public QuotePriceCalculator(Activity activity){
		
		this.activity = activity;
		// Each pair gets two slots, and these stay null until its calculate method sees a non-zero
		// price.
		this.ratioPairA = new BigDecimal[2];
		this.ratioPairB = new BigDecimal[2];
		this.ratioPairC = new BigDecimal[2];
	}
	
	public QuotePriceCalculator(Activity activity, TradeRecord product){
		
		this.activity = activity;
		this.product = product;
		this.ratioPairA = new BigDecimal[2];
		this.ratioPairB = new BigDecimal[2];
		this.ratioPairC = new BigDecimal[2];
	}
		
	public void setProduct(TradeRecord product){
		this.product = product;
	}
	
	public void setCurrencyCode(String ccyCode){
		this.currencyCode = ccyCode;
	}
	
	/**
	 * A null argument leaves the earlier last price. Otherwise the string goes through
	 * formatValue, with the current activity and product, before parseDecimal turns it into a
	 * number.
	 */
	public void setLastPrice(String last){
		DebugLog.getInstance().logWarning(QuotePriceCalculator.class.getSimpleName(), "[setLastPrice] last = " + last, 3);
			
		if ( last != null ){
			
			String decimalLast = NumberFormatter.formatValue(this.activity, this.product, last, false);
			this.lastPrice = NumberFormatter.parseDecimal(decimalLast);
			DebugLog.getInstance().logWarning(QuotePriceCalculator.class.getSimpleName(), "[setLastPrice] decimalLast = " + decimalLast + " | bdLastPrice = " + this.lastPrice, 3);
		}
	}
	
	public void setPrevClose(String prevClose){
		DebugLog.getInstance().logWarning(QuotePriceCalculator.class.getSimpleName(), "[setPrevClose] prevClose = " + prevClose, 3);
		
		if ( prevClose != null ){
			
			String decimalPrevClose = NumberFormatter.formatValue(this.activity, this.product, prevClose, false);
			this.prevClose = NumberFormatter.parseDecimal(decimalPrevClose);
			DebugLog.getInstance().logWarning(QuotePriceCalculator.class.getSimpleName(), "[setPrevClose] decimalPrevClose = " + decimalPrevClose + " | bdPrevClose = " + this.prevClose, 3);
		}
	}

	/**
	 * The ratio-pair getters return the internal array itself, so a caller that writes into it
	 * changes this calculator's state.
	 */
	public BigDecimal[] getRatioPairB(){
		return this.ratioPairB;
	}
	
	public BigDecimal getChangeRatio(){
		return this.changeRatio;
	}

	
	public BigDecimal getReferencePrice(){
		return this.referencePrice;
	}
	
	public BigDecimal getEstimatedValue(){
		return this.estimatedValue;
	}
	
	public BigDecimal[] getRatioPairA(){
		return this.ratioPairA;
	}
	
	public BigDecimal[] getRatioPairC(){
		return this.ratioPairC;
	}
		
	/**
	 * Unless both prices are set, nothing is recomputed and any earlier result stays in place.
	 */
	public void calculatePriceChange(){
		
		if ( lastPrice != null && prevClose != null ){
			priceChangeInfo = c_2.a( lastPrice, prevClose );
		}
		
		if( this.priceChangeInfo != null ){
			DebugLog.getInstance().logWarning(QuotePriceCalculator.class.getSimpleName(), "[setPrevClose] bdPriceChangeInfo[0] = " + priceChangeInfo[0] + " | bdPriceChangeInfo[1] = " + priceChangeInfo[1], 3);
		}
		
	}
	
	public void setExchangeCode(String code){
		this.exchangeCode = code;
	}
	
	/**
	 * Example: price 105, priceDiff 5 and a reference price of 200 give (105 - 5) / 200 =
	 * 0.5000000000. If the reference price is missing, the ratio keeps its previous value.
	 */
	public void calculateChangeRatio(String price, String priceDiff){

		BigDecimal bdLast = NumberFormatter.parseDecimal( NumberFormatter.formatValue(this.activity, this.product, price, false) );
		if ( bdLast == null ){
			bdLast = BigDecimal.ZERO;
		}
		
		BigDecimal bdPriceDiff = NumberFormatter.parseDecimal( NumberFormatter.formatValue( this.activity, this.product, priceDiff, false) );
		if ( bdPriceDiff == null ){
			bdPriceDiff = BigDecimal.ZERO;
		}
		
		// intValue drops the fraction, so a reference price between -1 and 1, such as 0.5, also
		// skips the division, not only zero.
		if ( this.referencePrice != null && this.referencePrice.intValue() != 0 ){
			this.changeRatio = bdLast.subtract(bdPriceDiff).divide(this.referencePrice, 10, RoundingMode.HALF_UP);
		}
	}
	
	/**
	 * Example: "100", "20" and "5" give 100 + 20 - 5 = 115. A null string makes the BigDecimal
	 * constructor throw, and the catch turns that into zero as well.
	 */
	public void calculateReferencePrice(String price, String margin, String shortsellingMargin){
	
		BigDecimal bd1  = null;
		BigDecimal bd2  = null;
		BigDecimal bd3  = null;
		
		// Values that cannot be parsed count as zero
		try{ bd1 = new BigDecimal(price);      } catch( Exception ex ){ bd1 = BigDecimal.ZERO; }
		try{ bd2 = new BigDecimal(margin);     } catch( Exception ex ){ bd2 = BigDecimal.ZERO; }
		try{ bd3 = new BigDecimal(shortsellingMargin); } catch( Exception ex ){ bd3 = BigDecimal.ZERO; }
		
		this.referencePrice = (bd1).add(bd2).subtract(bd3);
		
	}
	
	/**
	 * Stores [price, priceDiff / price] to ten places, rounding half up, so "50" and "2" give [50,
	 * 0.0400000000]. Null arguments or a zero price leave the pair as it was.
	 */
	public void calculateRatioPairA(String price, String priceDiff){

		if ( (price == null) || (priceDiff == null) ){
			return ;
		}

		BigDecimal bd1  = null;
		BigDecimal bd2  = null;

		try{ bd1 = new BigDecimal(price); }  catch( Exception ex ){ bd1 = BigDecimal.ZERO; }
		try{ bd2 = new BigDecimal(priceDiff); }  catch( Exception ex ){ bd2 = BigDecimal.ZERO; }

		try {
			if ( bd1.compareTo(BigDecimal.ZERO) != 0 ){
				this.ratioPairA[0] = bd1;
				this.ratioPairA[1] = bd2.divide(bd1, 10, RoundingMode.HALF_UP);				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike pair A, the difference is parsed through formatValue and parseDecimal with the
	 * current product, while the price still uses the plain BigDecimal constructor. An unparsable
	 * difference counts as zero, and a zero price leaves the pair unchanged.
	 */
	public void calculateRatioPairC(String price, String priceDiff){
		
		if ( (price == null) || (priceDiff == null) ){
			return ;
		}

		BigDecimal bd1  = null;
		BigDecimal bd2  = null;

		try{ bd1 = new BigDecimal(price); }  catch( Exception ex ){ bd1 = BigDecimal.ZERO; }

		priceDiff = NumberFormatter.formatValue(this.activity, this.product, priceDiff, false);
		bd2 = NumberFormatter.parseDecimal(priceDiff);
		
		if ( bd2 == null ){
			bd2 = BigDecimal.ZERO;
		}
		
		if ( bd1.compareTo(BigDecimal.ZERO) != 0 ){
			this.ratioPairC[0] = bd1;
			this.ratioPairC[1] = bd2.divide(bd1, 10, RoundingMode.HALF_UP);				
		}
		
	}
	
	/**
	 * Takes the same steps as calculateRatioPairC but writes ratioPairB instead.
	 */
	public void calculateRatioPairB(String price, String priceDiff){
		
		if ( (price == null) || (priceDiff == null) ){
			return ;
		}

		BigDecimal bd1  = null;
		BigDecimal bd2  = null;

		try{ bd1 = new BigDecimal(price); }  catch( Exception ex ){ bd1 = BigDecimal.ZERO; }

		priceDiff = NumberFormatter.formatValue(this.activity, this.product, priceDiff, false);
		bd2 = NumberFormatter.parseDecimal(priceDiff);
		
		if ( bd2 == null ){
			bd2 = BigDecimal.ZERO;
		}
		
		if ( bd1.compareTo(BigDecimal.ZERO) != 0 ){
			this.ratioPairB[0] = bd1;
			this.ratioPairB[1] = bd2.divide(bd1, 10, RoundingMode.HALF_UP);				
		}		
		
	}
	
	
	public BigDecimal getPriceChange(){
		
		if ( priceChangeInfo != null && priceChangeInfo.length == 2 ){
			return priceChangeInfo[0];
		}
		else{
			return null;
		}
	}
	
	public BigDecimal getPriceChangeRate(){
		
		if ( priceChangeInfo != null && priceChangeInfo.length == 2 ){
			return priceChangeInfo[1];
		}
		else{
			return null;
		}
	}
	
	
	public BigDecimal getLastPrice(){
		return this.lastPrice;
	}
	
	/**
	 * Does nothing without a reference price. If params has no contract size, the one from an
	 * earlier call is reused. The result is converted with the product's exchange rate, so a
	 * product must be set.
	 */
	public void calculateEstimatedValue(OrderParams params){

		if ( this.referencePrice == null ){
			return;
		}

		if ( params.getContractSize() != null ){
			this.quantity = new BigDecimal(params.getContractSize());
		}
		
		// Both quantity and changeRatio must be present, so calculateChangeRatio must already have
		// run. The result is (converted reference price - changeRatio) * referencePrice * quantity
		// * exchangeRate.
		if ( this.quantity != null && this.changeRatio != null ){
			BigDecimal ucprice = c_2.a(this.activity, this.referencePrice, this.currencyCode, this.exchangeCode, this.product);
			this.estimatedValue = ucprice.subtract(this.changeRatio);
			this.estimatedValue = this.estimatedValue.multiply(this.referencePrice);
			this.estimatedValue = this.estimatedValue.multiply(this.quantity);
			BigDecimal exchangeRate = ExchangeRateUtil.getExchangeRate(this.product.getExchangeType(), this.product.getCurrencyCode());
			this.estimatedValue = this.estimatedValue.multiply(exchangeRate);
		}
	}
	
	/**
	 * Clears the product and all calculated values
	 */
	public void reset(){
		
		this.product = null;
		
		// Price Change
		this.lastPrice = null;
		this.prevClose = null;
		this.priceChangeInfo = null;
		this.referencePrice = null;
		this.changeRatio = null;
		this.estimatedValue = null;
		this.quantity = null;
		
		// New arrays replace the old ones, so arrays handed out by the getters before reset keep
		// their old values.
		this.ratioPairA = new BigDecimal[2]; 
		this.ratioPairB = new BigDecimal[2];
		this.ratioPairC = new BigDecimal[2];
	}
}
