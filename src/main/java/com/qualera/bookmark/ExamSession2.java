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
 * Wraps either a theory session or an objective subject bank. Getters and navigation use the
 * theory part whenever it is non-null, and fall back to the objective part otherwise.
 */
public class ExamSession2 {
	private String userName;
	public final ExamContent.ExamMode mode;
	public ExamSession theory;
	public SubjectBank objective;
	static int MILLIS_PER_SECOND = 1000;
	public int totalTime;
	public int remainingTime;
	public final Integer[] presetDurations = new Integer[]{30, 60, 60 * 5, 60 * 10, 60 * 30 };
	public boolean finished;

	public ExamSession2(String userName, int totalTime,
			ExamSession session, SubjectBank bank,
			ExamContent.ExamMode mode) {
		// userName must be non-null. The upper-cased name is what later goes into the exported XML.
		this.userName = userName.toUpperCase();
		this.totalTime = totalTime;
		this.theory = session;
		this.objective = bank;
		this.remainingTime = totalTime;
		this.mode = mode;
	}

	private static LinkedHashMap<String, Double[]> sortByScores(
			LinkedHashMap<String, Double[]> unsortMap) {
		LinkedHashMap<String, Double[]> sortedMap = new LinkedHashMap<String, Double[]>();
		List<Pair<String, Double[]>> list = new ArrayList<Pair<String, Double[]>>();

		for (String k : unsortMap.keySet()) {
			list.add(new Pair<String, Double[]>(k, unsortMap.get(k)));
		}

		Collections.sort(list, new Comparator<Object>() {

			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				return compare((Pair<String, Double[]>) o1,
						(Pair<String, Double[]>) o2);
			}

			// Sorts by [0] descending, and breaks ties by [1] ascending. For example, A=[3,10],
			// B=[5,10], C=[3,4] sorts to B, C, A.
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
	private void showRemaining(Context context) {
		// Shows a toast only when the remaining time exactly equals a preset (30, 60, 300, 600 or
		// 1800). Any other value shows nothing.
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
		if (hasTheory()) {
			theory.selectGroup(i);
		} else {
			objective.selectSubjectAt(i);
		}

	}

	public void goToQuestion(int offset, Context context) {
		if (hasTheory()) {
			theory.moveBy(offset, context);
		} else {
			objective.goToQuestion(offset, context);
		}

	}

	/**
	 * The toast comes first, then the current item is recorded on every part that is present.
	 */
	public void submit(Context context) {
		showRemaining(context);
		if (theory != null) {
			theory.recordSecondOnCurrent();
		}
		if (objective != null) {
			objective.recordSecondOnCurrent();
		}

	}

	public void openSubject(String s, int n) {
		if (hasTheory()) {
			theory.answerQuestion(s, n);
		} else {
			objective.openSection(s, n);
		}

	}

	public String[] getQuestionNumbers(String s) {
		return hasTheory() ? theory.getGroup(s).getNumberLabels() : objective
				.getSection(s).getLabels();
	}

	/**
	 * Every dispatching method's else branch assumes objective is non-null when theory is null.
	 */
	public boolean hasTheory() {
		return !(theory == null);
	}

	public boolean hasObjective() {
		return !(objective == null);
	}

	public String getUserName() {
		return userName;
	}

	public String getXml() {
		return theory != null ? theory.getQuestionXml(userName) : objective
				.getXml(userName);
	}

	/**
	 * Marks the session finished before grading, so the flag is already set while the parts
	 * finish.
	 */
	public void end() {
		finished = true;
		if (theory != null) {
			theory.finish();
		}
		if (objective != null) {
			objective.gradeAll();
		}
	}

	/**
	 * If both parts exist, the objective statistics replace the theory ones.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getStatistics() {
		LinkedHashMap<String, LinkedHashMap<String, Double[]>> statistics = new LinkedHashMap<String, LinkedHashMap<String, Double[]>>();
		if (theory != null) {
			statistics = theory.getTopicStats();
		}
		if (objective != null) {
			statistics = objective.getStatistics();
		}
		// Iterates over a snapshot of the keys while putting sorted maps back under the same keys.
		for (Object j : statistics.keySet().toArray()) {
			statistics.put(j.toString(), sortByScores(statistics.get(j.toString())));
		}
		return statistics;
	}

	public String getCurrentSubject() {
		return hasTheory() ? theory.getCurrentKey() : objective
				.getCurrentSubject();
	}

	public String getCurrentQuestionId() {
		return hasTheory() ? theory.getCurrentQuestionId() : objective
				.getCurrentId();
	}

	public String[] getSubjectNames() {
		return hasTheory() ? theory.groupKeys : objective.subjectIds;
	}

	public String getCurrentTopic() {
		return hasTheory() ? theory.getExplanationText() : objective
				.getCurrentSolution();
	}

	public String getCurrentTitle() {
		return hasTheory() ? theory.getQuestionPrompt() : objective
				.getCurrentTitle();
	}

}
