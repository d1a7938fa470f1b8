/*
 * Shuffles a string's characters, or flips its 0 and 1 characters, with a CarryRandom generator
 * seeded from weightedHash of the text and of its reverse, so the same input always gives the same
 * output.
 */
package com.qualera.gen;

/**
 * Deterministic text scrambling seeded from the text itself.
 */
public class TextScrambler {

    /**
     * Walks i from left to right, swapping each position with the one nextInt(i, len) picks; only
     * swaps are made, so the result keeps the input's characters and length.
     */
    public static String scramble(String txt) {
        //reverse string
        char[] revRaw = reverse(txt.toCharArray());
        String rev = new String(revRaw);
        //Create a pseudo random generator
        CarryRandom rnd = new CarryRandom(weightedHash(txt), weightedHash(rev));
        int len = txt.length();
        String[] raw = splitChars(txt);
        for (int i = 0; i < len; ++i) {
            //select a random character on rhs to swap with i
            int j = rnd.nextInt(i, len);
            //swap i with selected character on rhs
            if (i != j) {
                String t = raw[i];
                raw[i] = raw[j];
                raw[j] = t;
            }
        }
        return join(raw);
    }

    public static String join(String[] raw) {
        String r = "";
        for (String s : raw) {
            r += s;
        }
        return r;
    }

    /**
     * Reverses in place and returns the same array; lengths 0 and 1 leave it unchanged.
     */
    public static char[] reverse(char[] input) {
        int num = input.length;
        if (num != 1) {
            int mid = num / 2;
            char temp;
            for (int i = 0; i < mid; ++i) {
                temp = input[i];
                input[i] = input[num - i - 1];
                input[num - i - 1] = temp;
            }
        }
        return input;
    }

    public static String[] splitChars(String input) {
        int len = input.length();
        String[] raw = new String[len];
        for (int i = 0; i < len; ++i) {
            String b = input.substring(i, i + 1);
            raw[i] = b;
        }
        return raw;
    }

    /**
     * For each character a draw of 1 flips it: "0" becomes "1" and any other character, "1"
     * included, becomes "0"; a draw of 0 keeps it, so non-binary input gains 0s where flipped.
     */
    public static String flipBits(String txt) {
        //reverse string
        char[] revRaw = reverse(txt.toCharArray());
        String rev = new String(revRaw);
        //Create a pseudo random generator
        CarryRandom rnd = new CarryRandom(weightedHash(txt), weightedHash(rev));
        int len = txt.length();
        String out = "";
        for (int i = 0; i < len; ++i) {
            //get 0 or 1
            int j = rnd.nextInt(0, 2);
            String s = txt.substring(i, i + 1);
            if (j == 0) {
                out += s;
            } else {
                if (s.equals("0")) {
                    out += "1";
                } else {
                    out += "0";
                }
            }
        }
        return out;
    }

    /**
     * Sums each character code times its 1-based position, e.g. "AB" gives 1*65 + 2*66 = 197; the
     * int wraps on overflow for long text, and an empty string gives 0.
     */
    public static int weightedHash(String val) {
        int len = val.length();
        int h = 0;
        for (int i = 0; i < len; ++i) {
            h += (i + 1) * val.charAt(i);
        }
        return h;
    }
}
