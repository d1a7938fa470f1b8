/*
 * Checks that SelectExamActivity lists one row per exam paper from the loaded configuration, with
 * its question count and how many times it was taken. Tapping a row must set up the shared
 * AppState.currentContent for that paper and open SubjectActivity. The test then records a session
 * and cycles the activity back to resumed, so the taken count is seen to refresh on return. The
 * count text uses "time" for one and "times" for zero.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SelectExamActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachPaperWithCountsAndOpensItsSetup() {
        // Reloading the configuration makes every run start from the same content, whatever an
        // earlier test left behind.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        ActivityController<SelectExamActivity> controller = Robolectric.buildActivity(SelectExamActivity.class).setup();
        SelectExamActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        View objective = list.getChildAt(0), theory = list.getChildAt(1);
        assertEquals("Post-UTME Screening - Objective", text(objective, R.id.txtView1));
        assertEquals("32 questions", text(objective, R.id.number_of_question));
        assertEquals("Taken 0 times", text(objective, R.id.number_of_exam_taken));
        assertEquals("Post-UTME Screening - Theory", text(theory, R.id.txtView1));
        assertEquals("4 questions", text(theory, R.id.number_of_question));

        // Theory is the second row; choosing it sets examMode to 2 and makes the theory paper the
        // current exam.
        theory.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AppState.currentContent.examMode);
        assertSame(AppState.currentContent.theoryExam, AppState.currentContent.currentExam);

        // An exam taken from the setup screen shows in the list on coming back.
        AppState.currentContent.createSession(activity);
        // Going through restart and resume mirrors coming back from the setup screen; idling lets
        // the list rebind before its rows are read again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Taken 1 time", text(list.getChildAt(1), R.id.number_of_exam_taken));
        assertEquals("Taken 0 times", text(list.getChildAt(0), R.id.number_of_exam_taken));
    }
}
