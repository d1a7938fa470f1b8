/*
 * A Robolectric test of ForcadosActivity, a deck of question and answer cards read from the asset
 * app/cards.txt, where each answer is the line after its question. A tap shows the answer, the
 * step buttons move between cards, and an accelerometer shake moves forward. The shadow sensor
 * manager stands in for the hardware. The accelerometer must be added before the activity is set
 * up, and pausing must remove every listener.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForcadosActivityTest {

    @Test
    public void cardShowsItsAnswerOnTapStepsAndGoesNextOnShake() {
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        // The shadow sensor is registered before buildActivity so it is there when the activity
        // sets itself up.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        ActivityController<ForcadosActivity> controller = Robolectric.buildActivity(ForcadosActivity.class).setup();
        ForcadosActivity activity = controller.get();
        TextView question = activity.findViewById(R.id.question_box);
        TextView answer = activity.findViewById(R.id.answer_box);
        List<String> lines = Arrays.asList(
                FileHelper.readAssetText(activity, "app/cards.txt").split("\n"));

        String first = question.getText().toString();
        assertEquals(activity.getString(R.string.tap_for_answer), answer.getText().toString());
        activity.findViewById(R.id.card_box).performClick();
        // After a tap the answer box holds the line that follows the question in the cards file.
        assertEquals(lines.get(lines.indexOf(first) + 1), answer.getText().toString());

        activity.findViewById(R.id.next_btn).performClick();
        String second = question.getText().toString();
        assertNotEquals(first, second);
        assertEquals(activity.getString(R.string.tap_for_answer), answer.getText().toString());
        activity.findViewById(R.id.previous_btn).performClick();
        assertEquals(first, question.getText().toString());

        // A reading of 25 on the y axis counts as a shake. It moves from the first card, reached
        // again with Previous, to the same second card.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 25f, 0f}).build());
        assertEquals(second, question.getText().toString());

        // Pausing unregisters the activity's sensor listeners.
        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
