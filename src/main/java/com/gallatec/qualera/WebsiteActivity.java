/*
 * Shows configured web pages inside a WebView, chosen by name from a spinner. The names are the
 * keys of AppConfig.websitePagesMap, copied into a list once in onCreate. Picking a name looks its
 * address up in the same map and loads it. Each creation records one use.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebsiteActivity extends AppCompatActivity {

    private static String usageKey = "usage_website";

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast needs the toolbar to sit in an AppBarLayout, and scroll flags of 0 keep it from
        // scrolling.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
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

    public static Map<String, Integer> getUsageMap() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        Map<String, Integer> result = new HashMap<>();
        result.put(usageKey, appPrefs.getCounter(usageKey));
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, whatever pages the WebView has visited.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);
        setupToolbar(getString(R.string.websites_name));

        final WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        // The spinner's positions index this list, so its order is the map's key order at creation
        // time, and later changes to the map do not show in the spinner.
        final List<String> names = new ArrayList<>(AppConfig.websitePagesMap.keySet());
        Spinner pagesBox = (Spinner) findViewById(R.id.pages_box);
        pagesBox.setAdapter(CommonUtils.createListAdapter(this, names));
        pagesBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the first selection the spinner reports and later picks load a page, so
                // onCreate needs no initial load.
                webView.loadUrl(AppConfig.websitePagesMap.get(names.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        WebsiteActivity.recordUsage();
    }
}
