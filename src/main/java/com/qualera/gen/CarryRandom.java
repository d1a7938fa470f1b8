/*
 * Generates pseudo-random numbers by stepping two 16-bit multiply-with-carry sequences and merging
 * them into a 32-bit value, which nextDouble scales into (0, 1) and nextInt maps onto a range.
 * Both state words are static, so all instances and constructor calls share and advance one
 * stream.
 */
package com.qualera.gen;

public class CarryRandom {
    public static long stateA = 45656;
    public static long stateB = 62568;
    private static long MODULUS = 0x100000000L; //4294967296L

    public CarryRandom() {
    }

    public CarryRandom(long init1, long init2) {
        stateA = init1;
        stateB = init2;
    }

    private static long extractBits(long value, int offset) {
        // Shifts value left by offset bits within 32 bits, using binary strings: offset 16 turns
        // 0x12345678 into 0x56780000.
        String source = padString(Long.toBinaryString(value),"0", 32, true).substring(offset);
        return Long.valueOf(padString(source,"0", 32, false), 2);
    }

    public static String padString(String str, String padWith, int padLength, boolean isLeft) {
        String newStr = str;
        int offset = padLength - newStr.length();

        if (offset > 0) {
            for (int i = 0; i < offset; i++)
                if (isLeft) {
                    newStr = padWith + newStr;
                } else {
                    newStr = newStr + padWith;
                }
        }

        return newStr;
    }

    private long nextRawValue() {
        stateA = (36969 * (stateA & 0xFFFF)) + (stateA >>> 16);

        if (stateA >= MODULUS) {
            stateA -= MODULUS;
        }

        stateB = (18000 * (stateB & 0xFFFF)) + (stateB >>> 16);

        if (stateB >= MODULUS) {
            stateB -= MODULUS;
        }

        long value  = extractBits(stateA, 16) + stateB;

        // The shifted first word plus the second word stays below 2^33, so one subtraction brings
        // it back into 32 bits.
        if (value >= MODULUS) {
            value -= MODULUS;
        }

        return value;
    }

    public double nextDouble() {
        // Adding 1 and dividing by 2^32 + 2 keeps the result strictly between 0 and 1, so nextInt
        // never reaches highBound.
        return (nextRawValue() + 1.0) / (Math.pow(2, 32) + 2);
    }

    /**
     * Random integer in the half-open interval [lowBound, highBound).
     *
     * @param lowBound inclusive lower bound
     * @param highBound exclusive upper bound
     */
    public int nextInt(int lowBound, int highBound) {
        return (int)Math.floor(nextDouble() * (highBound - lowBound)) + lowBound;
    }
}
