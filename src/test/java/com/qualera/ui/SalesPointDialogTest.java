/*
 * Drives the sales-point dialog, which Dialogs.showSalesPointDialog opens before each test on a
 * configured AppCompatActivity. send picks a state, types a city, checks a channel and presses
 * Send. By internet, the local query server's answer appears in a new dialog; by SMS, a text goes
 * to the short code; and a missing state, city or channel is refused with a toast and the dialog
 * reappears without sending.
 */
package com.qualera.ui;

import static com.qualera.gen.QueryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalesPointDialogTest {

    AppCompatActivity activity;

    @Before
    public void open() {
        activity = openActivity(AppCompatActivity.class);
        Dialogs.showSalesPointDialog(activity);
    }

    @AfterClass
    public static void stop() throws Exception {
        stopServer();
    }

    /** Fills the open dialog (state 25 is Lagos) and presses Send; returns that dialog. */
    private static Dialog send(int state, String city, int channel) {
        // The cast is needed because getLatestDialog returns a plain Dialog, while getButton
        // belongs to AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.states)).setSelection(state);
        ((EditText) dialog.findViewById(R.id.your_city)).setText(city);
        // A channel of 0 leaves both radio buttons unchecked; any other value is the view id of
        // the radio button to check.
        if (channel != 0) ((RadioButton) dialog.findViewById(channel)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static ShadowSmsManager.TextMultipartParams sentSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void byInternetShowsTheServersSalesPoints() throws Exception {
        startServer();
        // The city is typed padded and in lower case, yet the reply names IKEJA. The SMS text and
        // the blank-city refusal show the app trims the city and upper-cases it.
        Dialog form = send(25, " ikeja ", R.id.via_internet);
        // The first dialog other than the form is the one holding the server's answer.
        await(() -> ShadowDialog.getLatestDialog() != form);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Sales points in IKEJA, LAGOS: Brightway Books"));
    }

    @Test
    public void bySmsSendsTheStateAndCity() {
        send(25, "Ikeja", R.id.via_sms);
        assertEquals(activity.getString(R.string.short_code_mobile_number), sentSms().getDestinationAddress());
        // The state name and the city follow SALES, joined by *; the one-part SMS shadow keeps the
        // text whole.
        assertEquals("SALES*LAGOS*IKEJA", String.join("", sentSms().getParts()));
    }

    @Test
    public void refusesNoStateNoCityAndNoChannelAskingAgain() {
        // Index 0 of the states spinner counts as no state chosen.
        send(0, "Ikeja", R.id.via_sms);
        assertEquals("Select a state", ShadowToast.getTextOfLatestToast());
        // A city made only of a space counts as empty.
        send(25, " ", R.id.via_sms);
        assertEquals("Provide your city", ShadowToast.getTextOfLatestToast());
        Dialog last = send(25, "Ikeja", 0);
        assertEquals("Select how you want to send it", ShadowToast.getTextOfLatestToast());
        // Each refusal shows a new instance of the form, and no SMS was recorded across all three
        // attempts.
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(sentSms());
    }
}
