/*
 * Exercises sessions built by ExamActivityTest.newSession, where mode 1 gives the objective
 * session and mode 2 the theory bank. The tests cover the free-question limits and their dialogs,
 * view, answer and attempt counts, grading of typed answers, and the per-second timer with its
 * toasts.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;

import com.gallatec.qualera.ExamActivityTest;
import com.gallatec.smashexams.post.utme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    {
        // Gives the context that the limit dialogs are shown with the app theme.
        context.setTheme(R.style.AppTheme);
    }

    /**
     * Clears recorded dialogs, runs the step, and idles the main looper so a posted dialog
     * appears. It returns the newest dialog, or null if none was shown.
     */
    private Dialog dialogAfter(Runnable step) {
        ShadowDialog.reset();
        step.run();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void multipleChoiceNavigationStopsAtTheFreeLimitUnlessUnlocked() {
        // Five questions are free. Moving back from question 1 fails, and moving on from question
        // 5 fails and shows a dialog.
        final ExamSession session = ExamActivityTest.newSession(1, "Practice", "00:30:00").objective;
        final QuestionGroup english = session.getGroup("English Language");
        assertEquals(5, session.unlockedCount);
        assertFalse(session.moveBy(-1, context));
        session.answerQuestion("English Language", 5);
        assertNotNull(dialogAfter(new Runnable() {
            public void run() {
                assertFalse(session.moveBy(1, context));
            }
        }));
        assertEquals(5, english.getCurrentNumber());
        // Jumping to 6, past the limit, leaves question 5 current.
        session.answerQuestion("English Language", 6);
        assertEquals(5, english.getCurrentNumber());

        // With 10 unlocked, a jump to question 7 is accepted while a jump to 8 is still refused.
        session.unlockedCount = 10;
        session.answerQuestion("English Language", 8);
        assertEquals(5, english.getCurrentNumber());
        session.answerQuestion("English Language", 7);
        assertEquals(7, english.getCurrentNumber());

        // Once unlocked, the move reaches 8, the last of the eight questions, and a further move
        // fails without any dialog.
        session.unlocked = true;
        assertTrue(session.moveBy(1, context));
        assertNull(dialogAfter(new Runnable() {
            public void run() {
                assertFalse(session.moveBy(1, context));
            }
        }));
        assertEquals(8, english.getCurrentNumber());
    }

    @Test
    public void theoryNavigationStopsAtThreeUnlessActivated() {
        final SubjectBank bank = ExamActivityTest.newSession(2, "Practice", "00:30:00").theory;
        Section physics = bank.getSection("Physics");
        assertEquals(3, bank.allowance);
        // openSection takes a 1-based position, since opening 4 gives index 3. From 3, the last of
        // the three allowed, moving on shows a dialog.
        bank.openSection("Physics", 3);
        assertNotNull(dialogAfter(new Runnable() {
            public void run() {
                assertFalse(bank.goToQuestion(1, context));
            }
        }));
        bank.allowance = 9;
        bank.openSection("Physics", 4);
        assertEquals(3, physics.getCurrentIndex());

        bank.activated = true;
        // Once activated, one step reaches index 4, the last item, whose numbering is 3.
        assertTrue(bank.goToQuestion(1, context));
        assertFalse(bank.goToQuestion(1, context));
        assertEquals(4, physics.getCurrentIndex());
        assertEquals("3", physics.getCurrentQuestion().numbering);
    }

    @Test
    public void groupCountsViewsAnswersAndScores() {
        ExamSession session = ExamActivityTest.newSession(1, "Practice", "00:30:00").objective;
        QuestionGroup english = session.getGroup("English Language");
        english.recordView(0);
        english.recordView(0);
        // answerQuestion goes to a 1-based question number and answerCurrent picks an option
        // there. Question 2, answered twice, counts two attempts but only one answered question.
        // Correct answers are only tallied at finish.
        session.answerQuestion("English Language", 2);
        session.answerCurrent(1);
        session.answerCurrent(2);
        session.answerQuestion("English Language", 1);
        session.answerCurrent(1);
        assertEquals(2, english.getViewedCount());
        assertEquals(2, english.getAnsweredCount());
        assertEquals(2, english.getQuestions()[1].attemptCount);
        assertEquals(0, english.getCorrectCount());

        session.finish();
        assertEquals(2, english.getCorrectCount());
        // Scores and marks are per subject: 2 of 8 in English and 0 of 8 in the second subject.
        assertArrayEquals(new Double[]{2.0, 0.0}, session.getTotalScores());
        assertArrayEquals(new Double[]{8.0, 8.0}, session.getTotalMarks());
    }

    @Test
    public void sectionCountsViewsAndAnswersAndGradesFinalAndCloseAnswers() {
        SubjectBank bank = ExamActivityTest.newSession(2, "Practice", "00:30:00").theory;
        Section physics = bank.getSection("Physics");
        Question2[] q = physics.getQuestions();
        physics.markViewed(0);
        physics.setCurrentIndex(2);
        physics.setCurrentIndex(1);
        assertEquals(2, physics.getViewedCount());
        assertEquals(2, q[0].views);

        // Answers are trimmed before the exact compare, so " 4 " earns the full 2 marks.
        q[0].userAnswer = " 4 ";
        assertEquals(2.0, q[0].computeScore(), 0);
        q[0].userAnswer = "5";
        assertFalse(q[0].isCorrect());
        q[1].userAnswer = "";
        assertEquals(0.0, q[1].computeScore(), 0);
        // A close paraphrase scores strictly between 0 and the full 3, while the model solution
        // scores all 3.
        q[1].userAnswer = "current is directly proportional to the potential difference";
        double close = q[1].computeScore();
        assertTrue(close > 0 && close < 3);
        q[1].userAnswer = q[1].solution;
        assertEquals(3.0, q[1].computeScore(), 0);
        // Question 3 is not gradable, so any answer to it scores 0.
        q[3].userAnswer = "a drawing";
        assertEquals(0.0, q[3].computeScore(), 0);
        assertFalse(q[3].isGradable());

        // Three questions are answered, but only q[1] scores its 3, since q[0] holds the wrong 5.
        bank.gradeAll();
        assertEquals(3, physics.getAnsweredCount());
        assertEquals(3.0, physics.getScore(), 0);
        assertEquals(7.0, physics.getGradableMarks(), 0);
    }

    @Test
    public void eachRecordedSecondCountsOnTheCurrentQuestionAndToastsOnlyAtPresets() {
        ExamSession2 choice = ExamActivityTest.newSession(1, "Practice", "00:30:00");
        // recordSecond does not lower remainingTime, so the test sets it: at 61 no toast appears,
        // and at 60 the one-minute toast does. Each call adds a second to the current question.
        // Elapsed time is the 1800 s of 00:30:00 less the 60 remaining.
        choice.remainingTime = 61;
        choice.recordSecond(context);
        choice.recordSecond(context);
        assertNull(ShadowToast.getTextOfLatestToast());
        choice.remainingTime = 60;
        choice.recordSecond(context);
        assertEquals(" 1 minute remaining", ShadowToast.getTextOfLatestToast());
        QuestionGroup english = choice.objective.getGroup("English Language");
        assertEquals(3, english.getCurrentQuestion().secondsSpent);
        assertEquals(3, english.getSecondsSpent());
        assertEquals(1800 - 60, choice.getElapsedTime());

        ExamSession2 typed = ExamActivityTest.newSession(2, "Practice", "00:30:00");
        typed.recordSecond(context);
        typed.recordSecond(context);
        assertEquals(2, typed.theory.getSection("Physics").getCurrentQuestion().secondsSpent);
        assertEquals(2, typed.theory.getSection("Physics").getSecondsSpent());
    }
}
