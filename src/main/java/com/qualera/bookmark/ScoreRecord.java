/*
 * Reads one score element's user, total score, total marks and epoch-millisecond date attributes
 * into display strings.
 */
package com.qualera.bookmark;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.nodes.Element;

public class ScoreRecord {
	public String userName, 
	scoreSummary;
	public String dateMillis,
	formattedDate;
	
	public ScoreRecord(Element scoreElement)
	{		
		userName = scoreElement.attr("user");
		scoreSummary = "Score: " + scoreElement.attr("tsc") + "/" + scoreElement.attr("tmrk");
		dateMillis = scoreElement.attr("date");
		// A non-numeric date attribute throws NumberFormatException.
		Date date = new Date(Long.valueOf(dateMillis));
		formattedDate = new SimpleDateFormat("dd-MM-yyy").format(date);
	}
}
