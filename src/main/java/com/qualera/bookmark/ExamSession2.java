/*
 * Presents one exam to the screens through a single interface, whichever of the objective session
 * or the theory bank it holds. Navigation, question lookup and XML export go to one part only.
 * Per-second timing and end-of-exam grading go to every part that exists. Statistics come from the
 * part chosen in getStatistics, and each topic map is then re-ordered by sortByScores. The timer
 * fields are only read here: the elapsed time and the countdown toasts depend on remainingTime
 * being lowered from outside.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wraps either an objective session or a theory subject bank. Getters and navigation use the
 * objective part whenever it is non-null, and fall back to the theory part otherwise.
 */
public class ExamSession2 {
	private String userName;
	public final ExamContent.ExamMode mode;
	public ExamSession objective;
	public SubjectBank theory;
	static int MILLIS_PER_SECOND = 1000;
	public int totalTime;
	/**
	 * Starts equal to totalTime. getElapsedTime subtracts it from totalTime, and showRemaining
	 * compares it against presetDurations.
	 */
	public int remainingTime;
	/**
	 * The remainingTime values at which showRemaining shows a toast. A value of 300, for example,
	 * matches the third entry and is passed to SpeechTimeUtils.formatLongDuration for the message.
	 */
	public final Integer[] presetDurations = new Integer[]{30, 60, 60 * 5, 60 * 10, 60 * 30 };
	public boolean finished;

	public ExamSession2(String userName, int totalTime,
			ExamSession session, SubjectBank bank,
			ExamContent.ExamMode mode) {
		// userName must be non-null. The upper-cased name is what later goes into the exported XML.
		this.userName = userName.toUpperCase();
		this.totalTime = totalTime;
		this.objective = session;
		this.theory = bank;
		this.remainingTime = totalTime;
		this.mode = mode;
	}

	/**
	 * Returns a new map ordered by element 0 (the score) from highest to lowest, with equal scores
	 * ordered by element 1 (the marks) from lowest to highest. For example {A:[3,5], B:[5,10],
	 * C:[3,4]} comes out as B, C, A.
	 */
	private static LinkedHashMap<String, Double[]> sortByScores(
			LinkedHashMap<String, Double[]> unsortMap) {
		LinkedHashMap<String, Double[]> sortedMap = new LinkedHashMap<String, Double[]>();
		List<Pair<String, Double[]>> list = new ArrayList<Pair<String, Double[]>>();

		for (String k : unsortMap.keySet()) {
			list.add(new Pair<String, Double[]>(k, unsortMap.get(k)));
		}

		// The raw Comparator<Object> forwards to the typed overload through an unchecked cast.
		// Equal scores are found with Double.equals on the boxed values, and only then are marks
		// compared.
		Collections.sort(list, new Comparator<Object>() {

			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				return compare((Pair<String, Double[]>) o1,
						(Pair<String, Double[]>) o2);
			}

			public int compare(Pair<String, Double[]> m1, Pair<String, Double[]> m2) {
				if (m1.second[0].equals(m2.second[0])) {
					return Double.compare(m1.second[1], m2.second[1]);
				} else {
					return Double.compare(m1.second[0], m2.second[0]) > 0 ? -1
							: 1;
				}
			}
		});

		for (Pair<String, Double[]> entry : list) {
			sortedMap.put(entry.first, entry.second);
		}
		return sortedMap;
	}
	/**
	 * Called once per second from recordSecond, so each preset value raises at most one toast as
	 * the countdown passes it.
	 */
	private void showRemaining(Context context) {
		if (CommonUtils.arrayContains(presetDurations, remainingTime)) {
			Toast.makeText(
					context,
					String.format("%s remaining",
							SpeechTimeUtils.formatLongDuration(remainingTime)), Toast.LENGTH_SHORT)
					.show();
		}

	}
	public int getElapsedTime() {
		return totalTime - remainingTime;
	}

	public void selectSubjectAt(int i) {
		if (hasObjective()) {
			objective.selectGroup(i);
		} else {
			theory.selectSubjectAt(i);
		}

	}

	public void goToQuestion(int offset, Context context) {
		if (hasObjective()) {
			objective.moveBy(offset, context);
		} else {
			theory.goToQuestion(offset, context);
		}

	}

	/**
	 * Unlike navigation, this credits the second to both parts when both are present.
	 */
	public void recordSecond(Context context) {
		showRemaining(context);
		if (objective != null) {
			objective.recordSecondOnCurrent();
		}
		if (theory != null) {
			theory.recordSecondOnCurrent();
		}

	}

	public void openSubject(String s, int n) {
		if (hasObjective()) {
			objective.answerQuestion(s, n);
		} else {
			theory.openSection(s, n);
		}

	}

	public String[] getQuestionNumbers(String s) {
		return hasObjective() ? objective.getGroup(s).getNumberLabels() : theory
				.getSection(s).getLabels();
	}

	/**
	 * Every dispatching method's else branch assumes theory is non-null when objective is null.
	 */
	public boolean hasObjective() {
		return !(objective == null);
	}

	public boolean hasTheory() {
		return !(theory == null);
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Exports only the current question of whichever part is chosen, under the upper-cased user
	 * name.
	 */
	public String getXml() {
		return objective != null ? objective.getQuestionXml(userName) : theory
				.getXml(userName);
	}

	/**
	 * Sets the flag first, then finishes the objective part and runs theory recalculation, so
	 * theory totals are only current after this call.
	 */
	public void end() {
		finished = true;
		if (objective != null) {
			objective.finish();
		}
		if (theory != null) {
			theory.gradeAll();
		}
	}

	/**
	 * If both parts exist, the theory statistics replace the objective ones.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getStatistics() {
		LinkedHashMap<String, LinkedHashMap<String, Double[]>> statistics = new LinkedHashMap<String, LinkedHashMap<String, Double[]>>();
		if (objective != null) {
			statistics = objective.getTopicStats();
		}
		if (theory != null) {
			statistics = theory.getStatistics();
		}
		// Walks a snapshot array of the keys while each subject's topic map is replaced by its
		// sorted copy.
		for (Object j : statistics.keySet().toArray()) {
			statistics.put(j.toString(), sortByScores(statistics.get(j.toString())));
		}
		return statistics;
	}

	public String getCurrentSubject() {
		return hasObjective() ? objective.getCurrentKey() : theory
				.getCurrentSubject();
	}

	public String getCurrentQuestionId() {
		return hasObjective() ? objective.getCurrentQuestionId() : theory
				.getCurrentId();
	}

	/**
	 * Returns the part's own array, so changes made by a caller reach the session.
	 */
	public String[] getSubjectNames() {
		return hasObjective() ? objective.groupKeys : theory.subjectIds;
	}

	public String getCurrentExplanation() {
		return hasObjective() ? objective.getExplanationText() : theory
				.getCurrentSolution();
	}

	public String getCurrentTitle() {
		return hasObjective() ? objective.getQuestionPrompt() : theory
				.getCurrentTitle();
	}

}
