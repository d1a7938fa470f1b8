// Small stand-in for the MPAndroidChart class ColorTemplate, which no registry here serves.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** Five bright colours (ARGB) for data sets. */
    public static final int[] COLORFUL_COLORS = {
            0xFFC0392B, 0xFFF39C12, 0xFF27AE60, 0xFF2980B9, 0xFF8E44AD
    };
}
