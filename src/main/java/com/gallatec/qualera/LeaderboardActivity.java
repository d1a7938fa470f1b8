package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.gallatec.smashexams.post.utme.R;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.bookmark.Standing;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.RequestHelper;
import com.qualera.ui.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardActivity extends AppCompatActivity {

    private static String usageKey = "usage_leaderboard";

    RecyclerView recyclerView;
    TextView messageView;
    View progressBar;

    /**
     * Posts the user's record as sendUsageReport does, with location "leaderboard", and lists the
     * standings the server answers.
     */
    private void loadStandings() {
        Gson gson = new Gson();
        Map<String, String> data = new HashMap<String, String>();
        data.put("location", "leaderboard");
        data.put("data", gson.toJson(AppConfig.buildUsageParams()));

        RequestHelper.RequestCallback callback = new RequestHelper.RequestCallback() {
            @Override
            public void onSuccess(String result) {
                List<Standing> standings = new ArrayList<>();
                try {
                    List<LinkedTreeMap<String, String>> rows = new Gson().fromJson(result, ArrayList.class);
                    for (LinkedTreeMap<String, String> row : rows)
                        standings.add(new Standing(row));
                } catch (Exception ex) {
                    showMessage(getString(R.string.error_occurred));
                    return;
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(new LeaderboardAdapter(standings, LeaderboardActivity.this));
            }

            @Override
            public void onError(String error) {
                showMessage(getString(RequestHelper.isUnknownHostError(error)
                        ? R.string.no_access_to_internet : R.string.unable_to_connect_to_server));
            }
        };
        RequestHelper.sendRequest(this, Request.Method.POST, getString(R.string.mobile_query_url), data, callback);
    }

    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        setupToolbar(getString(R.string.leaderboard_name));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageView = (TextView) findViewById(R.id.message_view);
        progressBar = findViewById(R.id.progress_bar);
        loadStandings();
        LeaderboardActivity.recordUsage();
    }
}
