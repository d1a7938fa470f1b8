/*
 * Checks stored results and the best score against the real configuration on Robolectric's
 * application. AppPrefs replaces the best score only when it is beaten, and AppConfig adds, finds,
 * removes and clears result elements stored as markup strings, keeping long multi-byte text
 * intact.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultStorageTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void load() {
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(app);
    }

    @Test
    public void bestScoreIsReplacedByAHigherScoreOrTheSameScoreInLessTime() {
        AppPrefs prefs = AppPrefs.getInstance();
        // This sequence traces the rule: 5 in 100 is stored first; the same pair and a slower time
        // are not better; 4 loses whatever its time; 5 in 90 beats 5 in 100; and 6 wins even in
        // 500.
        assertTrue(prefs.saveBestScore(5f, 100));
        assertFalse(prefs.saveBestScore(5f, 100));
        assertFalse(prefs.saveBestScore(5f, 120));
        assertFalse(prefs.saveBestScore(4f, 10));
        assertTrue(prefs.saveBestScore(5f, 90));
        assertEquals(90, prefs.getBestTime());
        assertTrue(prefs.saveBestScore(6f, 500));
        assertEquals(6f, prefs.getBestScore(), 0);
        assertEquals(500, prefs.getBestTime());
    }

    @Test
    public void resultsAreAddedNewestFirstRemovedByDateAndCleared() {
        AppConfig.addResult(app, "<res date=\"1\" user=\"A\"></res>");
        AppConfig.addResult(app, "<res date=\"2\" user=\"B\"></res>");
        // The newer result comes first, and results are looked up and removed by their date
        // attribute.
        assertEquals("B", AppConfig.getResults(app).get(0).attr("user"));
        assertEquals("A", AppConfig.getResultByDate(app, "1").attr("user"));
        // Removing a date that is not stored returns false and changes nothing.
        assertFalse(AppConfig.removeResult(app, "3"));
        assertTrue(AppConfig.removeResult(app, "2"));
        assertEquals(1, AppConfig.getResults(app).size());
        // clearResults returns true and leaves the list empty.
        assertTrue(AppConfig.clearResults(app));
        assertEquals(0, AppConfig.getResults(app).size());
    }

    @Test
    public void aLongResultKeepsItsAccentedLetters() {
        // Two- and three-byte letters: some letter straddles a 1024-byte read
        String user = new String(new char[500]).replace("\0", "\u20ac\u00e9");
        AppConfig.addResult(app, "<res date=\"1\" user=\"" + user + "\"></res>");
        assertEquals(user, AppConfig.getResults(app).get(0).attr("user"));
    }
}
