/*
 * Keeps a stack of live activities and drives them step by step. Each step in perform acts on the
 * top activity, or on the view tree of a showing dialog. It then idles the main looper, builds and
 * pushes any activity the step started, logs any other intent, and pops finished activities. show
 * prints the visible tree of the top screen or its dialog through print, reports a new toast and
 * draws the tree into a PNG. layout measures a tree at the configured screen width, which both
 * click lookup and screenshots need when the tree has not been laid out.
 */
package com.gallatec.qualera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start on this machine: launches StartActivity under Robolectric, prints what the screen
 * shows and writes target/start-0.png. -Dsteps="click:Exams;menu:About;type:field_id=text;select:spinner_id=item;key:A;back"
 * then acts as a user would, printing and taking a screenshot (start-N.png) after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The top is the screen being acted on; the start activity stays at the bottom because popping
     * stops at one entry.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();
    /**
     * The last toast printed, so a toast that stays the latest over several steps is printed only
     * once.
     */
    private String lastToast;

    @Test
    public void start() throws Exception {
        stack.push(Robolectric.buildActivity(StartActivity.class).setup().get());
        show(0, "start");
        int n = 0;
        // Steps are split on semicolons, and empty entries from an unset property or a trailing
        // semicolon are skipped. Only performed steps are counted, so start-N.png always matches
        // the Nth real step.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            perform(step.trim());
            show(++n, step.trim());
        }
    }

    private void perform(String step) throws Exception {
        Activity activity = stack.peek();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Everything after the first colon is the argument, so an argument may itself contain
        // colons; "back" has none and gets an empty one.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        // A showing dialog receives input instead of the activity underneath, as it would on a
        // device.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (step.startsWith("menu:")) {
            // The menu is built fresh each time and matched on title; every item with that exact
            // title is selected, and an unknown title does nothing.
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (arg.contentEquals(item.getTitle())) activity.onOptionsItemSelected(item);
            }
        } else if (step.startsWith("click:")) {
            layout(root);
            // "#name" looks a view up by its resource id name; anything else is found by visible
            // text or content description.
            View view = arg.startsWith("#")
                    ? root.findViewById(activity.getResources().getIdentifier(arg.substring(1), "id", activity.getPackageName()))
                    : find(root, arg);
            if (view == null) throw new IllegalArgumentException("nothing shows " + arg);
            // Climbs from a matched label to its nearest clickable ancestor, but stops at a direct
            // child of an AdapterView. A TextView inside a ListView row thus becomes that row,
            // which is then clicked as a list item.
            while (!view.isClickable() && view.getParent() instanceof ViewGroup && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (!view.isEnabled()) {
                throw new IllegalArgumentException(arg + " is disabled");
            } else {
                view.performClick();
            }
        } else if (step.startsWith("type:")) {
            // The limit of 2 keeps any further "=" inside the typed text; an argument with no "="
            // has no parts[1] and throws.
            String[] parts = arg.split("=", 2);
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            ((EditText) root.findViewById(id)).setText(parts[1]);
        } else if (step.startsWith("select:")) {
            String[] parts = arg.split("=", 2);
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            Spinner spinner = (Spinner) root.findViewById(id);
            AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            // Items are compared through String.valueOf; every match is selected in turn, so the
            // last matching item wins.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (!parts[1].equals(String.valueOf(spinner.getItemAtPosition(i)))) continue;
                // As on a phone, the listener gets the chosen item's view (Robolectric's setSelection hands it null).
                layout(root);
                // The listener is detached while setSelection and layout run, so it fires only
                // once, from the explicit call below.
                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(i);
                layout(root);
                spinner.setOnItemSelectedListener(listener);
                if (listener != null) listener.onItemSelected(spinner, spinner.getSelectedView(), i, spinner.getItemIdAtPosition(i));
            }
        } else if (step.startsWith("key:")) {
            // Key names are KeyEvent constant names without the prefix and in any case, e.g.
            // key:enter becomes KEYCODE_ENTER; a down and an up event make a full press.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.equals("back")) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss(); else activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // wait:N advances the main looper clock by N seconds, running delayed tasks that fall
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(arg)));
        }
        // Posted work from the step must run before looking for a started activity, since clicks
        // often start screens through posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An intent naming a component is built and set up as the next screen. Any other, such as
        // a chooser, is only printed, unwrapped to its EXTRA_INTENT when one is present.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, next).setup().get());
        } else if (next != null) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  [intent] " + (inner != null ? inner : next) + " " + (inner != null ? inner : next).getExtras());
        }
        while (stack.size() > 1 && stack.peek().isFinishing()) stack.pop();
    }

    /**
     * Depth-first search returning the first visible view whose text or content description equals
     * the argument exactly; a hidden or gone view skips its whole subtree.
     */
    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void layout(View root) {
        // Width is exactly the display width and height at most the display height, so a dialog
        // shorter than the screen keeps its own height.
        int width = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST);
        root.measure(width, height);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /**
     * n names the file target/start-n.png, and that directory must already exist or
     * FileOutputStream throws.
     */
    private void show(int n, String step) throws Exception {
        Activity activity = stack.peek();
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View shot = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            shot = dialog.getWindow().getDecorView();
            layout(shot);
        }
        print(shot, "  ");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  [toast] " + toast);
        lastToast = toast;
        // A window that was never laid out has zero width, and createBitmap rejects zero sizes, so
        // it is laid out before drawing.
        if (shot.getWidth() == 0) layout(shot);
        Bitmap bitmap = Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888);
        shot.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            // Fields are shown by their resource entry name, or an empty name when the view has no
            // id.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(indent + "[field #" + id + "] " + ((EditText) view).getText());
        } else if (view instanceof Spinner && view.getId() > 0) {
            // No newline here, so the selected item's view, printed when the spinner's children
            // are walked, follows on the same line.
            System.out.print(indent + "[spinner #" + view.getResources().getResourceEntryName(view.getId()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are TextView subclasses, so they print here and are marked by being
            // clickable.
            System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        }
        // HTML loaded as data is reduced to its text with Jsoup; otherwise a loaded URL is
        // printed.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println(indent + "[web] " + Jsoup.parse(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).text());
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println(indent + "[web] " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
