package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.bookmark.ExamSession2;
import com.qualera.bookmark.TestResult;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.AppState;
import com.qualera.gen.Calculator;
import com.qualera.gen.CustomViewPager;
import com.qualera.gen.DictionaryView;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.ZoomPageTransformer;
import com.qualera.ui.ExamFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the session in AppState.examSession: one ExamFragment per subject, a once-a-second clock
 * (none in Study mode) and the exam menu.
 */
public class ExamActivity extends AppCompatActivity {

    private static String usageKey = "usage_exam";
    private ExamSession2 session;
    private CustomViewPager viewPager;
    private List<ExamFragment> pages = new ArrayList<>();
    private Handler timer = new Handler();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            session.remainingTime--;
            session.recordSecond(ExamActivity.this);
            getSupportActionBar().setTitle(SpeechTimeUtils.formatClock(session.remainingTime));
            if (session.remainingTime <= 0)
                endExam();
            else
                timer.postDelayed(this, 1000);
        }
    };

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

    private boolean isStudy() {
        return session.mode == ExamContent.ExamMode.Study;
    }

    private ExamFragment currentPage() {
        return pages.get(viewPager.getCurrentItem());
    }

    /**
     * Redraws the current page. A shown explanation is turned off first, so the next question
     * starts hidden (and Study mode turns it back on).
     */
    private void showPage() {
        ExamFragment page = currentPage();
        if (page.getView().findViewById(R.id.explanation_layer).getVisibility() == View.VISIBLE)
            page.toggleExplanation();
        page.showCurrentQuestion();
    }

    private void move(int step) {
        session.goToQuestion(step, this);
        showPage();
    }

    private void endExam() {
        timer.removeCallbacks(tick);
        session.end();
        AppState.testResult = new TestResult(this, session);
        for (ExamFragment page : pages)
            page.showResults();
        startActivity(new Intent(this, ExamResultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        session = AppState.examSession;
        setupToolbar(isStudy() ? AppState.currentContent.contentName
                : SpeechTimeUtils.formatClock(session.remainingTime));

        AppState.clearCache();
        if (session.hasObjective()) {
            AppState.isLocked = session.objective.unlocked;
            AppState.lockThreshold = session.objective.unlockedCount;
        } else {
            AppState.isLocked = session.theory.activated;
            AppState.lockThreshold = session.theory.allowance;
        }
        AppState.previousButton = findViewById(R.id.previous_button);
        AppState.nextButton = findViewById(R.id.next_button);
        AppState.fabView = findViewById(R.id.explanation_fab);

        AppState.previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(-1);
            }
        });
        AppState.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                move(1);
            }
        });
        // In Mock mode the explanation stays hidden until the exam has ended.
        AppState.fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.finished || session.mode != ExamContent.ExamMode.Mock)
                    currentPage().toggleExplanation();
            }
        });

        String[] names = session.getSubjectNames();
        for (int i = 0; i < names.length; i++)
            pages.add(ExamFragment.newInstance(i, names[i]));

        viewPager = (CustomViewPager) findViewById(R.id.exam_pager);
        // Every page stays alive, so the end of the exam can mark each one.
        viewPager.setOffscreenPageLimit(names.length);
        viewPager.setPageTransformer(true, new ZoomPageTransformer());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                session.selectSubjectAt(position);
                showPage();
            }
        });
        ExamActivity.recordUsage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer.removeCallbacks(tick);
        if (!session.finished && !isStudy())
            timer.postDelayed(tick, 1000);
    }

    @Override
    protected void onPause() {
        timer.removeCallbacks(tick);
        SpeechTimeUtils.stopSpeech();
        super.onPause();
    }

    /**
     * A letter or digit answers the current multiple-choice question (a typed-answer page has no
     * options, so submitAnswer refuses it).
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        char typed = (char) event.getUnicodeChar();
        if (Character.isLetterOrDigit(typed) && currentPage().submitAnswer(String.valueOf(typed)))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exam_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.endExamMenu).setVisible(!session.finished);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.calculatorMenu:
                Calculator.showCalculator(this);
                break;
            case R.id.dictionaryMenu:
                DictionaryView dictionaryView = new DictionaryView(this, null);
                dictionaryView.showTerm(session.getCurrentSubject(), "", false);
                dictionaryView.showDialog();
                break;
            case R.id.bookmarkMenu:
                AppConfig.addBookmark(this, session.getXml());
                break;
            case R.id.reportErrorMenu:
                FeedbackDialogs.showErrorReportDialog(this, session.getCurrentQuestionId());
                break;
            case R.id.endExamMenu:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.exam_end);
                builder.setMessage(R.string.exam_end_confirm);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        endExam();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
