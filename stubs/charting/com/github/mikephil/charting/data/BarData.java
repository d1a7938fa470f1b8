// Small stand-in for the MPAndroidChart class BarData, which no registry here serves.
package com.github.mikephil.charting.data;

public class BarData {

    private final String[] xVals;
    private final BarDataSet dataSet;

    public BarData(String[] xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public String[] getXVals() { return xVals; }
    public BarDataSet getDataSet() { return dataSet; }
}
