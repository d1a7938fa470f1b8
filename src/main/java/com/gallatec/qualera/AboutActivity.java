/*
 * Shows a read-only about screen. onCreate inflates the layout and installs a back-arrow toolbar
 * titled with the product name. It then copies the product name, version, motto and support
 * contacts from AppConfig into text views and records one visit in AppPrefs. The static
 * getUsageMap lets other code read that visit count under usageKey without creating the activity.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends AppCompatActivity {

    /**
     * Preference key under which visits to this screen are counted; getUsageMap reports the count
     * under the same key.
     */
    private static String usageKey = "usage_about";

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar pinned rather than scrolling away with the
        // content; the cast requires the toolbar to sit directly inside an AppBarLayout.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar only returns the toolbar's bar because setSupportActionBar ran just
        // above.
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The navigation arrow and the back key both just finish this activity.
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
     * Returns a single-entry map, for example {usage_about=N} where N is the stored counter.
     */
    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }

    private void bindProductInfo() {
        TextView productNameView;
        TextView productVersionView;
        TextView mottoView;
        TextView emailView;
        TextView phoneView;

        productNameView = (TextView) findViewById(R.id.product_name);
        productVersionView = (TextView) findViewById(R.id.product_version);
        mottoView = (TextView) findViewById(R.id.about_motto);
        emailView = (TextView) findViewById(R.id.email_contact);
        phoneView = (TextView) findViewById(R.id.phone_contact);

        productNameView.setText(AppConfig.productName);
        // A productVersion of 2.1 is displayed as "Version 2.1".
        productVersionView.setText("Version " + AppConfig.productVersion);
        mottoView.setText(AppConfig.aboutText);
        emailView.setText(AppConfig.supportEmail);
        phoneView.setText(AppConfig.supportPhone);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar("About " + AppConfig.productName);
        bindProductInfo();
        // Counted once per onCreate call, not each time the screen becomes visible again.
        AboutActivity.recordUsage();
    }
}
