package com.gallatec.qualera;

import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.TestResult;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ExamResultActivity extends AppCompatActivity {

    private static String usageKey = "usage_exam_result";

    public static final String sourceExtra = "source";
    public static final String historyExtra = "history";

    private TestResult result;
    private Button speakButton;

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

    /**
     * The button's tag is the speaking flag, set only once speech has started.
     */
    private void setSpeaking(final boolean speaking) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speakButton.setTag(speaking ? true : null);
                speakButton.setText(speaking ? R.string.stop_report : R.string.speak_report);
            }
        });
    }

    private void toggleSpeech() {
        if (speakButton.getTag() != null) {
            setSpeaking(false);
            SpeechTimeUtils.stopSpeech();
            return;
        }
        SpeechTimeUtils.speak(getApplicationContext(), result.buildReportText(), new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                setSpeaking(true);
            }

            @Override
            public void onDone(String s) {
                setSpeaking(false);
            }

            @Override
            public void onError(String s) {
                setSpeaking(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        setupToolbar(getString(R.string.result_view_name));
        result = AppState.testResult;

        CommonUtils.loadHtml((WebView) findViewById(R.id.summary_view), result.buildSummaryHtml());
        CommonUtils.loadHtml((WebView) findViewById(R.id.sections_view), result.buildSectionsHtml());
        ((TextView) findViewById(R.id.report_text)).setText(result.buildReportText());

        speakButton = (Button) findViewById(R.id.speak_button);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSpeech();
            }
        });

        final ViewGroup chartContainer = (ViewGroup) findViewById(R.id.chart_container);
        Spinner chartType = (Spinner) findViewById(R.id.chart_type);
        chartType.setSelection(TestResult.ChartType.Table.ordinal());
        chartType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                chartContainer.removeAllViews();
                chartContainer.addView(result.render(ExamResultActivity.this, TestResult.ChartType.values()[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ExamResultActivity.recordUsage();
    }

    @Override
    protected void onDestroy() {
        SpeechTimeUtils.stopSpeech();
        super.onDestroy();
    }
}
