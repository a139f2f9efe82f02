/*
 * Turns a stream of trades into a rolling 60-point tick chart. onTrade stores the latest price and
 * trade time under a shared lock and widens the price range while the window is filling. A
 * Runnable posted on the chart view once a second turns that pending price into a new point, or
 * repeats the last price with zero volume when no trade arrived. It then hands the whole window to
 * TickChart.setData. Once 60 points exist, the oldest is dropped and the price range and volume
 * scale are recomputed from the window, while stop empties the window and setSource resets the
 * range and times.
 */
package com.evvevik.ui.tickchart.view;

import android.content.Context;
import android.widget.LinearLayout;

import app.margin.TradeRecord;
import core.data.chart.tick.sort.PriceComparator;
import core.data.chart.tick.sort.VolumeComparator;

import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Vector;

public class TickChartController
{
    private Context context = null;
    private TickChart chart = null;
    private Runnable refreshTask = null;
    /**
     * Window of at most 60 points, oldest first; once it is full, the refresh task removes index 0
     * before appending.
     */
    private final Vector<TickChart.TickPoint> ticks = new Vector<TickChart.TickPoint>(60);
    /**
     * Number of points in ticks, capped at 60; zero sends the next refresh into the first-tick
     * branch.
     */
    private volatile int tickCount = 0;
    private TradeRecord source = null;

    /**
     * Latest trade price not yet charted; set by onTrade and cleared by each refresh that consumes
     * it.
     */
    private volatile BigDecimal pendingPrice = null;

    /**
     * Parsed time of the latest trade; previousTime holds its value as of the previous refresh,
     * and their difference becomes a point's volume.
     */
    private int currentTime = -1;
    private int previousTime = -1;

    /**
     * Price range passed to the chart; onTrade widens it while fewer than 60 points exist, and
     * after that it is recomputed from the window.
     */
    private volatile BigDecimal highPrice = null;
    private volatile BigDecimal lowPrice = null;
    /**
     * Volume scale for the chart; while the window fills it acts as a floor, since only larger
     * volumes replace it.
     */
    private int maxVolume = 5;

    /**
     * Guards the pending trade state shared by onTrade and the refresh task.
     */
    private final Object lock = new Object();

    /**
     * Checked at the start of each refresh; when false, the task returns without rescheduling
     * itself.
     */
    private boolean running = false;

    private PriceComparator priceComparator = null;
    private VolumeComparator volumeComparator = null;

