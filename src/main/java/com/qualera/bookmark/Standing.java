/*
 * Turns one leaderboard row, keyed by short field names, into display fields, formatting the best
 * time unless it is "0" and setting self when "me" is "1".
 */
package com.qualera.bookmark;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.SpeechTimeUtils;

public class Standing {
	public String rank;
	public String upperBound;
	public String userScore;
	public String bestScore;
	public String bestTime;
	public String username;
	public String device;
	public boolean self;

	public Standing(LinkedTreeMap<String, String> fields) {
		super();
		this.rank = fields.get("rank");
		this.username = fields.get("un");
		this.userScore = fields.get("us");
		this.bestScore = fields.get("bs");
		this.bestTime = fields.get("bt");
		// bt is treated as a whole number of seconds. A value of "0" stays as "0", and a missing
		// bt or me key throws NullPointerException.
		if(!this.bestTime.equals("0")) {
			bestTime = SpeechTimeUtils.formatShortDuration(Integer.valueOf(bestTime));
		}
		this.device= fields.get("dv");
		this.upperBound = fields.get("upp");
		self = fields.get("me").equals("1");
	}

}
