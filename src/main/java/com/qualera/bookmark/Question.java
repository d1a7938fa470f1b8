/*
 * Turns one question element into display text, options, answer position, marks and topic,
 * optionally shuffling the options while keeping answerIndex on the right one. A QuestionGroup
 * then stores the learner's choice, views, attempts and seconds in the public fields, and the
 * result, feedback and bookmark-XML methods read that state. Option numbers here are 1-based, and
 * 0 means nothing is selected.
 */
package com.qualera.bookmark;

import com.google.common.primitives.Ints;

import java.sql.Timestamp;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.MathTextConverter;
import com.qualera.gen.RegexReplacer;
import com.qualera.gen.SpeechTimeUtils;

public class Question {

	public static String TAG_QUESTION = "que",
			TAG_OPTION = "opt",
			TAG_ANSWER = "ans",
			TAG_SOLUTION = "sol",
			TAG_TOPIC = "top",
			TAG_QUESTION_SET = "queset";
	public static String ATTR_ID = "id",
			ATTR_OPTION_COUNT = "nopt",
			ATTR_GROUP = "grp",
			ATTR_MARKS = "mrk";
	static String SEPARATOR = "<|>";
	public static String QUESTION_ELEMENT = "que";
	
	public String[] options;
	public String questionId, 
	questionText, 
	explanation,
	topic;
	public int questionNumber, optionCount, answerIndex, group;
	public double maxScore;
	
	private int selectedOption = 0;	
	public boolean attempted = false;
	public boolean correct = false;
	public int viewed = 0;	
	public int attemptCount = 0;	
	public int secondsSpent = 0;
	public double score = 0;
	private String summary = "";
	public String note = "";
	
	public Question(int number, Element questionElement, boolean shuffle, String path)
	{
		maxScore = 1;
		
		questionNumber = number;		
		questionId = questionElement.getAttribute(ATTR_ID).trim(); //set the questionId		
		// id, nopt and grp are attributes; a missing or non-numeric nopt or grp throws
		// NumberFormatException.
		optionCount = Integer.valueOf(questionElement.getAttribute(ATTR_OPTION_COUNT).trim()); //set the optionCount
		group = Integer.valueOf(questionElement.getAttribute(ATTR_GROUP).trim());		
		questionText = resolveImagePaths(
				CommonUtils.getElementText(questionElement, TAG_QUESTION),
				path);		
		answerIndex = Integer.valueOf(CommonUtils.getElementText(questionElement, TAG_ANSWER));		
		explanation = resolveImagePaths(CommonUtils.getElementText(questionElement, TAG_SOLUTION), path);		
		// Marks are read as child-element text under the mrk name, through the same helper as the
		// other child texts, and replace the default of 1.
		maxScore = Double.valueOf(CommonUtils.getElementText(questionElement, ATTR_MARKS).trim());
		topic = CommonUtils.getElementText(questionElement, TAG_TOPIC).trim();
		
		/*
		 * Store the options of the question, each one at its (possibly shuffled) position
		 */
		options = new String[optionCount];
		
		// order[k] holds the original option number shown at position k; a shuffled order {3,1,2}
		// with original answer 1 gives answerIndex = indexOf(1) + 1 = 2.
		Integer[] range = SpeechTimeUtils.toIntegerArray(CommonUtils.createRange(1, optionCount));		
		int[] order;
		if(shuffle)
		{
			range = CommonUtils.shuffleArray(range, 0);
			order = SpeechTimeUtils.unboxIntegers(range);
			// An answer outside the shuffled numbers gives indexOf -1, so answerIndex becomes 0,
			// the same value as no selection.
			answerIndex = Ints.indexOf(order, answerIndex) + 1;
		}
		else
			order = SpeechTimeUtils.unboxIntegers(range);			
		
		NodeList optionElements = questionElement.getElementsByTagName(TAG_OPTION);		
        for(int i = 0; i < optionCount; i++)
        {
        	// Original option i+1 lands at its position in order: with {3,1,2}, option 1 goes to
        	// index 1, option 2 to index 2 and option 3 to index 0. The element must contain at
        	// least optionCount opt descendants.
        	options[Ints.indexOf(order, i + 1)] = resolveImagePaths(
        			optionElements.item(i).getTextContent(),
        			path); 
        }		
	}
	

	private String[] correctMessages = new String[]{
		"You got this right!",
		"You are absolutely correct!",
		"Yes! That is correct!",
		"You are correct! Smart you!",
		"This is amazing - you got this right!",
		"Splendid! You are not incorrect!"
	};
	
	private String[] wrongMessages = new String[]{
		"You missed it!",
		"Oops! You got it wrong.",
		"Ho hum! You got this wrong.",
		"Oh no! That is wrong.",
		"Sorry to say - you missed this one.",
		"You chose a wrong option.",
		"Oh! What a miss!"
	};
	
