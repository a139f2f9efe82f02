/*
 * Orders TradeRecord items with a key picked by exchange and instrument type. Options sort by
 * strike price, and other HK instruments by trade timestamp. Other non-HK instruments sort by
 * expiry day, or by trade timestamp when there is no expiry. Mode 0 gives ascending order and mode
 * 1 descending. Call setExchange before sorting, because with no exchange set the non-HK branch is
 * taken. Parse failures are printed and the pair counts as equal.
 */
package com.evvevik.chief.fso.mtrader.comparators;

import app.trade.protocol.code.ExchangeType;
import app.trade.protocol.code.InstrumentType;
import app.margin.TradeRecord;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 根據不同類型的交易所使用不同的排序
 */


public class MultiKeyComparator implements Comparator {

  /*
   * for contract expiry dates outside the HK exchange
   */
  private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

  /*
   * for trade time stamps
   */
  private SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
  /**
   * Only HK_EXCHANGE selects the HK branch; null or any other value takes the else branch.
   */
  private ExchangeType exchange = null;
  private int mode;

  /**
   * Any mode other than 0 or 1 falls back to 0, which is ascending.
   */
  public MultiKeyComparator(int mode) {
    if (mode == 0 || mode == 1) {
      this.mode = mode;
    } else {
      this.mode = 0;
    }
  }

  /**
   * Only the exchange is stored; the label argument is not kept.
   */
  public void setExchange(ExchangeType exchange, String exchangeLabel) {
    this.exchange = exchange;
  }

  @Override
  public int compare(Object arg0, Object arg1) {

    int v = 0;

    TradeRecord a = (TradeRecord) arg0;
    TradeRecord b = (TradeRecord) arg1;

    try {

      if (ExchangeType.HK_EXCHANGE.equals(exchange)) {

        // The branch is chosen by arg0's instrument type alone, and b's strike price must also
        // parse, or the pair compares equal.
        if (InstrumentType.CALL_OPTION.equals(a.getInstrumentType()) || InstrumentType.PUT_OPTION.equals(a.getInstrumentType())) {

          // for HK option instruments sort by strike price

          BigDecimal p1 = new BigDecimal(a.getStrikePrice());
          BigDecimal p2 = new BigDecimal(b.getStrikePrice());

          // Example in mode 1: strikes 100 and 120 give p1 < p2, so v = 1 and the higher strike
          // sorts first. Equal strikes leave v at 0.
          if (p1.compareTo(p2) < 0) {
            if (mode != 0) {
              v = 1;
            } else {
              v = -1;
            }
          } else if (p1.compareTo(p2) > 0) {
            if (mode != 0) {
              v = -1;
            } else {
              v = 1;
            }
          }

        } else {

          // for other instrument types sort by time stamp in milliseconds
          Date d1 = millisFormat.parse(a.getTradeTime());
          Date d2 = millisFormat.parse(b.getTradeTime());
          // Date.compareTo compares epoch milliseconds, and mode 1 negates the result to reverse
          // the order.
          v = d1.compareTo(d2);

          if (v != 0) {
            if (mode != 0) {
              v = -v;
            }
          }
        }

      } else {

        if (InstrumentType.CALL_OPTION.equals(a.getInstrumentType()) || InstrumentType.PUT_OPTION.equals(a.getInstrumentType())) {

          // for option instruments sort by strike price

          BigDecimal p1 = new BigDecimal(a.getStrikePrice());
          BigDecimal p2 = new BigDecimal(b.getStrikePrice());

          if (p1.compareTo(p2) < 0) {
            if (mode != 0) {
              v = 1;
            } else {
              v = -1;
            }
          } else if (p1.compareTo(p2) > 0) {
            if (mode != 0) {
              v = -1;
            } else {
              v = 1;
            }
          }

        } else {

          // sort by contract expiry date

          String mmy1 = a.getExpiry();
          String mmy2 = b.getExpiry();
          // if no contract expiry date, fall back to the time stamp
          Date d1 = (mmy1 != null) ? dayFormat.parse(mmy1) : millisFormat.parse(a.getTradeTime());
          Date d2 = (mmy2 != null) ? dayFormat.parse(mmy2) : millisFormat.parse(b.getTradeTime());

          v = d1.compareTo(d2);

          if (v != 0) {
            if (mode != 0) {
              v = -v;
            }
          }

        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return v;
  }

}
