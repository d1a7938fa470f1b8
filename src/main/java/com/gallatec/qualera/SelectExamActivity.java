/*
 * Lists every exam paper configured in AppConfig.contentDetails as rows of a RecyclerView, with a
 * separate row for each content's objective paper and theory paper. onCreate finds the list, fills
 * it once through loadExams and records one use. onRestart only rebinds the existing adapter, so
 * the set of rows stays fixed for the life of the activity.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.ui.ExamAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectExamActivity extends AppCompatActivity {

    private static String usageKey = "usage_select_exam";
    private RecyclerView recyclerView;

    // One item per paper: examMode 1 for the objective paper, 2 for the theory paper.
    private void loadExams() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<ExamContent> exams = new ArrayList<>();
        // Each details string builds its own ExamContent, and a string with neither paper adds no
        // row.
        for (String details : AppConfig.contentDetails) {
            ExamContent content = new ExamContent(this, details);
            if (content.hasObjectivePaper()) {
                content.examMode = 1;
                exams.add(content);
                // The theory row gets a fresh instance because reusing the first one would change
                // its examMode to 2, leaving both rows with mode 2.
                content = new ExamContent(this, details);
            }
            if (content.hasTheoryPaper()) {
                content.examMode = 2;
                exams.add(content);
            }
        }

        recyclerView.setAdapter(new ExamAdapter(exams, this));
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast needs the toolbar to sit in an AppBarLayout, and scroll flags of 0 pin it in
        // place.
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
        setContentView(R.layout.activity_bookmark);
        setupToolbar(getString(R.string.select_exam_view_name));
        // This must be assigned before loadExams, which sets the layout manager and adapter on it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadExams();
        SelectExamActivity.recordUsage();
    }

    // Shows the new "Taken" counts after an exam.
    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter set in onCreate is kept; only its rows are bound again.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
