/*
 * Checks that a deck built from alternating question and answer lines keeps each answer with its
 * question, and that next and previous wrap around the ends.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class CardDeckTest {

    @Test
    public void keepsEachAnswerWithItsQuestionAndWrapsBothWays() {
        // The last line has no answer line after it, so it makes no card
        CardDeck deck = new CardDeck("Q1\nA1\nQ2\nA2\nQ3\nA3\nQ4");
        Set<String> seen = new HashSet<>();
        String[] first = deck.current();
        String[] card = first;
        for (int i = 0; i < 3; i++) {
            assertEquals(card[0].replace('Q', 'A'), card[1]);
            seen.add(card[0]);
            card = deck.next();
        }
        assertEquals(3, seen.size());
        // Three steps forward from the first of three cards must land on that first card again.
        assertArrayEquals(first, card);

        String[] last = deck.previous();
        assertNotEquals(first[0], last[0]);
        assertArrayEquals(first, deck.next());
    }
}
