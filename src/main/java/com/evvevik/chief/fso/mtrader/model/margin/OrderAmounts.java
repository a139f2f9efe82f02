/*
 * Holds the money figures of one order: a symbol, balance, fee, tax, commission, margin and a
 * total. Values arrive as BigDecimals or as numeric strings, and every amount getter except
 * getBalance turns a missing value into zero. computeTotal reads fee, tax and commission, so it
 * must run after those are set.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

import android.app.Activity;

import app.trade.protocol.code.ExchangeType;
import app.portfolio.xmlparse.MarginInfoParser;

import com.evvevik.chief.fso.mtrader.util.ExchangeRateUtil;

import java.math.BigDecimal;

public class OrderAmounts {

	private String symbol = null;
	private BigDecimal balance = null;
	private BigDecimal total = null;
	private BigDecimal fee = null;
	private BigDecimal tax = null;
	private BigDecimal commission = null;
	private BigDecimal margin = null;
	
	public OrderAmounts(Activity activity){
	}
	
	/**
	 * The balance field takes whatever rate ExchangeRateUtil returns for this exchange type and
	 * currency, and whichever of updateBalance and updateBalanceFromResult ran last decides it.
	 */
	public void updateBalance(ExchangeType exType, String ccyCode){
		this.balance = ExchangeRateUtil.getExchangeRate(exType, ccyCode);
	}
		
	public void setSymbol(String symbol){
		this.symbol = symbol;
	}

	public void setFee(BigDecimal fee){
		this.fee = fee;
	}
	
	public void setMargin(BigDecimal margin){
		this.margin = margin;
	}
	
	public void setCommission(BigDecimal commission){
		this.commission = commission;
	}
	
	public BigDecimal getFee(){
		if ( this.fee != null ){
			return this.fee;
		}
		else{
			return BigDecimal.ZERO;
		}
	}
	
	public BigDecimal getMargin(){
		if ( this.margin != null ){
			return this.margin;
		}
		else{
			return BigDecimal.ZERO;
		}
	}
	
	public BigDecimal getCommission(){
		if ( this.commission != null ){
			return this.commission;
		}
		else{
			return BigDecimal.ZERO;
		}
	}
	
	/**
	 * The total is cleared neither here nor in clearBalances, so getTotal keeps the old sum until
	 * computeTotal or setTotal runs again.
	 */
	public void clearCommissionAndMargin(){
		this.commission = null;
		this.margin = null;
	}
	
	public void clearBalances(){
		this.balance = null;
		this.fee = null;
		this.tax = null;
	}
	
	public void updateBalanceFromResult(MarginInfoParser result){
		this.balance = ExchangeRateUtil.getExchangeRateForProduct(result);
	}
	
	public void setTax(BigDecimal tax){
		this.tax = tax;
	}
	
	/**
	 * A null string leaves the earlier value in place rather than clearing it. A non-numeric
	 * string makes the BigDecimal constructor throw NumberFormatException and also leaves it in
	 * place; the other FromString setters behave the same.
	 */
	public void setFeeFromString(String fee){
		if ( fee != null ){
			this.fee = new BigDecimal(fee);
		}
	}
	
	public void setMarginFromString(String margin){
		if ( margin != null ){
			this.margin = new BigDecimal(margin);
		}
	}
	
	public void setCommissionFromString(String commission){
		if ( commission != null ){
			this.commission = new BigDecimal(commission);
		}
	}
	
	public void setTaxFromString(String tax){
		if ( tax != null ){
			this.tax = new BigDecimal(tax);
		}
	}
	
	public BigDecimal getTotal(){
		if ( this.total != null ){
			return total;
		}
		else{
			return BigDecimal.ZERO;
		}
	}
	
	public BigDecimal getTax(){
		if ( this.tax != null ){
			return tax;
		}
		else{
			return BigDecimal.ZERO;
		}
	}
	
	public String getSymbol(){
		return this.symbol;
	}
	
	/**
	 * Unlike the amount getters, this returns null, not zero, when no balance has been set.
	 */
	public BigDecimal getBalance(){
		return this.balance;
	}
	
	public void setTotal(BigDecimal total){
		this.total = total;
	}
	
	/**
	 * Margin is not part of the sum, and missing parts count as zero: fee 1.5, tax 0.2 and no
	 * commission give a total of 1.7.
	 */
	public void computeTotal(){
		
		this.total = this.getFee();
		this.total = this.total.add( this.getTax() );
		this.total = this.total.add( this.getCommission() );
	}
	
}
