/*
 * Keeps process-wide static state for an exam screen: the current content, session and result, the
 * navigation and floating-button views, a lock flag with its threshold, and a cache of option
 * views for each page. Every caller reads and writes the same values. fabView must be assigned
 * before setFabIcon runs.
 */
package com.qualera.gen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.qualera.bookmark.ExamContent;
import com.qualera.bookmark.ExamSession2;
import com.qualera.bookmark.TestResult;
import com.qualera.ui.OptionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppState {
    public static ExamContent currentContent = null;
    public static View fabView;
    public static ExamSession2 examSession;
    public static TestResult testResult;
    public static View previousButton;
    public static View nextButton;

    public static boolean isLocked = false;

    /**
     * Counter value above which views are disabled unless unlocked.
     */
    public static int lockThreshold;
    /**
     * Maps a page index to the option views built for it; putting the same index again replaces
     * the earlier list.
     */
    private static Map<Integer, List<OptionView>> itemCache = new HashMap<>();

    public static void clearCache() {
        // Replaces the whole map, so isCached reports false for every index until cacheItems runs
        // again.
        itemCache = new HashMap<>();
    }

    public static void setFabIcon(Context context, int resId) {
        // The cast needs fabView to hold a FloatingActionButton, and a null fabView fails at
        // setImageDrawable.
        FloatingActionButton fab = (FloatingActionButton)fabView;
        Drawable drawableFab = ContextCompat.getDrawable(context, resId);
        fab.setImageDrawable(drawableFab);
    }

    public static void disableAboveThreshold(View btnNext, int counter) {
        // This method only disables and never re-enables, and it acts only while isLocked is
        // false: with lockThreshold 10, a counter of 11 disables the button and 10 leaves it as it
        // was.
        if (!isLocked && counter > lockThreshold) {
            btnNext.setEnabled(false);
        }
    }

    public static void cacheItems(Integer pageIndex, List<OptionView> viewOptions) {
        itemCache.put(pageIndex, viewOptions);
    }

    public static boolean isCached(Integer pageIndex) {
        return itemCache.containsKey(pageIndex);
    }

    public static int getColumnCount() {
        return 3;
    }

    public static int getDefaultPageSize() {
        return 5;
    }

    public static List<OptionView> getCachedItems(Integer pageIndex) {
        return itemCache.get(pageIndex);
    }
}
