/*
 * Hosts a DictionaryView inside this activity's layout under a pinned back-arrow toolbar. onCreate
 * builds the view over the dictionary container and hides the view's own title bar, leaving the
 * toolbar to show the title. onDestroy releases the view and drops the reference. The static
 * getUsageMap exposes the AppPrefs counter kept under usageKey.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.DictionaryView;

import java.util.HashMap;
import java.util.Map;

public class DictionaryActivity extends AppCompatActivity {

    private static String usageKey = "usage_dictionary";
    /**
     * Null before onCreate and again after onDestroy, so release runs at most once.
     */
    DictionaryView dictionaryView = null;

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar pinned; the cast requires the toolbar to sit
        // directly inside an AppBarLayout.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public static void recordUsage() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.saveCounter(usageKey, 1, true);
    }

    /**
     * Returns a single-entry map, for example {usage_dictionary=N} where N is the stored counter.
     */
    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(getString(R.string.subject_dictionary_name));

        View dictionaryContainer = findViewById(R.id.dictionary_parent_container);
        // The dictionary is built over the container already inflated from activity_dictionary, so
        // setContentView must run first.
        dictionaryView = new DictionaryView(this, dictionaryContainer);
        dictionaryView.hideTitleBar();
    }

    @Override
    protected void onDestroy() {
        if (dictionaryView != null) {
            // Released before super.onDestroy while the activity is still intact; the field is
            // then cleared so the check above skips a second release.
            dictionaryView.release();
            dictionaryView = null;
        }
        super.onDestroy();
    }
}
