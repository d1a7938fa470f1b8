/*
 * Checks TextSimilarity's cosine score over the words of two texts, including its case-sensitive
 * stop-word removal, and its equality check that ignores case and whitespace.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import org.junit.Test;

public class TextSimilarityTest {

    @Test
    public void cosineWeighsTermsInOneTextDouble() {
        // cat is in both texts (weight 1), dog and bird in one each (weight 2): 0.25 / 1.25
        assertEquals(0.2, TextSimilarity.cosineSimilarity("cat dog", "cat bird"), 1e-9);
        assertEquals(1.0, TextSimilarity.cosineSimilarity("cat, dog", "dog cat"), 1e-9);
        assertEquals(0.0, TextSimilarity.cosineSimilarity("cat", "dog"), 1e-9);
    }

    @Test
    public void stopWordsAreDroppedCaseSensitively() {
        assertEquals(1.0, TextSimilarity.cosineSimilarity("the cat is on it", "cat"), 1e-9);
        // Capitalised "The" is not dropped, so it is a term in one text only, with weight 2,
        // giving 1 / sqrt(1 + 4) ≈ 0.447.
        assertEquals(0.4472135955, TextSimilarity.cosineSimilarity("The cat", "cat"), 1e-9);
        // When every word of a text is a stop word, the score is 0.
        assertEquals(0.0, TextSimilarity.cosineSimilarity("the of", "cat"), 0);
    }

    @Test
    public void equalsIgnoreSpacesIgnoresCaseAndWhitespace() {
        assertTrue(TextSimilarity.equalsIgnoreSpaces("X = 5", "x=5"));
        assertFalse(TextSimilarity.equalsIgnoreSpaces("x = 5", "x=6"));
    }
}
