/*
 * Exercises StartActivity while the app is not activated. It covers the start screen texts, the
 * options menu (about, product and activation key dialogs, result history, bookmarks, share) and
 * the activation dialog. Helpers always act on the latest dialog from ShadowDialog, so each step
 * works on whichever dialog opened last. choose clicks a list item by its text, and typeKey fills
 * the key field, presses the positive button, idles the looper and returns the latest toast. Setup
 * only clears configLoaded and does not load the configuration itself.
 */
package com.gallatec.qualera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity activity;

    @Before
    public void setUp() {
        AppConfig.configLoaded = false;
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Compares every adapter item's toString with the text and clicks each match, passing the
     * position as both position and id. A text that matches nothing clicks nothing, so the failure
     * shows up in a later assertion rather than here.
     */
    private void choose(String item) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) list.performItemClick(null, i, i);
        }
    }

    /**
     * Returns the latest toast, which could be one from an earlier press if this press shows none;
     * each check therefore needs a press that raises its own message.
     */
    private String typeKey(String key) {
        ((EditText) dialog().findViewById(R.id.activation_key)).setText(key);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startScreenShowsProductNameAndNotActivatedText() {
        assertEquals("Smash Exams Post-UTME", text(activity.getWindow().getDecorView(), R.id.start_product_name));
        assertEquals(AppConfig.notActivatedText, text(activity.getWindow().getDecorView(), R.id.start_not_activated));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_activate).getVisibility());
        // A single launch counts as one use under usage_start in the usage map.
        assertEquals(1, (int) StartActivity.getUsageMap().get("usage_start"));
    }

    @Test
    public void aboutFromMenuShowsTheConfiguration() {
        shadowOf(activity).clickMenuItem(R.id.aboutQualeraMenu);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The About intent is only recorded, so it is replayed into a newly built activity to
        // inspect the screen it would open.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        View root = about.getWindow().getDecorView();
        assertEquals(AppConfig.productName, text(root, R.id.product_name));
        assertEquals("Version 1", text(root, R.id.product_version));
        assertTrue(text(root, R.id.about_motto).endsWith("Your product key is " + AppConfig.productKey + "."));
        assertEquals("support@example.com", text(root, R.id.email_contact));
        assertEquals("08000000101, 08000000102", text(root, R.id.phone_contact));
    }

    @Test
    public void keyItemsShowProductKeyAndNotActivated() {
        shadowOf(activity).clickMenuItem(R.id.productKeyMenu);
        assertEquals(AppConfig.productKey, text(dialog().getWindow().getDecorView(), android.R.id.message));
        shadowOf(activity).clickMenuItem(R.id.activationKeyMenu);
        assertEquals("Smash Exams Post-UTME is not activated.", text(dialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void historyAndBookmarksSayThereAreNoneYet() {
        shadowOf(activity).clickMenuItem(R.id.resultHistoryMenu);
        assertEquals(activity.getString(R.string.no_result_history), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.bookmarkViewMenu);
        assertEquals(activity.getString(R.string.no_bookmark), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsExamNameAndLink() {
        shadowOf(activity).clickMenuItem(R.id.shareMenu);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message so a failure prints it; it must mention the
        // exam and end with an id parameter equal to the package name.
        assertTrue(text, text.contains("Post-UTME") && text.endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void keyActivationRefusesWrongLengthAndWrongKey() {
        activity.findViewById(R.id.start_activate).performClick();
        choose(activity.getString(R.string.act_key_activation_options));
        // A five-character key fails the length check. The second key gets past that check, as its
        // different toast shows, and is refused as wrong.
        assertEquals(activity.getString(R.string.act_key_size_invalid), typeKey("ABC12"));
        assertEquals(activity.getString(R.string.wrong_act_key), typeKey("abcdefghjkl2 "));
        // Both refusals leave the activation dialog open, the key invalid and the not-activated
        // text visible.
        assertTrue(dialog().isShowing());
        assertFalse(AppConfig.isKeyValid(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_not_activated).getVisibility());
    }

    @Test
    public void buyOptionsListTheChannelsAndBankDetails() {
        activity.findViewById(R.id.start_activate).performClick();
        choose(activity.getString(R.string.none_activation_options));
        // Choosing the option that shows no activation key lists three buy channels. The bank
        // choice shows howToBuy as the dialog message, and that text quotes the price and the
        // product key.
        assertEquals(3, dialog().getListView().getAdapter().getCount());
        choose(activity.getString(R.string.bank_buy_options));
        assertEquals(AppConfig.howToBuy, text(dialog().getWindow().getDecorView(), android.R.id.message));
        assertTrue(AppConfig.howToBuy.contains("NGN 1,500") && AppConfig.howToBuy.contains(AppConfig.productKey));
    }
}
