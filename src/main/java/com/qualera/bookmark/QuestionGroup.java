/*
 * Loads one subject's questions from a group element, keeps those whose topic is selected, and
 * builds up to maxQuestions Question objects in one of three orders. It then tracks the current
 * question number and the counts of views, answers and seconds as calls from ExamSession arrive;
 * number arguments below 1 mean the current question. Score, marks and correct totals are
 * recomputed only when refreshTotals runs, while topic statistics read the questions live.
 */
package com.qualera.bookmark;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

public class QuestionGroup {
	public static String
	ATTR_SUBJECT = "subject",
	ATTR_SEASON = "season",	
	ATTR_TOTAL_QUESTIONS = "totalque",
			ATTR_TOTAL_GROUPS = "totalgrp";
	
	public String subject, 
	season,
	title;
	private int questionCount, 
	remaining;
	private String[] numberLabels = null;
	private Question[] questions;
	private int viewedCount = 0; //number of unique question views
	private int answeredCount = 0;
	private int correctCount = 0;
	private double totalScore = 0;
	private double totalMarks = 0;
	private int secondsSpent = 0;
	/**
	 * 1-based; questions[currentNumber - 1] is the current question.
	 */
	private int currentNumber = 1;
	
	private ExamSession session;

	private boolean dirty = false;

	public QuestionGroup(Element groupElement, int maxQuestions, String path, boolean userSelected, boolean randomizeQuestions, ExamSession session, String[] topics, boolean equalTopics)
	{	
		this.session = session;
		subject = CommonUtils.getElementText(groupElement, ATTR_SUBJECT); //set the question group name;
		season = CommonUtils.getElementText(groupElement, ATTR_SEASON); //get the exam season
		title = CommonUtils.joinPaths(new String[]{subject, season});
		int totalGroups = Integer.valueOf(CommonUtils.getElementText(groupElement, ATTR_TOTAL_GROUPS)); //get the total number of question groups
		
		//Extract all the XML Elements corresponding to Questions from the groupElement
		NodeList questionNodes = groupElement.getElementsByTagName(Question.TAG_QUESTION_SET);
		int totalQuestions = questionNodes.getLength();//get the total number of questions in the set
		
		
		List<Node> foundQuestionNodes = new ArrayList<Node>();		
		// The topic match compares the topic text exactly as read, without the trim that Question
		// applies, and a null or empty topics array keeps every question set.
		boolean usingTopics = topics != null && topics.length > 0; 
		for(int i = 0; i < totalQuestions; i++)
		{	
			if(!usingTopics)
				foundQuestionNodes.add(questionNodes.item(i));
			else
			{
				Element questionElement = (Element)questionNodes.item(i);
				String topic = CommonUtils.getElementText(questionElement, Question.TAG_TOPIC);
				if(CommonUtils.arrayContains(topics,topic))
					foundQuestionNodes.add(questionNodes.item(i));
			}			
		}
		
		// E.g. maxQuestions 40 with 25 matching sets gives 25 questions.
		questionCount = Math.min(maxQuestions,foundQuestionNodes.size()); //get the number of questions for the session
		// With none, the error is reported through the session and questions stays null, so no
		// other method may be called on this group.
		if(questionCount == 0)
		{
			session.hasError = true;
			session.errorMessage = String.format("No question was found in \n%s %s\nthat match selected topics.\n\nPlease consider changing the \nsubject topics", subject, season);
			return;
		}
		
		questions = new Question[questionCount];		
		int questionNumber = 0;
		Element questionElement;		
		// Three orders: by shuffled group number when only userSelected is true, fully shuffled
		// when equalTopics is true, and otherwise the first questionCount sets in document order.
		if(userSelected | equalTopics)
		{
			if(!equalTopics)
			{
				// questions are taken group by group, with the groups in shuffled order
				Integer[] groupOrder = SpeechTimeUtils.toIntegerArray(CommonUtils.createRangeFromOne(totalGroups));
				groupOrder = CommonUtils.shuffleArray(groupOrder,0);
				for(int g: groupOrder)
				{
					String gp = String.valueOf(g);
					// Within one group number the sets keep their found order; both breaks stop as
					// soon as questionCount Questions exist.
					List<Element> elements = CommonUtils.filterElementsByAttribute(foundQuestionNodes, Question.ATTR_GROUP, gp);
					for (Element element : elements) 
					{
						questions[questionNumber] = new Question(questionNumber + 1, element, randomizeQuestions, path);
						questionNumber++;
						if(questionNumber == questionCount)
							break;
					}
					if(questionNumber == questionCount)
						break;
				}
				
			}
			else
			{			
				// Shuffles every found index and then keeps the first questionCount, a random
				// sample without repeats.
				Integer[] range = SpeechTimeUtils.toIntegerArray(CommonUtils.createRange(0, foundQuestionNodes.size() - 1));
				range = CommonUtils.shuffleArray(range,0);
				for (int i: range) 
					{				
						questionElement = (Element)foundQuestionNodes.get(i);
						questions[questionNumber] = new Question(questionNumber + 1, questionElement, randomizeQuestions, path);
						questionNumber++;
						if(questionNumber == questionCount)
							break;
					}
			}
				
		}
		else
			for (int i = 0; i < questionCount; i++) 
			{
				questionElement = (Element)foundQuestionNodes.get(i);
				questions[i] = new Question(i + 1, questionElement, randomizeQuestions, path);
			}
	}
	
