/*
 * Builds MPAndroidChart bar and pie views from parallel value and label arrays, sharing one color
 * array and one animation duration across both kinds of chart. Values become entries whose x index
 * is their array position, so labels[i] names data[i]. The public colors and animationDuration
 * fields can be changed before a chart is built.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {
	
	private Context context;
	public int[] colors;
	public int animationDuration;
	
	public ChartBuilder(Context context)
	{
		this.context = context;
		// Defaults are the library's colorful palette and a 1000 ms animation; both fields are
		// read each time a chart is built, so a later change affects only charts built afterwards.
		colors = ColorTemplate.COLORFUL_COLORS;
		animationDuration = 1000;
	}
	
	public static List<BarEntry> toBarEntries(Double[] values)
	{
		List<BarEntry> result = new ArrayList<>();
		int i = 0;
		// Unboxing each Double means a null element throws NullPointerException; the running i
		// gives each value its position as the x index.
		for (double v : values)
			result.add(new BarEntry((float)v, i++));
		return result;
	}
	
	public static List<Entry> toEntries(Double[] values)
	{
		List<Entry> result = new ArrayList<>();
		int i = 0;
		for (double v : values)
			result.add(new Entry((float)v, i++));
		return result;
	}
	
	public View barChart(Double[] data, String[] labels, String dataLabel)
	{
		BarChart chart = new BarChart(context);
		// An empty description hides the caption text; the left axis starts at zero and is the
		// only value axis drawn.
		chart.setDescription("");
		chart.setClickable(false);
		chart.getLegend().setEnabled(false);
		chart.getXAxis().setDrawGridLines(false);
		chart.getAxisLeft().setDrawGridLines(true);
		chart.getAxisRight().setEnabled(false);
		chart.getAxisLeft().setStartAtZero(true);
		
		BarDataSet set = new BarDataSet(toBarEntries(data), dataLabel);
		set.setColors(colors);
		BarData bd = new BarData(labels, set);
		chart.setData(bd);
		
		chart.animateY(animationDuration);
		
		return chart;
	}
	
	public View pieChart(Double[] data, String[] labels, String dataLabel)
	{
		PieChart chart = new PieChart(context);
		chart.setDescription("");
		chart.setRotationEnabled(false);
		chart.setDrawSliceText(false);
		Legend legend = chart.getLegend();
		legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
		
		PieDataSet set = new PieDataSet(toEntries(data), dataLabel);
		set.setColors(colors);
		PieData pd = new PieData(labels, set);
		chart.setData(pd);
		
		// Both the X and Y animations run for the same duration.
		chart.animateY(animationDuration);
		chart.animateX(animationDuration);
		
		return chart;
	}
	
	
	
}
