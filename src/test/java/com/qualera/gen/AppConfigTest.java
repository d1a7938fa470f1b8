/*
 * Reloads the configuration from a cleared flag. It then checks that the configuration marks
 * itself loaded, sets the product name, replaces the [ProductKey] placeholder in the about text
 * with the product key, and reads at least two website pages.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import org.robolectric.RuntimeEnvironment;

import com.gallatec.qualera.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void loadConfigurationFillsPlaceholdersAndWebsitePages() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(app);
        assertTrue(AppConfig.configLoaded);
        assertEquals("Smash Exams Post-UTME", AppConfig.productName);
        assertFalse(AppConfig.aboutText.contains("[ProductKey]"));
        assertTrue(AppConfig.aboutText.contains(AppConfig.productKey));
        assertTrue(AppConfig.websitePagesMap.size() >= 2);
    }
}
