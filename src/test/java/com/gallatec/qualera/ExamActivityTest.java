/*
 * Robolectric tests that drive ExamActivity through its own views, menus, dialogs, keys and clock,
 * and check both the screen and the shared session. start builds the ExamSession2 first and stores
 * it in AppState, then builds and sets up the activity, so the activity comes up on that session.
 * The helpers find a subject's page by fragment index and a question cell by grid position. They
 * click options, and after a click they idle the main looper so posted UI work has run before the
 * asserts. The paper, mode and time given to start decide which features each test sees.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.bookmark.ExamSession2;
import com.qualera.bookmark.ExamSubject;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.ui.BookmarkAdapter;
import com.qualera.ui.ExamFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    private ActivityController<ExamActivity> controller;
    private ExamActivity activity;
    private ExamSession2 session;

    /** Sets the session up as SubjectActivity does (every subject of the paper ticked) and opens the exam. */
    public static ExamSession2 newSession(int paper, String mode, String time) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing configLoaded before loadConfiguration makes every session start from a
        // configuration loaded for this test's application.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(app);
        // The exam always comes from the first configured content entry. The paper number is set
        // before loadExamPapers, and in these tests paper 1 has option questions while paper 2
        // takes typed answers.
        ExamContent content = new ExamContent(app, AppConfig.contentDetails[0]);
        content.examMode = paper;
        content.loadExamPapers(app);
        content.examModeText = mode;
        content.examTime = time;
        // Every subject is included so the session holds all of them, and the tests count on
        // English Language being page 0 and Mathematics page 1.
        for (ExamSubject subject : content.currentExam.subjects)
            subject.included = true;
        // Both globals are set before the activity is built, since the activity is created after
        // this returns.
        AppState.currentContent = content;
        AppState.examSession = content.createSession(app);
        return AppState.examSession;
    }

    private void start(int paper, String mode, String time) {
        session = newSession(paper, mode, time);
        // setup() runs the activity through create, start and resume, so its pages and clock are
        // live when start returns.
        controller = Robolectric.buildActivity(ExamActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Returns the view of the ExamFragment whose examIndex matches, or null if no such fragment is
     * attached. The cast assumes every fragment in the manager is an ExamFragment.
     */
    private View page(int index) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (((ExamFragment) f).examIndex == index)
                return f.getView();
        return null;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The n-th (1-based) cell of a page's question grid. */
    private View cell(View page, int n) {
        ViewGroup grid = page.findViewById(R.id.quick_view_layout);
        // Rows may differ in length, so each full row's count is subtracted until n falls inside a
        // row. With rows of 5, n = 6 gives 6 > 5, so n becomes 1 and r becomes 1, and the first
        // cell of the second row is returned.
        int r = 0;
        while (n > ((ViewGroup) grid.getChildAt(r)).getChildCount())
            n -= ((ViewGroup) grid.getChildAt(r++)).getChildCount();
        return ((ViewGroup) grid.getChildAt(r)).getChildAt(n - 1);
    }

    private void tapOption(View page, int option) {
        // option is 1-based, and only the row's select box is clicked, not the whole row.
        ViewGroup options = page.findViewById(R.id.option_layout);
        options.getChildAt(option - 1).findViewById(R.id.select_option_box).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the looper runs work the click posted, such as a page change or a dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        // Reads the message view of the most recently shown dialog by the framework's message id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void optionsAreAnsweredByTapAndKeyAndEachPageIsItsSubject() {
        start(1, "Practice", "00:30:00");
        tapOption(page(0), 1);
        assertEquals("Attempted 1/8", text(page(0), R.id.attempted_no_box));
        click(R.id.next_button);
        assertEquals("2/8", text(page(0), R.id.question_no));
        // The key goes to the activity, not the page, and answers the current question. C selects
        // the third option, which the session assertion confirms.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
        assertEquals("Attempted 2/8", text(page(0), R.id.attempted_no_box));
        assertEquals(3, session.objective.getGroup("English Language").getCurrentQuestion().getSelectedOption());

        ((ViewPager) activity.findViewById(R.id.exam_pager)).setCurrentItem(1);
        // Moving the pager to item 1 makes Mathematics the current subject. The key 2 then answers
        // there, and English keeps its own count of 2, so attempt counts are kept per subject.
        assertEquals("Mathematics", session.getCurrentSubject());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        assertEquals("Attempted 1/8", text(page(1), R.id.attempted_no_box));
        assertEquals("Attempted 2/8", text(page(0), R.id.attempted_no_box));
    }

    @Test
    public void nextPastTheFifthQuestionAsksForActivationAndLaterCellsAreOff() {
        start(1, "Practice", "00:30:00");
        // Previous is hidden on question 1. After four Nexts the exam is on question 5 and
        // Previous shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous_button).getVisibility());
        for (int i = 0; i < 4; i++)
            click(R.id.next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previous_button).getVisibility());
        // The fifth Next shows the not-activated dialog instead of moving on. Cells after 5 are
        // disabled, and clicking one leaves the question at 5.
        click(R.id.next_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AppConfig.notActivatedText, dialogMessage());
        assertEquals("5/8", text(page(0), R.id.question_no));
        assertTrue(cell(page(0), 5).isEnabled());
        assertFalse(cell(page(0), 6).isEnabled());
        cell(page(0), 6).performClick();
        assertEquals("5/8", text(page(0), R.id.question_no));
    }

    @Test
    public void theoryPaperTakesTypedAnswersStopsAfterThreeAndMarksAtTheEnd() {
        // Paper 2 has four questions, numbered like "2/a". Typing marks a question attempted, and
        // clearing the box to empty takes that attempt back, so the count stays at 1.
        start(2, "Practice", "00:30:00");
        EditText answer = page(0).findViewById(R.id.user_answer_box);
        answer.setText("4");
        assertEquals("Attempted 1/4", text(page(0), R.id.attempted_no_box));
        click(R.id.next_button);
        assertEquals("2/a", text(page(0), R.id.question_no));
        answer.setText("x");
        answer.setText("");
        assertEquals("Attempted 1/4", text(page(0), R.id.attempted_no_box));
        // The third Next, from 2/b, is refused with the activation dialog, so only three questions
        // can be reached and cell 4 is off.
        click(R.id.next_button);
        click(R.id.next_button);
        assertEquals(AppConfig.notActivatedText, dialogMessage());
        assertEquals("2/b", text(page(0), R.id.question_no));
        assertFalse(cell(page(0), 4).isEnabled());

        // Ending goes through the menu and the dialog's positive button. The paper is then marked
        // with a total of 2.0, cells show their marks and the answer box is locked.
        shadowOf(activity).clickMenuItem(R.id.endExamMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.0, AppState.testResult.totalScore, 0);
        assertEquals(View.VISIBLE, cell(page(0), 1).findViewById(R.id.quick_view_item_mark).getVisibility());
        assertFalse(answer.isEnabled());
    }

    @Test
    public void explanationFollowsTheMode() {
        start(1, "Practice", "00:30:00");
        View layer = page(0).findViewById(R.id.explanation_layer);
        // In Practice the explanation button toggles the layer, while in Mock a click leaves it
        // hidden. Each start replaces session, controller and activity, and the earlier activity
        // is left as it was.
        click(R.id.explanation_fab);
        assertEquals(View.VISIBLE, layer.getVisibility());
        click(R.id.explanation_fab);
        assertEquals(View.GONE, layer.getVisibility());

        start(1, "Mock", "00:30:00");
        click(R.id.explanation_fab);
        assertEquals(View.GONE, page(0).findViewById(R.id.explanation_layer).getVisibility());

        start(1, "Study", "00:30:00");
        // In Study mode the title is the exam's heading rather than the countdown. The explanation
        // stays shown across Next and across a jump from the grid.
        assertEquals("Post-UTME Screening", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.explanation_layer).getVisibility());
        click(R.id.next_button);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.explanation_layer).getVisibility());
        cell(page(0), 4).performClick();
        assertEquals("4/8", text(page(0), R.id.question_no));
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.explanation_layer).getVisibility());
    }

    @Test
    public void questionIsSpokenAndLeavingStopsIt() {
        start(1, "Practice", "00:30:00");
        // Shutting the engine down first means the first click finds speech unready and only shows
        // the toast.
        SpeechTimeUtils.shutdownTts();
        View speak = page(0).findViewById(R.id.question_speech_box);
        speak.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Still preparing speech"));
        // The click left SpeechTimeUtils.tts set, so its shadow can deliver a successful init by
        // hand. The next click then speaks the question number followed by the options.
        ShadowTextToSpeech tts = shadowOf(SpeechTimeUtils.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speak.performClick();
        assertTrue(tts.getLastSpokenText().startsWith("Question 1. \n"));
        assertTrue(tts.getLastSpokenText().contains("Option A. frank"));
        // Pausing the activity stops speech in progress.
        controller.pause();
        assertTrue(tts.isStopped());
    }

    @Test
    public void clockCountsDownRecordsEachSecondAndEndsTheExamAtZero() {
        // With 61 seconds, one idle second shows 00:01:00, raises the one-minute toast, with its
        // leading space, and adds one second to the current question's secondsSpent.
        start(1, "Practice", "00:01:01");
        assertEquals("00:01:01", activity.getSupportActionBar().getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01:00", activity.getSupportActionBar().getTitle());
        assertEquals(" 1 minute remaining", ShadowToast.getTextOfLatestToast());
        assertEquals(1, session.objective.getGroup("English Language").getCurrentQuestion().secondsSpent);

        controller.pause();
        // Five seconds while paused leave 60 remaining, so the clock does not run while paused.
        // After resuming, 61 seconds cover the last 60 and end the exam, which opens
        // ExamResultActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(60, session.remainingTime);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(session.finished);
        assertEquals(ExamResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookmarkIsListedAndNotAddedTwice() {
        start(1, "Practice", "00:30:00");
        // The first bookmark is saved and shows up as one row in BookmarkActivity. Bookmarking the
        // same question again is refused with its own message.
        shadowOf(activity).clickMenuItem(R.id.bookmarkMenu);
        assertEquals("Question bookmarked.", dialogMessage());
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) bookmarks.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.bookmarkMenu);
        assertEquals("This question is already bookmarked.", dialogMessage());
    }

    @Test
    public void aReusedBookmarkRowShowsItsNewBookmarkClosed() {
        start(1, "Practice", "00:30:00");
        // Questions 1 and 2 are bookmarked. One holder is bound to row 0 and opened, then rebound
        // to row 1, which must show closed, so a reused holder does not keep the open state of its
        // previous row.
        shadowOf(activity).clickMenuItem(R.id.bookmarkMenu);
        click(R.id.next_button);
        shadowOf(activity).clickMenuItem(R.id.bookmarkMenu);
        RecyclerView list = Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.recyclerView);
        BookmarkAdapter adapter = (BookmarkAdapter) list.getAdapter();
        BookmarkAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        row.upperLayer.performClick();
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.contentLayout.getVisibility());
        row.upperLayer.performClick();
        assertEquals(View.VISIBLE, row.contentLayout.getVisibility());
    }

    @Test
    public void calculatorWorksOutAnExpression() {
        start(1, "Practice", "00:30:00");
        shadowOf(activity).clickMenuItem(R.id.calculatorMenu);
        Dialog calculator = ShadowDialog.getLatestDialog();
        ViewGroup keys = calculator.findViewById(R.id.grid_layout);
        // Each label is pressed in order by searching the key grid for buttons with that text, and
        // C clears first. The expression 12 ÷ 4 + 2 × 3 must give 3 + 6 = 9, so × is applied
        // before +; working left to right would give (3 + 2) × 3 = 15.
        for (String key : new String[]{"C", "1", "2", "\u00f7", "4", "+", "2", "\u00d7", "3", "="})
            for (int i = 0; i < keys.getChildCount(); i++)
                if (((Button) keys.getChildAt(i)).getText().toString().equals(key))
                    keys.getChildAt(i).performClick();
        assertEquals("9", ((TextView) calculator.findViewById(R.id.lower_textview)).getText().toString());
    }

    @Test
    public void dictionaryOpensOnTheCurrentSubjectAndErrorReportAsksWhere() throws Exception {
        start(1, "Practice", "00:30:00");
        shadowOf(activity).clickMenuItem(R.id.dictionaryMenu);
        Spinner subjects = ShadowDialog.getLatestDialog().findViewById(R.id.dictionary_subjects_box);
        // The spinner's selection is set after a delay. The loop idles the looper every 10 ms, up
        // to 200 times or about two seconds, until something past position 0 is chosen.
        for (int i = 0; i < 200 && subjects.getSelectedItemPosition() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ENGLISH LANGUAGE", subjects.getSelectedItem());

        shadowOf(activity).clickMenuItem(R.id.reportErrorMenu);
        android.app.AlertDialog report = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The error-report menu opens a framework AlertDialog with four choices to pick from.
        assertEquals(4, report.getListView().getAdapter().getCount());
    }

    @Test
    public void endingTheExamOpensTheResultAndMarksThePages() {
        // In Mock mode option 1 is chosen on questions 1 and 2. The total of 1.0 means one was
        // right, and the first two cells are coloured correct and wrong in that order.
        start(1, "Mock", "00:30:00");
        tapOption(page(0), 1);
        click(R.id.next_button);
        tapOption(page(0), 1);
        shadowOf(activity).clickMenuItem(R.id.endExamMenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ExamResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1.0, AppState.testResult.totalScore, 0);
        int[] colors = new int[2];
        for (int n = 1; n <= 2; n++)
            colors[n - 1] = ((ColorDrawable) cell(page(0), n).findViewById(R.id.quick_view_item_mark).getBackground()).getColor();
        assertArrayEquals(new int[]{activity.getResources().getColor(R.color.correctColor),
                activity.getResources().getColor(R.color.wrongColor)}, colors);
        ViewGroup options = page(0).findViewById(R.id.option_layout);
        // After ending, the page still shows question 2, and two of its options carry mark images.
        // The explanation is shown and the activity stays open behind the result screen.
        assertNotNull(((ImageView) options.getChildAt(0).findViewById(R.id.mark_box)).getDrawable());
        assertNotNull(((ImageView) options.getChildAt(1).findViewById(R.id.mark_box)).getDrawable());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.explanation_layer).getVisibility());
        assertFalse(activity.isFinishing());

        // Once the exam has ended, the explanation button hides the layer again even in Mock mode.
        click(R.id.explanation_fab);
        assertEquals(View.GONE, page(0).findViewById(R.id.explanation_layer).getVisibility());
    }
}
