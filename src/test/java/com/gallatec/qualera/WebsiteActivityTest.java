/*
 * Checks that the website screen fills its page spinner from the loaded configuration and loads
 * the chosen page's address into its web view. Choosing a page only loads the new address once the
 * main looper has been idled, because that is when the spinner's selection callback runs.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest {

    @Test
    public void choosingAPageLoadsItsAddress() {
        // Reset first so loadConfiguration reads the configuration again for this test.
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        WebsiteActivity activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
        Spinner pages = activity.findViewById(R.id.pages_box);
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(3, pages.getCount());
        assertEquals("Home", pages.getSelectedItem());
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        pages.setSelection(2);
        // Without this idle, the selection callback would not have run and the old address would
        // still be the last one loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Admission News", pages.getSelectedItem());
        assertEquals("https://www.example.com/news", shadowOf(web).getLastLoadedUrl());
    }
}
