/*
 * Holds one Section per theory subject, keyed and ordered by subject name, and passes navigation,
 * answers and per-second timing to the current section. Moving to a question is gated: unless
 * activated is set, indices above min(allowance, 3) are refused. goToQuestion shows a dialog
 * offering activation when it refuses a move. gradeAll must run before the per-subject score, mark
 * and answer arrays hold final values, since those come from each Section's last recalculate.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.MathTextConverter;
import com.qualera.ui.Dialogs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SubjectBank {
	private int count;
	private Map<String, Section> sections;
	public String[] subjectIds;
	private String currentSubject;
	private Section currentSection;
	public boolean activated ;
	public int allowance = 0;
	/**
	 * Non-activated users can open at most this many questions, however large allowance is.
	 */
	private int allowanceCap = 3;
	public ExamContent.ExamMode mode;
	public boolean finished;
	public boolean hasError;
	public String errorMessage;
		/**
		 * The arrays and topics list are read in parallel by index with sbjNodes. If a section
		 * reports an error, construction stops at once: the later subjectIds stay null and no
		 * current subject is set.
		 */
		public SubjectBank(Element[] sbjNodes , Integer[] questionCounts, String[] paths,
				final ExamContent.ExamMode mode, List<String[]> topics) {
			sections = new LinkedHashMap<String, Section>();
			this.mode = mode;
			count = sbjNodes.length;
			subjectIds =  new String[count];
			for(int i=0; i < count; i++) {
				Section sect = new Section(sbjNodes[i], questionCounts[i], paths[i], this, topics.get(i));
				if (hasError) {
					return;
					} else {
				sections.put(sect.subject, sect);
				subjectIds[i] = sect.subject;
				}

			}
			this.setSubject(subjectIds[0]);
		}
	/**
	 * Ignores names not in subjectIds and keeps the current section.
	 */
	private void setSubject(String s) {
        if (CommonUtils.arrayContains(subjectIds, s)) {
        	currentSubject = s;
            currentSection = sections.get(currentSubject);}
        }
	private Section getCurrentSection() {
		return currentSection;
	}
	public Section getSection(String s) {
		return  sections.get(s);
	}
	/**
	 * With activated false and allowance 5, only n up to min(5, 3) = 3 changes the index. The
	 * section is returned whether or not the move happened.
	 */
	public Section openSection(String s, int n) {
		Section sect =  sections.get(s);
		if(activated || (Math.min(allowance, allowanceCap) >= n)) {
			sect.setCurrentIndex(n);}
		return sect;
	}
	public String getCurrentSubject() {
		return currentSubject;
	}
	public void selectSubjectAt(int i) {
		this.setSubject(subjectIds[i]);
	}
	
	/**
	 * n is an offset from the current index. The activation gate is checked before the range
	 * check. From question 3 with n = 1, no activation and allowance 3, the target 4 exceeds the
	 * cap, so the dialog is shown and false is returned. An allowed target outside 1..total also
	 * returns false without any message.
	 */
	public boolean goToQuestion(int n, final Context context) {
		boolean success = false;
		Section sect = this.currentSection;
		int i = sect.getCurrentIndex() + n;
		if(!activated && Math.min(allowance, allowanceCap) < i ) {
			AlertDialog.Builder al = new AlertDialog.Builder(context);
			al.setTitle(context.getString(R.string.hmm));
			String gString = AppConfig.notActivatedText;
			al.setMessage(gString);
			al.setCancelable(false);
			al.setPositiveButton(context.getString(R.string.activate_name),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton){
						Dialogs.showActivationOptions(context, null);
						}});
					al.setNegativeButton(R.string.cancel, null); 
			al.show();
		} else {
		if (i > 0 && i <= sect.getTotalQuestions()) {
			sect.setCurrentIndex(i);
			success = true;
		} }
		return success;
	}

	
	public void recordSecondOnCurrent() {
		currentSection.recordSecond(0);
	}
	public void setAnswer(String s) {
		this.getCurrentSection().getCurrentQuestion().userAnswer = s;
	}
	public String getXml(String username) {
		return getCurrentSection().getCurrentQuestion().toXml(username);
	}
	public boolean isFirst() {
		return currentSection.getCurrentIndex() == 1;
	}
	public boolean isLast() {
		Section curS =  currentSection;
		return (curS.getCurrentIndex() == curS.getTotalQuestions());
		
	}
	public String getCurrentId() {
		return getCurrentSection().getCurrentQuestion().id;
	}
    /**
     * The values come from each section's last recalculate, so they read 0 until gradeAll has run.
     */
    public Double[] getScores() {
    	Double[] tScores = new Double[subjectIds.length];
    	int i = 0;
    	for(String id: subjectIds) {
    		tScores[i] = sections.get(id).getScore();
    		i++;
    	}
    	return tScores;
    	}
    /**
     * Sized by count rather than subjectIds.length. The constructor makes both the same.
     */
    public Double[] getGradedCounts() {
    	Double[] tTotals = new Double[count];
    	int i = 0;
    	for(String id: subjectIds) {
    		tTotals[i] = sections.get(id).getGradedCount() * 1.0;
    		i++;
    	}
    	return tTotals;
    	}
    public Double[] getAnsweredCounts() {
    	Double[] tTotals = new Double[subjectIds.length];
    	int i = 0;
    	for(String id: subjectIds) {
    		tTotals[i] = sections.get(id).getAnsweredCount()*1.0;
    		i++;
    	}
    	return tTotals;
    	}
    public Double[] getViewedCounts() {
    	Double[] tTotals = new Double[subjectIds.length];
    	int i = 0;
    	for(String id: subjectIds) {
    		tTotals[i] = sections.get(id).getViewedCount()*1.0;
    		i++;}
    	return tTotals;
    	}
    public Double[] getSecondsSpent() {
    	Double[] tTotals = new Double[subjectIds.length];
    	int i = 0;
    	for(String id: subjectIds) {
    		tTotals[i] = sections.get(id).getSecondsSpent()*1.0;
    		i++;
    	}
    	return tTotals;
    	}

    public Double[] getGradableMarks() {
    	Double[] tMarks = new Double[count];
    	int i = 0;
    	for(String id: subjectIds) {
    		tMarks[i] = sections.get(id).getGradableMarks();
    		i++;
    	}
    	return tMarks;
    	}

    public Double[] getTotalCounts() {
      	Double[] tTotals = new Double[subjectIds.length];
    	int i = 0;
    	for(String id: subjectIds) {
    		tTotals[i] = sections.get(id).getTotalQuestions()*1.0;
    		i++;
    	}
    	return tTotals;
    	}
    /**
     * Marks the bank finished and recomputes every section's totals. ExamSession2.end calls this.
     */
    public void gradeAll() {
    	this.finished = true;
        for(String id: subjectIds) {
        	sections.get(id).recalculate();
    	}
    	}
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getStatistics() {
    	LinkedHashMap<String, LinkedHashMap<String, Double[]>> stStats = new LinkedHashMap<String,LinkedHashMap<String, Double[]>>();
        for(String id: subjectIds) {
        	stStats.put(id, sections.get(id).getTopicStats());
    	}
		return stStats;
	}
	/**
	 * Numbering "2/b" becomes the prefix "2 b. " ahead of the converted question text.
	 */
	public String getCurrentTitle() {
		Question2 q = currentSection.getCurrentQuestion();
		String title = MathTextConverter.convertMathSymbols(q.question);
		String start = q.numbering.replace("/", " ");
		return start +". " + title;
	}
	public String getCurrentSolution() {
		return MathTextConverter.convertMathSymbols(currentSection.getCurrentQuestion().solution);
	}
}
