/*
 * Home screen that loads the app configuration, shows the product name and opens the other screens
 * from its buttons. refresh shows or hides the not-activated notice and the activate button
 * according to AppConfig.isKeyValid. It runs on creation and again when the activation dialog
 * reports success. Each creation counts one use and then calls AppConfig.sendUsageReport.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.ui.Dialogs;
import com.qualera.ui.OptionsMenuHandler;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends AppCompatActivity {

    private static String usageKey = "usage_start";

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

    private void refresh() {
        // The notice and the activate button share one visibility: both are hidden once the key is
        // valid and both are shown otherwise.
        boolean activated = AppConfig.isKeyValid(this);
        TextView notActivated = (TextView) findViewById(R.id.start_not_activated);
        notActivated.setText(AppConfig.notActivatedText);
        notActivated.setVisibility(activated ? View.GONE : View.VISIBLE);
        findViewById(R.id.start_activate).setVisibility(activated ? View.GONE : View.VISIBLE);
    }

    /**
     * activity is final so the anonymous listener can capture it, and each tap sends an explicit
     * Intent for that class.
     */
    private void openOnClick(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, activity));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is loaded before the layout and before productName, notActivatedText
        // and isKeyValid are used below.
        AppConfig.loadConfiguration(this);
        setContentView(R.layout.activity_start);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.app_name);
        ((TextView) findViewById(R.id.start_product_name)).setText(AppConfig.productName);

        findViewById(R.id.start_activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.showActivationOptions(StartActivity.this, new Dialogs.ActivationCallback() {
                    @Override
                    public void onActivated() {
                        // Running refresh again hides the notice and button as soon as activation
                        // succeeds, without reopening the screen.
                        refresh();
                    }
                });
            }
        });
        openOnClick(R.id.start_exams, SelectExamActivity.class);
        openOnClick(R.id.start_dictionary, DictionaryActivity.class);
        openOnClick(R.id.start_school_adviser, SchoolAdviserActivity.class);
        openOnClick(R.id.start_flash_cards, ForcadosActivity.class);
        openOnClick(R.id.start_profile, ProfileActivity.class);
        refresh();

        StartActivity.recordUsage();
        // This is called only after this screen's own counter has been recorded.
        AppConfig.sendUsageReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler's result is ignored, and the superclass result is returned for every item.
        OptionsMenuHandler.handleMenuItem(this, item);
        return super.onOptionsItemSelected(item);
    }
}
