/*
 * Holds one theory question read from an XML element, together with the user's answer, view count
 * and time spent on it. The constructor fills the text fields and rewrites image paths against a
 * base path. Afterwards computeScore grades the user's answer by the question's Grading mode.
 * isCorrect, getFeedback and the Section totals all call computeScore again rather than caching
 * it. toXml wraps the question, its topic, final answer and explanation as HTML inside a CDATA
 * block for export.
 */
package com.qualera.bookmark;

import java.sql.Timestamp;

import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.MathTextConverter;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.SpeechTimeUtils;

import org.w3c.dom.Element;

public class Question2 {
	public String id;
	public String question;
	public String topic;
	public String solution;
	public String finalAnswer;
	public Grading grading;
	private double marks;
	private double score;
	private boolean answered = false;
	public int views = 0;
	public String userAnswer;
	public int secondsSpent = 0;
	public String numberText;
	public String numbering;
	/**
	 * NONE scores 0 and offers 0 possible marks. FINAL needs an exact match that ignores case and
	 * whitespace. CLOSENESS scales the marks by text similarity.
	 */
	public static enum Grading {
		FINAL, CLOSENESS, NONE}
	/**
	 * Reads the child elements que, top, sol, ans, gpn and mrk. gpn must spell an enum constant
	 * exactly or valueOf throws IllegalArgumentException, and mrk must parse as a double or a
	 * NumberFormatException follows.
	 */
	public Question2(Element element, String path, String numbering) {
		super();
		userAnswer = "";
		question = "";
		topic = "";
		solution = "";
		finalAnswer = "";
		grading = Grading.NONE;
	  id = element.getAttribute("id").trim();
      question = resolveImages(CommonUtils.getElementText(element, "que"), path);
      topic =  CommonUtils.getElementText(element, "top");
      solution = resolveImages(CommonUtils.getElementText(element,  "sol"), path);
      finalAnswer =  CommonUtils.getElementText(element,  "ans");
      grading =  Question2.Grading.valueOf(CommonUtils.getElementText(element, "gpn"));
      marks =  Double.valueOf(CommonUtils.getElementText(element,  "mrk"));
      numberText = element.getAttribute("ntxt");
      this.numbering = numbering;
	}
	/**
	 * Matches src="..." values made of word characters, slashes, backslashes and spaces that end
	 * in an extension, and turns backslashes into slashes before joining under root. For example
	 * src="img\a.png" with root "q" becomes the join of "q" and "img/a.png".
	 */
	private static String resolveImages(final String text, final String root) {
		RegexReplacer rep = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {

			@Override
			public String getReplacement() {
				String src = this.group(1);
				src = src.replace("\\", "/");
				return CommonUtils.joinPaths(new String[] {root, src});
			}

		};
		return rep.replaceAll(text);
	}
	public String toXml(String username) {
		long time =  new Timestamp(System.currentTimeMillis()).getTime(); 
		// item field
		String fAns = finalAnswer.length() == 0? "" : String.format("<h3>Final Answer</h3>%s", finalAnswer);
		String plainSolution = MathTextConverter.toPlainText(solution).trim();
		// The explanation heading is added only when the solution has visible text once math
		// markup is stripped. The markup form is what gets inserted.
		String  xSol = plainSolution.length() > 0 ? String.format("<h3>Explanation</h3>%s",solution) : plainSolution;
		String itemText = String.format("<div>%s<h3>Question</h3>%s%s%s</div>",
				topic.length() == 0?"" : String.format("<h3>Topic</h3>%s", topic), 
				question, fAns,xSol);
		// The exported id is prefixed with "Theory\", and the time stamp is the current epoch
		// milliseconds.
		return String.format("<bm tm=\"%s\" user=\"%s\"><id><![CDATA[%s]]></id><item><![CDATA[%s]]></item></bm>", 
				String.valueOf(time), username, "Theory\\" + id, itemText);
	}
	public boolean isViewed() {
		return views > 0;
	}
	/**
	 * Re-derives the flag from userAnswer on every call, so an answer set or cleared later is seen
	 * at once.
	 */
	public boolean isAnswered() {
		answered = userAnswer.length() > 0;
		return answered;
	}
	public double getPossibleMarks() {
		return grading.equals(Grading.NONE) ? 0 :  marks;
	}
	public double getMarks() {
		return grading.equals(Grading.NONE) ? marks : marks;
	}
	/**
	 * CLOSENESS compares the user's answer with the plain-text solution rather than with
	 * finalAnswer. With marks 4 and similarity 0.5, the score is 2.0. The result is also stored in
	 * score, which getFeedback reads back.
	 */
	public double computeScore() {
		String sol = MathTextConverter.toPlainText(solution);
		if (grading.equals(Grading.NONE)) {
			score = 0;
		} else if (grading.equals(Grading.FINAL)) {
			if (TextSimilarity.equalsIgnoreSpaces(finalAnswer, userAnswer)) {
				score = marks;
			} else {
				score = 0.0;
			}
		} else if (grading.equals(Grading.CLOSENESS)) {
			if (userAnswer.length() == 0) {
				score = 0.0;
			} else {
				score = SpeechTimeUtils.roundTo(marks * TextSimilarity.cosineSimilarity(sol, userAnswer), 2);
			}
		}
		return score;
	}
	/**
	 * Under CLOSENESS, any non-zero similarity counts as correct.
	 */
	public boolean isCorrect() {
		return computeScore() > 0;
	}
	public boolean isGradable() {
		return !(grading.equals(Grading.NONE));
	}
	public String getGradingLabel() {
		return grading.equals(Grading.NONE)
				? "Not Gradable" :
			grading.equals(Grading.CLOSENESS)
     		? "Provide Your Answer" :"Provide Final Answer";
	}
	/**
	 * Branch order matters: a question with neither solution text nor a final answer reports "?"
	 * before grading is considered, and an empty answer to a gradable question is reported as
	 * unattempted. With a CLOSENESS score of 2.0 out of 4, the remark is "50.0 % close to our
	 * answer".
	 */
	public String getFeedback()  {
		String timeSpent = SpeechTimeUtils.formatShortDuration(secondsSpent);
		String score, remark;
		  if ((MathTextConverter.toPlainText(solution).length() == 0) && finalAnswer.length() == 0) {
			  score = String.format("Score: ?/%s", this.getMarks());
			  remark =  ("No solution is provided");
		  } else {
			  if ((grading.equals(Grading.CLOSENESS)  || grading.equals(Grading.FINAL)) &&( !isAnswered())) {
				  score = String.format("Score: %s/%s",   this.computeScore(), this.getMarks());
				  remark =  "Unattempted";
			  } else if (grading.equals(Grading.CLOSENESS)) {
				  score =  String.format("Score: %s/%s",   this.computeScore(), this.getMarks());
				  remark = String.format("%s %s close to our answer",
							  SpeechTimeUtils.roundTo(100 * this.computeScore() / this.getMarks(), 1), "%");
			   } else if (grading.equals(Grading.FINAL)) {
				   score = String.format("Score: %s/%s",   this.computeScore(), this.getMarks());
				   // Relies on computeScore in the previous statement having just refreshed the
				   // score field.
				   remark = this.score == 0.0 ? "Wrong final answer" :
					   				  "Correct final answer";
			  } else {
				  score= String.format("Score: ?/%s", this.getMarks());
			  remark = "Ungradable";
			  }
		  }
		  return AppConfig.buildScoreHtml(score,timeSpent, remark);
			}

}
