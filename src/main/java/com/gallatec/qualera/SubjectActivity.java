package com.gallatec.qualera;

import android.support.v7.app.AppCompatActivity;

import com.qualera.gen.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class SubjectActivity extends AppCompatActivity {

    private static String usageKey = "usage_subject";

    public static void recordUsage() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.saveCounter(usageKey, 1, true);
    }

    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }
}
