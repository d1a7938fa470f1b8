/*
 * Turns accelerometer readings into a running shake count for a listener. Each event's magnitude
 * is divided by standard gravity; readings above 2.1 g count as a shake unless within 500 ms of
 * the last counted one, and the count restarts after more than 3 seconds without a shake. Shakes
 * at 0, 600 and 1200 ms report 1, 2, 3; one at 5000 ms reports 1 again.
 */
package com.qualera.bookmark;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    private OnShakeListener listener;

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    private static final float TRIGGER_ACCELERATION = 2.1f; //feel free to tune this.

    private static final int SLOP_TIME_MILLIS = 500; //ignore shakes happening again within this time of each other

    private static final int SHAKE_COUNT_RESET_TIME_MILLIS = 3000; //reset the shake count after 3 seconds of no shakes

    private long lastShakeTime;
    private int shakeCount;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener set, events are dropped and the count does not change.
        if (listener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float gX = x / SensorManager.STANDARD_GRAVITY;
            float gY = y / SensorManager.STANDARD_GRAVITY;
            float gZ = z / SensorManager.STANDARD_GRAVITY;

            // gForce will be close to 1 when there is no movement.
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

            if (gForce > TRIGGER_ACCELERATION) {
                final long now = System.currentTimeMillis();
                // ignore shake events too close to each other (500ms)
                if (lastShakeTime + SLOP_TIME_MILLIS > now) {
                    return;
                }

                // reset the shake count after 3 seconds of no shakes
                if (lastShakeTime + SHAKE_COUNT_RESET_TIME_MILLIS < now) {
                    shakeCount = 0;
                }

                // lastShakeTime starts at 0, so the first shake always resets the count and
                // reports 1.
                lastShakeTime = now;
                shakeCount++;

                listener.onShake(shakeCount);
            }
        }
    }

    public interface OnShakeListener {
        public void onShake(int count);
    }
}
