// Small stand-in for the MPAndroidChart class PieData, which no registry here serves.
package com.github.mikephil.charting.data;

public class PieData {

    private final String[] xVals;
    private final PieDataSet dataSet;

    public PieData(String[] xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public String[] getXVals() { return xVals; }
    public PieDataSet getDataSet() { return dataSet; }
}
