/*
 * Lets the user choose subjects and settings for the exam held in AppState.currentContent and then
 * start it. Two tabs share a ViewPager: the first holds a SubjectSelectionFragment and the second
 * an ExamSettingsFragment. They are titled from the current exam's tabName and a settings string.
 * The start button builds a session from the shared content and passes it to ExamActivity through
 * AppState.examSession, not through the Intent. AppState.currentContent and its currentExam must
 * be set before this activity is created, since onCreate reads them at once.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.AppState;
import com.qualera.ui.ExamSettingsFragment;
import com.qualera.ui.SubjectSelectionFragment;

import java.util.HashMap;
import java.util.Map;

public class SubjectActivity extends AppCompatActivity {

    private static String usageKey = "usage_subject";

    // Page 0 lists the subjects of AppState.currentContent.currentExam, page 1 its settings.
    private void setupPages() {
        // getCount and getPageTitle both read this array, so adding a tab means adding a title
        // here and a case in getItem.
        final String[] titles = {AppState.currentContent.currentExam.tabName, getString(R.string.settings_name)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 gets the settings fragment.
                return (position == 0) ? new SubjectSelectionFragment() : new ExamSettingsFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    private void startExam() {
        ExamContent content = AppState.currentContent;
        // When no subject of the current exam is included, this shows a toast and starts nothing.
        if (!content.currentExam.hasIncludedSubject()) {
            Toast.makeText(this, R.string.no_subject_included, Toast.LENGTH_LONG).show();
            return;
        }
        // The result replaces any earlier session even when it is null, and ExamActivity is
        // started only for a non-null session.
        AppState.examSession = content.createSession(this);
        if (AppState.examSession != null)
            startActivity(new Intent(this, ExamActivity.class));
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be inside an AppBarLayout for this cast, and flags of 0 stop it from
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        setupToolbar(AppState.currentContent.contentName);
        setupPages();
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startExam();
            }
        });
        SubjectActivity.recordUsage();
    }
}
