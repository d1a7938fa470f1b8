/*
 * Pins TextScrambler's deterministic transforms: scramble permutes characters in an order seeded
 * by the text itself, flipBits keeps or inverts each position, weightedHash returns fixed values,
 * and reverse works in place.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TextScramblerTest {

    @Test
    public void scrambleIsAPermutationSeededByTheText() {
        String s = TextScrambler.scramble("abcdefghij");
        assertEquals("gehcjibfad", s);
        assertEquals(s, TextScrambler.scramble("abcdefghij"));
        char[] sorted = s.toCharArray();
        Arrays.sort(sorted);
        assertEquals("abcdefghij", new String(sorted));
        // another text seeds another order
        assertNotEquals(TextScrambler.scramble("abcdefghik").replace('k', 'j'), s);
    }

    @Test
    public void flipBitsKeepsOrFlipsEachPosition() {
        String in = "0000011111abc", out = TextScrambler.flipBits(in);
        assertEquals("00110010010b0", out);
        assertEquals(out, TextScrambler.flipBits(in));
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i), o = out.charAt(i);
            // Each output character is either the input or its opposite, where anything but 0
            // flips to 0, as a and c do here.
            assertTrue(o == c || o == (c == '0' ? '1' : '0'));
        }
    }

    @Test
    public void weightedHashAndReverse() {
        assertEquals(293, TextScrambler.weightedHash("ab"));
        assertEquals(0, TextScrambler.weightedHash(""));
        char[] odd = "abcde".toCharArray();
        // reverse returns the same array it changed, and both odd and even lengths are reversed
        // fully.
        assertSame(odd, TextScrambler.reverse(odd));
        assertEquals("edcba", new String(odd));
        assertEquals("dcba", new String(TextScrambler.reverse("abcd".toCharArray())));
    }
}
