/*
 * Plain JUnit checks, without Robolectric, of CommonUtils' pure helpers: inclusive integer ranges,
 * seeded in-place shuffles, null-aware array lookups, padding, and integer parsing.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void rangesRunUpToAndIncludingTheEnd() {
        assertArrayEquals(new int[]{1, 2, 3, 4}, CommonUtils.createRange(1, 4));
        assertArrayEquals(new int[]{3}, CommonUtils.createRange(3, 3));
        // With a step, the end is a bound rather than a member: 0 to 7 by 2 stops at 6.
        assertArrayEquals(new int[]{0, 2, 4, 6}, CommonUtils.createRangeWithStep(0, 7, 2));
        assertArrayEquals(new int[]{1, 2, 3}, CommonUtils.createRangeFromOne(3));
        // A start above the end counts down and still includes both ends.
        assertArrayEquals(new int[]{5, 4, 3, 2, 1}, CommonUtils.createRange(5, 1));
    }

    @Test
    public void seededShufflesRepeatAndKeepEveryElement() {
        Integer[] a = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Both shuffles work in place and return the same object. With seed 7, an array and a list
        // of the same ten values end in the same order, which the list comparison checks.
        assertSame(a, CommonUtils.shuffleArray(a, 7));
        assertFalse(Arrays.equals(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, a));
        List<Integer> l = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        assertSame(l, CommonUtils.shuffleList(l, 7));
        assertEquals(Arrays.asList(a), l);
        // Sorting both sides shows that the seed-0 shuffle only reorders, never dropping or
        // duplicating an element.
        Integer[] b = CommonUtils.shuffleArray(a.clone(), 0);
        Arrays.sort(b);
        Arrays.sort(a);
        assertArrayEquals(a, b);
    }

    @Test
    public void lookupsAndPadding() {
        String[] ops = {"+", null, "-"};
        // new String forces a distinct instance, so a pass proves equals is used rather than ==;
        // null entries match a null key.
        assertTrue(CommonUtils.arrayContains(ops, new String("-")));
        assertTrue(CommonUtils.arrayContains(ops, null));
        assertFalse(CommonUtils.arrayContains(new String[]{"+"}, null));
        assertEquals(2, CommonUtils.indexOfElement(ops, "-"));
        assertEquals(1, CommonUtils.indexOfElement(ops, null));
        assertEquals(-1, CommonUtils.indexOfElement(ops, "x"));
        assertEquals("0012", CommonUtils.padString("12", "0", 4, true));
        assertEquals("1200", CommonUtils.padString("12", "0", 4, false));
        // A string already longer than the width comes back unchanged, not cut.
        assertEquals("12345", CommonUtils.padString("12345", "0", 4, true));
        assertTrue(CommonUtils.isInteger("-12"));
        assertFalse(CommonUtils.isInteger("1.5"));
    }
}
