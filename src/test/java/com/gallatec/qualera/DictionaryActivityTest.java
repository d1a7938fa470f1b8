/*
 * Robolectric tests for looking up, sharing and speaking dictionary terms in DictionaryActivity,
 * and for its dictionaryView.showTerm entry point. Each test reloads AppConfig and queues the
 * activity's background tasks in loads instead of running them, so a test decides when the content
 * arrives by calling load. Spinner changes and finished tasks take effect only after the main
 * looper is drained, which idle does. Position 0 of the subjects spinner means no subject is
 * chosen.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {

    /**
     * Holds the background tasks captured by the overridden executor in submission order; load
     * runs the first one.
     */
    private final List<Runnable> loads = new ArrayList<>();
    private DictionaryActivity activity;

    @Before
    public void start() {
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        // The asset load waits here until a test runs it
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
    }

    /**
     * Runs the oldest queued task and then drains the main looper so its results reach the views;
     * it throws if no task is queued.
     */
    private void load() {
        loads.remove(0).run();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void find(String term) {
        ((TextView) activity.findViewById(R.id.dictionary_term_entry_box)).setText(term);
        activity.findViewById(R.id.dictionary_search_btn).performClick();
    }

    @Test
    public void lookUpShowsATermAndRefusesTheRest() {
        load();
        find("acceleration");
        // Searching with no subject selected only asks for a subject and a term.
        assertEquals(activity.getString(R.string.select_subject_and_term), ShadowToast.getTextOfLatestToast());

        ((Spinner) activity.findViewById(R.id.dictionary_subjects_box)).setSelection(2);
        idle();
        find("");
        // An empty term is refused with a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
        // Surrounding spaces are ignored, and the title is shown in upper case.
        find(" acceleration ");
        assertEquals("ACCELERATION", text(R.id.dictionary_term_title_label));
        assertTrue(text(R.id.dictionary_definition_box).startsWith("The rate of change of velocity"));
        find("abscissa");
        // A term missing from the subject is named in upper case in the toast.
        assertEquals("ABSCISSA is not in this subject.", ShadowToast.getTextOfLatestToast());

        find("momentum");
        // A term that needs activation opens the not-activated dialog and leaves the previous term
        // on screen, and the dialog's positive button leads to a different dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppConfig.dictionaryNotActivatedText, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("ACCELERATION", text(R.id.dictionary_term_title_label));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareAndSpeakTheShownTerm() {
        load();
        activity.findViewById(R.id.dictionary_share_btn).performClick();
        // Tapping share with no term shown starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((Spinner) activity.findViewById(R.id.dictionary_subjects_box)).setSelection(1);
        idle();
        find("acute angle");
        activity.findViewById(R.id.dictionary_share_btn).performClick();
        // Sharing goes through a chooser, so the share Intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ACUTE ANGLE", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("less than 90 degrees"));

        // The first tap starts the speech engine, the next one reads the term
        activity.findViewById(R.id.dictionary_speech_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Still preparing speech"));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS to the activity's init listener marks the engine ready, so the next
        // tap speaks the title followed by the definition.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.findViewById(R.id.dictionary_speech_btn).performClick();
        assertTrue(tts.getLastSpokenText().startsWith("ACUTE ANGLE. An angle greater"));
    }

    @Test
    public void showTermCanLookUpAtOnce() {
        load();
        // As on a phone, the spinner reports a new selection only once it is laid out
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // With true, the term is looked up at once, so its title shows without a search tap.
            activity.dictionaryView.showTerm("Physics", "amplitude", true);
        } finally {
            // The property is cleared in finally so later tests keep the default spinner behaviour
            // even if showTerm throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals("AMPLITUDE", text(R.id.dictionary_term_title_label));
    }

    @Test
    public void showTermChoosesTheBestMatchingSubject() {
        Spinner subjects = (Spinner) activity.findViewById(R.id.dictionary_subjects_box);
        // Asked before the content has loaded: kept and done once it has
        activity.dictionaryView.showTerm("maths", "median", false);
        load();
        // maths selects position 1 and only fills in the term, since the last argument is false.
        assertEquals(1, subjects.getSelectedItemPosition());
        assertEquals("median", text(R.id.dictionary_term_entry_box));

        activity.dictionaryView.showTerm("English", "adverb", false);
        idle();
        assertEquals(3, subjects.getSelectedItemPosition());
        assertEquals("adverb", text(R.id.dictionary_term_entry_box));

        // Two letters of four match MATHEMATICS: not more than half, so no subject
        activity.dictionaryView.showTerm("MAXX", "mode", false);
        idle();
        // With no subject matched, the spinner returns to position 0, and the entry box keeps the
        // previous term.
        assertEquals(0, subjects.getSelectedItemPosition());
        assertEquals("adverb", text(R.id.dictionary_term_entry_box));
    }
}
