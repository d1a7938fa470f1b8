package com.gallatec.qualera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.CardDeck;
import com.qualera.bookmark.ShakeDetector;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.FileHelper;

import java.util.HashMap;
import java.util.Map;

public class ForcadosActivity extends AppCompatActivity {

    private static String usageKey = "usage_forcados";
    private CardDeck deck;
    private TextView questionBox;
    private TextView answerBox;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector = new ShakeDetector();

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

    private void showCard(String[] card) {
        questionBox.setText(card[0]);
        answerBox.setText(R.string.tap_for_answer);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forcados);
        setupToolbar(getString(R.string.flash_cards_name));
        questionBox = (TextView) findViewById(R.id.question_box);
        answerBox = (TextView) findViewById(R.id.answer_box);
        deck = new CardDeck(FileHelper.readAssetText(this, "app/cards.txt"));
        showCard(deck.current());

        findViewById(R.id.card_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerBox.setText(deck.current()[1]);
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCard(deck.next());
            }
        });
        findViewById(R.id.previous_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCard(deck.previous());
            }
        });
        shakeDetector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                showCard(deck.next());
            }
        });
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        ForcadosActivity.recordUsage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }
}
