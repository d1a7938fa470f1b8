/*
 * Builds one subject's list of theory questions from a section element and tracks which question
 * is current, how often each was viewed and how long was spent on it. The constructor walks the
 * qnodes children and flattens nested groups into a single array through the recursive collect. An
 * optional topic filter and a cap on top-level nodes limit what is taken. Navigation uses 1-based
 * indices into that array. Score, mark and answer totals are stale until recalculate runs, while
 * views and seconds are counted as they happen.
 */
package com.qualera.bookmark;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.qualera.gen.CommonUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Section {
	private int totalQuestions;
	private String basePath;
	public String subject;
	public String season;
	public String title;
	private int questionCount;
	private ArrayList<Question2> questions = new ArrayList<Question2>();
	/**
	 * Indexed by currentIndex - 1. It stays null when no question matched, and the accessors that
	 * use it then fail.
	 */
	private Question2[] questionArray;
	private String[] labels = null;
	private int viewedCount = 0;
	private int gradedCount;

	private double score = 0;
	private double marks = 0;
	private double gradableMarks = 0;
	private int secondsSpent = 0;
	private int answeredCount = 0;
	private int currentIndex = 1;
	 private boolean modified = false;
	SubjectBank parent;
	/**
	 * Elements tagged queset become questions, and any other element is searched through its
	 * element children. Numbering joins each level's ntxt with "/", so a parent "2" and child "b"
	 * give "2/b". A null topics array accepts every question.
	 */
	private void collect(Node nd, String[] topics, String parentNumbering) {
		Element  element = (Element) nd;
		String numbering = parentNumbering + (parentNumbering.length() > 0 ? "/" : "") + element.getAttribute("ntxt");
		if ( element.getTagName().equals("queset")) {
			if (topics == null || CommonUtils.arrayContains(topics,CommonUtils.getElementText(element, "top") )) {
				Question2 q = new Question2(element, basePath, numbering);
				questions.add(q);
			}
		} else {
			NodeList nodes = nd.getChildNodes();
			int t = nodes.getLength();
			for (int i = 0; i < t; i++) {
				Node n = nodes.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE ) {
		 			collect(n, topics, numbering);
		 			}  
			}
		}
	}
	/**
	 * count caps the top-level element nodes that are visited, not the number of questions. One
	 * node may yield several questions or none after topic filtering. The totalsubque value read
	 * here is overwritten with the real question count when any are found.
	 */
	public Section(Element sectionElement, int count, String path,
			SubjectBank subBank, String[] topics) {
		basePath = path;
		parent = subBank;
		subject = CommonUtils.getElementText(sectionElement, "subject");
		season = CommonUtils.getElementText(sectionElement, "season");
		title = CommonUtils.joinPaths(new String[] {subject, season});
		questionCount = Integer.valueOf(CommonUtils.getElementText(sectionElement, "totalque"));
		questionCount = Math.min(count, questionCount);
		totalQuestions = Integer.valueOf(CommonUtils.getElementText(sectionElement,  "totalsubque"));
		Node outer = sectionElement.getElementsByTagName("qnodes").item(0);
		NodeList nodes = outer.getChildNodes();
		int t =nodes.getLength();
		int i = 0;
		for (int k = 0; k < t; k++) {
			Node nd = nodes.item(k);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				collect(nd, topics, "");
				i++;
				if (i == questionCount) break;
			}
			}
		questionCount = i;
		i = 0;
		// Reports the empty result through the parent bank's error fields. The bank's constructor
		// checks these right after building each section.
		if (questions.size() == 0) {
			this.parent.hasError = true;
			this.parent.errorMessage = String.format("No question was found in \n" +
		 "%s %s\n" +
		"that match settings.\n\n" +
		  "Please consider changing the \n"  +
		"subject setting", subject, season);
		} else {
			totalQuestions = questions.size();		
			questionArray = new Question2[totalQuestions];
			for (Question2 question: questions) {
				questionArray[i] = question;
				i++;
				if (!question.grading.equals(Question2.Grading.NONE)) {
					gradedCount++;}
			}
		}
	}
	
	/**
	 * Counts a view only when the index actually changes. The index is not range-checked here.
	 */
	public void setCurrentIndex(int index) {
		if (index != currentIndex) {
			currentIndex = index;
			markViewed(0);
	}
	}
	public Question2[] getQuestions() {
		return questionArray;
	}
	/**
	 * Any value below 1 means the current question. The seconds are added both to that question
	 * and to the section total.
	 */
	public void recordSecond(int which) {
		if (which < 1) {
			which= currentIndex;
		}
		questionArray[which - 1].secondsSpent++;
		secondsSpent++;
		
	}
	/**
	 * Built once as "1".."n" and then reused.
	 */
	public String[] getLabels() {
		if (labels == null) {
			labels = new String[questionArray.length];
			for (int i = 0; i < questionArray.length; i++) {
				labels[i] = String.valueOf(i + 1);
			}}
		return labels;
	}
	public int getCurrentIndex() {
		return currentIndex;
	}
	/**
	 * viewedCount rises only on a question's first view, while views counts every visit.
	 */
	public void markViewed(int i) {
		if (i < 1) {
			i= currentIndex;
		}
		if (questionArray[i - 1].views == 0) {
			viewedCount++;
		}
		questionArray[i - 1].views++;
		modified = true;
	}
	public Question2 getCurrentQuestion() {
		return questionArray[currentIndex - 1];
	}
	public int getTotalQuestions() {
		return totalQuestions;
	}
	public int getViewedCount() {
		return viewedCount;
	}
	public double getScore() {
		return score;
	}
	public double getGradableMarks() {
		return gradableMarks;
	}
	public int getSecondsSpent() {
		return secondsSpent;
	}
	public int getGradedCount() {
		return gradedCount;
	}
	public int getAnsweredCount() {
		return answeredCount;
	}
	/**
	 * Resets and rebuilds the totals from the questions. gradedCount is left alone because it is
	 * fixed at construction.
	 */
	public void recalculate() {
		viewedCount = 0;
		marks = 0;
		gradableMarks = 0;
		score = 0;
		secondsSpent = 0;
		answeredCount = 0;
		for(Question2 q: questionArray) {
			score += q.computeScore();
			marks += q.getMarks();
			gradableMarks += q.getPossibleMarks();
			secondsSpent += q.secondsSpent;
			if (q.isViewed()) {viewedCount++;}
			if (q.isAnswered()) {answeredCount++;}
		}
	}
	/**
	 * Each topic maps to [score, marks, question count]. Two questions in one topic scoring 1 and
	 * 2 out of 3 each give [3.0, 6.0, 2.0].
	 */
	public LinkedHashMap<String, Double[]> getTopicStats() {
		LinkedHashMap<String,Double[]> stats = new LinkedHashMap<String,Double[]>();
		for (Question2 q: questionArray) {
			String topic = q.topic;
			if (stats.containsKey(topic)) {
				stats.get(topic)[0] += q.computeScore();
				stats.get(topic)[1] += q.getMarks();
				stats.get(topic)[2] += 1.0;
			} else {
				stats.put(topic, new Double[] {q.computeScore(), q.getMarks(), 1.0});
			}
		}
		return stats;
	}

}