    public TickChartController(Context context, LinearLayout layout, int width, int height, boolean largeTextSize)
    {
        this.context = context;

        if (largeTextSize)
        {
            maxVolume = 5;
        }
        else
        {
            maxVolume = 4;
        }

        chart = (TickChart) layout.findViewById(R.id.v_tick_chart);
        chart.setLayout(width, height, largeTextSize);

        priceComparator = new PriceComparator();
        volumeComparator = new VolumeComparator();

        // Adds one point per second and reschedules itself while running
        refreshTask = new Runnable()
        {
            public void run()
            {
                if (!running)
                {
                    return;
                }

                if (tickCount != 0)
                {
                    // Subsequent ticks

                    synchronized (lock)
                    {
                        if (pendingPrice != null)
                        {
                            int volume = 0;
                            // There is no volume until a previous trade time exists; e.g. trades
                            // at times 100 then 103 on consecutive refreshes give the second point
                            // a volume of 3.
                            if (previousTime >= 0)
                            {
                                volume = currentTime - previousTime;
                            }

                            TickChart.TickPoint tick = new TickChart.TickPoint();
                            tick.price = pendingPrice;
                            tick.volume = volume;

                            // While the window is filling, onTrade has already widened the range,
                            // so only the volume scale needs updating here.
                            if (tickCount < 60)
                            {
                                ticks.add(tick);
                                tickCount++;

                                if (volume  > maxVolume)
                                {
                                    maxVolume = volume;
                                }
                            }
                            else
                            {
                                // Once the window is full, drop the oldest point and rescan the
                                // whole window, because the dropped point may have held the high,
                                // the low or the largest volume.
                                ticks.remove(0);
                                ticks.add(tick);

                                highPrice = Collections.max(ticks, priceComparator).price;
                                lowPrice = Collections.min(ticks, priceComparator).price;
                                maxVolume = Collections.max(ticks, volumeComparator).volume;

                                // A window whose volumes are all zero would give a zero scale, so
                                // fall back to 5.
                                if (maxVolume <= 0)
                                {
                                    maxVolume = 5;
                                }
                            }

                            try
                            {
                                // The chart receives a fresh array copy of the window; failures
                                // while setting data are printed and do not stop the rescheduling
                                // below.
                                chart.setData(ticks.toArray(new TickChart.TickPoint[0]), maxVolume, highPrice, lowPrice);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            pendingPrice = null;
                        }
                        else
                        {
                            // Reuse the last known price

                            TickChart.TickPoint tick = new TickChart.TickPoint();
                            // tickCount - 1 indexes the newest point both while the window fills
                            // and once it holds 60.
                            tick.price = ticks.get(tickCount - 1).price;
                            tick.volume = 0;

                            if (tickCount < 60)
                            {
                                ticks.add(tick);
                                tickCount++;
                            }
                            else
                            {
                                ticks.remove(0);
                                ticks.add(tick);

                                // Rescan the price range because the dropped point may have been
                                // the high or the low.
                                highPrice = Collections.max(ticks, priceComparator).price;
                                lowPrice = Collections.min(ticks, priceComparator).price;
                            }

                            try
                            {
                                chart.setData(ticks.toArray(new TickChart.TickPoint[0]), maxVolume, highPrice, lowPrice);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            pendingPrice = null;
                        }
                    }
                }
                else
                {
                    // First tick
                    synchronized (lock)
                    {
                        // With no trade yet, nothing is added, so the window starts with the first
                        // real price.
                        if (pendingPrice != null)
                        {
                            TickChart.TickPoint tick = new TickChart.TickPoint();

                            int volume = 0;
                            if (previousTime >= 0)
                            {
                                volume = currentTime - previousTime;
                            }

                            if (volume > maxVolume)
                            {
                                maxVolume = volume;
                            }
                            tick.price = pendingPrice;
                            tick.volume = volume;

                            ticks.add(tick);

                            try
                            {
                                // onTrade set highPrice and lowPrice from this same trade while
                                // tickCount was 0, so the range is not null here.
                                chart.setData(ticks.toArray(new TickChart.TickPoint[0]), maxVolume, highPrice, lowPrice);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            pendingPrice = null;
                            tickCount++;
                        }
                    }
                }

                // Taken after every refresh, even one without a trade, so the next trade's volume
                // is its time minus the last trade time seen.
                previousTime = currentTime;
                // Each run reschedules itself one second later on the chart view's handler; start
                // runs the first pass directly on the caller's thread.
                chart.postDelayed(refreshTask, 1000);
            }
        };
    }

    public void stop(boolean clearView)
    {
        // Cancels the queued refresh so the loop ends; the trade range and times are left for
        // setSource to reset.
        chart.removeCallbacks(refreshTask);

        running = false;

        tickCount = 0;
        ticks.clear();
        maxVolume = 5;
        lowPrice = null;
        highPrice = null;

        if (clearView)
            chart.clear();
    }

    public void start()
    {
        running = true;
        // Runs the first pass immediately; from then on, postDelayed keeps the loop going.
        refreshTask.run();
    }

    public void setSource(TradeRecord source)
    {
        this.source = source;

        this.chart.setInstrument(source);

        // Clears the price range and trade times so the new instrument's first trade starts them
        // fresh; only stop empties the point window.
        highPrice = null;
        lowPrice = null;
        pendingPrice = null;

        previousTime = -1;
        currentTime = -1;
    }

    public void onTrade(String trade, String tmStr)
    {
        synchronized (lock)
        {
            // Both values are written under the lock, so a refresh never sees a price without its
            // time.
            currentTime = NumberFormatter.parseInteger(tmStr);
            // The formatted trade string is parsed into a BigDecimal; text that is not a number
            // makes the constructor throw.
            pendingPrice = new BigDecimal(NumberFormatter.formatValue(context, source, trade, false));

            // Once the window is full, the refresh task recomputes the range from the points
            // instead.
            if (tickCount < 60)
            {
                if (lowPrice == null || pendingPrice.compareTo(lowPrice) < 0)
                {
                    lowPrice = new BigDecimal(NumberFormatter.formatValue(context, source, trade, false));
                }

                if (highPrice == null || pendingPrice.compareTo(highPrice) > 0)
                {
                    highPrice = new BigDecimal(NumberFormatter.formatValue(context, source, trade, false));
                }
            }
        }
    }

    public TickChart getChart()
    {
        return chart;
    }
}
