// Small stand-in for the MPAndroidChart class PieChart, which no registry here serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/** Draws one slice per entry, sized by its share of the total, with a legend of the x labels. */
public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private boolean drawSliceText = true;
    private PieData data;

    public PieChart(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * dp);
    }

    /** The stand-in draws no description. */
    public void setDescription(String description) { }
    /** The stand-in cannot be rotated by touch. */
    public void setRotationEnabled(boolean enabled) { }
    /** The stand-in does not animate. */
    public void animateX(int durationMillis) { }
    public void animateY(int durationMillis) { }

    public Legend getLegend() { return legend; }
    public void setDrawSliceText(boolean draw) { drawSliceText = draw; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    private String label(int xIndex) {
        String[] labels = data.getXVals();
        return labels != null && xIndex < labels.length && labels[xIndex] != null ? labels[xIndex] : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0, pad = 8 * dp, text = paint.getTextSize(), widest = 0;
        for (Entry e : entries) {
            total += Math.abs(e.getVal());
            widest = Math.max(widest, paint.measureText(label(e.getXIndex())));
        }
        if (total == 0) return;
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        float legendW = legend.isEnabled() && right ? text + 4 * dp + widest + pad : 0;
        float legendH = legend.isEnabled() && !right ? text + pad : 0;
        float w = getWidth() - 2 * pad - legendW, h = getHeight() - 2 * pad - legendH;
        float r = Math.min(w, h) / 2, cx = pad + w / 2, cy = pad + h / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);

        float start = -90;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (drawSliceText) {
                double mid = Math.toRadians(start + sweep / 2);
                paint.setColor(0xFFFFFFFF);
                canvas.drawText(label(e.getXIndex()), cx + (float) Math.cos(mid) * r * 0.65f,
                        cy + (float) Math.sin(mid) * r * 0.65f + text / 3, paint);
            }
            start += sweep;
        }
        if (!legend.isEnabled()) return;
        paint.setTextAlign(Paint.Align.LEFT);
        float step = right ? text + legend.getYEntrySpace() * dp : 0;
        float x = right ? getWidth() - legendW + pad : pad;
        float y = right ? (getHeight() - entries.size() * step) / 2 : getHeight() - pad - text;
        for (int i = 0; i < entries.size(); i++) {
            String s = label(entries.get(i).getXIndex());
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + text, y + text, paint);
            paint.setColor(0xFF333333);
            canvas.drawText(s, x + text + 4 * dp, y + text * 5 / 6, paint);
            if (right) y += step;
            else x += text + 4 * dp + paint.measureText(s) + legend.getXEntrySpace() * dp;
        }
    }
}
