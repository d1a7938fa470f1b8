/*
 * Builds a StatisticsLoader over the stat/ assets, checks the first category's course names, and
 * then pages through chart data for one course across all schools. Each page is a map: items holds
 * every matching entry sorted by its t attribute from highest down, while R, X, Y and end describe
 * only the slice shown.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsLoaderTest {

    @Test
    @SuppressWarnings("unchecked")
    public void levelFilterSortsByValueAndPages() {
        StatisticsLoader loader = new StatisticsLoader("t", 5, "stat/", RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[]{"Accounting", "Computer Science", "Economics", "Law",
                "Mechanical Engineering", "Medicine and Surgery"},
                loader.courseNamesByCategory.get(StatisticsLoader.categories[0]));

        // The course name matches whatever its case. Starting at index 5, the page shows items 5
        // to 9: R holds their 1-based ranks 6 to 10, end is the 0-based index of the last one, and
        // Y starts with items[5]'s t.
        Map<String, Object> page = loader.getChartData(StatisticsLoader.categories[0], "All", "computer SCIENCE", 5,
                RuntimeEnvironment.getApplication());
        List<Map<String, Object>> items = (List<Map<String, Object>>) page.get("items");
        assertEquals(12, items.size());
        int before = Integer.MAX_VALUE;
        for (Map<String, Object> item : items) {
            Element course = (Element) item.get("cs");
            assertEquals("Computer Science", course.attr("n"));
            assertTrue(Integer.parseInt(course.attr("t")) <= before);
            before = Integer.parseInt(course.attr("t"));
        }
        assertEquals(Arrays.asList(6, 7, 8, 9, 10), page.get("R"));
        assertEquals(((Element) items.get(5).get("cs")).attr("t"), String.valueOf(((List<Integer>) page.get("Y")).get(0)));
        assertEquals("Computer Science offered by " + items.get(5).get("sch"), ((List<String>) page.get("X")).get(0));
        assertEquals(9, page.get("end"));
        assertEquals(112009, page.get("total_item_value"));

        // From index 10, only items 10 and 11 of the 12 remain, so the page is short, with ranks
        // 11 and 12 and end 11.
        page = loader.getChartData(StatisticsLoader.categories[0], "All", "Computer Science", 10,
                RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(11, 12), page.get("R"));
        assertEquals(11, page.get("end"));
    }
}