	private void computeTotals()
	{
		correctCount = 0;
		
		double scoreSum = 0, marksSum = 0;
		for(Question question: questions)
		{
			scoreSum += question.score;
			marksSum += question.maxScore;
			
			// correctCount counts any question with a positive score, read from score rather than
			// from the correct flag.
			if(question.score > 0)
				correctCount++;
		}
		
		totalScore = scoreSum;
		totalMarks = marksSum;
	}
	
	public void setCurrentNumber(int number)
	{
		// A view is recorded only when the number changes, so question 1, current from the start,
		// is counted as viewed only after coming back to it from another number.
		if(number != currentNumber)
		{
			currentNumber = number;
			recordView(0);
		}
	}
	
	public void recordAnswer(int number, int selection)
	{
		if(number < 1)
			number = currentNumber;
		
		// attemptCount grows on every answer, while answeredCount and remaining change only on a
		// question's first answer; a later answer replaces the score.
		questions[number - 1].attemptCount++;
		
		questions[number - 1].selectOption(selection);
		
		if(!questions[number - 1].attempted)
		{
				answeredCount++;
				remaining = questionCount - answeredCount;
				questions[number - 1].attempted = true;
		}
	
	}
	
	public Question[] getQuestions()
	{
		return questions;
	}
	
	public void recordSecond(int number)
	{
		if(number < 1)
			number = currentNumber;
		
		// Question.secondsSpent is per question; secondsSpent is the total across the group.
		questions[number - 1].secondsSpent++;	
		
		secondsSpent++;
	}
	
	public String[] getNumberLabels()
	{
		// Built once and cached as "1" to "n"; the same array is returned on every call.
		if(numberLabels == null)
		{
			numberLabels = new String[questions.length];
			for(int i = 0; i < questions.length; i++)
			{
				numberLabels[i] = String.valueOf(i + 1);
			}
		}
		
		return numberLabels;
	}
	
	public int getCurrentNumber()
	{
		return currentNumber;
	}
	
	public void recordView(int number)
	{
		if(number < 1)
			number = currentNumber;
		
		// viewedCount counts distinct questions, while viewed on each question counts every view.
		if(questions[number - 1].viewed == 0)
			viewedCount++;
		
		questions[number - 1].viewed++;
		
		dirty = true;
	}
	
	public Question getCurrentQuestion()
	{
		return questions[currentNumber - 1];
	}
	
	public int getQuestionCount()
	{
		return questionCount;
	}
	
	public int getViewedCount()
	{
		return viewedCount;
	}
	
	public double getTotalScore()
	{
		return totalScore;
	}
	
	public double getTotalMarks()
	{
		return totalMarks;
	}
	
	public int getAnsweredCount()
	{
		return answeredCount;
	}
	
	public int getCorrectCount()
	{
		return correctCount;
	}
	
	public int getSecondsSpent()
	{
		return secondsSpent;
	}
	
	public void refreshTotals()
	{
		computeTotals();
	}
	
	public LinkedHashMap<String,Double[]> getTopicStats() {
		LinkedHashMap<String, Double[]> result = new LinkedHashMap<>();
		for(Question q: getQuestions())
		{
			String topic = q.topic;
			// Each value is {score sum, marks sum, question count} for the topic, kept in
			// first-seen topic order; existing arrays are updated in place.
			if(result.containsKey(topic))
			{			
				Double[] totals = result.get(topic);
				totals[0] += q.score; 
				totals[1] += q.maxScore;
				totals[2] += 1.0;
				result.put(topic, totals);				
			}
			else
				result.put(topic, new Double[]{q.score, q.maxScore, 1.0});
		}
		
		return result;
	}
}
