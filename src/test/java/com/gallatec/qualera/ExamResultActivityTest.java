/*
 * Robolectric tests of ExamResultActivity over a result that ExamTaker records first. The summary
 * and sections WebViews are checked through the HTML last loaded into them, parsed with Jsoup. The
 * tests also cover the report text, the speak button as it moves between Speak and Stop, and the
 * chart chooser as it swaps the table, bar and pie views in one container.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.qualera.bookmark.ExamTaker;
import com.qualera.bookmark.TestResult;
import com.qualera.gen.SpeechTimeUtils;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamResultActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only the data of the most recent loadDataWithBaseURL call is returned.
     * ResultHistoryActivityTest reuses this to compare a reopened result.
     */
    static String html(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    static String html(Activity a, int id) {
        return html((WebView) a.findViewById(id));
    }

    /** English 4 of 5 right, Mathematics 1 of 5, 30 s on each question. */
    private ExamResultActivity openResult() {
        ExamTaker.objective(app, "ada", new int[]{4, 1}, 30);
        return Robolectric.buildActivity(ExamResultActivity.class).setup().get();
    }

    @Test
    public void showsScoreTimeTopicRanksAndSpeaksTheReport() {
        ExamResultActivity a = openResult();
        String summary = Jsoup.parse(html(a, R.id.summary_view)).text();
        // Worked figures: 5 of 16 is 31.25%. Ten questions at 30 s each make 300 s, or 5 minutes,
        // and 5 of 30 minutes is 16.67%.
        assertTrue(summary, summary.contains("Total Score 5.0/16.0 (31.25%) Total Time Spent 5 min/ 30 min (16.67%)"));
        Elements ranks = Jsoup.parse(html(a, R.id.sections_view)).select("tr");
        // Row 0 of the sections table is a header. Each row gives a topic's rank, name and score
        // over that topic's maximum.
        assertEquals("1 Vocabulary 2.0 / 3.0", ranks.get(1).text());
        assertEquals("3 Grammar 1.0 / 3.0", ranks.get(3).text());
        assertEquals("4 Statistics 0.0 / 2.0", ranks.get(8).text());
        String report = ((TextView) a.findViewById(R.id.report_text)).getText().toString();
        // The report keeps a double space before "5 minutes".
        assertTrue(report.contains("Your total score is 5.0 out of 16.0. You spent  5 minutes. You had your best score in English Language"));

        Button speak = a.findViewById(R.id.speak_button);
        // Before the engine reports init, a click only shows the wait toast. After a successful
        // init the same click speaks the whole report.
        SpeechTimeUtils.initTts();
        speak.performClick();
        assertEquals("Still preparing speech. Please try again after 5 seconds.", ShadowToast.getTextOfLatestToast());
        shadowOf(SpeechTimeUtils.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        speak.performClick();
        assertEquals(report, shadowOf(SpeechTimeUtils.tts).getLastSpokenText());
        // Running one posted task lets the speech-start callback switch the button to Stop.
        // Clicking again stops the engine and restores Speak.
        shadowOf(Looper.getMainLooper()).runOneTask(); // speech starts
        assertEquals("Stop", speak.getText().toString());
        speak.performClick();
        assertTrue(shadowOf(SpeechTimeUtils.tts).isStopped());
        assertEquals("Speak", speak.getText().toString());
    }

    @Test
    public void chartChooserShowsTableBarAndPie() {
        ExamResultActivity a = openResult();
        Spinner chooser = a.findViewById(R.id.chart_type);
        ViewGroup box = a.findViewById(R.id.chart_container);
        // The chooser starts on Table, so the container's first child is a WebView, and its first
        // data row is English Language.
        String table = Jsoup.parse(html((WebView) box.getChildAt(0))).select("tr").get(1).text();
        assertTrue(table.startsWith("English Language"));

        // Selections use ChartType ordinals, so the spinner's order must match the enum. Bar puts
        // a four-child view with a titled total and a BarChart in the container.
        chooser.setSelection(TestResult.ChartType.Bar_Chart.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup charts = (ViewGroup) box.getChildAt(0);
        assertEquals(4, charts.getChildCount());
        assertEquals("Score (Total: 5.0/16.0)", ((TextView) charts.findViewById(R.id.chart_title)).getText().toString());
        assertTrue(((ViewGroup) charts.findViewById(R.id.chart_area)).getChildAt(0) instanceof BarChart);

        chooser.setSelection(TestResult.ChartType.Pie_Chart.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        charts = (ViewGroup) box.getChildAt(0);
        assertTrue(((ViewGroup) charts.findViewById(R.id.chart_area)).getChildAt(0) instanceof PieChart);

        // Going back to Table leaves one WebView as the container's only child, so the chart view
        // has been removed.
        chooser.setSelection(TestResult.ChartType.Table.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.getChildAt(0) instanceof WebView);
        assertEquals(1, box.getChildCount());
    }
}
