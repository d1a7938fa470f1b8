/*
 * Robolectric tests of the result history. Before each test two objective exams are recorded
 * through ExamTaker, ADA first and then BEN with the better score. The tests check best-score
 * tracking in AppPrefs, the list rows newest first, and that opening a row rebuilds the same
 * figures in ExamResultActivity. They also check deleting one row from its menu, and that deleting
 * the last result or all results returns to StartActivity with nothing stored.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamTaker;
import com.qualera.bookmark.TestResult;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultHistoryActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private TestResult ada, ben;
    private ResultHistoryActivity history;
    private RecyclerView list;

    /** Two exams: ADA 5/16, then BEN 9/16. */
    @Before
    public void takeTwoExams() {
        // ADA answers 4 and 1 right at 30 s a question. BEN answers 5 and 4 at 20 s, so ten
        // questions give 200 s, the best time asserted later.
        ada = ExamTaker.objective(app, "ada", new int[]{4, 1}, 30);
        ben = ExamTaker.objective(app, "ben", new int[]{5, 4}, 20);
    }

    private void openHistory() {
        history = Robolectric.buildActivity(ResultHistoryActivity.class).setup().get();
        list = history.findViewById(R.id.recyclerView);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Opens the row's menu and clicks its first entry, the delete, with a null view, then idles so
     * the removal and toast run.
     */
    private void deleteRow(int row) {
        list.getChildAt(row).findViewById(R.id.item_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After the last result goes, StartActivity is started and AppConfig.getResults returns an
     * empty list.
     */
    private void assertStartOpenedWithNoHistory() {
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, AppConfig.getResults(app).size());
    }

    @Test
    public void bestScoreFollowsTheBetterResult() {
        assertTrue(ada.saved);
        assertTrue(ben.saved);
        // CY's 1 out of 16 is below the best of 9 and is not saved. ADA's saved field stays true
        // while isSaved() reports false once BEN holds the best.
        TestResult worse = ExamTaker.objective(app, "cy", new int[]{1, 0}, 10);
        assertFalse(worse.saved);
        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals(9f, prefs.getBestScore(), 0);
        assertEquals(200, prefs.getBestTime());
        assertEquals("BEN", prefs.getBestUser());
        assertTrue(ben.isSaved());
        assertFalse(ada.isSaved());
    }

    @Test
    public void listsBothWithUserScoreAndDate() {
        openHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        // With SimpleDateFormat, three y letters print the full year. The row's date must match
        // today in this format.
        String today = new SimpleDateFormat("dd-MM-yyy").format(new Date(System.currentTimeMillis()));
        // The newest result, BEN, is row 0. The icon shows the user's first letter.
        assertEquals("Score: 9.0/16.0 BEN " + today,
                text(0, R.id.result_score) + " " + text(0, R.id.result_user) + " " + text(0, R.id.result_date));
        assertEquals("Score: 5.0/16.0 ADA", text(1, R.id.result_score) + " " + text(1, R.id.result_user));
        assertEquals("A", text(1, R.id.icon));
    }

    @Test
    public void openingOneShowsTheFiguresAsTaken() {
        openHistory();
        // Opening row 1 sends the history source extra. An ExamResultActivity built from that
        // intent must reproduce ADA's summary and sections HTML and report text exactly.
        list.getChildAt(1).findViewById(R.id.click_layout).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(ExamResultActivity.historyExtra, intent.getStringExtra(ExamResultActivity.sourceExtra));
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, intent).setup().get();
        assertEquals(ada.buildSummaryHtml(), ExamResultActivityTest.html(result, R.id.summary_view));
        assertEquals(ada.buildSectionsHtml(), ExamResultActivityTest.html(result, R.id.sections_view));
        assertEquals(ada.buildReportText(), ((TextView) result.findViewById(R.id.report_text)).getText().toString());
    }

    @Test
    public void rowMenuDeletesOneThenTheLastReturnsToStart() {
        openHistory();
        // Deleting BEN leaves ADA in both the list and stored results, and no activity is started
        // while one result remains.
        deleteRow(0);
        assertEquals("Result deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("ADA", text(0, R.id.result_user));
        assertEquals("ADA", AppConfig.getResults(app).get(0).attr("user"));
        assertNull(shadowOf(history).getNextStartedActivity());

        deleteRow(0);
        assertStartOpenedWithNoHistory();
    }

    @Test
    public void deleteAllClearsTheHistoryAndReturnsToStart() {
        openHistory();
        // Deleting everything from the menu needs the confirm dialog's positive button.
        shadowOf(history).clickMenuItem(R.id.deleteAllMenu);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Results deleted.", ShadowToast.getTextOfLatestToast());
        assertStartOpenedWithNoHistory();
    }
}
