/*
 * Compares tick points through the price field's own compareTo, so a min or max over the points
 * gives the chart's price range.
 */
package core.data.chart.tick.sort;

import com.evvevik.ui.tickchart.view.TickChart;

import java.util.Comparator;

/**
 * Orders tick points by price, for the chart's highest and lowest price.
 */
public class PriceComparator implements Comparator<TickChart.TickPoint> {

    @Override
    public int compare(TickChart.TickPoint a, TickChart.TickPoint b) {
        return a.price.compareTo(b.price);
    }
}
