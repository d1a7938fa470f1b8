// Small stand-in for the MPAndroidChart class BarDataSet, which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = { 0xFF2980B9 };

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() { return yVals; }
    public String getLabel() { return label; }
    public void setColors(int[] colors) { this.colors = colors.clone(); }
    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) { return colors[index % colors.length]; }
}
