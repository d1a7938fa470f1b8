/*
 * Clicks the calculator dialog's grid buttons by their labels and reads two views: the lower one
 * shows the entry or result, and the upper one shows the last finished equation. The helpers
 * always act on the latest dialog, so showing the calculator again moves them to the new one.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Before
    public void open() {
        Calculator.showCalculator(context);
        // Reopening the calculator keeps the previous display, so C is pressed to make each test
        // start from 0.
        press("C");
    }

    /** Presses the keys (labels split by spaces) and returns the display. */
    private static String press(String keys) {
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup grid = d.findViewById(R.id.grid_layout);
        for (String k : keys.split(" ")) {
            int i = 0;
            while (!((TextView) grid.getChildAt(i)).getText().toString().equals(k)) i++;
            grid.getChildAt(i).performClick();
        }
        return text(R.id.lower_textview);
    }

    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void evaluatesProductsAndQuotientsBeforeSumsAndDifferences() {
        // 12÷4 and 2×3 are worked first, giving 3+6 = 9; plain left-to-right order would give 15.
        assertEquals("9", press("1 2 ÷ 4 + 2 × 3 ="));
        assertEquals("12÷4+2×3=9", text(R.id.upper_textview));
        // Operators of equal rank group from the left: these lines give -2, 7 and 1, where
        // grouping from the right would give -4, 9 and 4.
        assertEquals("-2", press("C 2 - 5 + 1 ="));
        assertEquals("7", press("C 1 0 - 1 - 1 - 1 ="));
        assertEquals("1", press("C 8 ÷ 2 ÷ 2 ÷ 2 ="));
        assertEquals("4.5", press("C 2 ÷ 4 + 4 ="));
    }

    @Test
    public void afterResultOperatorsContinueAndDigitsRestart() {
        assertEquals("5", press("2 + 3 = ="));
        assertEquals("2+3=5", text(R.id.upper_textview));
        Calculator.showCalculator(context);
        assertEquals("5", text(R.id.lower_textview));
        // An operator right after a result continues from it (5×2 = 10), while a digit starts a
        // new entry.
        assertEquals("10", press("× 2 ="));
        assertEquals("7", press("7"));
        assertEquals("3", press("+ 2 = √"));
        assertEquals("0", press("+ 1 = Del"));
    }

    @Test
    public void ignoresRepeatedOperatorsAndDots() {
        // Of two operators in a row the second is dropped, so this is 5+2 = 7.
        assertEquals("7", press("5 + × 2 ="));
        assertEquals("3.52", press("C 0 3 . 5 . 2"));
        assertEquals("3.52+2.", press("+ 2 ."));
        assertEquals("5", press("C 5 + ="));
        assertEquals("5+=5", text(R.id.upper_textview));
    }

    @Test
    public void squareRootDeleteAndClear() {
        // √ acts only on the number being typed, so 4+9 becomes 4+3; right after an operator it
        // does nothing.
        assertEquals("4+3", press("4 + 9 √"));
        assertEquals("7", press("="));
        assertEquals("9+", press("C 9 + √"));
        assertEquals("12", press("C 1 2 + Del"));
        assertEquals("9", press("- 3 ="));
        assertEquals("-3+", press("C 2 - 5 = +"));
        assertEquals("0", press("Del Del"));
        assertEquals("0", press("C"));
        assertEquals("", text(R.id.upper_textview));
    }
}
