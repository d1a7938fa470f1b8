/*
 * Robolectric tests for PIN activation that drive ActivatePinActivity through its PIN field, phone
 * field, channel radio buttons and proceed button. The internet path talks to the test server
 * controlled by startServer and stopServer. The SMS path is checked through the shadow SmsManager
 * and by broadcasting replies built with smsIntent. Results are read from the latest dialog, field
 * errors, toasts, AppPrefs and the next started activity.
 */
package com.gallatec.qualera;

import static com.qualera.gen.QueryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivatePinActivityTest {

    ActivatePinActivity activity;

    @Before
    public void open() {
        activity = openActivity(ActivatePinActivity.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the shared server once after all tests, whichever test left it running.
        stopServer();
    }

    /**
     * A channel of 0 leaves both radio buttons unchecked, covering the case where no way to send
     * is chosen.
     */
    private void proceed(String pin, String phone, int channel) {
        ((EditText) activity.findViewById(R.id.pin_edit)).setText(pin);
        ((EditText) activity.findViewById(R.id.phone_number_edit)).setText(phone);
        if (channel != 0) ((RadioButton) activity.findViewById(channel)).setChecked(true);
        activity.findViewById(R.id.proceed_btn).performClick();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void byInternetShowsTheServersRefusal() throws Exception {
        startServer();
        proceed("abcd2345efgh", "08031234567", R.id.via_internet);
        // The answer arrives asynchronously, so the test waits for a dialog before reading it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The PIN was typed in lower case and appears upper-cased in the message, and a refusal
        // stores no key.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("PIN ABCD2345EFGH could not be activated"));
        assertEquals("", AppPrefs.getInstance().getActKey());
        assertFalse(AppConfig.isKeyValid(activity));
    }

    @Test
    public void byInternetWithTheServerStoppedShowsTheConnectionMessage() throws Exception {
        // The server is stopped explicitly, so the result does not depend on which test ran
        // before.
        stopServer();
        proceed("ABCD2345EFGH", "08031234567", R.id.via_internet);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.unable_to_connect_to_server), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void bySmsSendsTheTextAndStoresTheKeyFromTheParsersReply() {
        proceed("ABCD2345EFGH", "08031234567", R.id.via_sms);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals(AppConfig.smsParserNumber, sent.getDestinationAddress());
        // The text is PIN, the product short name, the PIN and the product key joined by
        // asterisks; joining the parts checks the whole text however it was split.
        assertEquals("PIN*" + AppConfig.productShortName + "*ABCD2345EFGH*" + AppConfig.productKey,
                String.join("", sent.getParts()));

        // A reply from any other number is ignored
        activity.sendBroadcast(smsIntent("+2348099999999", "Activation Key: NOTFROMPARSER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // The parser's number is sent in international form, with its leading digit replaced by
        // +234, and is still accepted as the parser.
        activity.sendBroadcast(smsIntent("+234" + AppConfig.smsParserNumber.substring(1),
                "Your Activation Key: KEY2345ABCDE"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.activationkey_name) + ": KEY2345ABCDE", message(dialog));
        assertEquals("KEY2345ABCDE", AppPrefs.getInstance().getActKey());
        // Storing the replied key does not by itself make AppConfig.isKeyValid true.
        assertFalse(AppConfig.isKeyValid(activity));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAWrongPinLengthABadPhoneNumberAndNoChannel() {
        // An 8-character PIN, a number with dashes and no chosen channel are all reported at once,
        // and nothing is sent.
        proceed("ABCD2345", "0803-123-4567", 0);
        assertEquals(activity.getString(R.string.pin_size_invalid),
                ((EditText) activity.findViewById(R.id.pin_edit)).getError().toString());
        assertEquals(activity.getString(R.string.invalid_mobile_number),
                ((EditText) activity.findViewById(R.id.phone_number_edit)).getError().toString());
        assertEquals(activity.getString(R.string.select_send_medium), ShadowToast.getTextOfLatestToast());
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }
}
