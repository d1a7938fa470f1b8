/*
 * Drives SchoolAdviserActivity under Robolectric against the loaded app configuration. It checks
 * the ranking screen: a page label, a bar chart in the chart area, a RecyclerView of ranked rows,
 * and previous and next paging. It also checks the category and course spinners and the dialog and
 * share intent reached by tapping a row. Each test gets a fresh activity from start, and row runs
 * the main looper before reading a child so pending layout and adapter updates have landed.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolAdviserActivityTest {

    private SchoolAdviserActivity activity;

    @Before
    public void start() {
        // Clearing the flag makes loadConfiguration read the configuration again, so state left by
        // another test class in the same JVM does not carry over.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SchoolAdviserActivity.class).setup().get();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The position is a child index among laid-out rows, not an adapter position; after paging,
     * child 0 is the first row of the new page.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void showsAPageOfSchoolsAsChartAndListWithPaging() {
        View next = activity.findViewById(R.id.next_btn);
        View previous = activity.findViewById(R.id.previous_btn);
        // Six schools at five per page: the first page shows 1 to 5, so previous starts disabled.
        assertEquals("Accounting: schools 1 to 5 of 6", text(activity.getWindow().getDecorView(), R.id.page_label));
        assertTrue(((ViewGroup) activity.findViewById(R.id.chart_area)).getChildAt(0) instanceof BarChart);
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("1", text(row(0), R.id.rank_box));
        assertEquals("Savannah Federal University", text(row(0), R.id.name_box));
        assertEquals("Number of applicant: 3,762", text(row(0), R.id.applicant_box));
        assertFalse(previous.isEnabled());

        // Next moves to a second page holding only the sixth school, which is also the last page,
        // so next turns disabled.
        next.performClick();
        assertEquals("Accounting: schools 6 to 6 of 6", text(activity.getWindow().getDecorView(), R.id.page_label));
        assertEquals("6", text(row(0), R.id.rank_box));
        assertFalse(next.isEnabled());
        previous.performClick();
        assertEquals("1", text(row(0), R.id.rank_box));
    }

    @Test
    public void choosingCategoryAndCourseThenARowSharesItsPieChart() {
        ((Spinner) activity.findViewById(R.id.category_box)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner courses = activity.findViewById(R.id.course_box);
        assertEquals("Accountancy", courses.getSelectedItem());
        courses.setSelection(1);
        View first = row(0);
        assertEquals("Civil Engineering Technology: schools 1 to 4 of 4",
                text(activity.getWindow().getDecorView(), R.id.page_label));

        first.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is a chooser; the send intent with subject and per-choice counts sits
        // in its EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Number of Civil Engineering Technology applicant to the Coastal Federal Polytechnic",
                share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("1st Choice: 363\n2nd Choice: 145\n3rd Choice: 63\n4th Choice: 20"));
    }
}
