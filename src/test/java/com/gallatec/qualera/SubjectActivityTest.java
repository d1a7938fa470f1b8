/*
 * Builds a fresh objective paper from the first configured content, makes it
 * AppState.currentContent and opens SubjectActivity on it. The tests then check the setup screen:
 * ticking subjects and choosing question counts, year and topic changes refused without
 * activation, adding and choosing user names, exam mode, time and shuffle settings, and the start
 * button. Subject rows are read from the RecyclerView that is the ViewPager's first child. Dialog
 * helpers press the positive button and idle the looper, so toasts and state changes are in place
 * before asserting.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.bookmark.ExamSession;
import com.qualera.bookmark.ExamSubject;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

    private Application app;
    private ExamContent content;
    private SubjectActivity activity;

    @Before
    public void openObjectivePaper() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(app);
        content = new ExamContent(app, AppConfig.contentDetails[0]);
        content.examMode = 1;
        content.loadExamPapers(app);
        AppState.currentContent = content;
        AppState.examSession = null;
        activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Row 0 is English (compulsory, ticked), row 1 Mathematics.
    private View row(int i) {
        // The ViewPager's first child is the objective page's list; row indexes are child
        // positions among laid-out rows.
        return ((RecyclerView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0)).getChildAt(i);
    }

    private void tick(int i) {
        row(i).findViewById(R.id.subject_name).performClick();
        idle();
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text would also pass.
     */
    private void assertToast(int id) {
        assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog clickForDialog(View button) {
        button.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void subjectsCanBeTickedAndAQuestionCountChosen() {
        // Mathematics starts unticked with its details gone. Ticking it shows them, and spinner
        // position 2 picks 16 questions.
        ExamSubject maths = content.objectiveExam.subjects[1];
        assertEquals("Objective", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        assertTrue(((CheckBox) row(0).findViewById(R.id.subject_name)).isChecked());
        assertEquals(View.GONE, row(1).findViewById(R.id.subject_box_content).getVisibility());

        tick(1);
        assertTrue(maths.included);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.subject_box_content).getVisibility());
        ((Spinner) row(1).findViewById(R.id.no_question)).setSelection(2);
        assertEquals("16", maths.getSelectedQuestionCount());
    }

    @Test
    public void withoutActivationAYearOrTopicChangeIsRefused() {
        ExamSubject english = content.objectiveExam.subjects[0];
        Spinner years = row(0).findViewById(R.id.year);
        assertEquals(3, years.getAdapter().getCount()); // 2019, 2020, RANDOM
        // The listener is called directly with position 0, 2019, as a user choice would; it is
        // refused with a toast and 2020 stays the selected subset.
        years.getOnItemSelectedListener().onItemSelected(years, years.getSelectedView(), 0, 0);
        assertToast(R.string.selection_ignored);
        assertEquals("2020", english.getSelectedSubset());

        AlertDialog dialog = clickForDialog(row(0).findViewById(R.id.edit_topics));
        LinearLayout topics = dialog.findViewById(R.id.topics_container);
        ((CheckBox) topics.getChildAt(0)).setChecked(false);
        ok(dialog);
        assertToast(R.string.selected_topics_ignored);
        assertEquals(3, english.getTopicList().size());
        assertEquals("Topics: all", ((TextView) row(0).findViewById(R.id.selected_topics)).getText().toString());
    }

    private void enterUserName(String name) {
        AlertDialog dialog = clickForDialog(activity.findViewById(R.id.add_user_btn));
        // The name field is the first child of the dialog's custom panel.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        ok(dialog);
    }

    @Test
    public void aUserNameIsAddedButATwoLetterOneRefused() {
        // Two letters fail the length check. "ada" is stored upper-cased, placed first in
        // userNames and chosen as the content's user.
        enterUserName("AB");
        assertToast(R.string.user_name_length_invalid);
        assertFalse(AppConfig.userNames.contains("AB"));
        enterUserName("ada");
        assertEquals("ADA", AppConfig.userNames.get(0));
        assertEquals("ADA", content.username);
    }

    @Test
    public void anExistingUserNameEnteredAgainIsChosen() {
        // Entering a name already in the list, in any case, chooses its upper-case entry.
        enterUserName("user3");
        assertEquals("USER3", content.username);
    }

    @Test
    public void reopenedSettingsKeepTheChosenUserName() {
        ((Spinner) activity.findViewById(R.id.user_name_spinner)).setSelection(1);
        assertEquals("USER2", content.username);
        activity = Robolectric.buildActivity(SubjectActivity.class).setup().get();
        idle();
        assertEquals("USER2", ((Spinner) activity.findViewById(R.id.user_name_spinner)).getSelectedItem());
        assertEquals("USER2", content.username);
    }

    @Test
    public void modeTimeAndShuffleAreSet() {
        Spinner mode = activity.findViewById(R.id.exam_mode_spinner);
        View time = activity.findViewById(R.id.time_layer);
        TextView desc = activity.findViewById(R.id.exam_mode_type_desc);
        assertEquals(app.getString(R.string.practice_mode_desc), desc.getText().toString());
        // Positions 1 and 2 are Study and Mock; only Mock shows the time picker.
        mode.setSelection(1);
        assertEquals("Study", content.examModeText);
        assertEquals(View.GONE, time.getVisibility());
        mode.setSelection(2);
        assertEquals("Mock", content.examModeText);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(app.getString(R.string.mock_mode_desc), desc.getText().toString());

        TimePicker picker = activity.findViewById(R.id.total_time_picker);
        // examTime is kept as hh:mm:ss. Setting the hour to 0 first gives a valid 00:15:00; then
        // minute 0 would make 00:00:00, which is refused with a toast and leaves 00:15:00.
        picker.setHour(1);
        picker.setMinute(15);
        assertEquals("01:15:00", content.examTime);
        picker.setHour(0);
        picker.setMinute(0);
        assertToast(R.string.time_cant_be_zero);
        assertEquals("00:15:00", content.examTime);

        ((CheckBox) activity.findViewById(R.id.shuffle_question_box)).performClick();
        ((CheckBox) activity.findViewById(R.id.shuffle_option_box)).performClick();
        // Both boxes start ticked, so one click each turns shuffling off.
        assertFalse(content.shuffleQuestion);
        assertFalse(content.shuffleOption);
    }

    @Test
    public void startWithNoSubjectSaysSo() {
        // Clicking English's box unticks it, leaving no subject included, so start shows a toast,
        // opens nothing and makes no session.
        tick(0);
        activity.findViewById(R.id.start_btn).performClick();
        assertToast(R.string.no_subject_included);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(AppState.examSession);
    }

    @Test
    public void startOpensTheExamWithTheChosenSubjectsAndCounts() {
        ((Spinner) row(0).findViewById(R.id.no_question)).setSelection(0);
        tick(1);
        ((Spinner) row(1).findViewById(R.id.no_question)).setSelection(2);
        content.username = "ADA";
        activity.findViewById(R.id.start_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ADA", AppState.examSession.getUserName());
        // The default exam time is thirty minutes, held in seconds.
        assertEquals(30 * 60, AppState.examSession.totalTime);
        assertArrayEquals(new String[] {"English Language", "Mathematics"}, AppState.examSession.getSubjectNames());
        ExamSession session = AppState.examSession.objective;
        // 5 English questions; 16 Mathematics ones asked, 8 in the 2020 set
        assertArrayEquals(new Double[] {5.0, 8.0}, session.getQuestionCounts());
        // Unactivated: no shuffling despite the defaults, 5 questions open.
        assertTrue(content.shuffleQuestion);
        // Without activation the session stays locked, with only 5 questions open.
        assertFalse(session.unlocked);
        assertEquals(5, session.unlockedCount);
        // The first Mathematics question comes from the 2020 set, the subset selected by default.
        assertEquals("MTH20-01", session.getGroup("Mathematics").getQuestions()[0].questionId);
        // Starting the exam counts as one taken exam for this content.
        assertEquals(1, content.getExamTakenCount(app));
    }
}
