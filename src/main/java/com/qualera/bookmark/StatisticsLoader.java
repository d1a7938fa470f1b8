/*
 * Loads admission statistics from XML assets, one file per institution category, using jsoup's XML
 * parser. The constructor stores the value attribute, page size and data folder, then reads every
 * category file to build a sorted, de-duplicated list of course names per category. getChartData
 * re-reads a category file, picks courses by school and level filters, sorts them by the sort
 * attribute from largest to smallest, and returns one page of labels, values and ranks plus totals
 * in a map. sortAttr, valueAttr and pageSize are static, so each new loader changes them for all
 * instances.
 */
package com.qualera.bookmark;

import android.content.Context;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.FileHelper;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class StatisticsLoader {

    /**
     * Overwritten by every constructor with the value attribute, so sorting and charted values
     * always use the same attribute.
     */
    public static String sortAttr = "t";
    public static final String[] categories = {
            "Universities",
            "Polytechnics",
            "Colleges of Education",
            "Innovation and Entrepreneurship Institutions"
    };
    /**
     * Shared file map, filled once by the first constructor.
     */
    private static Map<String, String> statFileNames;

    public static String valueAttr = "";
    public static int pageSize = 20;
    /**
     * Replaced by the constructor's rootDir; file names from statFileNames are joined under it.
     */
    public String dataDir = "2016data/";
    public Map<String, String[]> courseNamesByCategory = new HashMap<>();

    public StatisticsLoader(String attr, int pSize, String rootDir, Context context) {
        initFileNames();
        valueAttr = attr;
        pageSize = pSize;
        sortAttr = valueAttr;
        dataDir = rootDir;
        loadCategories(context);
    }

    /**
     * Orders from the larger to the smaller integer value of sortAttr on each item's course
     * element; every course must carry that attribute as numeric text or Integer.valueOf throws.
     */
    static int compareBySortAttr(Map<String, Object> e1, Map<String, Object> e2) {
        Element ec1 = (Element) e1.get("cs");
        Element ec2 = (Element) e2.get("cs");
        return Integer.valueOf(ec2.attr(sortAttr)) - Integer.valueOf(ec1.attr(sortAttr));
    }

    private void initFileNames() {
        if (statFileNames == null) {
            statFileNames = new HashMap<>();
            statFileNames.put(categories[0], "degree_stat.xml");
            statFileNames.put(categories[1], "ond_stat.xml");
            statFileNames.put(categories[2], "nce_stat.xml");
            statFileNames.put(categories[3], "iei_stat.xml");
        }
    }

    private void loadCategories(Context context) {
        Map<String, Map<String, String>> schoolTimesByCategory = new HashMap<>();
        courseNamesByCategory = new HashMap<>();
        // Parses all four category files at construction; a missing file or a missing css element
        // fails here.
        for (String category : categories) {
            Element document = loadStatsDocument(category, context);
            Elements courses = document.getElementsByTag("css").get(0).getElementsByTag("cs");
            List<String> courseNames = new ArrayList<>();
            for (Element course : courses) {
                String courseName = course.attr("n");
                // Keeps the first occurrence of each course name; the list is then sorted ignoring
                // case.
                if (!courseNames.contains(courseName))
                    courseNames.add(courseName);
            }
            // Sort names
            Collections.sort(courseNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            courseNamesByCategory.put(category, SpeechTimeUtils.toStringArray(courseNames));

            Map<String, String> schoolTimes = new HashMap<>();
            Elements schs = document.getElementsByTag("sch");
            int n = schs.size();
            for (int i = 0; i < n; i++) {
                Element school = schs.get(i);
                schoolTimes.put(school.attr("n"), school.attr("acs"));
            }
            schoolTimesByCategory.put(category, schoolTimes);
        }
    }

    /**
     * Returns X labels, Y values and R ranks for at most pageSize items starting at sorted
     * position itemIndex, plus paging and total fields.
     */
    public Map<String, Object> getChartData(String category, String schoolNameFilter, String levelFilter, int itemIndex, Context context) {
        Element document = loadStatsDocument(category, context);
        List<String> xValues = new ArrayList<>();
        List<Integer> yValues = new ArrayList<>();
        List<Integer> rValues = new ArrayList<>();
        Map<String, Object> output = new HashMap<>();

        String lcLevelFilter = levelFilter.toLowerCase();

        List<Map<String, Object>> courseList = new ArrayList<>();
        int n;
        int pi;
        // A specific level across all schools collects every matching course together with its
        // school name, so each label can say which school offers it.
        if (schoolNameFilter.equals("All") && !levelFilter.equals("All")) {
            // Get all courses with same level
            Elements schools = document.getElementsByTag("sch");
            for (Element school : schools) {
                Elements courses = school.getElementsByTag("cs");
                for (Element course : courses) {
                    if (course.attr("n").toLowerCase().equals(lcLevelFilter)) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("sch", school.attr("n"));
                        item.put("cs", course);
                        courseList.add(item);
                    }
                }
            }
            Collections.sort(courseList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    return compareBySortAttr(o1, o2);
                }
            });
            n = courseList.size();
            pi = 0;
            for (int i = 0; i < n; i++) {
                // With itemIndex 20 and pageSize 20, positions 20 to 39 are charted with ranks 21
                // to 40.
                if (i >= itemIndex && pi < pageSize) {
                    Map<String, Object> item = courseList.get(i);
                    Element course = (Element) item.get("cs");
                    xValues.add(course.attr("n") + " offered by " + item.get("sch"));
                    yValues.add(Integer.valueOf(course.attr(valueAttr)));
                    rValues.add(i + 1);
                    pi++;
                }
            }
            output.put("items", courseList);
        } else {
            // All courses of all schools, or the courses of the selected school
            Element school = (schoolNameFilter.equals("All") && levelFilter.equals("All"))
                    ? document.getElementsByTag("css").get(0)
                    : document.getElementsByAttributeValue("n", schoolNameFilter).get(0);
            Elements courses = school.getElementsByTag("cs");
            // Sort courses from biggest value to smallest value
            Collections.sort(courses, new Comparator<Element>() {
                @Override
                public int compare(Element e1, Element e2) {
                    return compareElementsBySortAttr(e1, e2);
                }
            });
            n = courses.size();
            pi = 0;
            int itemValue = 0;
            for (int i = 0; i < n; i++) {
                Element course = courses.get(i);
                if (i >= itemIndex && pi < pageSize) {
                    // The level filter is applied after the position check, so ranks and the total
                    // n count every course of the school, not only matching ones.
                    if (levelFilter.equals("All") || course.attr("n").toLowerCase().equals(lcLevelFilter)) {
                        itemValue = Integer.valueOf(course.attr(valueAttr));
                        xValues.add(course.attr("n"));
                        yValues.add(itemValue);
                        rValues.add(i + 1);
                        pi++;
                    }
                }
            }
            output.put("items", courses);
        }

        output.put("X", xValues);
        output.put("Y", yValues);
        output.put("R", rValues);
        output.put("xlabel", "Courses");
        output.put("ylabel", "Number of applicant");
        output.put("title", "Number of applicant by course");
        // n is the size of the sorted list before paging, and before level filtering in the school
        // branch.
        output.put("totatl_item", n);
        Element schs = document.getElementsByTag("schs").get(0);
        // The schs element must exist and carry the value attribute as a number.
        output.put("total_item_value", Integer.valueOf(schs.attr(valueAttr)));
        output.put("start", itemIndex);
        // With itemIndex 0 and 15 charted items, end is 14; with none charted it is itemIndex - 1.
        output.put("end", itemIndex + pi - 1);
        return output;
    }

    /**
     * Reads and parses the file on every call; getAllElements lists the document itself first, so
     * the whole document is returned as an Element.
     */
    public Element loadStatsDocument(String category, Context context) {
        String path = CommonUtils.joinPaths(new String[]{dataDir, statFileNames.get(category)});
        String content = FileHelper.readAssetText(context, path);
        Document document = Jsoup.parse(content, "", Parser.xmlParser());
        return document.getAllElements().get(0);
    }

    /**
     * Same descending order as compareBySortAttr, applied directly to course elements.
     */
    private static int compareElementsBySortAttr(Element e1, Element e2) {
        return Integer.valueOf(e2.attr(sortAttr)) - Integer.valueOf(e1.attr(sortAttr));
    }
}
