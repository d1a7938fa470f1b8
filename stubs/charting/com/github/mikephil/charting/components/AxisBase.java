// Small stand-in for the MPAndroidChart class AxisBase, which no registry here serves.
package com.github.mikephil.charting.components;

public class AxisBase {

    private boolean enabled = true;
    private boolean drawGridLines = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    /** The stand-in's bars always start at zero. */
    public void setStartAtZero(boolean startAtZero) { }
}
