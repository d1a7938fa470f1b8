/*
 * Shows admission statistics for one course as a paged bar chart with a list of cards, one card
 * per ranked school. A StatisticsLoader built in onCreate supplies the course names for each
 * category and the chart data. The category spinner refills the course spinner, and either
 * spinner's choice goes through selectCourse. The previous and next buttons move itemIndex by
 * StatisticsLoader.pageSize. The fields category, course and itemIndex hold the current selection,
 * and every redraw goes through showPage, which reads all three.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ChartBuilder;
import com.qualera.bookmark.ChoiceCard;
import com.qualera.bookmark.StatisticsLoader;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.ui.SchoolAdviserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;

public class SchoolAdviserActivity extends AppCompatActivity {

    private static String usageKey = "usage_school_adviser";
    private StatisticsLoader loader;
    private String category = StatisticsLoader.categories[0];
    private String course = "";
    /**
     * Zero-based offset of the first ranked item on the current page; it is reset to 0 whenever a
     * course is chosen.
     */
    private int itemIndex = 0;
    private Spinner courseBox;
    private RecyclerView recyclerView;

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cast needs the toolbar to sit inside an AppBarLayout, and scroll flags of 0 keep it
        // fixed instead of scrolling away with the content.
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

    private void selectCourse(int position) {
        // The course name is looked up by spinner position in the list for the current category,
        // so category must already be set when the course spinner fires.
        course = loader.courseNamesByCategory.get(category)[position];
        itemIndex = 0;
        showPage();
    }

    @SuppressWarnings("unchecked")
    private void showPage() {
        // The loader's map is unpacked below: items is indexed by rank, Y holds this page's values
        // for the chart and cards, R holds their ranks, and totatl_item is the full item count
        // used for paging.
        Map<String, Object> data = loader.getChartData(category, "All", course, itemIndex, this);
        List<Map<String, Object>> items = (List<Map<String, Object>>) data.get("items");
        List<Integer> values = (List<Integer>) data.get("Y");
        List<Integer> ranks = (List<Integer>) data.get("R");
        int total = (Integer) data.get("totatl_item");
        int n = ranks.size();

        List<ChoiceCard> cards = new ArrayList<>();
        Double[] chartValues = new Double[n];
        String[] labels = new String[n];
        for (int i = 0; i < n; i++) {
            int rank = ranks.get(i);
            // Ranks are 1-based and the items list is 0-based, so rank 1 reads items.get(0).
            Map<String, Object> item = items.get(rank - 1);
            // Each item carries the school name under sch and an Element under cs, whose
            // attributes c1 to c4 are parsed as integers for the card.
            Element courseNode = (Element) item.get("cs");
            cards.add(new ChoiceCard(course, (String) item.get("sch"),
                    Integer.valueOf(courseNode.attr("c1")), Integer.valueOf(courseNode.attr("c2")),
                    Integer.valueOf(courseNode.attr("c3")), Integer.valueOf(courseNode.attr("c4")),
                    rank, values.get(i)));
            chartValues[i] = (double) values.get(i);
            labels[i] = String.valueOf(rank);
        }

        ViewGroup chartArea = (ViewGroup) findViewById(R.id.chart_area);
        // The old chart is removed first; otherwise each page would add another chart to the area.
        chartArea.removeAllViews();
        chartArea.addView(new ChartBuilder(this).barChart(chartValues, labels, getString(R.string.applicants_name)));
        recyclerView.setAdapter(new SchoolAdviserAdapter(cards, this));
        ((TextView) findViewById(R.id.page_label)).setText(
                getString(R.string.adviser_page_format, course, itemIndex + 1, itemIndex + n, total));
        // With itemIndex 20, three ranks and a total of 23, the label shows 21 to 23 of 23.
        // Previous is enabled because 20 > 0, and next is disabled because 23 is not below 23.
        findViewById(R.id.previous_btn).setEnabled(itemIndex > 0);
        findViewById(R.id.next_btn).setEnabled(itemIndex + n < total);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_adviser);
        setupToolbar(getString(R.string.school_adviser_name));
        // The loader is built before any listener is attached, since both spinner listeners and
        // showPage read from it.
        loader = new StatisticsLoader("t", 5, "stat/", this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        courseBox = (Spinner) findViewById(R.id.course_box);

        Spinner categoryBox = (Spinner) findViewById(R.id.category_box);
        categoryBox.setAdapter(CommonUtils.createArrayAdapter(this, StatisticsLoader.categories));
        // onCreate draws no page itself; the first page comes from this listener when the spinner
        // reports its initial selection.
        categoryBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                category = StatisticsLoader.categories[position];
                // Choosing a category swaps in a fresh adapter holding that category's courses and
                // jumps to its first course.
                courseBox.setAdapter(CommonUtils.createArrayAdapter(SchoolAdviserActivity.this,
                        loader.courseNamesByCategory.get(category)));
                selectCourse(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        courseBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCourse(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the enabled state that showPage set stops this button at the last page;
                // itemIndex is not checked here.
                itemIndex += StatisticsLoader.pageSize;
                showPage();
            }
        });
        findViewById(R.id.previous_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemIndex -= StatisticsLoader.pageSize;
                showPage();
            }
        });
        SchoolAdviserActivity.recordUsage();
    }
}
