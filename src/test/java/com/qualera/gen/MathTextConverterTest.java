/*
 * Pins MathTextConverter's output with exact strings, spacing included: entity decoding, HTML to
 * plain text, and the spoken reading of symbols, operators, currency, fraction tables and
 * matrices. TABLE is the shared opening of a table tag, and the style that follows it decides
 * whether the table reads as a fraction, a matrix or a plain table.
 */
package com.qualera.gen;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathTextConverterTest {
    private static final String TABLE = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" style=\"";

    @Test
    public void decodesNamedDecimalAndHexEntitiesOnly() {
        // Named, decimal and hex forms all decode in one pass, and &#65536;, above the 16-bit
        // range, becomes a surrogate pair.
        assertEquals("<b> & AB \uD800\uDC00", MathTextConverter.decodeHtmlEntities("&lt;b&gt; &amp; &#65;&#x42; &#65536;"));
        // Unknown names, non-digit numeric references and an &amp without its semicolon are all
        // kept verbatim.
        String kept = "&foo; &abcdefgh; &#zz; a&amp";
        assertEquals(kept, MathTextConverter.decodeHtmlEntities(kept));
    }

    @Test
    public void plainTextDropsTagsAndKeepsLineBreaks() {
        // Tags vanish, <br/> becomes a newline, and the whitespace around the cells goes, so 1 and
        // 2 join.
        assertEquals("x & y\nz12", MathTextConverter.toPlainText("<p>x &amp; y<br/>z</p>\n  <td>1</td> \n <td>2</td>"));
        // The decoded < survives, so it is not taken for the start of a tag.
        assertEquals("if x < y then", MathTextConverter.toPlainText("<p>if x &lt; y then</p>"));
    }

    @Test
    public void speaksSymbolsOperatorsAndCurrency() {
        // Each root reads with a leading space, so the doubled spaces are expected; &#179 before
        // &radic; with no semicolon makes a cube root.
        assertEquals(" square root of 4 and  cube root of 8", MathTextConverter.convertMathSymbols("&radic;4 and &#179&radic;8"));
        // Between spaces, x reads as multiplication, and a slash reads as over.
        assertEquals("2 multiplied by 3 = 3 over 4", MathTextConverter.convertMathSymbols("2 x 3 = 3/4"));
        assertEquals("2 pi r", MathTextConverter.convertMathSymbols("2\u03c0r"));
        assertEquals("5 minus 3 and 4 factorial  and x is greater than or equal to 2",
                MathTextConverter.convertMathSymbols("5-3 and 4! and x>=2"));
        // outside math-like text a dash stays
        assertFalse(MathTextConverter.looksLikeMath("A boy - a girl"));
        assertEquals("A boy - a girl", MathTextConverter.convertMathSymbols("A boy - a girl"));
        // naira before an amount is moved after it.
        assertEquals("It cost 500 naira today", MathTextConverter.convertMathSymbols("It cost naira 500 today"));
    }

    @Test
    public void readsFractionTablesAndMatrices() {
        // A centred cell split by <hr> reads as numerator divided by denominator.
        assertEquals("1 divided by 2. ", MathTextConverter.convertMathSymbols(TABLE
                + "position: relative;border-collapse:collapse;\"><tr><td style=\"text-align:center;\">1<hr size=\"1\"/>2</td></tr></table>"));
        // Left and right borders mark a matrix: rows are announced, and each cell ends with ". ,".
        assertEquals("\n Matrix. First row\n1. ,2. ,\nNext row\n3. ,4. ,", MathTextConverter.convertMathSymbols(TABLE
                + "border-left:2px solid black;border-right:2px solid black;position: relative;border-collapse:collapse;\">"
                + "<tr><td style=\"text-align:center;\">1</td><td>2</td></tr><tr><td>3</td><td>4</td></tr></table>"));
        // A bordered cell makes it a plain table; startsWith is used because more text follows.
        assertTrue(MathTextConverter.convertMathSymbols(TABLE + "position: relative;border-collapse:collapse;\">"
                + "<tr><td style=\"border:1px solid black;text-align:center;\">a</td></tr><tr><td>c</td></tr></table>")
                .startsWith("\n Table. First row\na. ,\nNext row\nc. ,"));
    }
}
