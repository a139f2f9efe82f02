/*
 * Formats and parses prices and quantities in US notation, as grouped whole numbers, fixed
 * decimals or fractions. A TradeRecord's round value decides the mode: 32, 320, 3200 or 32000
 * means fractional, and a positive round is used as the fraction denominator, while its decimal
 * value sets how many decimals are shown. formatPriceForDisplay and formatValue pick the path,
 * using formatFraction to turn fraction text into a plain decimal and formatFractionPrice to turn
 * a decimal into "whole num/den" text. Many methods catch exceptions and return null or a default
 * instead of throwing.
 */
package com.evvevik.chief.fso.mtrader.util;

import android.content.Context;

import app.margin.TradeRecord;

import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NumberFormatter
{
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * A decimalPlaces of -1 allows 0 to 100 decimals; any other value fixes the count, rounding
	 * half-even, so 1234.5 with 2 gives 1234.50. Passing true for hideComma turns thousands
	 * separators on, giving 1,234.50. Any exception, including a null value, returns null.
	 */
	public static String formatWithDigits(BigDecimal inValue, int decimalPlaces, boolean hideComma)
	{
		try
		{
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			if (decimalPlaces == -1)
			{
				formatter.setMinimumFractionDigits(0);
				formatter.setMaximumFractionDigits(100);
			}
			else
			{
				formatter.setMinimumFractionDigits(decimalPlaces);
				formatter.setMaximumFractionDigits(decimalPlaces);
			}

			formatter.setGroupingUsed(hideComma);

			return formatter.format(inValue);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Follows the same rules as formatWithDigits.
	 */
	public static String formatWithDigitsAlt(BigDecimal inValue, int decimalPlaces, boolean hideComma)
			{
				try
				{
					NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
					if (decimalPlaces == -1)
					{
						formatter.setMinimumFractionDigits(0);
						formatter.setMaximumFractionDigits(100);
					}
					else
					{
						formatter.setMinimumFractionDigits(decimalPlaces);
						formatter.setMaximumFractionDigits(decimalPlaces);
					}

					formatter.setGroupingUsed(hideComma);

					return formatter.format(inValue);
				}
				catch (Exception e)
				{
					return null;
				}
			}

	/**
	 * Null gives "-" and an empty string gives "0"; other text is parsed with commas ignored and
	 * shown as a grouped whole number, so "1234.7" becomes "1,235", while unparsable text yields
	 * null through formatInteger.
	 */
	public static String formatAmount(String strQuantity)
	{
		String strOutput = "-";

		if (strQuantity != null)
		{
			if (!strQuantity.isEmpty())
			{
				BigDecimal decQuantity = parseDecimal(strQuantity);
				strOutput = formatInteger(decQuantity, true);
			}
			else
				strOutput = "0";

		}

		return strOutput;
	}

	/**
	 * Rounds to a whole number half-even; true for hideComma adds grouping separators. Any
	 * exception, such as a null value, returns null.
	 */
	public static String formatInteger(BigDecimal inValue, boolean hideComma)
	{
		try
		{
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			formatter.setMinimumFractionDigits(0);
			formatter.setMaximumFractionDigits(0);

			formatter.setGroupingUsed(hideComma);

			return formatter.format(inValue);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Commas are stripped and intValue drops the fraction, so "1,234.9" gives 1234; null or
	 * unparsable text gives null.
	 */
	public static Integer parseInteger(String inValue)
	{
		try
		{
			String strInput = inValue.replace(",", "");
			return new BigDecimal(strInput).intValue();

		}
		catch (Exception e)
		{
			return null;
		}
	}

	// Prices are shown as fractions when the round base is 32, 320, 3200 or 32000
	public static boolean isFractional(TradeRecord cTradeRecord)
	{
		// Stays false for a null record, a missing round or a round that is not an integer, since
		// every failure is caught.
		boolean blnRet = false;
		try
		{
			String strRound = cTradeRecord.getRound();

			if ((strRound != null) && (!strRound.isEmpty()))
			{
				int intRound = Integer.parseInt(strRound);

				if ((intRound == 32) || (intRound == 320) || (intRound == 3200) || (intRound == 32000))
				{
					blnRet = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		return blnRet;
	}

	/**
	 * Only commas are removed, so "1,234.50" gives 1234.50 with its scale kept; null or text
	 * BigDecimal rejects gives null.
	 */
	public static BigDecimal parseDecimal(String inValue)
	{
		try
		{
			String strInput = inValue.replace(",", "");
			return new BigDecimal(strInput);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// Converts a price written as "whole num/den", "num/den" or "whole.num" into a plain decimal string
	private static String formatFraction(TradeRecord cTradeRecord, String strPrice, int intPlaces) throws Exception
	{
		// Null or empty text gives null and "0" gives "0". Three shapes are read: "101 5/32" gives
		// 101 + 5/32 = 101.15625, "5/32" gives 0.15625, and "101.05" with a decimal length of 2 is
		// read as 101 + 5/intPlaces.
		String strRet = null;
		BigDecimal decFraction = null;

		if (strPrice != null && !strPrice.isEmpty())
		{
			if ("0".equals(strPrice))
			{
				strRet = "0";
			}
			else
			{
				String strFmtText = strPrice.replace(",", "").trim();
				// A minus sign anywhere marks the value negative; every minus is removed before
				// parsing and the result is negated at the end.
				boolean blnIsNegative =  strFmtText.contains("-");
				
				if (blnIsNegative)
					strFmtText = strFmtText.replace("-", "");
				BigDecimal decFullNumber = null;
				BigDecimal decFractionalRatio = null;
				
				if (strFmtText.contains("/") && strFmtText.contains(" "))
				{
					String strDecString[] = strFmtText.split(" ");
					String strFmt[] = {};

					if (strDecString.length > 1)
					{
						strFmt = strDecString[1].split("/");
					}
					else
					{
						strFmt = strDecString[0].split("/");
					}
					decFullNumber = new BigDecimal(strDecString[0]);
					decFraction = new BigDecimal(strFmt[0]);
					decFractionalRatio = new BigDecimal(strFmt[1]);
				}
				else
				{
					if (strFmtText.contains("/"))
					{
						String strFmt[] = strFmtText.split("/");
						decFraction = new BigDecimal(strFmt[0]);
						decFractionalRatio = new BigDecimal(strFmt[1]);
					}
					else if (strFmtText.contains("."))
					{
						String strFractionalPortion = padFraction(cTradeRecord, strFmtText, intPlaces);
						
						// padFraction returns null when the decimal digits exceed the denominator,
						// such as "101.50" with 32, and that case yields an empty string.
						if(strFractionalPortion == null) return "";
						
						String[] strFplit = strFractionalPortion.split("\\.");
						decFullNumber = new BigDecimal(strFplit[0]);
						decFraction = new BigDecimal(strFplit[1]);
						decFractionalRatio = new BigDecimal(intPlaces);
					}
					else
					{
						// Text with neither a slash nor a point is taken as a whole number.
						decFullNumber = new BigDecimal(strFmtText);
					}
				}

				// divide runs with no rounding, so a fraction with no terminating decimal, such as
				// 1/3, throws ArithmeticException to the caller.
				if (decFullNumber != null && decFraction != null && decFractionalRatio != null)
				{
					decFullNumber = decFraction.divide(decFractionalRatio).add(decFullNumber);
				}
				else if (decFraction != null && decFractionalRatio != null)
				{
					decFullNumber = decFraction.divide(decFractionalRatio);
				}								

				if (blnIsNegative)
					decFullNumber = decFullNumber.negate();
				strRet = decFullNumber.toPlainString();
			}
		}
		return strRet;
	}
	
	
	/**
	 * Null gives "-" and empty gives "0". With blnUseComma the value is shown as a grouped whole
	 * number as in formatAmount; otherwise the fraction is dropped and the sign flipped, so "12.7"
	 * gives "-12", and unparsable text gives null.
	 */
	public static String negateAmount(String strQuantity, boolean blnUseComma)
	{
		String strOutput = "-";

		if (strQuantity != null)
		{
			if (!strQuantity.isEmpty())
			{
				BigDecimal decQuantity = parseDecimal(strQuantity);
				
				if(blnUseComma)
					strOutput = formatInteger(decQuantity, true);
				else
					strOutput = (decQuantity == null) ? null : String.valueOf(decQuantity.intValue() * -1);
			}
			else
				strOutput = "0";

		}

		return strOutput;		
	}

	/**
	 * Returns the round when it is a positive integer, such as 32; a null record or a missing,
	 * zero, negative or non-numeric round gives 1.
	 */
	public static int getPrecision(TradeRecord cTradeRecord)
	{
		int intRet = 1;
		try
		{
			if (cTradeRecord != null)
			{
				String strRound = cTradeRecord.getRound();
				if ((strRound != null) && (!strRound.isEmpty()))
				{
					if (Integer.parseInt(strRound) > 0)
						intRet = Integer.parseInt(strRound);
				}
			}
		}
		catch (Exception e)
		{
		}
		return intRet;
	}
	

	/**
	 * With blnShowSign a fractional record gives 2; otherwise the record's decimal value is used,
	 * plus 2 when blnShowSign is set, so decimal "3" gives 5. A null record or a missing or
	 * non-numeric decimal leaves 0.
	 */
	public static int getPrecisionWithSign(TradeRecord cTradeRecord, boolean blnShowSign)
	{
		int intRet = 0;
		
		try
		{
			if(isFractional(cTradeRecord) && blnShowSign)
				intRet = 2;
			else
			{
				intRet = Integer.parseInt(cTradeRecord.getDecimal());

				if(blnShowSign)
				{
					intRet = intRet + 2;
				}			
			} 			
		}
		catch (Exception e)
		{
		}

		return intRet;
	}
	
	/**
	 * For fractional records the digits after the point are read as a fraction of one, multiplied
	 * by the round and written back as a padded numerator: with round 32 and decimal length 2,
	 * "101.5" gives 0.5 x 32 = 16 and so "101.16", while "101.1" gives 3.2, not whole, and so
	 * null. A zero fraction keeps only the whole part. Other records are parsed and lose trailing
	 * zeros, "1,234.500" becoming "1234.5", and unparsable text is returned as given.
	 */
	public static String normalizeValue(String strValue, TradeRecord cTradeRecord)
	{
		StringBuffer strbPrice = new StringBuffer();
		
		try
		{		
			if(isFractional(cTradeRecord))
			{
				if(strValue.contains("."))
				{
					String[] strPricePlit = strValue.split("\\.");
									
					int intFractional = Integer.parseInt(strPricePlit[1]);
					
					if(intFractional > 0)
					{
						strbPrice.setLength(0);
						strbPrice.append("0."); 
						strbPrice.append(strPricePlit[1]);   
						BigDecimal decRound = new BigDecimal(getPrecision(cTradeRecord));
						BigDecimal decDecimalPrice = new BigDecimal(strbPrice.toString());
						
						int intFractionalLength = getPrecisionWithSign(cTradeRecord, false);

						decDecimalPrice = decRound.multiply(decDecimalPrice);					
						BigDecimal decRemainder = decDecimalPrice.remainder(BigDecimal.ONE);
						
						if(decRemainder.compareTo(BigDecimal.ZERO) != 0)
						{
							return null;
						}
						
						String strRem = String.valueOf(decDecimalPrice.intValue());
						
						// Zeros fill the gap between the numerator's length and the decimal
						// length, so 5 with length 2 is written "05"; a longer numerator adds
						// none.
						int intActual = intFractionalLength - strRem.length();
						strbPrice.setLength(0);
						strbPrice.append(strPricePlit[0]);
						strbPrice.append("."); //Decimal
						
						for(int ii = 0; ii < intActual; ii++)
						{
							strbPrice.append("0");
						}
						
						strValue = strbPrice.append(strRem).toString();
					}
					else
					{
						strValue = strPricePlit[0];
					}
				}
			}
			else
			{
				BigDecimal decPrice = parseDecimal(strValue);
				
				if(decPrice != null)
					strValue = decPrice.stripTrailingZeros().toPlainString();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return strValue;
	}
	
	/**
	 * Uses grouping and at least one integer digit; raising the minimum fraction digits also lifts
	 * the pattern's maximum of zero, so exactly intDigits decimals are shown, 1234.5 with 2 giving
	 * "1,234.50".
	 */
	public static String formatWithMinDigits(int intDigits, Double value)
	{
		DecimalFormat df = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
		df.setMinimumFractionDigits(intDigits);
		df.setMinimumIntegerDigits(1);
		return df.format(value);
	}
	
	/**
	 * A null record returns the text unchanged, and "AO" or the localized auction-order text
	 * becomes the localized text. Fractional records end as "whole num/den": traditional input is
	 * taken as a decimal already, other input is first turned into a decimal by formatFraction.
	 * Other records get fixed decimals from getPrecisionWithSign. Any exception returns null.
	 */
	public static String formatPriceForDisplay(Context cContext, TradeRecord cTradeRecord, String strPrice, boolean blnShowSign, boolean blnUseTraditional, boolean blnUseComma)
	{
		String strRet = strPrice;
		
		if (cTradeRecord == null)
		{
			return strRet;
		}

		try
		{			
			if ("AO".equals(strPrice) || cContext.getString(R.string.auction_order).equals(strPrice))
				strRet = cContext.getString(R.string.auction_order);
			else
			{
				int intPrecision = getPrecision(cTradeRecord);
				int intFinalPrecision = getPrecisionWithSign(cTradeRecord, blnShowSign);

				// if fractional, format fraction
				if (isFractional(cTradeRecord))
				{	
					if(blnUseTraditional)
					{
						strRet = formatFractionPrice(strPrice, intPrecision, blnUseComma);
					}
					else
					{
						String strNormal = formatFraction(cTradeRecord, strPrice, intPrecision);
						strRet = formatFractionPrice(strNormal, intPrecision, blnUseComma);
					} 
				} else {
					strRet = formatWithDigits(parseDecimal(strPrice), intFinalPrecision, blnUseComma);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return strRet;
	}

	// Converts a decimal price into "whole numerator/intPlaces" form
	private static String formatFractionPrice(String strPrice, int intPlaces, boolean blnUseComma) throws Exception
	{
		String strRet = null;

		if (strPrice != null)
		{
			if ("0".equals(strPrice))
			{
				strRet = "0";
			}
			else
			{
				StringBuffer strbFormatted = new StringBuffer();

				String strPriceComma = strPrice.replace(",", "");
				boolean blnIsNegative = false;

				if (strPriceComma.contains("-"))
				{
					blnIsNegative = true;
					strPriceComma = strPriceComma.replace("-", "");
				}

				strRet = strPriceComma;

				if (strPriceComma.contains("."))
				{
					BigDecimal decBase = new BigDecimal(intPlaces);
					BigDecimal decNumber = new BigDecimal(strPriceComma);
					BigDecimal decRemainder = decNumber.remainder(BigDecimal.ONE);
					decNumber = decNumber.subtract(decRemainder);

					String strNormal = null;

					// With blnUseComma the whole part gets grouping separators, such as 1,234.
					if (decNumber.intValue() != 0)
					{
						if(blnUseComma)
							strNormal = formatInteger(decNumber, true);
						else
							strNormal = decNumber.stripTrailingZeros().toPlainString();
					}

					decRemainder = decRemainder.multiply(decBase);

					if (decRemainder.compareTo(BigDecimal.ZERO) > 0)
					{
						strbFormatted.setLength(0);

						if (strNormal != null)
						{
							strbFormatted.append(strNormal);
							strbFormatted.append(" ");
						}

						String strFormattedDec = decRemainder.stripTrailingZeros().toPlainString();
						// The numerator is left-padded with zeros to the digit count of the
						// denominator, so 5 over 32 becomes 05.
						int decLength = decBase.toPlainString().length() - decRemainder.stripTrailingZeros().toPlainString().length();

						if (decLength > 0)
						{
							for (int ii = 0; ii < decLength; ii++)
								strFormattedDec = "0" + strFormattedDec;
						}

						strbFormatted.append(strFormattedDec);
						strbFormatted.append("/");
						strbFormatted.append(intPlaces);
						strRet = strbFormatted.toString();
					}
					else if(strNormal != null)
					{
						strRet = strNormal;
					}
					else
					{
						strRet = "0";
					}					
				}				

				if (blnIsNegative)
				{
					strbFormatted.setLength(0);	
					strbFormatted.append("-");
					strbFormatted.append(strRet);
					strRet = strbFormatted.toString();
				}
			}
		}

		return strRet;
	}
	
	/**
	 * A null record, the auction-order text or an empty string is returned unchanged, and null
	 * text returns null. Fractional records become a plain decimal through formatFraction; others
	 * get fixed decimals without grouping, where blnUseComma is what adds the two extra digits
	 * through getPrecisionWithSign.
	 */
	public static String formatValue(Context cContext, TradeRecord cTradeRecord, String strValue, boolean blnUseComma)
	{
		String strRet = strValue;
		
		if (cTradeRecord == null)
		{
			return strRet;
		}

		try
		{					
			if (cContext.getString(R.string.auction_order).equals(strRet) || strRet.isEmpty())
				return strRet;
			else
			{
				int intPrecision = getPrecision(cTradeRecord);
				int intFinalPrecision = getPrecisionWithSign(cTradeRecord, blnUseComma);

				// if fractional, format fraction
				if (isFractional(cTradeRecord))
				{
					strRet = formatFraction(cTradeRecord, strValue, intPrecision);
				} else {
					strRet = formatWithDigits(parseDecimal(strValue), intFinalPrecision, false);
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return strRet;
	}

	// Pads or truncates the decimal part to the record's decimal length; null if it exceeds intDecimalPlace
	public static String padFraction(TradeRecord cTradeRecord, String strFractionStr, int intDecimalPlace)
	{	
		int intFractionalLength = getPrecisionWithSign(cTradeRecord, false);
		
		String[] strPrice = strFractionStr.split("\\.");
		
		if(strPrice.length > 1)
		{
			int intRem = intFractionalLength - strPrice[1].length();
			
			if(intRem > 0)
			{
				for(int ii = 0; ii < intRem; ii++)
				{
					strPrice[1] = strPrice[1] + "0";
				}
			}
			else
			{
				strPrice[1] = strPrice[1].substring(0, intFractionalLength);
			}
			
			if(Integer.parseInt(strPrice[1]) > intDecimalPlace
					|| strPrice[1].length() > intFractionalLength)
			{
				return null;
			}
			
			strFractionStr = strPrice[0] + "." + strPrice[1];
		}
		
		return strFractionStr;
	}
}
