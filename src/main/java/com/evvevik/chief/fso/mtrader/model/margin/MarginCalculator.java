/*
 * Accumulates a margin account's amounts, each converted by the current exchange rate, and derives
 * equity balance, net asset value, shortfall and margin ratio from them. Callers set the rate with
 * setExchangeRate first, because most string setters and accumulate methods skip their input while
 * it is null. Each call adds its converted value to a running total rather than replacing it.
 * manipulateMarginValues must run before manipulateMarginPosition so that charges are included,
 * and the accumulate methods feed the position formulas. resetFields clears the per-account
 * totals, while profit/loss, margin ratio and option value last until resetProfitLossFields.
 */
package com.evvevik.chief.fso.mtrader.model.margin;

import android.app.Activity;

import app.trade.protocol.code.DerivativeCurrencyType;
import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.ProductAccountType;
import app.margin.OrderParams;
import app.margin.TradeRecord;

import app.feed.update.ActionQuoteHandler;
import app.portfolio.xmlparse.MarginInfoParser;
import androidx.core.app.c_2;
import com.evvevik.chief.fso.mtrader.language.DebugLog;
import com.evvevik.chief.fso.mtrader.util.ExchangeRateUtil;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class MarginCalculator {
	/**
	 * Maps the FUTURES types to HKD, USD and CNY and the OPTIONS types only to HKD and CNY, so a
	 * lookup of any other key returns null.
	 */
	private static final HashMap<DerivativeCurrencyType, String> currencyByType;
	
	static {
		currencyByType = new HashMap<>();

		currencyByType.put(DerivativeCurrencyType.FUTURES_HKD, "HKD");
		currencyByType.put(DerivativeCurrencyType.FUTURES_USD, "USD");
		currencyByType.put(DerivativeCurrencyType.FUTURES_CNY, "CNY");
		
		currencyByType.put(DerivativeCurrencyType.OPTIONS_HKD, "HKD");
		currencyByType.put(DerivativeCurrencyType.OPTIONS_CNY, "CNY");
	};

	/**
	 * Supplies string resources for getPeriodText and is passed to NumberFormatter and c_2.a when
	 * prices are formatted.
	 */
	private Activity activity = null;
	private ProductAccountType marginType = null;
	/**
	 * Multiplies every amount passed to the string setters; while it is null, most of those
	 * setters leave their totals untouched.
	 */
	private BigDecimal exchangeRate = null;
	/**
	 * Holds either a caller-given percentage, used as given, or a fallback from PriceBounds that
	 * has been divided by 100.
	 */
	private BigDecimal maintainMarginPct = null;
	private BigDecimal openBalance = null;
	private BigDecimal maxMargin = null;
	private BigDecimal marginPct = null;
	private BigDecimal marginMagnify = null;
	private BigDecimal creditLimitFpl = null;
	private BigDecimal creditLimit = null;
	private BigDecimal cashIO = null;
	private BigDecimal transactionAmount = null;
	private BigDecimal contractValue = null;
	private BigDecimal levy = null;
	private BigDecimal exchangeFee = null;
	private BigDecimal commission = null;
	private BigDecimal adjustPremium = null;
	private BigDecimal initialMargin = null;
	private BigDecimal maintainMargin = null;
	private BigDecimal charges = null;
	private BigDecimal equityBalance = null;
	private BigDecimal netAssetValue = null;
	private BigDecimal shortfall = null;
	private BigDecimal profitLoss = null;
	private BigDecimal marginRatio = null;
	private BigDecimal optionValue = null;
	/**
	 * Only the value "1" changes the text returned by getPeriodText.
	 */
	private String periodType = null;

	public MarginCalculator(Activity activity) {
		this.activity = activity;
	}

	public void setMarginType(ProductAccountType marginType) {
		this.marginType = marginType;
	}
	
	/**
	 * Parses the string, converts it by exchangeRate and adds it to the total, so repeated calls
	 * sum up; for example "100" then "50" at rate 7.8 give 780 and then 1170. A non-numeric string
	 * throws NumberFormatException, which this method does not catch.
	 */
	public void setCashIO(String cashIO) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setCashIO] bdCashIO = " + this.cashIO + " | cashIO = " + cashIO + " | currExchangeRate = " + exchangeRate, 3);
		if (cashIO != null && exchangeRate != null) {
			if (this.cashIO == null) {
				this.cashIO = new BigDecimal(cashIO).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCashIO] bdCashIO = " + this.cashIO, 3);
			} else {
				this.cashIO = this.cashIO.add(new BigDecimal(cashIO).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCashIO] bdCashIO.add = " + this.cashIO, 3);
			}
		}
	}

	/**
	 * Uses the same parse, convert and add pattern as setCashIO, summing fees across calls until
	 * resetFields.
	 */
	public void setExchangeFee(String exchangeFee) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setLevy] bdExchangeFee = " + this.exchangeFee + " | exchangeFee = " + exchangeFee + " | currExchangeRate = " + exchangeRate, 3);
		if (exchangeFee != null && exchangeRate != null) {
			if (this.exchangeFee == null) {
				this.exchangeFee = new BigDecimal(exchangeFee).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setLevy] bdExchangeFee = " + this.exchangeFee, 3);
			} else {
				this.exchangeFee = this.exchangeFee.add(new BigDecimal(exchangeFee).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setLevy] bdExchangeFee.add = " + this.exchangeFee, 3);
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO; the total feeds both equity balance and,
	 * outside stock options, net asset value.
	 */
	public void setContractValue(String contractValue) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setContractValue] bdContractValue = " + this.contractValue + " | contractValue = " + contractValue + " | currExchangeRate = " + exchangeRate, 3);
		if (contractValue != null && exchangeRate != null) {
			if (this.contractValue == null) {
				this.contractValue = new BigDecimal(contractValue).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setContractValue] bdContractValue = " + this.contractValue, 3);
			} else {
				this.contractValue = this.contractValue.add(new BigDecimal(contractValue).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setContractValue] bdContractValue.add = " + this.contractValue, 3);
			}
		}
	}
	
	/**
	 * Uses the same accumulate pattern as setCashIO; the credit limit is added into equity balance
	 * and, for stock options, subtracted again when the shortfall is found.
	 */
	public void setCreditLimit(String creditLimit) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setCreditLimit] bdCreditLimit = " + this.creditLimit + " | creditLimit = " + creditLimit + " | currExchangeRate = " + exchangeRate, 3);
		if (creditLimit != null && exchangeRate != null) {
			if (this.creditLimit == null) {
				this.creditLimit = new BigDecimal(creditLimit).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCreditLimit] bdCreditLimit = " + this.creditLimit, 3);
			} else {
				this.creditLimit = this.creditLimit.add(new BigDecimal(creditLimit).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCreditLimit] bdCreditLimit.add = " + this.creditLimit, 3);
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO; manipulateMarginValues adds the total into
	 * charges.
	 */
	public void setCommission(String commission) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setCommission] bdCommission = " + this.commission + " | commission = " + commission + " | currExchangeRate = " + exchangeRate, 3);
		if (commission != null && exchangeRate != null) {
			if (this.commission == null) {
				this.commission = new BigDecimal(commission).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCommission] bdCommission = " + this.commission, 3);
			} else {
				this.commission = this.commission.add(new BigDecimal(commission).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setCommission] bdCommission.add = " + this.commission, 3);
			}
		}
	}

	/**
	 * Accumulates into creditLimitFpl with the same convert-and-add pattern as setCashIO.
	 */
	public void setFpl(String fpl) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setFPL] bdFPL = " + this.creditLimitFpl + " | fpl = " + fpl + " | currExchangeRate = " + exchangeRate, 3);
		if (fpl != null && exchangeRate != null) {
			if (this.creditLimitFpl == null) {
				this.creditLimitFpl = new BigDecimal(fpl).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setFPL] bdFPL = " + this.creditLimitFpl, 3);
			} else {
				this.creditLimitFpl = this.creditLimitFpl.add(new BigDecimal(fpl).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setFPL] bdFPL.add = " + this.creditLimitFpl, 3);
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO; a null levy counts as zero when charges are
	 * summed.
	 */
	public void setLevy(String levy) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setLevy] bdLevy = " + this.levy + " | levy = " + levy + " | currExchangeRate = " + exchangeRate, 3);
		if (levy != null && exchangeRate != null) {
			if (this.levy == null) {
				this.levy = new BigDecimal(levy).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setLevy] bdLevy = " + this.levy, 3);
			} else {
				this.levy = this.levy.add(new BigDecimal(levy).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setLevy] bdLevy.add = " + this.levy, 3);
			}
		}
	}

	/**
	 * A nonzero value replaces the stored percentage instead of adding to it. Null or zero falls
	 * back to a default chosen by marginType. The null check comes first in the condition, so a
	 * null string is never parsed.
	 */
	public void setMaintainMarginPct(String maintainPct) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setMaintainMarginPct] maintainPct = " + maintainPct, 3);
		if (maintainPct != null && BigDecimal.ZERO.compareTo(new BigDecimal(maintainPct)) != 0) {
			this.maintainMarginPct = new BigDecimal(maintainPct);
			DebugLog.getInstance().logWarning(
					MarginCalculator.class.getSimpleName(), "[setMaintainMarginPct] bdMaintainMarginPct = " + this.maintainMarginPct, 3);
		}
		else {
			// Fall back to the default percentage of the account type, given in percent
			if(this.marginType != null) {
				// Ordinals 0, 1 and 2 take the minimum, maximum and step of PriceBounds. Any other
				// ordinal, or a null marginType, leaves the value from an earlier call in place.
				switch(this.marginType.ordinal()) {
					case 0:
						this.maintainMarginPct = PriceBounds.getInstance().getMinimum();
						break;
					case 1:
						this.maintainMarginPct = PriceBounds.getInstance().getMaximum();
						break;
					case 2:
						this.maintainMarginPct = PriceBounds.getInstance().getStep();
						break;
				}
				// Only a default just loaded by the switch is scaled, so a value kept under
				// another ordinal is not divided again.
				if(this.maintainMarginPct != null && this.marginType.ordinal() <= 2) {
					// Turns a percentage into a fraction at five decimals; a default of 25 becomes
					// 0.25000.
					this.maintainMarginPct = this.maintainMarginPct.divide(new BigDecimal("100"), 5, RoundingMode.HALF_UP);
				}
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO, converting by exchangeRate.
	 */
	public void setMarginMagnify(String marginMagnify) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setMarginMagnify] bdMarginMagnify = " + this.marginMagnify + " | marginMagnify = " + marginMagnify + " | currExchangeRate = " + exchangeRate, 3);
		if (marginMagnify != null && exchangeRate != null) {
			if (this.marginMagnify == null) {
				this.marginMagnify = new BigDecimal(marginMagnify).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setMarginMagnify] bdMarginMagnify = " + this.marginMagnify, 3);
			} else {
				this.marginMagnify = this.marginMagnify.add(new BigDecimal(marginMagnify).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setMarginMagnify] bdMarginMagnify.add = " + this.marginMagnify, 3);
			}
		}
	}

	/**
	 * Only the first non-null value is kept, and later calls are ignored until resetFields. Unlike
	 * the amount setters, the value is not converted by exchangeRate.
	 */
	public void setMarginPct(String marginPct) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setMarginPct] bfMarginPct = " + this.marginPct + " | marginPct = " + marginPct, 3);
		if (marginPct != null) {
			if (this.marginPct == null) {
				this.marginPct = new BigDecimal(marginPct);
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO.
	 */
	public void setMaxMargin(String maxMargin) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setMaxMargin] bdMaxMargin = " + this.maxMargin + " | maxMargin = " + maxMargin + " | currExchangeRate = " + exchangeRate, 3);
		if (maxMargin != null && exchangeRate != null) {
			if (this.maxMargin == null) {
				this.maxMargin = new BigDecimal(maxMargin).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setMaxMargin] bdMaxMargin = " + this.maxMargin, 3);
			} else {
				this.maxMargin = this.maxMargin.add(new BigDecimal(maxMargin).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setMaxMargin] bdMaxMargin.add = " + this.maxMargin, 3);
			}
		}
	}

	/**
	 * Uses the same accumulate pattern as setCashIO; the open balance is the first term of every
	 * position formula.
	 */
	public void setOpenBalance(String openBalance) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setOpenBalance] bdOpenBalance = " + this.openBalance + " | openBalance = " + openBalance + " | currExchangeRate = " + exchangeRate, 3);
		if (openBalance != null && exchangeRate != null) {
			if (this.openBalance == null) {
				this.openBalance = new BigDecimal(openBalance).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setOpenBalance] bdOpenBalance = " + this.openBalance, 3);
			} else {
				this.openBalance = this.openBalance.add(new BigDecimal(openBalance).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setOpenBalance] bdOpenBalance.add = " + this.openBalance, 3);
			}
		}
	}
	
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/**
	 * Checks only the input and not exchangeRate, so the rate must already be set; with a null
	 * rate, multiply throws NullPointerException.
	 */
	public void setTransactionAmount(String transactionAmt) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setTrasactionAmount] bdTrasactionAmt = " + transactionAmount + " | transactionAmt = " + transactionAmt, 3);
		if (transactionAmt != null) {
			if (transactionAmount == null) {
				transactionAmount = new BigDecimal(transactionAmt).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setTrasactionAmount] bdTrasactionAmt = " + transactionAmount, 3);
			} else {
				transactionAmount = transactionAmount.add(new BigDecimal(transactionAmt).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setTrasactionAmount] bdTrasactionAmt.add = " + transactionAmount, 3);
			}
		}
	}

	public String getPeriodText() {
		// Any value other than "1", null included, selects the overnight text.
		return ("1".equals(periodType)) ? activity.getString(R.string.acc_info_period_day_trdae) : activity.getString(R.string.acc_info_period_overnight);
	}

	public BigDecimal getProfitLoss() {
		// Returns zero until accumulateProfitLoss has stored a value.
		return this.profitLoss!=null?this.profitLoss:BigDecimal.ZERO;
	}

	public BigDecimal getTransactionAmount() {
		return (transactionAmount != null) ? transactionAmount : BigDecimal.ZERO; 
	}
	
	/**
	 * Reads totals that earlier calls have filled in, so it should run after the setters, the
	 * accumulate methods and manipulateMarginValues. Stock options use adjust premium, transaction
	 * amount and option value; every other account type uses profit/loss. The results are stored
	 * in fields for the getters.
	 */
	public void manipulateMarginPosition() {
		if(ProductAccountType.STOCK_OPTIONS.equals(marginType))
		{
			DebugLog.getInstance().logWarning(
					MarginCalculator.class.getSimpleName(), "[manipulateMarginPosition] getOpenBalance() = " + this.getOpenBalance2() + " | "
							+ "getCreditLimit() = " + this.getCreditLimit2() + " | getAdjustPremium() = " + (adjustPremium==null?BigDecimal.ZERO:adjustPremium) + " | "
							+ "getContractValue() = " + this.getContractValue2() + " | getCashIO() = " + this.getCashIO2() + " | "
							+ "getCharges() = " + this.getCharges2() + " | getInitialMargin() = " + this.getInitialMargin2(),
					3);
			//Equity Balance
			//Equity Balance = Open Balance + Credit Limit + Adjust Premium + Contract Value + Cash IO - Charges - Initial Margin
			this.equityBalance = this.getOpenBalance2().add(this.getCreditLimit2()).add(this.adjustPremium==null?BigDecimal.ZERO:this.adjustPremium).add(this.getContractValue2()).add(this.getCashIO2()).subtract(this.getCharges2()).subtract(this.getInitialMargin2());
			
			//Net Asset Value
			//Net Asset Value = Open Balance + Transaction Amt + Cash IO + Option Value - Charges
			this.netAssetValue = this.getOpenBalance2().add(this.getTransactionAmount()).add(this.getCashIO2()).add(this.getOptionValue()).subtract(this.getCharges2());
		
			//Shortfall
			//Shortfall = |Equity Balance - Credit Limit| (0.00 if positive)
			BigDecimal tmpNetAssetValueOfCreditLimit = this.getEquityBalance().subtract(this.getCreditLimit2());
			// The credit limit is already part of equity balance, so subtracting it leaves only
			// the other terms. For example, equity 800 and credit limit 1000 give -200 and a
			// shortfall of 200, while equity 1200 gives 200 and a shortfall of 0.
			if(tmpNetAssetValueOfCreditLimit.compareTo(BigDecimal.ZERO)<=0){
				shortfall = tmpNetAssetValueOfCreditLimit.abs();
			} else {
				shortfall = BigDecimal.ZERO;
			}
		
			//Margin Ratio = [(Open Balance + Transaction Amount+ Cash IO) / Initial Margin] x 100
			if(this.getInitialMargin2().compareTo(BigDecimal.ZERO)!=0) {
				// A zero initial margin skips the division, so marginRatio keeps its previous
				// value, which is null after resetProfitLossFields.
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[manipulateMarginPosition] getNetAssetValue() = " + this.getNetAssetValue2() + " | getInitialMargin() = " + this.getInitialMargin2(), 3);
				// Divides at ten decimals before multiplying by 100. Open balance 1000,
				// transaction amount 200 and cash IO 300 over initial margin 1000 give 1.5 and
				// then 150.
				this.marginRatio = getOpenBalance2().add(this.getTransactionAmount()).add(this.getCashIO2()).divide(this.getInitialMargin2(), 10, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
			}
		}
		else
		{
			DebugLog.getInstance().logWarning(
					MarginCalculator.class.getSimpleName(), "[manipulateMarginPosition] Profit Loss = " + this.getProfitLoss() + " | getInitialMargin() = " + this.getInitialMargin2(), 3);
			//Equity Balance
			//Equity Balance = Open Balance + Credit Limit + FPLPL + Contract Value + Cash IO - Charges - Initial Margin
			this.equityBalance = this.getOpenBalance2().add(this.getCreditLimit2()).add(this.getProfitLoss()).add(this.getContractValue2()).add(this.getCashIO2()).subtract(this.getCharges2()).subtract(this.getInitialMargin2());
			
			//Net Asset Value
			//Net Asset Value = Open Balance + FPLPL + Contract Value + Cash IO - Charges
			this.netAssetValue = this.getOpenBalance2().add(this.getProfitLoss()).add(this.getContractValue2()).add(this.getCashIO2()).subtract(this.getCharges2());
		
			//Shortfall
			//Shortfall = Initial Margin - Net Asset Value (0.00 if not positive)
			this.shortfall = this.getInitialMargin2().subtract(this.netAssetValue);
			// Initial margin 1000 with net asset value 700 gives a shortfall of 300. A net asset
			// value of 1200 gives -200, which is clamped to 0.
			if(this.shortfall.compareTo(BigDecimal.ZERO)<=0){
				shortfall = BigDecimal.ZERO;
			}
		
			//Margin Ratio = [Net Asset Value] * 100 / [Initial Margin]
			if(this.getInitialMargin2().compareTo(BigDecimal.ZERO)!=0) {
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[manipulateMarginPosition] getNetAssetValue() = " + this.getNetAssetValue2() + " | getInitialMargin() = " + this.getInitialMargin2(), 3);
				// Net asset value 1500 over initial margin 1000 gives 1.5000000000 × 100, that is
				// 150.
				this.marginRatio = this.getNetAssetValue2().divide(this.getInitialMargin2(), 10, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
			}
		}	
	}

	/**
	 * Sums whatever levy, exchange fee and commission have accumulated, taking null as zero; for
	 * example 1, 2 and 10 give 13. Charges stay null until this runs, and getCharges2 then returns
	 * zero to the position formulas.
	 */
	public void manipulateMarginValues() {
		try {
			//Total Charges
			//Total Charges = Levy + Exchange Fee + Commission
			this.charges = ((this.levy!=null)?this.levy:BigDecimal.ZERO).add((this.exchangeFee!=null)?this.exchangeFee:BigDecimal.ZERO).add((this.commission!=null)?this.commission:BigDecimal.ZERO);

			DebugLog.getInstance().logWarning(
					getClass().getSimpleName(), "[manipulateMarginValues] getLevy() = " + ((this.levy!=null)?this.levy:BigDecimal.ZERO) + " | getExchangeFee() = " + ((this.exchangeFee!=null)?this.exchangeFee:BigDecimal.ZERO) + " | getCommission() = " + ((this.commission!=null)?this.commission:BigDecimal.ZERO) + " | bdCharges = " + this.charges, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears exchangeRate too, so setExchangeRate must be called again before further amounts are
	 * accepted. marginType and activity are kept.
	 */
	public void resetFields() {
		exchangeRate = null;
		maintainMarginPct = null;
		openBalance = null;
		maxMargin = null;
		marginPct = null;
		marginMagnify = null;
		creditLimitFpl = null;
		creditLimit = null;
		periodType = null;
		cashIO = null;
		transactionAmount = null;
		contractValue = null;
		levy = null;
		exchangeFee = null;
		commission = null;
		adjustPremium = null;
		initialMargin = null;
		maintainMargin = null;
		charges = null;
		equityBalance = null;
		netAssetValue = null;
		shortfall = null;
	}
	
	/**
	 * Kept apart from resetFields so that profit/loss, margin ratio and option value can build up
	 * across several resetFields cycles.
	 */
	public void resetProfitLossFields(){
		profitLoss = null;
		marginRatio = null;
		optionValue = null;
	}

	public void setExchangeRate(MarginInfoParser responseV) {
		// ExchangeRateUtil may return null, in which case the setters that check the rate ignore
		// their input.
		exchangeRate = ExchangeRateUtil.getExchangeRateForProduct(responseV);
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setExchangeRate] currExchangeRate = " + exchangeRate, 3);
	}

	/**
	 * Uses the same accumulate pattern as setCashIO; a null total counts as zero in the
	 * stock-option equity formula.
	 */
	public void setAdjustPremium(String adjustPremium) {
		DebugLog.getInstance().logWarning(
				MarginCalculator.class.getSimpleName(), "[setAdjustPremium] bdAdjustPremium = " + this.adjustPremium + " | adjustPremium = " + adjustPremium + " | currExchangeRate = " + exchangeRate, 3);
		if (adjustPremium != null && exchangeRate != null) {
			if (this.adjustPremium == null) {
				this.adjustPremium = new BigDecimal(adjustPremium).multiply(exchangeRate);
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setAdjustPremium] bdAdjustPremium = " + this.adjustPremium, 3);
			} else {
				this.adjustPremium = this.adjustPremium.add(new BigDecimal(adjustPremium).multiply(exchangeRate));
				DebugLog.getInstance().logWarning(
						MarginCalculator.class.getSimpleName(), "[setAdjustPremium] bdAdjustPremium.add = " + this.adjustPremium, 3);
			}
		}
	}

	public BigDecimal getMarginRatio() {
		// Unlike the other getters, returns null when no ratio has been computed.
		return marginRatio;
	}

	public BigDecimal getOptionValue() {
		return (optionValue != null) ? optionValue : BigDecimal.ZERO; 
	}
	
	/**
	 * Adds one order's profit/loss to the running total. A rate looked up from the exchange and
	 * product type shadows the field rate, so this works even when setExchangeRate has not been
	 * called. A null argument or a null rate leaves the total unchanged.
	 */
	public void accumulateProfitLoss(OrderParams orderReq, ActionQuoteHandler quoteResp, TradeRecord tradeRecord, ExchangeType exchangeType, String productType){
		if (orderReq != null && quoteResp != null && exchangeType != null && productType != null) {
			BigDecimal exchangeRate = ExchangeRateUtil.getExchangeRate(exchangeType, productType);
			if(exchangeRate != null){
				BigDecimal prevNet;
				try {
					// new BigDecimal throws on a null or non-numeric string, and the catch treats
					// either as zero; the same holds for the three parses below.
					prevNet = new BigDecimal(orderReq.getAccount());
				} catch (Exception ex) {
					prevNet = BigDecimal.ZERO;
				}
				BigDecimal longQty;
				try {
					longQty = new BigDecimal(orderReq.getPrice());
				} catch (Exception ex) {
					longQty = BigDecimal.ZERO;
				}
				BigDecimal shortQty;
				try {
					shortQty = new BigDecimal(orderReq.getStatus());
				} catch (Exception ex) {
					shortQty = BigDecimal.ZERO;
				}

				// Both totals go through NumberFormatter's format and then parse, and a result
				// that cannot be parsed counts as zero.
				BigDecimal longTotalSum = NumberFormatter.parseDecimal(NumberFormatter.formatValue(activity, tradeRecord, orderReq.getTimeInForce(), false));
				if(longTotalSum == null) {longTotalSum = BigDecimal.ZERO;}
				BigDecimal shortTotalSum = NumberFormatter.parseDecimal(NumberFormatter.formatValue(activity, tradeRecord, orderReq.getNote(), false));
				if(shortTotalSum == null) {shortTotalSum = BigDecimal.ZERO;}
				BigDecimal contractSize;
				try {
					contractSize = new BigDecimal(orderReq.getContractSize());
				} catch (Exception ex) {
					contractSize = BigDecimal.ZERO;
				}
				// compareTo ignores scale, so quantities such as 2 and 2.0 still count as equal
				// here.
				if(prevNet.add(longQty).compareTo(shortQty) == 0){
					// Contract size 50, short total 10200, long total 10000 and rate 1 give 50 ×
					// 200 × 1 = 10000.
					BigDecimal PNL = contractSize.multiply(shortTotalSum.subtract(longTotalSum)).multiply(exchangeRate);
					if(this.profitLoss == null){
						this.profitLoss = PNL;
					} else {
						this.profitLoss = this.profitLoss.add(PNL);							
					}
					DebugLog.getInstance().logWarning(
							MarginCalculator.class.getSimpleName(), "[setProfitLoss] (prevNet + longQty == shortQty) | " + orderReq.getSymbol() + " | currency: " + productType + " | exchangeRate: " + exchangeRate + " | PnL: " + PNL + " | PnL(accumulated): " + this.profitLoss + " | shortTotalSum: " + shortTotalSum + " | longTotalSum: " + longTotalSum + " | contractSize: " + contractSize, 3);
				} else {
					try{
						BigDecimal netTotalSum = longTotalSum.subtract(shortTotalSum);
						// For example, a previous net of 0, long quantity 2 and short quantity 0
						// give a net quantity of 2; a long total of 10000 then averages 5000.
						BigDecimal netTotalQty = prevNet.add(longQty).subtract(shortQty);
						BigDecimal PNL;
						// intValue truncates, so a net quantity between -1 and 1 counts as zero
						// and adds nothing. Otherwise, with the example above, a price of 5100
						// from c_2.a, contract size 50 and rate 1 give (5100 - 5000) × 2 × 50 × 1
						// = 10000.
						if(netTotalQty.intValue() != 0) {
							//pnl for non close orders.
							PNL = ((c_2.a(activity, netTotalQty, quoteResp.getBidPremium(), quoteResp.getAskPremium(), tradeRecord)).subtract(netTotalSum.divide(netTotalQty, 10, RoundingMode.HALF_UP))).multiply(netTotalQty).multiply(contractSize).multiply(exchangeRate);
						}
						else {
							PNL = BigDecimal.ZERO;
						}
						if(this.profitLoss == null){
							this.profitLoss = PNL;
						} else {
							// A null result is skipped here, but it is stored as the total when no
							// total exists yet.
							if(PNL!=null) {
								this.profitLoss = this.profitLoss.add(PNL);
							}
						}
						
						DebugLog.getInstance().logWarning(
								getClass().getSimpleName(), "[setProfitLoss] (prevNet + longQty != shortQty) | " + orderReq.getSymbol() + " | currency: " + productType + " | exchangeRate: " + exchangeRate + " | PnL: " + PNL + " | PnL(accumulated): " + this.profitLoss + " | shortTotalSum: " + shortTotalSum + " | longTotalSum: " + longTotalSum + " | netTotalSum: " + netTotalSum + " | netTotalQty: " + netTotalQty + " | contractSize: " + contractSize, 3);
					} catch (Exception exActualPrice) {
						// the accumulated profit loss is left unchanged
					}
				}
			}
		}
	}

	/**
	 * Each getter with a "2" suffix returns zero in place of null so the position formulas never
	 * meet a null operand.
	 */
	public BigDecimal getCashIO2() {
		return (this.cashIO != null) ? this.cashIO : BigDecimal.ZERO; 
	}

	public BigDecimal getCharges2() {
		return (this.charges != null) ? this.charges : BigDecimal.ZERO; 
	}

	public BigDecimal getContractValue2() {
		return (this.contractValue != null) ? this.contractValue : BigDecimal.ZERO; 
	}

	public BigDecimal getCreditLimit2() {
		return (this.creditLimit != null) ? this.creditLimit : BigDecimal.ZERO; 
	}

	public BigDecimal getInitialMargin2() {
		return (this.initialMargin != null) ? this.initialMargin : BigDecimal.ZERO; 
	}

	public BigDecimal getMaintainMargin() {
		return (this.maintainMargin != null) ? this.maintainMargin : BigDecimal.ZERO; 
	}

	public BigDecimal getMarginPct() {
		return (this.marginPct != null) ? this.marginPct : BigDecimal.ZERO; 
	}

	public BigDecimal getMaxMargin() {
		return (this.maxMargin != null) ? this.maxMargin : BigDecimal.ZERO; 
	}
	
	public BigDecimal getNetAssetValue2() {
		return (this.netAssetValue != null) ? this.netAssetValue : BigDecimal.ZERO; 
	}
	
	/**
	 * Adds client margin, converted by exchangeRate, times margin percentage to the initial
	 * margin. For example, 1000 at rate 7.8 with percentage 2 adds 15600. Both values are parsed
	 * before any assignment, so a bad number is printed and leaves the total unchanged; a null
	 * rate or argument skips the call.
	 */
	public void accumulateInitialMargin(String clientMargin, String marginPct) {
		try {
			if (clientMargin != null && marginPct != null) {
				if (exchangeRate != null) {
					//manipulateMarginValues - <Client Margin x Margin> = <Initial Margin>
					BigDecimal bdClientMargin = new BigDecimal(clientMargin).multiply(exchangeRate);
					BigDecimal bdMarginPct = new BigDecimal(marginPct);
					/**
					 * Initial Margin <-- Client Margin * Margin Percentage
					 */
					if (initialMargin == null) {
						this.initialMargin = bdClientMargin.multiply(bdMarginPct);
					} else {
						this.initialMargin = this.initialMargin.add(bdClientMargin.multiply(bdMarginPct));
					}
					DebugLog.getInstance().logWarning(
							getClass().getSimpleName(), "[manipulateMarginValues] bdClientMargin = " + bdClientMargin + " | bdMarginPct = " + bdMarginPct + " | bdInitialMargin = " + this.initialMargin, 3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BigDecimal getOpenBalance2() {
		return (this.openBalance != null) ? this.openBalance : BigDecimal.ZERO; 
	}
	
	/**
	 * Calls setMaintainMarginPct on every call, so each position uses its own percentage or the
	 * account type's fallback, replacing the one stored before. For example, 1000 at rate 1 with
	 * percentage 2 and maintain fraction 0.25 adds 500.
	 */
	public void accumulateMaintainMargin(String clientMargin, String marginPct, String maintainMarginPct) {
		try {
			if (clientMargin != null && marginPct != null) {
				if (exchangeRate != null) {
					setMaintainMarginPct(maintainMarginPct);
					// If the percentage is still null after the fallback, for instance with a null
					// marginType and no earlier value, nothing is added, but the log line below
					// still runs.
					if(this.maintainMarginPct!=null) {
						BigDecimal bdClientMargin = new BigDecimal(clientMargin).multiply(exchangeRate);
						BigDecimal bdMarginPct = new BigDecimal(marginPct);
						/**
						 * Maintain Margin <-- Client Margin * Margin Percentage * Maintain Margin Percentage
						 */
						if (maintainMargin == null) {
							this.maintainMargin = bdClientMargin.multiply(bdMarginPct).multiply(this.maintainMarginPct);
						} else {
							this.maintainMargin = this.maintainMargin.add(bdClientMargin.multiply(bdMarginPct).multiply(this.maintainMarginPct));
						}
					}
					DebugLog.getInstance().logWarning(
							getClass().getSimpleName(), "[manipulateMarginValues] bdMaintainMarginPct = " + this.maintainMarginPct + " | bdMaintainMargin = " + this.maintainMargin, 3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies only to stock-option accounts and uses its own rate from the exchange and product
	 * type. The net quantity is the previous net plus long minus short. For example, a net of 3, a
	 * price of 2.5 from c_2.a, contract size 100 and rate 1 add 750. A failure in that step is
	 * printed and leaves the total unchanged.
	 */
	public void accumulateOptionValue(OrderParams orderReq, ActionQuoteHandler quoteResp, TradeRecord tradeRecord, ExchangeType exchangeType, String productType) {
		if (orderReq != null && quoteResp != null && ProductAccountType.STOCK_OPTIONS.equals(marginType) && exchangeType != null && productType != null) {
			BigDecimal exchangeRate = ExchangeRateUtil.getExchangeRate(exchangeType, productType);
			if(exchangeRate != null){
				BigDecimal prevNet;
				try {
					prevNet = new BigDecimal(orderReq.getAccount());
				} catch (Exception ex) {
					prevNet = BigDecimal.ZERO;
				}
				BigDecimal longQty;
				try {
					longQty = new BigDecimal(orderReq.getPrice());
				} catch (Exception ex) {
					longQty = BigDecimal.ZERO;
				}
				BigDecimal shortQty;
				try {
					shortQty = new BigDecimal(orderReq.getStatus());
				} catch (Exception ex) {
					shortQty = BigDecimal.ZERO;
				}
				BigDecimal contractSize;
				try {
					contractSize = new BigDecimal(orderReq.getContractSize());
				} catch (Exception ex) {
					contractSize = BigDecimal.ZERO;
				}

				BigDecimal curNet = prevNet.add(longQty).subtract(shortQty);
				try{
					BigDecimal optionValueAmt = (c_2.a(activity, curNet, quoteResp.getBidPremium(), quoteResp.getAskPremium(), tradeRecord)).multiply(curNet).multiply(contractSize).multiply(exchangeRate);
					if (optionValue == null) {
						this.optionValue = optionValueAmt;
					} else {
						this.optionValue = optionValue.add(optionValueAmt);
					}
				} catch (Exception exActualPrice) {
					exActualPrice.printStackTrace();
				}
			}
		}
	}

	public BigDecimal getEquityBalance() {
		return (this.equityBalance != null) ? this.equityBalance : BigDecimal.ZERO; 
	}

	public BigDecimal getShortfall() {
		return (this.shortfall != null) ? this.shortfall : BigDecimal.ZERO; 
	}

	/**
	 * Returns the type passed to setMarginType, which resetFields does not clear.
	 */
	public ProductAccountType getMarginAccountType() {
		return this.marginType;
	}
}
