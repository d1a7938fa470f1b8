// Small stand-in for the MPAndroidChart class PieDataSet, which no registry here serves.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<Entry> yVals;
    private final String label;
    private int[] colors = { 0xFF2980B9 };

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() { return yVals; }
    public String getLabel() { return label; }
    public void setColors(int[] colors) { this.colors = colors.clone(); }
    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) { return colors[index % colors.length]; }
}
