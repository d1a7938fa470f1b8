/*
 * Gathers one test attempt's results, either from a live exam session or from a stored XML
 * element, and turns them into a stored XML record, charts or an HTML table, summary and section
 * HTML, and a spoken-style report. Every load path fills per-subject parallel arrays for objective
 * and theory questions, then calls the matching compute method, which derives speeds, chart labels
 * and summary strings and adds to the running totals. The per-section topic scores in sections
 * come from the session or from JSON inside the XML. The session constructor also writes the XML
 * record and updates the best-score preferences, so it should run only once per finished attempt.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Arrays within each group are parallel: index i of scores, maxScores, timeSpent and the rest all
 * describe subjects[i], and the theory arrays likewise describe theorySubjects[i]; buildTable,
 * joinPairs and scaleBy index them by that shared position.
 */
public class TestResult {
    /**
     * render treats Table as an HTML table in a WebView, renderCharts draws a bar chart only for
     * Bar_Chart, and every other value falls through to a pie chart.
     */
    public enum ChartType {
        Column_Chart, Bar_Chart, Pie_Chart, Doughnut_Chart, Funnel_Chart, Table
    }

    /**
     * chartType is set only by render and read by renderCharts, so renderCharts must not run
     * before render has stored it.
     */
    private ChartType defaultChartType = ChartType.Table, chartType;
    public String subjects[];
    /**
     * speeds is never loaded directly; computeObjectiveSummaries derives it from attempted and
     * timeSpent.
     */
    public Double scores[], maxScores[], timeSpent[], speeds[], viewed[], questionCounts[], attempted[], correct[];
    public String theorySubjects[];
    public Double theoryScores[], theoryMaxScores[], theoryTimes[], theorySpeeds[], theoryViewed[], theoryQuestions[], theoryGradedCounts[], theoryAttempted[];
    /**
     * The first three totals are added to with += by both compute methods, so they hold objective
     * plus theory together; the two time totals come from the session or from the ttm and ttmp
     * attributes.
     */
    public double totalScore, totalMaxScore, totalAttempted, totalTime, totalTimeAllowed;
    private String userName;

    /**
     * Each label is a key into objectiveData, objectiveLabelMap and objectiveSummaries, and the
     * array order is the order render passes to renderCharts, so charts appear in this order.
     */
    private String[] objectiveLabels = new String[]{"Score", "Answered Correctly", "Time Spent", "Speed"};

    /**
     * Keyed by objectiveLabels; because this is a HashMap, the column order buildTable gets from
     * keySet() is not the insertion order.
     */
    private Map<String, Double[]> objectiveData = new HashMap();
    private Map<String, String[]> objectiveLabelMap = new HashMap();
    private Map<String, String> objectiveSummaries = new HashMap();

    //theory
    private String[] theoryLabels = new String[]{"Score", "Attempted Question", "Time Spent", "Speed"};

    /**
     * Theory counterpart of the objective maps; the second series counts attempted questions
     * rather than correct answers.
     */
    private HashMap<String, Double[]> theoryData = new HashMap();
    private HashMap<String, String[]> theoryLabelMap = new HashMap();
    private HashMap<String, String> theorySummaries = new HashMap();

    /**
     * Maps each group name to topic -> [score, maximum]. Iteration order is treated as a ranking:
     * describeTopicSuggestions takes the first topic as best and the last as worst, and
     * buildSectionsHtml numbers ranks from 1 in the same order.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> sections = new LinkedHashMap<>();
    public int decimalPlaces = 2;

    /**
     * Rebuilds a stored result for display only; unlike the session constructor it neither writes
     * the record nor touches the best-score preferences.
     */
    public TestResult(Element resultTag) {
        loadFromXml(resultTag);
    }

    /**
     * Theory is loaded before objective, but both only add to the totals, so the order does not
     * change them. buildResultXml must come after every load step and after sections is copied,
     * since it serialises all of them.
     */
    public TestResult(Context context, ExamSession2 session) {
        totalTimeAllowed = session.totalTime;
        totalTime = session.getElapsedTime();

        userName = session.getUserName();

        if (session.hasTheory())
            loadTheory(session.theory);
        if (session.hasObjective())
            loadObjective(session.objective);
        sections = session.getStatistics();

        // A false return from addResult only produces a long toast; construction carries on and
        // the best-score check still runs.
        if (!AppConfig.addResult(context, buildResultXml()))
            Toast.makeText(context, context.getString(R.string.result_not_saved), Toast.LENGTH_LONG).show();
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.getBestScore();
        // When saveBestScore reports success, the best time and user name are stored alongside it
        // and saved is set; otherwise saved stays false.
        if (prefs.saveBestScore((float) totalScore, (int) totalTime)) {
            prefs.saveBestTime((int) totalTime);
            prefs.saveBestUser(userName);

            saved = true;
        }
    }

