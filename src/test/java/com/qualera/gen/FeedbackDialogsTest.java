/*
 * Exercises FeedbackDialogs on a plain AppCompatActivity opened with the app configuration. Each
 * test fills a feedback or error-report form, presses its positive button, and checks the result
 * through the toast, the next dialog, the SMS Robolectric recorded, or the form bodies Volley
 * queued. Tests that need replies start the local query server and await them on the main looper,
 * while aFailedSendOffersTheSms stops the server so the request fails. startServer does nothing
 * when a server already runs, so the tests work in any order, and the server is stopped once after
 * the class.
 */
package com.qualera.gen;

import static com.qualera.gen.QueryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.gallatec.qualera.AppController;
import com.gallatec.smashexams.post.utme.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogsTest {

    AppCompatActivity activity;

    @Before
    public void open() {
        activity = openActivity(AppCompatActivity.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server process is kept across tests, so it is stopped only after all of them have
        // run.
        stopServer();
    }

    private static AlertDialog sendFeedback(String message) {
        // Works on whichever AlertDialog was shown last, so it must be called right after the
        // dialog under test appears.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.message_box)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as a toast or a follow-up
        // dialog, before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static boolean toastStarts(String text) {
        // Gives false before any toast exists. Only the opening of the text is compared, because
        // the test pins just the start of the server's message.
        return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text);
    }

    @Test
    public void feedbackIsSentAndTheServersMessageShows() throws Exception {
        startServer();
        FeedbackDialogs.showFeedbackDialog(activity);
        sendFeedback("Please add more physics questions.");
        // Polls because the reply comes from another process; the toast carries the server's text,
        // which proves the round trip happened.
        await(() -> toastStarts("Thank you, your feedback was received"));
    }

    @Test
    public void emptyFeedbackIsRefusedAndAskedAgain() {
        FeedbackDialogs.showFeedbackDialog(activity);
        AlertDialog first = sendFeedback("");
        // An empty message is stopped before any request: a toast explains, and a different dialog
        // instance is showing again.
        assertEquals(activity.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFailedSendOffersTheSms() throws Exception {
        stopServer();
        FeedbackDialogs.showFeedbackDialog(activity);
        AlertDialog form = sendFeedback("Hello");
        // The first dialog that is not the form is the SMS offer, made after the network failure.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.report_error_internet_failed), shadowOf(offer).getMessage());
        // Accepting the offer texts the short code with the message after FEEDBACK*; the one-part
        // SMS shadow keeps it whole, so the joined parts equal that string.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(activity.getString(R.string.short_code_mobile_number), sent.getDestinationAddress());
        assertEquals("FEEDBACK*Hello", String.join("", sent.getParts()));
    }

    /** Keeps the form of each request the app queues, as Volley posts it. */
    private static StringBuilder recordForms() {
        StringBuilder forms = new StringBuilder();
        // The listener sees every request added to the app's Volley queue. getBody gives the
        // URL-encoded form, and each form is appended, so the latest one ends the buffer.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                    forms.append(new String(request.getBody(), StandardCharsets.UTF_8));
            } catch (AuthFailureError e) {
                // getBody declares AuthFailureError, which the listener lambda cannot throw, so it
                // is rethrown unchecked and fails the test.
                throw new AssertionError(e);
            }
        });
        return forms;
    }

    @Test
    public void reservedCharactersAreSentAsTyped() {
        StringBuilder forms = recordForms();
        FeedbackDialogs.showFeedbackDialog(activity);
        sendFeedback("1+1=2 & 50%");
        // +, =, & and % are percent-encoded and spaces become +, so the server decodes the text as
        // typed; endsWith is used because msg is the last field before the trailing &.
        assertTrue(forms.toString().endsWith("&msg=1%2B1%3D2+%26+50%25&"));

        // No server is needed, because the body is recorded when the request is queued, before any
        // sending.
        FeedbackDialogs.showErrorReportDialog(activity, "Is x+y=10 & y=50%?");
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 picks a place in the report list, and the question text is encoded the same way
        // in the question field.
        shadowOf(report).clickOnItem(1);
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forms.toString().endsWith("&question=Is+x%2By%3D10+%26+y%3D50%25%3F&"));
    }

    @Test
    public void anErrorReportOnAQuestionNeedsAPlaceAndIsSent() throws Exception {
        startServer();
        FeedbackDialogs.showErrorReportDialog(activity, "PHY 2015 Q12");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Sending before any place is chosen is refused and a new dialog appears; items 0 and 2
        // are then clicked before sending again.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, again);
        shadowOf(again).clickOnItem(0);
        shadowOf(again).clickOnItem(2);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> toastStarts("Thank you, your error report was received"));
    }
}
