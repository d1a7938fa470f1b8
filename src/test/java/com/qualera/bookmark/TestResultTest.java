/*
 * Checks stored exam results. A theory exam taken through ExamTaker must read back from the saved
 * results with the same scores and identical summary, sections and report text. Hand-built result
 * XML then drives the report's wording. report fills two subjects, A and B, with twenty questions
 * each, the given scores, time and topic JSON, and returns only the report text.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import android.content.Context;

import com.qualera.gen.AppConfig;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestResultTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A stored result of two subjects A and B, each out of 20, 1000 s allowed. */
    private static String report(int scoreA, int scoreB, int seconds, String topicsJson) {
        // The scores also fill cat through %1$s and %2$s, and tm gives the seconds to A and 0 to
        // B.
        String obj = String.format("<obj><subj>A,B</subj><mrk>20,20</mrk><sc>%s,%s</sc><nq>20,20</nq><at>20,20</at>"
                + "<cat>%1$s,%2$s</cat><vw>20,20</vw><tm>%3$s,0</tm></obj>", scoreA, scoreB, seconds);
        String xml = String.format("<res user=\"U\" ttm=\"%s\" ttmp=\"1000\" date=\"1\">%s<sctop><![CDATA[%s]]></sctop></res>",
                seconds, obj, topicsJson);
        return new TestResult(Jsoup.parse(xml, "", Parser.xmlParser()).child(0)).buildReportText();
    }

    @Test
    public void theoryResultRoundTripsThroughItsStoredXml() {
        TestResult taken = ExamTaker.theory(app, "tunde", 40, "4", "Current is proportional to the potential difference", "12");
        TestResult stored = new TestResult(AppConfig.getResults(app).get(0));
        assertTrue(stored.hasTheory());
        assertFalse(stored.hasObjective());
        assertEquals(taken.totalScore, stored.totalScore, 0);
        assertTrue(taken.totalScore > 4 && taken.totalScore < 7);
        assertEquals(7, stored.totalMaxScore, 0);
        assertEquals(taken.buildSummaryHtml(), stored.buildSummaryHtml());
        assertEquals(taken.buildSectionsHtml(), stored.buildSectionsHtml());
        assertEquals(taken.buildReportText(), stored.buildReportText());
    }

    @Test
    public void reportNamesExtremesWeakTopicsAndTimeUse() {
        String topics = "{\"A\":{\"A:Sets\":[3,3,1],\"A:Logs\":[1,4,1],\"A:Surds\":[0,2,1]},\"B\":{\"Waves\":[1,9,1]}}";
        // A scores 14 of 20 and B 7 of 20, which sets the extremes. In A, Sets at 3 of 3 is best
        // and Surds at 0 of 2 worst, and the weak topics are listed weakest first. 100 s of the
        // 1000 allowed gives 10%.
        String r = report(14, 7, 100, topics);
        assertTrue(r.contains(" You had your best score in A and your worst score in B.  You performed excellently well in A. "
                + " Your performance in B is really poor. "));
        assertTrue(r.contains(" In A, you had your best score in Sets and your worst score in Surds. "
                + " I wish to suggest two topics you should start working on in A. You really need to improve in Surds; and Logs. "));
        assertFalse(r.contains("In B,"));
        assertTrue(r.contains(" I observed that you spent 10% of the time provided."));

        // At 13 and 8, neither subject gets the strong wording. Four topics all at 0 of 1 list
        // only three, last first, and 4 s of 1000 is below 1%.
        r = report(13, 8, 4, "{\"A\":{\"a\":[0,1],\"b\":[0,1],\"c\":[0,1],\"d\":[0,1]},\"B\":{\"e\":[1,2],\"f\":[0,3]}}");
        assertFalse(r.contains("excellently well") || r.contains("really poor") || r.contains("In A, you had"));
        assertTrue(r.contains("some topics you should start working on in A. You really need to improve in d; c; and b. "));
        assertTrue(r.contains("a topic you should start working on B. You really need to improve on f. "));
        assertTrue(r.contains("you spent less than 1% of the time"));

        // Equal scores name no best or worst subject, and 800 of 1000 s brings no remark on time.
        r = report(10, 10, 800, "{}");
        assertFalse(r.contains("best score") || r.contains("of the time"));
    }

    @Test
    public void conclusionBandsFollowTheShareOfMarks() {
        // Totals are out of 40 and split between A and B, so 32 and 28 are 80% and 70%, and 15
        // falls just below the 16 that is 40%.
        String[][] bands = {{"32", "you performed excellently."}, {"28", "your performance is very good."},
                {"24", "your performance is good."}, {"20", "you performed averagely."},
                {"16", "your performance is poor."}, {"15", "your performance is very poor."}};
        for (String[] band : bands) {
            int total = Integer.parseInt(band[0]);
            String r = report(total / 2, total - total / 2, 900, "{}");
            assertTrue(band[0], r.contains("In conclusion, " + band[1]));
        }
    }
}
