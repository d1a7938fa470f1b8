/*
 * Runs one exam sitting. The constructor builds a QuestionGroup for each group element, keyed by
 * subject, and later calls navigate, answer and time the question that the current group points
 * to. Navigation past a free limit is blocked until the session is unlocked, and an activation
 * dialog is shown instead. The per-group statistics getters return arrays in groupKeys order,
 * ready for ChartBuilder; score, marks and correct counts come from totals that finish()
 * recomputes.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.AppController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.MathTextConverter;
import com.qualera.ui.Dialogs;

public class ExamSession {
	
	private Map<String,QuestionGroup> groups; //all question groups
	private QuestionGroup currentGroup;
	public String[] groupKeys; //group names		
	private String currentKey;
	public  boolean completed; //whether current session is complete
	public  boolean unlocked; //whether activation is complete
	/**
	 * unlockedCount is capped at freeQuestionLimit when checked, so with unlockedCount 10 a locked
	 * session can reach only questions up to 7.
	 */
	public  int unlockedCount = 0;
	private int freeQuestionLimit = 7;
	private int groupCount;	
	public  ExamContent.ExamMode mode;
	public	boolean hasError;
	public	String errorMessage;
	
	/**
	 * groupElements, questionCounts, instructions and topics are read by the same index i, so each
	 * must have at least as many entries as groupElements. oneGroupConstraints may be null, which
	 * means false for every group.
	 */
	public ExamSession(Element[] groupElements,
			Integer[] questionCounts, 
			String[] instructions,
			boolean shuffleQuestions, 
			boolean shuffleOptions,
			ExamContent.ExamMode mode, 
			List<String[]> topics,
			Boolean[] oneGroupConstraints)
	{
		this.mode = mode;
		groups = new LinkedHashMap<String, QuestionGroup>();		
		int i = 0;
		groupCount = groupElements.length;
		groupKeys = new String[groupCount];
		for(i = 0; i < groupCount; i++)
		{
			boolean oneGroup = false;
			if(oneGroupConstraints != null)
			{
				oneGroup = oneGroupConstraints[i];
			}
			// Arguments go by position into QuestionGroup(element, maxQuestions, path,
			// userSelected, randomizeQuestions, session, topics, equalTopics): the instruction
			// string fills path, shuffleQuestions fills userSelected and shuffleOptions fills
			// randomizeQuestions.
			QuestionGroup group = new QuestionGroup(groupElements[i], 
					questionCounts[i], 
					instructions[i],
					shuffleQuestions,
					shuffleOptions,
					this,
					topics.get(i),
					oneGroup);
			// A group with no matching questions sets hasError on this session. Returning here
			// leaves later groupKeys entries null and no current group, so callers must check
			// hasError first.
			if(hasError)
				return;
			// Two groups with the same subject share one map entry, the later group, while
			// groupKeys lists the subject twice.
			groups.put(group.subject, group);			
			groupKeys[i] = group.subject;
		}
		
		setCurrentGroup(groupKeys[0]);
	}
	
	private void setCurrentGroup(String whichOne)
	{
		if(CommonUtils.arrayContains(groupKeys,whichOne))
		{
			currentKey = whichOne;
			currentGroup = groups.get(currentKey);
		}
	}
	
	private QuestionGroup getCurrentGroup()
	{
		return currentGroup;
	}

	public QuestionGroup getGroup(String whichOne)
	{
		return groups.get(whichOne);
	}
	
	public QuestionGroup answerQuestion(String whichOne, int questionNumber)
	{
		QuestionGroup group = groups.get(whichOne);
		// A locked session jumps only to questions up to min(unlockedCount, freeQuestionLimit);
		// otherwise the group is returned with its current number unchanged.
		if(unlocked || Math.min(unlockedCount,freeQuestionLimit) >= questionNumber)
			group.setCurrentNumber(questionNumber);		
		return group;
	}
	
	public String getCurrentKey()
	{
		return currentKey;
	}
	
	public void selectGroup(int index)
	{
		setCurrentGroup(groupKeys[index]);
	}
	
	public boolean moveBy(int offset, final Context context)
	{
		boolean success = false;
		QuestionGroup group = currentGroup;
		
		// A negative offset moves backwards.
		int moveTo = group.getCurrentNumber() + offset;
		/*
		 * Without activation only a limited number of questions can be reached;
		 * going past it offers the activation options instead
		 */
		if(!unlocked && (Math.min(unlockedCount,freeQuestionLimit) < moveTo))
		{			
			// Returns false after showing the dialog. The locked check comes first, so it fires
			// even when moveTo is within the group, e.g. with unlockedCount 3, current question 3
			// and offset 1.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(context.getString(R.string.hmm));
		    builder.setMessage(AppConfig.notActivatedText);
		   builder.setCancelable(false);
		    builder.setPositiveButton(context.getString(R.string.activate_name), new DialogInterface.OnClickListener() 
		    	{
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			Dialogs.showActivationOptions(context, null);
		            }
		        });
	        builder.setNegativeButton(R.string.cancel, null);
		    builder.show();
		}
		
		else if(moveTo > 0 && moveTo <= group.getQuestionCount())
		{
			// Moves only within 1..getQuestionCount(); e.g. offset -1 on question 1 gives 0, which
			// leaves the group unchanged and returns false.
			group.setCurrentNumber(moveTo);
			success = true;
		}		
		
		return success;
	}
	
	
	public String getQuestionXml(String username)
	{
		return getCurrentGroup().getCurrentQuestion().toXml(username);
	}
	
	public void recordSecondOnCurrent()
	{
		// Number 0 tells QuestionGroup to use its own current number; each call adds one second to
		// that question and to the group total.
		currentGroup.recordSecond(0);
	}
	
	public void answerCurrent(int option)
	{
		// Passing 0 targets the group's current question; option is 1-based, matching
		// Question.answerIndex.
		currentGroup.recordAnswer(0, option);			
	}
	
	public boolean isFirstQuestion()
	{
		return currentGroup.getCurrentNumber() == 1;
	}
	
	public boolean isLastQuestion()
	{
		QuestionGroup group = currentGroup;
		return group.getCurrentNumber() == group.getQuestionCount();
	}
	
	private static String[] EXPLANATION_PHRASES = new String[]{
			" Here is an explanation.",
			" Here is the reason.",
			" Let me walk you through the explanation",
			" Please pay attention as I explain the answer."
		};
	
	public String getCurrentQuestionId()
	{
		return getCurrentGroup().getCurrentQuestion().questionId;
	}
	
	public Double[] getTotalScores()
	{
		// Reads the totals last computed by finish() through refreshTotals; before that the values
		// are 0, unlike the answered, viewed and seconds counts, which are live counters.
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = groups.get(key).getTotalScore();
		}
		return result;
	}
	
	public Double[] getAnsweredCounts()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = Double.valueOf(groups.get(key).getAnsweredCount());
		}
		return result;
	}
	
	public Double[] getViewedCounts()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = Double.valueOf(groups.get(key).getViewedCount());
		}
		return result;
	}
	
	public Double[] getSecondsSpent()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = Double.valueOf(groups.get(key).getSecondsSpent());
		}
		return result;
	}
	
	public Double[] getTotalMarks()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = groups.get(key).getTotalMarks();
		}
		return result;
	}
	
	public Double[] getCorrectCounts()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = Double.valueOf(groups.get(key).getCorrectCount());
		}
		return result;
	}
	
	public Double[] getQuestionCounts()
	{
		Double[] result = new Double[groupKeys.length];
		int i = 0;
		for (String key : groupKeys) {
			result[i++] = Double.valueOf(groups.get(key).getQuestionCount());
		}
		return result;
	}
	
	public void finish()
	{
		// Marks the session complete and recomputes each group's score, marks and correct count
		// from its questions.
		completed = true;
		for (String key : groupKeys) 
		{
			groups.get(key).refreshTotals();
		}
	}
	
	public LinkedHashMap<String,LinkedHashMap<String,Double[]>> getTopicStats() 
	{
	// Maps each subject to its QuestionGroup.getTopicStats() result, which is topic to {score sum,
	// marks sum, question count}.
	LinkedHashMap<String,LinkedHashMap<String,Double[]>> result = new LinkedHashMap<>();
	for (String key : groupKeys) 
	{
	result.put(key,groups.get(key).getTopicStats());
	}
	return result;
	}
	
	public String getQuestionPrompt()
	{
		Question currentQuestion = currentGroup.getCurrentQuestion();		
		String prompt, questionText, optionsText;
		prompt = "Question " + currentGroup.getCurrentNumber() + ". \n";
		questionText = currentQuestion.questionText;		
		optionsText = "";
		// Starts one below 'A', so the pre-increment labels the first option A, the second B, and
		// so on.
		int c = 64;
		for (String opt : currentQuestion.options) {
			optionsText += "<br> Option " + Character.toString((char)(++c)) + ". " + opt;
		}
		// Only the question and option text pass through the math symbol conversion; the numbered
		// prefix is kept as is.
		prompt += MathTextConverter.convertMathSymbols(questionText + optionsText);
		return prompt;
	}
	
	public String getExplanationText()
	{
		Question currentQuestion = currentGroup.getCurrentQuestion();
		String message = currentQuestion.getFeedback();		
		String explanation = MathTextConverter.convertMathSymbols(currentQuestion.explanation);		
		Random rand = new Random();
		// A phrase and the explanation are appended only when the converted explanation is
		// non-empty and its lowercase form differs from the no_explanation string resource;
		// otherwise the feedback stands alone.
		int i = rand.nextInt(EXPLANATION_PHRASES.length);		
		//Is there an explanation?
		if(explanation.length() > 0 && !explanation.toLowerCase().equals(AppController.getInstance().getString(R.string.no_explanation)))
			message += EXPLANATION_PHRASES[i] + " \n" + explanation;
		
		return message;
	}
}
