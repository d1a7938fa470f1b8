/*
 * Plays whole exams for the result tests. start loads the first content for a paper mode, ticks
 * every subject, and stores the content and the new session in AppState. objective and theory then
 * answer the free questions, spend the given seconds on each, and end the session, also storing
 * the TestResult in AppState. Because all of this lives in static AppConfig and AppState fields,
 * each call replaces the previous exam.
 */
package com.qualera.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import java.time.Duration;

/** Takes an exam of the shipped content as the exam-setup and exam screens do, through the session's own methods. */
public class ExamTaker {

    /** The exam of paper mode (1 objective, 2 theory) with every subject of it ticked. */
    static ExamSession2 start(Context c, int mode, String user) {
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(c);
        ExamContent content = new ExamContent(c, AppConfig.contentDetails[0]);
        content.examMode = mode;
        content.username = user;
        content.loadExamPapers(c);
        for (ExamSubject subject : content.currentExam.subjects)
            subject.included = true;
        AppState.currentContent = content;
        return AppState.examSession = content.createSession(c);
    }

    /** The exam timer's seconds on the current question. */
    static void spend(Context c, ExamSession2 s, int seconds) {
        for (; seconds > 0; seconds--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // recordSecond does not count the time down itself. So after letting a second pass on
            // the main looper, the loop lowers remainingTime first, as the exam timer would.
            s.remainingTime--;
            s.recordSecond(c);
        }
    }

    /** Multiple choice: in subject i the first right[i] of the five free questions right, the others wrong. */
    public static TestResult objective(Context c, String user, int[] right, int secondsEach) {
        ExamSession2 s = start(c, 1, user);
        for (int i = 0; i < right.length; i++) {
            s.selectSubjectAt(i);
            for (int q = 1; q <= 5; q++) {
                if (q > 1)
                    s.goToQuestion(1, c);
                Question question = s.objective.getGroup(s.getCurrentSubject()).getCurrentQuestion();
                // A wrong pick is the next option, wrapping from the last back to the first. With
                // 4 options, answer 4 gives 4 % 4 + 1 = 1, and answer 2 gives 3.
                s.objective.answerCurrent(q <= right[i] ? question.answerIndex : question.answerIndex % question.optionCount + 1);
                spend(c, s, secondsEach);
            }
        }
        s.end();
        return AppState.testResult = new TestResult(c, s);
    }

    /** Theory: the answers typed into the free questions in turn. */
    public static TestResult theory(Context c, String user, int secondsEach, String... answers) {
        ExamSession2 s = start(c, 2, user);
        for (int q = 0; q < answers.length; q++) {
            if (q > 0)
                s.goToQuestion(1, c);
            s.theory.setAnswer(answers[q]);
            spend(c, s, secondsEach);
        }
        s.end();
        return AppState.testResult = new TestResult(c, s);
    }
}
