/*
 * Holds one applicant-count record for an institution, split into first to fourth choice counts.
 * It renders the record either as a pie chart of the four counts or as heading and description
 * text.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.qualera.gen.SpeechTimeUtils;

public class ChoiceCard {
	
	public String applicantType;
	public String institution;
	public int applicantCount;
	public int firstChoice;
	public int secondChoice;
	public int thirdChoice;
	public int fourthChoice;
	public int rank;
	
	/**
	 * Parameter order differs from field order: rank comes before applicantCount, so positional
	 * callers must pass them in that order.
	 */
	public ChoiceCard(String applicantType,
			String institution,
			int firstChoice,
			int secondChoice,
			int thirdChoice,
			int fourthChoice,
			int rank,
			int applicantCount)
	{
		this.applicantType = applicantType;
		this.institution = institution;
		this.applicantCount = applicantCount;
		this.firstChoice = firstChoice;
		this.secondChoice = secondChoice;
		this.thirdChoice = thirdChoice;
		this.fourthChoice = fourthChoice;
		this.rank = rank;
	}
	
	public View createChartView(Context c)
	{
		ChartBuilder builder = new ChartBuilder(c);
		Double[] data = new Double[] {Double.valueOf(firstChoice),
				Double.valueOf(secondChoice),
				Double.valueOf(thirdChoice),
				Double.valueOf(fourthChoice)
			};
		// Each legend label carries its count formatted by SpeechTimeUtils.formatThousands; slice
		// text is disabled in ChartBuilder.pieChart, so the legend is where the counts appear.
		final String[] labels = new String[] { 
				"1st Choice - " + SpeechTimeUtils.formatThousands(firstChoice), 
				"2nd Choice - " + SpeechTimeUtils.formatThousands(secondChoice), 
				"3rd Choice - " + SpeechTimeUtils.formatThousands(thirdChoice), 
				"4th Choice - " + SpeechTimeUtils.formatThousands(fourthChoice)
				};
		View chart = builder.pieChart(data, labels, " ");
		LinearLayout container = new LinearLayout(c);
		LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(cp);
		// The chart gets a fixed height of 500 pixels inside a full-width container whose height
		// wraps that child.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
		container.addView(chart,params);
		return container;
	}
	
	public String getHeading()
	{
		return String.format("Number of %s applicant to the %s",applicantType,institution);
	}
	
	public String getDescription()
	{
		// The heading comes first, then one line per choice with the raw counts, unformatted
		// unlike the chart labels.
		return String.format("%s \n1st Choice: %s\n2nd Choice: %s\n3rd Choice: %s\n4th Choice: %s",
				getHeading(),
				firstChoice,
				secondChoice,
				thirdChoice,
				fourthChoice);
	
	}	
}
