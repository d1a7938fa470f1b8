/*
 * A Robolectric test of ProfileActivity that fills the form and picks a photo through an
 * ACTION_GET_CONTENT result. A content URI is registered on the shadow resolver with the launcher
 * PNG's bytes. After saving, the test checks the toast, that the activity is finishing, the
 * AppPrefs values and the stored photo file. A fresh instance must then show the saved name, state
 * and photo.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void keepsWhatWasTypedAndThePickedPhoto() throws Exception {
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(RuntimeEnvironment.getApplication());
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.surname_edit)).setText("Eze");
        ((EditText) activity.findViewById(R.id.other_name_edit)).setText(" Chinedu ");
        ((EditText) activity.findViewById(R.id.phone_number_edit)).setText("08031234567");
        Spinner states = activity.findViewById(R.id.states);
        // Position 31 of the states spinner is Oyo.
        states.setSelection(31);
        assertEquals("Oyo", states.getSelectedItem());

        activity.findViewById(R.id.photo_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The path is relative to the module's working directory when the tests run.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registering the stream makes opening this URI return the launcher image bytes. The
        // result intent below then hands the URI back as if it had been picked.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView photo = activity.findViewById(R.id.user_photo_box);
        // The bitmap shown after the pick is 48 pixels wide, the same as after reopening.
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.save_btn).performClick();
        assertEquals(activity.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        AppPrefs prefs = AppPrefs.getInstance();
        // The other name was typed with spaces around it and is stored trimmed.
        assertEquals(Arrays.asList("Eze", "Chinedu", "Oyo", "08031234567"),
                Arrays.asList(prefs.getSurname(), prefs.getOtherName(), prefs.getState(), prefs.getMobileNumber()));
        File photoFile = new File(activity.getFilesDir(), activity.getString(R.string.photo_file_name));
        // The saved photo file holds exactly the picked bytes.
        assertArrayEquals(image, Files.readAllBytes(photoFile.toPath()));

        ProfileActivity reopened = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Eze", ((TextView) reopened.findViewById(R.id.surname_edit)).getText().toString());
        assertEquals("Oyo", ((Spinner) reopened.findViewById(R.id.states)).getSelectedItem());
        ImageView reopenedPhoto = reopened.findViewById(R.id.user_photo_box);
        assertEquals(48, ((BitmapDrawable) reopenedPhoto.getDrawable()).getBitmap().getWidth());
    }
}
