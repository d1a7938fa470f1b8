/*
 * Robolectric tests of LeaderboardActivity against a local server that startServer and stopServer
 * control, with await polling conditions while requests finish. The first test sends a usage
 * report under a second product key so the server holds a second user. It then restores the
 * device's key and profile and expects two rows ranked by best score. The second test stops the
 * server and expects the connection message. The class stops the server once more at the end.
 */
package com.gallatec.qualera;

import static com.qualera.gen.QueryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    @Before
    public void loadConfiguration() {
        // The configuration is reloaded before each test because the first test changes
        // AppConfig.productKey.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
    }

    @AfterClass
    public static void stop() throws Exception {
        stopServer();
    }

    /**
     * Overwrites the profile and best score in the AppPrefs singleton, so each call replaces the
     * one before.
     */
    private static void setUser(String otherName, String surname, String state, float score, int secs) {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.saveOtherName(otherName);
        prefs.saveSurname(surname);
        prefs.saveState(state);
        prefs.saveBestScore(score, secs);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ranksTheUsersByBestScoreAndTheOwnRowOpensTheProfile() throws Exception {
        startServer();
        // Another user's usage report, from another product key
        String ownKey = AppConfig.productKey;
        AppConfig.productKey = "OTHERDEVICE1";
        setUser("Ada", "Obi", "Lagos", 70f, 300);
        // A one-element array lets the lambda count finished requests. Waiting for one finish
        // makes sure the report's request is done before the key and profile are switched back.
        int[] finished = {0};
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished[0]++;
        });
        AppConfig.sendUsageReport();
        await(() -> finished[0] == 1);

        // The device's own user, with 85, outranks the reported 70 and so takes row 1. Clicking
        // that own row opens ProfileActivity.
        AppConfig.productKey = ownKey;
        setUser("Chinedu", "Eze", "Oyo", 85f, 200);
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows come in from the network after setup, so the test waits until both are laid out.
        await(() -> list.getChildCount() == 2);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("1", text(first, R.id.rank_box));
        assertEquals("Chinedu Eze", text(first, R.id.name_box));
        assertEquals("Score: 85.0", text(first, R.id.score_box));
        assertEquals("2", text(second, R.id.rank_box));
        assertEquals("Ada Obi", text(second, R.id.name_box));
        assertEquals("Score: 70.0", text(second, R.id.score_box));

        first.findViewById(R.id.cardView).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheServerStoppedShowsTheConnectionMessage() throws Exception {
        // The server is stopped first so the leaderboard request fails whatever the order the
        // tests ran in.
        stopServer();
        LeaderboardActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.message_view);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.unable_to_connect_to_server), message.getText().toString());
    }
}
