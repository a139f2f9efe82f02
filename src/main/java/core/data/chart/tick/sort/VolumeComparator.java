/*
 * Compares tick points by volume with Integer.compare, which orders large values correctly where
 * subtracting them could overflow.
 */
package core.data.chart.tick.sort;

import com.evvevik.ui.tickchart.view.TickChart;

import java.util.Comparator;

/**
 * Orders tick points by volume, for the chart's volume scale.
 */
public class VolumeComparator implements Comparator<TickChart.TickPoint> {

    @Override
    public int compare(TickChart.TickPoint a, TickChart.TickPoint b) {
        return Integer.compare(a.volume, b.volume);
    }
}