	private String[] unattemptedMessages = new String[]{
			"Oh! This question wasn't attempted.",
			"You couldn't crack this one.",
			"You lost some marks for not attempting this.",
			"Unattempted!"
		};
	
	public static String resolveImagePaths(String text, final String path)
	{		
		// each src="..." image path is rewritten with forward slashes and placed under the given path
		RegexReplacer r = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")"){
			@Override
			public String getReplacement() {
				String image = group(1).replace("\\", "/");
				return CommonUtils.joinPaths(new String[]{path, image});
			}
		};
		
		// Paths with characters other than word characters, slashes, backslashes and whitespace,
		// or with more than one dot, do not match and are returned unchanged.
		return r.replaceAll(text);
	}
	
	public int getSelectedOption()
	{
		return this.selectedOption;
	}
	
	public String toXml(String username)
	{
		/*
		 * <bm tm="..." user="..." id="...">
		 * <item>
		 * <![CDATA[
		 * 	<div>
		 * 		<h3>Topic</h3>
		 * 		<h3>Question</h3>
		 * 		<h3>Options</h3>
		 * 		<h3>Answer</h3>
		 * 		<h3>Explanation</h3>
		 * 	</div>
		 * ]]>
		 *  </item>
		 * </bm>
		 */
		
		String formatOpt = "<li>%1$s</li>";
		String optTag = "";
		for(String opt: options)
			optTag += String.format(formatOpt,opt);
		optTag = String.format("<ol type='A'>%1$s</ol>",optTag);
		
		String formatCon = "<h3>%1$s</h3>%2$s";
		String topicTag = (topic == null | topic.length() == 0) ? "" : String.format(formatCon,"Topic",topic);
		String queTag = String.format(formatCon,"Question",questionText);
		String optsTag = String.format(formatCon,"Options",optTag);
		// 64 + answerIndex gives the letter: answerIndex 2 becomes B.
		String ansTag = String.format(formatCon,"Answer",Character.toString((char) (64 + answerIndex)));
		// The Explanation section is included only if the plain-text form of the explanation is
		// non-empty, but the original markup is what gets inserted.
		String exTag = MathTextConverter.toPlainText(explanation);
		if(exTag.length() > 0)
			exTag = String.format(formatCon,"Explanation",explanation);
		
		String divTag = String.format("<div>%1$s%2$s%3$s%4$s%5$s</div>",
				topicTag,
				queTag,
				optsTag,
				ansTag,
				exTag);
		String itemTag = String.format("<item><![CDATA[%s]]></item>",divTag);
		// tm is the current time in epoch milliseconds, and id prefixes the questionId with Obj
		// and a backslash.
		return String.format("<bm tm=\"%1$s\" user=\"%2$s\" id=\"%3$s\" >%4$s</bm>",
				String.valueOf(new Timestamp(System.currentTimeMillis()).getTime()),
				username,
				"Obj\\" + questionId,
				itemTag);
	}
	
	public void selectOption(int option)
	{
		// Compared against answerIndex after any shuffling, so option is the displayed 1-based
		// position; selecting again overwrites the earlier score.
		if(option == answerIndex)
		{
			correct = true;
			score = maxScore;
		}
		else
		{
			correct = false;
			score = 0;
		}
		
		this.selectedOption = option; 
	}
	
	public String getResultSummary()
	{
		// A wrong result counts as Unattempted only when no option was ever selected, i.e.
		// selectedOption is 0.
		String remark = correct ? "Correct" : getSelectedOption() == 0 ? "Unattempted" : "Wrong";
		String score = String.format("%1$s/%2$s", this.score, maxScore);
		String time = SpeechTimeUtils.formatShortDuration(secondsSpent);
		// summary keeps the plain-text line, while the returned value is the HTML that
		// AppConfig.buildScoreHtml builds from the same parts.
		summary = String.format("Score: %1$s | Time: %2$s | Remark: %3$s", score,time, remark);
		return AppConfig.buildScoreHtml(score, time, remark);
	}
	
	public String getFeedback() {
		Random rand = new Random();
		int i;
		
		String mssg;
		
		if(correct)
		{
			i = rand.nextInt(correctMessages.length);
			mssg = correctMessages[i];			
		}
		else if(getSelectedOption() == 0)
		{
			i = rand.nextInt(unattemptedMessages.length);
			mssg = unattemptedMessages[i];
		}
		else
		{
			i = rand.nextInt(wrongMessages.length);
			mssg = wrongMessages[i];
		}
		
		// Every feedback ends with the correct letter, e.g. answerIndex 3 gives option C.
		mssg += " The answer is option " + Character.toString((char) (64 + answerIndex)) + ".";
		
		return mssg;
	}
}