    /**
     * Set by the session constructor after a best-score save, and overwritten by isSaved each time
     * it is called.
     */
    public boolean saved = false;

    /**
     * Builds one inflated chart_result view per label key, in labelKeys order, titled "key
     * (summary)", with a 500-pixel-tall chart for that key's data and per-point labels, all
     * stacked in a vertical LinearLayout.
     */
    private View renderCharts(Context context, Map<String, Double[]> dataset, Map<String, String[]> labels, String[] labelKeys, Map<String, String> summaries) {
        int size = labelKeys.length;
        final LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ChartBuilder builder = new ChartBuilder(context);
        for (int i = 0; i < size; i++) {
            String chartCat = labelKeys[i];
            LinearLayout chartView = (LinearLayout) inflater.inflate(R.layout.chart_result, null);
            TextView chartTitle = chartView
                    .findViewById(R.id.chart_title);
            chartTitle.setText(String.format("%s (%s)", chartCat, summaries
                    .get(chartCat)));

            LinearLayout chartContainer = (LinearLayout) chartView
                    .findViewById(R.id.chart_area);
            LayoutParams lp;
            lp = new LayoutParams(LayoutParams.FILL_PARENT, 500);
            View chart;
            // Any chart type other than Bar_Chart, including the funnel and doughnut values, is
            // drawn as a pie chart.
            if (chartType.equals(TestResult.ChartType.Bar_Chart))
                chart = builder.barChart(dataset.get(chartCat), labels.get(chartCat), "");
            else
                chart = builder.pieChart(dataset.get(chartCat), labels.get(chartCat), "");

            chartContainer.addView(chart, lp);
            layout.addView(chartView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    /**
     * Example: wrapTag("1,2", "sc") yields "<sc >1,2</sc>", with a space before the closing
     * bracket because the empty extras still take a slot in the format.
     */
    private String wrapTag(Object content, String tag) {
        return wrapTagWithAttributes(content, tag, null);
    }

    /**
     * Each attribute adds " key=\"value\" " using the value's string form, so {user=Ann} gives
     * <res  user="Ann" >content</res>; with a null map no attributes are written.
     */
    private String wrapTagWithAttributes(Object content, String tag,
                                         Map<String, Object> attributes) {
        String extras = "";
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                extras = extras
                        + String.format(" %s=\"%s\" ", key,
                        attributes.get(key));
            }
        }
        return String.format("<%1$s %2$s>%3$s</%1$s>", tag, extras, content);
    }

    // Names the best and worst subject and comments on them relative to their maximum scores.
    private String describeExtremes(Double scores[], Double maxScores[], String[] subjects) {
        // highestScore starts at 0, so only a positive score can become the best; lowestScore
        // starts at -1 to mean unset, so the first score always becomes the worst. Strict
        // comparisons keep the earlier subject on ties.
        double highestScore = 0d, lowestScore = -1, bestMaxScore = 0d, worstMaxScore = 0d;
        String bestTopic = "", worstTopic = "";
        int index = 0;
        for (double score : scores) {
            if (score > highestScore) {
                highestScore = score;
                bestTopic = subjects[index];
                bestMaxScore = maxScores[index];
            }
            if (score < lowestScore || lowestScore < 0) {
                lowestScore = score;
                worstTopic = subjects[index];
                worstMaxScore = maxScores[index];
            }
            index++;
        }
        String desc = "";
        // If every score is equal (including all zero) best and worst coincide and the method
        // returns an empty string. Example: scores [30, 10] with maxima [40, 50] names the first
        // best and, since 30/40 = 0.75 and 10/50 = 0.2, adds both the excellent and the poor
        // sentence.
        if (highestScore != lowestScore) {
            desc += String.format(
                    " You had your best score in %1$s and your worst score in %2$s. ",
                    bestTopic, worstTopic);
            if (highestScore / bestMaxScore >= 0.7)
                desc += String
                        .format(" You performed excellently well in %s. ",
                                bestTopic);
            if (lowestScore / worstMaxScore < 0.4)
                desc += String.format(" Your performance in %s is really poor. ",
                        worstTopic);
        }
        return desc;
    }

    /**
     * Builds a header row ("Subject" plus one column per data key), then one row per rowLabels
     * entry reading data.get(key)[i], then a row of summary strings. Every data array must
     * therefore have at least rowLabels.length entries.
     */
    private String buildTable(String[] rowLabels,
                              Map<String, Double[]> data, Map<String, String> summaries) {
        String thStyle = "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
        String content = String.format("<th %s>Subject</th>", thStyle);
        for (String k : data.keySet()) {
            content += String.format("<th %2$s>%1$s</th>", k, thStyle);
        }
        content = String.format("<tr>%s</tr>", content);

        for (int i = 0, numOfScore = rowLabels.length; i < numOfScore; i++) {
            String row = String.format(
                    "<td %2$s>%1$s</td>",
                    rowLabels[i].trim().replace(" ", "<br>"),
                    "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
            for (String k : data.keySet()) {
                double value = data.get(k)[i];
                String cell, tdStyle = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";
                // The trailing space matters: "Time Spent" lower-cased contains "time ", so that
                // column is shown as a short duration instead of a raw number.
                if (k.toLowerCase().contains("time ")) {
                    cell = SpeechTimeUtils
                            .formatShortDuration((int) value);
                } else
                    cell = String.valueOf(value);
                cell = String.format("<td %2$s>%1$s</td>", cell, tdStyle);
                row += cell;
            }
            row = String.format("<tr>%s</tr>", row);
            content += row;
        }

        String summaryRow = "<th> </th>";
        for (String k : data.keySet()) {
            summaryRow += String
                    .format("<th %2$s>%1$s</th>",
                            summaries.get(k),
                            "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'");
        }
        content += String.format("<tr>%s</tr>", summaryRow);
        // The %% is needed because this string passes through String.format; a single % would be
        // read as a format specifier.
        content = String
                .format("<table cellspacing='0' style='border-collapse: collapse;position:relative;width:100%%;font-size:10px;font-family:verdana;'>%s</table>",
                        content);
        return content;
    }

    /**
     * Copies the session's per-subject arrays, then derives speeds, labels, summaries and totals;
     * the compute call needs all these arrays set first.
     */
    private void loadObjective(ExamSession obj) {
        subjects = obj.groupKeys;
        scores = obj.getTotalScores();
        maxScores = obj.getTotalMarks();
        timeSpent = obj.getSecondsSpent();
        questionCounts = obj.getQuestionCounts();
        viewed = obj.getViewedCounts();
        attempted = obj.getAnsweredCounts();
        correct = obj.getCorrectCounts();

        computeObjectiveSummaries();
    }

    private void loadTheory(SubjectBank bank) {
        theorySubjects = bank.subjectIds;
        theoryScores = bank.getScores();
        theoryMaxScores = bank.getGradableMarks();
        theoryTimes = bank.getSecondsSpent();
        theoryQuestions = bank.getTotalCounts();
        theoryViewed = bank.getViewedCounts();
        theoryAttempted = bank.getAnsweredCounts();
        theoryGradedCounts = bank.getGradedCounts();

        computeTheorySummaries();
    }

    /**
     * Reads the first element of each tag and splits its text on commas, mirroring what
     * objectiveXml writes. Every tag must be present, and a subject name containing a comma would
     * split into extra entries and break the arrays' alignment.
     */
    private void loadObjectiveXml(Element obj) {
        subjects = obj.getElementsByTag("subj").get(0).text().split(",");
        scores = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("sc")
                .get(0).text().split(","));
        maxScores = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("mrk")
                .get(0).text().split(","));
        timeSpent = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("tm")
                .get(0).text().split(","));
        questionCounts = SpeechTimeUtils.parseDoubles(obj
                .getElementsByTag("nq").get(0).text().split(","));
        viewed = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("vw")
                .get(0).text().split(","));
        attempted = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("at")
                .get(0).text().split(","));
        correct = SpeechTimeUtils.parseDoubles(obj.getElementsByTag("cat")
                .get(0).text().split(","));

        computeObjectiveSummaries();
    }

    /**
     * Same layout as the objective record, except the graded counts come from gq where the
     * objective record has cat.
     */
    private void loadTheoryXml(Element theory) {
        theorySubjects = theory.getElementsByTag("subj").get(0).text()
                .split(",");
        theoryScores = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("sc").get(0).text().split(","));
        theoryMaxScores = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("mrk").get(0).text().split(","));
        theoryTimes = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("tm").get(0).text().split(","));
        theoryQuestions = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("nq").get(0).text().split(","));
        theoryViewed = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("vw").get(0).text().split(","));
        theoryAttempted = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("at").get(0).text().split(","));
        theoryGradedCounts = SpeechTimeUtils.parseDoubles(theory
                .getElementsByTag("gq").get(0).text().split(","));

        computeTheorySummaries();
    }

    /**
     * Only the user, ttm and ttmp attributes are read; the stored tsc, tat and tmrk totals are
     * ignored because the load methods rebuild the totals from the arrays. ttm and ttmp must hold
     * numbers or Double.valueOf throws.
     */
    private void loadFromXml(Element resultTag) {
        userName = resultTag.attr("user");

        totalTime = Double.valueOf(resultTag.attr("ttm"));
        totalTimeAllowed = Double.valueOf(resultTag.attr("ttmp"));

        Elements objective = resultTag.getElementsByTag("obj");
        if (objective.size() > 0)
            loadObjectiveXml(objective.get(0));
        Elements theoryRes = resultTag.getElementsByTag("theory");
        if (theoryRes.size() > 0)
            loadTheoryXml(theoryRes.get(0));
        Elements scoreList = resultTag.getElementsByTag("sctop");
        sections = new LinkedHashMap<>();
        // Sections are restored only when exactly one sctop element exists; otherwise sections
        // stays an empty map and the section outputs are empty.
        if (scoreList.size() == 1) {

            Element scoreMapTag = scoreList.get(0);
            Gson gson = new Gson();
            LinkedHashMap<String, LinkedTreeMap<String, ArrayList<Double>>> map = new LinkedHashMap<>();
            // Passing the raw LinkedHashMap class lets Gson pick the nested types itself: JSON
            // objects become LinkedTreeMap, arrays become ArrayList and numbers become Double,
            // which convertMapToArrays then turns into Double[] values.
            map = gson.fromJson(scoreMapTag.text(), map.getClass());
            sections = SpeechTimeUtils.convertMapToArrays(map);
        }
    }

    /**
     * Computes a[i] * val / b[i] per index, rounded to one decimal, with 0 wherever the divisor is
     * 0. Example: 12 answered in 300 units with val 100 gives 4.0. Length follows a, so b must be
     * at least as long.
     */
    private Double[] scaleBy(Double[] a, Double[] b, double val) {
        int size = a.length;
        Double[] res = new Double[size];
        for (int i = 0; i < size; i++) {
            double rawVal = (b[i] == 0d) ? 0 : (a[i] * val / b[i]);
            res[i] = SpeechTimeUtils.roundTo(rawVal, 1);
        }
        return res;
    }

    /**
     * Joins element pairs by their string forms; nesting two calls gives labels like "Maths:
     * 30.0/40.0" from ["Maths"], [30.0] and [40.0].
     */
    private <T, J> String[] joinPairs(T[] a, J[] b, String sep) {
        int size = a.length;
        String[] res = new String[size];
        for (int i = 0; i < size; i++)
            res[i] = a[i] + sep + b[i];
        return res;
    }

    /**
     * Speed is answers per 100 time units. The average in the summary divides the summed answers
     * by the summed time rather than averaging per-subject speeds: 10 in 200 and 20 in 300 gives
     * 30 * 100 / 500 = 6.0. The totals use +=, so each call adds once more.
     */
    private void computeObjectiveSummaries() {
        speeds = scaleBy(attempted, timeSpent, 100d);

        objectiveData.put(objectiveLabels[0], scores);
        objectiveData.put(objectiveLabels[1], correct);
        objectiveData.put(objectiveLabels[2], timeSpent);
        objectiveData.put(objectiveLabels[3], speeds);

        objectiveLabelMap.put(objectiveLabels[0], joinPairs(joinPairs(subjects, scores, ": "), maxScores, "/"));
        objectiveLabelMap.put(objectiveLabels[1], joinPairs(joinPairs(subjects, correct, ": "), questionCounts, "/"));
        objectiveLabelMap.put(objectiveLabels[2], joinPairs(subjects, SpeechTimeUtils.formatDurations(timeSpent), ": "));
        objectiveLabelMap.put(objectiveLabels[3], joinPairs(subjects, speeds, ": "));

        objectiveSummaries.put(objectiveLabels[0], String.format("Total: %s/%s", SpeechTimeUtils.sumDoubles(scores), SpeechTimeUtils.sumDoubles(maxScores)));
        objectiveSummaries.put(objectiveLabels[1], String.format("Total: %s/%s", SpeechTimeUtils.sumDoubles(correct), SpeechTimeUtils.sumDoubles(questionCounts)));
        objectiveSummaries.put(objectiveLabels[2], String.format("Total: %s", SpeechTimeUtils.formatShortDuration((int) SpeechTimeUtils.sumDoubles(timeSpent))));
        objectiveSummaries.put(objectiveLabels[3], String.format("Average: %s", SpeechTimeUtils.roundTo(SpeechTimeUtils.sumDoubles(attempted) * 100d / SpeechTimeUtils.sumDoubles(timeSpent), 1)));
        totalScore += SpeechTimeUtils.sumDoubles(scores);
        totalMaxScore += SpeechTimeUtils.sumDoubles(maxScores);
        totalAttempted += SpeechTimeUtils.sumDoubles(attempted);
    }


    /**
     * Mirrors the objective computation over the theory arrays, using attempted counts against
     * question counts for the second series.
     */
    private void computeTheorySummaries() {
        theorySpeeds = scaleBy(theoryAttempted, theoryTimes, 100d);

        theoryData.put(theoryLabels[0], theoryScores);
        theoryData.put(theoryLabels[1], theoryAttempted);
        theoryData.put(theoryLabels[2], theoryTimes);
        theoryData.put(theoryLabels[3], theorySpeeds);

        theoryLabelMap.put(theoryLabels[0], joinPairs(joinPairs(theorySubjects, theoryScores, ": "), theoryMaxScores, "/"));
        theoryLabelMap.put(theoryLabels[1], joinPairs(joinPairs(theorySubjects, theoryAttempted, ": "), theoryQuestions, "/"));
        theoryLabelMap.put(theoryLabels[2], joinPairs(theorySubjects, SpeechTimeUtils.formatDurations(theoryTimes), ": "));
        theoryLabelMap.put(theoryLabels[3], joinPairs(theorySubjects, theorySpeeds, ": "));

        theorySummaries.put(theoryLabels[0], String.format("Total: %s/%s", SpeechTimeUtils.sumDoubles(theoryScores), SpeechTimeUtils.sumDoubles(theoryMaxScores)));
        theorySummaries.put(theoryLabels[1], String.format("Total: %s/%s", SpeechTimeUtils.sumDoubles(theoryAttempted), SpeechTimeUtils.sumDoubles(theoryQuestions)));
        theorySummaries.put(theoryLabels[2], String.format("Total: %s", SpeechTimeUtils.formatShortDuration((int) SpeechTimeUtils.sumDoubles(theoryTimes))));
        theorySummaries.put(theoryLabels[3], String.format("Average: %s", SpeechTimeUtils.roundTo(SpeechTimeUtils.sumDoubles(theoryAttempted) * 100d / SpeechTimeUtils.sumDoubles(theoryTimes), 1)));
        totalScore += SpeechTimeUtils.sumDoubles(theoryScores);
        totalMaxScore += SpeechTimeUtils.sumDoubles(theoryMaxScores);
        totalAttempted += SpeechTimeUtils.sumDoubles(theoryAttempted);
    }

    /**
     * Produces <res ...> holding the obj record, the theory record and the sctop JSON of sections,
     * in that order. The date attribute is the current epoch milliseconds, and user, ttm and ttmp
     * are the attributes loadFromXml later reads back.
     */
    private String buildResultXml() {
        String result = "";

        if (hasObjective())
            result += objectiveXml();
        if (hasTheory())
            result += theoryXml();
        Map<String, Object> resultAttrs = new HashMap();
        resultAttrs.put("tsc", totalScore);
        resultAttrs.put("ttm", totalTime);
        result += SpeechTimeUtils.wrapXmlElement(new Gson().toJson(sections, sections.getClass()), "sctop", true);
        resultAttrs.put("ttmp", totalTimeAllowed);
        resultAttrs.put("tat", totalAttempted);
        resultAttrs.put("tmrk", totalMaxScore);
        resultAttrs.put("date", new Timestamp(System.currentTimeMillis()).getTime());
        resultAttrs.put("user", userName);
        result = wrapTagWithAttributes(result, "res", resultAttrs);

        return result;
    }

    /**
     * Tag names must stay the same as those loadObjectiveXml reads, or a saved result cannot be
     * reloaded; the order inside the obj record does not matter to the reader.
     */
    private String objectiveXml() {
        String result = wrapTag(SpeechTimeUtils.joinStringArray(
                subjects, ","), "subj")
                + wrapTag(
                SpeechTimeUtils.joinArray(maxScores, ","), "mrk")
                + wrapTag(SpeechTimeUtils.joinArray(scores, ","), "sc")
                + wrapTag(
                SpeechTimeUtils.joinArray(questionCounts, ","),
                "nq")
                + wrapTag(SpeechTimeUtils.joinArray(attempted, ","), "at")
                + wrapTag(SpeechTimeUtils.joinArray(correct, ","),
                "cat")
                + wrapTag(SpeechTimeUtils.joinArray(viewed, ","), "vw")
                + wrapTag(SpeechTimeUtils.joinArray(timeSpent, ","), "tm");

        result = wrapTag(result, "obj");
        return result;
    }

    private String theoryXml() {
        String result = wrapTag(SpeechTimeUtils.joinStringArray(
                theorySubjects, ","), "subj")
                + wrapTag(
                SpeechTimeUtils.joinArray(theoryMaxScores, ","), "mrk")
                + wrapTag(SpeechTimeUtils.joinArray(theoryScores, ","), "sc")
                + wrapTag(SpeechTimeUtils.joinArray(theoryQuestions, ","),
                "nq")
                + wrapTag(SpeechTimeUtils.joinArray(theoryAttempted, ","), "at")
                + wrapTag(SpeechTimeUtils.joinArray(theoryGradedCounts, ","),
                "gq")
                + wrapTag(SpeechTimeUtils.joinArray(theoryViewed, ","), "vw")
                + wrapTag(SpeechTimeUtils.joinArray(theoryTimes, ","), "tm");
        result = wrapTag(result, "theory");
        return result;
    }

    /**
     * The "In objective questions." and "In theory questions." prefixes are added only when both
     * parts produced text, so a single part is reported without a label.
     */
    private String describeQuestionScores() {
        String scoreInfo = "", theoryScoreInfo = "";

        if (hasObjective())
            scoreInfo = describeExtremes(scores, maxScores, subjects);
        if (hasTheory())
            theoryScoreInfo = describeExtremes(theoryScores, theoryMaxScores,
                    theorySubjects);

        if (scoreInfo.length() > 0 && theoryScoreInfo.length() > 0) {
            scoreInfo = "In objective questions. " + scoreInfo;
            theoryScoreInfo = "In theory questions. " + theoryScoreInfo;
        }
        return scoreInfo + theoryScoreInfo;
    }

    /**
     * For each group with at least two topics, treats the first topic as best and the last as
     * worst, and compares them only when bestScore is greater. It then names up to three weak
     * topics, worst first, choosing one of three sentence forms by how many were found.
     */
    private String describeTopicSuggestions() {
        String desc = "";

        if (sections == null || sections.size() == 0) return desc;

        for (String d : sections.keySet()) {
            LinkedHashMap<String, Double[]> data = sections.get(d);
            int size = data.size();
            if (size < 2) continue;
            Object[] objKeys = data.keySet().toArray();
            String bestTopic = objKeys[0].toString();
            String worstTopic = objKeys[size - 1].toString();
            double bestScore = data.get(bestTopic)[0], bestMaxScore = data.get(bestTopic)[1],
                    worstScore = data.get(worstTopic)[0], worstMaxScore = data.get(worstTopic)[1];
            // Keeps only the text after the last colon, so a key such as "Algebra:Linear" is
            // reported as "Linear".
            bestTopic = bestTopic.split(":")[bestTopic.split(":").length - 1];
            worstTopic = worstTopic.split(":")[worstTopic.split(":").length - 1];

            if (bestScore > worstScore)
                desc += String
                        .format(" In %1$s, you had your best score in %2$s and your worst score in %3$s. ",
                                d, bestTopic, worstTopic);
            int count = 0;
            List<String> lowScoreTopics = new ArrayList<>();
            Object[] values = data.values().toArray();
            // Walk from the lowest ranked topic upwards, collecting at most three weak topics
            for (int index = size - 1; index >= 0; index--) {
                bestTopic = objKeys[index].toString().split(":")[objKeys[index].toString().split(":").length - 1];
                Double[] vals = (Double[]) values[index];
                bestScore = vals[0];
                bestMaxScore = vals[1];
                // A topic counts as weak when score/maximum is below 0.4; a zero maximum never
                // qualifies, since the ratio is then NaN or infinite. Example: 3 of 10 qualifies,
                // 4 of 10 does not.
                if (bestScore / bestMaxScore < 0.4) {
                    count++;
                    lowScoreTopics.add(bestTopic);
                }
                // Stops after three weak topics, so the last branch joins the first two with "; "
                // and adds the third after "and".
                if (count == 3) break;
            }

            if (lowScoreTopics.size() == 1)
                desc += String
                        .format(" I wish to suggest a topic you should start working on %1$s. You really need to improve on %2$s. ",
                                d, lowScoreTopics.get(0));
            else if (lowScoreTopics.size() == 2)
                desc += String
                        .format(" I wish to suggest two topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                                d, lowScoreTopics.get(0), lowScoreTopics.get(1));
            else if (lowScoreTopics.size() > 2)
                desc += String
                        .format(" I wish to suggest some topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                                d, SpeechTimeUtils.joinStrings(
                                lowScoreTopics.subList(0, lowScoreTopics
                                        .size() - 1), "; "),
                                lowScoreTopics.get(lowScoreTopics.size() - 1));
        }

        return desc;
    }

    /**
     * Says nothing when the overall score ratio is at least 0.7. Otherwise it comments only when
     * under 70% of the allowed time was used, e.g. 1200 of 3600 gives 33%; a percentage that
     * rounds below 1 is shown as "less than 1".
     */
    private String describeTimeUsage() {
        String desc = "";
        boolean timeLess = false;
        if (totalScore / totalMaxScore >= 0.7)
            return desc;
        timeLess = totalTime / totalTimeAllowed < 0.7;
        if (timeLess) {
            int percentTime = (int) Math.round(totalTime * 100d / totalTimeAllowed);
            desc += String
                    .format(" I observed that you spent %s%% of the time provided. You might have performed better if you had used up the time given to you. ",
                            (percentTime < 1) ? "less than 1" : String.valueOf(percentTime));
        }
        return desc;
    }

    /**
     * Picks the first band the overall ratio reaches: 0.8, 0.7, 0.6, 0.5, 0.4, or below. For
     * example 39 of 60 is 0.65 and gives the "good" sentence. " Thank you." is appended in every
     * case.
     */
    private String describeConclusion() {
        double percentageScore = totalScore / totalMaxScore;
        String conclusion;
        if (percentageScore >= 0.8)
            conclusion = String
                    .format(" In conclusion, you performed excellently. Keep it up!");
        else if (percentageScore >= 0.7)
            conclusion = String
                    .format(" In conclusion, your performance is very good. Keep it up!");
        else if (percentageScore >= 0.6)
            conclusion = String
                    .format(" In conclusion, your performance is good. However, you can perform better by working on your weaknesses. I wish you the very best.");
        else if (percentageScore >= 0.5)
            conclusion = String
                    .format(" In conclusion, you performed averagely. However, you can perform better by working on your weaknesses. I wish you the very best.");
        else if (percentageScore >= 0.4)
            conclusion = String
                    .format(" In conclusion, your performance is poor. You need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.");
        else
            conclusion = String
                    .format(" In conclusion, your performance is very poor. To be frank with you, I am not happy with your performance. You really need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.");
        conclusion += " Thank you.";
        return conclusion;
    }

    /**
     * A null chart type falls back to Table. The type is stored in the field before renderCharts
     * runs, because renderCharts reads the field, not the parameter. Objective data is shown
     * whenever present, and theory only when there is no objective part.
     */
    public View render(Context context, ChartType chartType) {
        chartType = (chartType == null) ? defaultChartType : chartType;
        this.chartType = chartType;

        String tableString;
        Map<String, String[]> chartLabels = new HashMap<>();
        String labels[], dataLabels[];
        Map<String, Double[]> dataSet;
        Map<String, String> summaries;
        if (hasObjective()) {
            labels = objectiveLabels;
            chartLabels = objectiveLabelMap;
            dataSet = objectiveData;
            dataLabels = this.subjects;
            summaries = objectiveSummaries;
        } else {
            labels = theoryLabels;
            chartLabels = theoryLabelMap;
            dataSet = theoryData;
            dataLabels = this.theorySubjects;
            summaries = theorySummaries;
        }
        View result;
        if (chartType != ChartType.Table) {
            result = renderCharts(context, dataSet, chartLabels, labels, summaries);
        } else {
            tableString = buildTable(dataLabels, dataSet, summaries);
            WebView table = new WebView(context);
            result = table;
            CommonUtils.loadHtml(table, tableString);
        }

        return result;
    }

    /**
     * Compares this result's total score and time, cast the same way as when they were saved, with
     * the stored best values; both must match for it to report true. It also overwrites the saved
     * field.
     */
    public boolean isSaved(){
        AppPrefs prefs = AppPrefs.getInstance();
        float bestScore = prefs.getBestScore();
        float score = (float) totalScore;
        int bestTime = prefs.getBestTime();
        int time = (int) totalTime;
        saved = false;
        if(score == bestScore && time == bestTime)
           saved = true;
        return saved;
        }

    /**
     * subjects is set only by the objective load paths, so a non-null value means objective
     * results were loaded.
     */
    public boolean hasObjective() {
        return subjects != null;
    }

    public boolean hasTheory() {
        return theorySubjects != null;
    }


    /**
     * Builds a three-row table: score as total/maximum with a percentage, time spent over time
     * allowed with a percentage, and average speed as totalAttempted * 100 / totalTime rounded to
     * one decimal. Example: 45 of 60 shows 45.0/60.0 (75.0%). The sixth format argument is an
     * empty string.
     */
    public String buildSummaryHtml() {
        double scorePercent = SpeechTimeUtils.roundTo(totalScore * 100d / totalMaxScore, 2);

        String scoreStr = String.format("%1$s/%2$s (%3$s%%)", totalScore, totalMaxScore, scorePercent);

        double timePercent = SpeechTimeUtils.roundTo(totalTime * 100d / totalTimeAllowed, 2);
        return String
                .format(
                        "<table cellspacing='0' style='border-collapse:collapse;width:100%%;font-size:12px;font-family:verdana;'> %s </table>",
                        String.format("<tr>"
                                        + " <td %1$s>Total Score</td> <td %2$s>%3$s</td> </tr> "
                                        + "<tr> <td %1$s>Total Time Spent</td> <td %2$s>%4$s</td> </tr>"
                                        + "<tr> <td %1$s>Average Speed %6$s</td> <td %2$s>%5$s</td> </tr>"
                                        + "",
                                "style='font-family:verdana;padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'",
                                "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'",
                                scoreStr,
                                String.format("%1$s/%2$s (%3$s%%)",
                                        SpeechTimeUtils
                                                .formatShortDuration((int) totalTime),
                                        SpeechTimeUtils
                                                .formatShortDuration((int) totalTimeAllowed),
                                        timePercent), SpeechTimeUtils.roundTo(
                                        totalAttempted * 100d / totalTime, 1),
                                ""
                        ));
    }

    /**
     * Writes a green heading and a ranked Rank/Topic/Score table for each group, numbering ranks
     * from 1 in map order. Scores go through Math.round but stay doubles, so 29.6 prints as 30.0.
     */
    public String buildSectionsHtml() {
        String result = "";
        if (sections == null || sections.size() == 0) return result;

        String table = "";
        boolean empty = true;
        for (String group : sections.keySet()) {
            table += String.format(
                    "<p style='font-size:16px;font-weight:bold;color:green;width:100%%;'>%s</p>",
                    group);
            String rows = String
                    .format("<tr><th %1$s>Rank</th><th %1$s>Topic</th><th %1$s>Score</th></tr>",
                            "style='font-size:12px;font-family:verdana;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'");
            LinkedHashMap<String, Double[]> sectionMap = sections.get(group);
            int rank = 0;

            for (String topic : sectionMap.keySet()) {
                rank++;
                Double[] scores = sectionMap.get(topic);
                double score = Math.round(scores[0]), fullScore = Math
                        .round(scores[1]);
                rows += String
                        .format("<tr><td %1$s>%2$s</td><td %1$s>%3$s</td><td %1$s>%4$s / %5$s</td></tr>",
                                "style='font-size:12px;font-family:verdana;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'",
                                rank, topic, score, fullScore);
                // empty turns false once any topic has a non-empty name; if every topic name is
                // empty, the whole output is an empty string.
                empty = (topic.length() > 0) ? false : empty;
            }
            rows = String
                    .format("<table cellspacing='0' style='border-collapse:collapse;width:100%%;'> %s </table>",
                            rows);
            table += rows + "<br/>";
        }
        table = (empty) ? "" : String
                .format("<div style='width:100%%;font-family:verdana;'> %1$s </div>", table);
        result += table;
        return result;
    }

    /**
     * The parts are joined with no separator, so each describe method begins its own text with a
     * space; a part with nothing to say returns an empty string and drops out.
     */
    public String buildReportText() {
        return "Hello Friend! I am your personal assistant. I want to tell you how you performed in this test. "
                + String.format("Your total score is %1$s out of %2$s. You spent %3$s.", totalScore, totalMaxScore, SpeechTimeUtils.formatLongDuration((int) totalTime))
                + describeQuestionScores()
                + describeTopicSuggestions()
                + describeTimeUsage()
                + describeConclusion();
    }
}
