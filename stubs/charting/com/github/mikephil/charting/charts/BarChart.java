// Small stand-in for the MPAndroidChart class BarChart, which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/** Draws one bar per entry, the x labels under the bars, a value over each bar and value grid lines. */
public class BarChart extends View {

    private final Legend legend = new Legend();
    private final AxisBase xAxis = new AxisBase();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private BarData data;

    /**
     * Only the Context constructor exists in this stub, whereas MPAndroidChart's BarChart also has
     * the AttributeSet constructors used when inflating from a layout, so this stub can only be
     * built in code.
     */
    public BarChart(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
    }

    /** The stand-in draws no description. */
    public void setDescription(String description) { }
    /** The stand-in does not animate. */
    public void animateY(int durationMillis) { }

    public Legend getLegend() { return legend; }
    public AxisBase getXAxis() { return xAxis; }
    public AxisBase getAxisLeft() { return axisLeft; }
    public AxisBase getAxisRight() { return axisRight; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    static String format(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.2f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text
        // instead.
        if (data == null) return;
        BarDataSet set = data.getDataSet();
        String[] labels = data.getXVals();
        float min = 0, max = 0;
        int count = labels == null ? 0 : labels.length;
        for (BarEntry e : set.getYVals()) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            count = Math.max(count, e.getXIndex() + 1);
        }
        if (count == 0) return;
        if (max == min) max = min + 1;
        float pad = 8 * dp, text = paint.getTextSize();
        float axisW = 0;
        for (int k = 0; k <= 4; k++) axisW = Math.max(axisW, paint.measureText(format(min + (max - min) * k / 4)) + 4 * dp);
        float left = pad + (axisLeft.isEnabled() ? axisW : 0);
        float right = getWidth() - pad - (axisRight.isEnabled() ? axisW : 0);
        float top = pad + text;
        float bottom = getHeight() - pad - (xAxis.isEnabled() ? text + 4 * dp : 0) - (legend.isEnabled() ? text + pad : 0);
        float slot = (right - left) / count, scale = (bottom - top) / (max - min);

        for (int k = 0; k <= 4; k++) {
            float v = min + (max - min) * k / 4, y = bottom - (v - min) * scale;
            paint.setColor(0xFFCCCCCC);
            if (axisLeft.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, paint);
            paint.setColor(0xFF555555);
            paint.setTextAlign(Paint.Align.RIGHT);
            if (axisLeft.isEnabled()) canvas.drawText(format(v), left - 4 * dp, y + text / 3, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            if (axisRight.isEnabled()) canvas.drawText(format(v), right + 4 * dp, y + text / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float cx = left + slot * (i + 0.5f);
            paint.setColor(0xFFCCCCCC);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(cx, top, cx, bottom, paint);
            paint.setColor(0xFF555555);
            if (xAxis.isEnabled() && labels != null && i < labels.length)
                canvas.drawText(labels[i], cx, bottom + 4 * dp + text, paint);
        }
        float zero = bottom + min * scale;
        for (int i = 0; i < set.getYVals().size(); i++) {
            BarEntry e = set.getYVals().get(i);
            float cx = left + slot * (e.getXIndex() + 0.5f), y = zero - e.getVal() * scale;
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - slot * 0.35f, Math.min(y, zero), cx + slot * 0.35f, Math.max(y, zero), paint);
            paint.setColor(0xFF333333);
            canvas.drawText(format(e.getVal()), cx, Math.min(y, zero) - 2 * dp, paint);
        }
        if (legend.isEnabled()) {
            float y = getHeight() - pad;
            paint.setColor(set.getColor(0));
            canvas.drawRect(left, y - text, left + text, y, paint);
            paint.setColor(0xFF333333);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), left + text + 4 * dp, y - text / 6, paint);
        }
    }
}
