/*
 * Feeds a ShakeDetector accelerometer readings at controlled clock times and records every count
 * it reports to its listener. The helper advances Robolectric's clock before each event, so the
 * gaps between calls are the only timing the detector sees.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so its System.currentTimeMillis() reads Robolectric's clock
@Config(instrumentedPackages = "com.qualera.bookmark")
public class ShakeDetectorTest {

    private final List<Integer> counts = new ArrayList<>();

    /**
     * Only x changes, and z stays at 9.8. So x = 10 gives a magnitude of about 14, or 1.4 g, and x
     * = 30 gives about 31.6, or 3.2 g.
     */
    private void after(ShakeDetector detector, long millis, float x) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        SensorEvent event = SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{x, 0f, 9.8f}).build();
        detector.onSensorChanged(event);
    }

    @Test
    public void countsShakesApartBySlopTimeAndRestartsAfterResetTime() {
        ShakeDetector detector = new ShakeDetector();
        detector.setListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                counts.add(count);
            }
        });
        after(detector, 5000, 10f);  // about 1.4 g: not a shake
        after(detector, 0, 30f);     // about 3.2 g: a shake
        after(detector, 499, 30f);   // within 500 ms of it: ignored
        after(detector, 1, 30f);
        after(detector, 3000, 30f);  // 3 s after the last: still counted on
        after(detector, 3001, 30f);  // more than 3 s: the count starts again
        // The ignored event adds no count, and the count starts again at 1 after the gap of more
        // than 3 s.
        assertEquals(List.of(1, 2, 3, 1), counts);
    }
}
