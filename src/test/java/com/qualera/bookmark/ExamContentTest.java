/*
 * Loads the first configured content with both papers and checks it against the sample exam. It
 * covers settings, year and count choices, and how questions are drawn, shuffled and filtered. It
 * also covers image paths and theory numbering. The @Before method reloads the configuration and
 * papers before every test, so choices one test makes on a subject never reach the next. The
 * helpers decrypt a subject's document and wrap it in a one-subject objective session or theory
 * bank.
 */
package com.qualera.bookmark;

import static org.junit.Assert.*;

import android.app.Application;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/** The rules the exam setup rests on, read from the sample exam content in the assets. */
@RunWith(RobolectricTestRunner.class)
public class ExamContentTest {

    private static final ExamContent.ExamMode PRACTICE = ExamContent.ExamMode.Practice;
    private Application app;
    private ExamContent content;
    private ExamSubject english, maths, physics;

    @Before
    public void load() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.configLoaded = false;
        AppConfig.loadConfiguration(app);
        content = new ExamContent(app, AppConfig.contentDetails[0]);
        // Mode 2 makes the theory paper current, as the assertSame in the first test shows, while
        // the objective paper is still loaded.
        content.examMode = 2;
        content.loadExamPapers(app);
        english = content.objectiveExam.subjects[0];
        maths = content.objectiveExam.subjects[1];
        physics = content.theoryExam.subjects[0];
    }

    /**
     * Ticks the subject and loads its document from the obj or theory folder under the content
     * path. The key is the first 8 characters of hashWithInterleave applied to a fixed string.
     */
    private Element document(ExamSubject subject) {
        String key = CryptoUtils.hashWithInterleave("SMASH-POSTUTME-2020-R1").substring(0, 8);
        subject.included = true;
        return subject.loadDocument(app, content.path + (subject.isObjective ? "/obj" : "/theory"), key);
    }

    /**
     * Builds a one-subject objective session of count questions, using the subject's imgs folder
     * and the given shuffle flag. It applies a single topic filter, where null keeps every topic,
     * and passes null for the random flags.
     */
    private ExamSession session(ExamSubject subject, int count, boolean shuffle, String[] topics) {
        return new ExamSession(new Element[] {document(subject)}, new Integer[] {count},
                new String[] {content.path + "/obj/" + subject.folder + "/imgs"}, shuffle, false, PRACTICE,
                Arrays.asList(new String[][] {topics}), null);
    }

    private static List<String> numbering(Section section) {
        List<String> numbers = new ArrayList<>();
        for (Question2 q : section.getQuestions())
            numbers.add(q.numbering + " " + q.grading);
        return numbers;
    }

    /**
     * Builds a one-subject theory bank over the Physics document with no image path. Count is how
     * many top-level questions to take, and topics filters them.
     */
    private Section section(int count, String[] topics) {
        SubjectBank bank = new SubjectBank(new Element[] {document(physics)}, new Integer[] {count},
                new String[] {""}, PRACTICE, Arrays.asList(new String[][] {topics}));
        return bank.getSection("Physics");
    }

    @Test
    public void contentSettingsAndPapersAreRead() {
        assertEquals("Post-UTME Screening", content.contentName);
        assertEquals("Year", content.seasonName);
        assertEquals(0, content.getExamModeIndex());
        assertEquals("00:30:00", content.examTime);
        assertTrue(content.shuffleQuestion && content.shuffleOption);
        assertNotNull(content.icon);
        assertTrue(content.hasBothPapers());
        assertSame(content.theoryExam, content.currentExam);

        ExamPaper objective = content.objectiveExam;
        assertEquals("Objective", objective.tabName);
        assertArrayEquals(new String[] {"English Language", "Mathematics"}, objective.subjectNames);
        assertTrue(english.isObjective && english.compulsory && english.included);
        assertFalse(maths.included || physics.isObjective);
        assertArrayEquals(new String[] {"2019", "2020"}, english.subsets);
        assertEquals("2020", english.getSelectedSubset());
        // Only English is included, so each list has one entry: its 8 questions, its imgs path,
        // and a false random flag to match its fixed 2020 year.
        assertArrayEquals(new Integer[] {8}, objective.getIncludedQuestionCounts());
        assertArrayEquals(new String[] {"res/postutme/obj/english/imgs"}, objective.getIncludedImagePaths(content.path));
        assertArrayEquals(new Boolean[] {false}, objective.getIncludedRandomFlags());
        // every topic chosen: no filter
        assertNull(objective.getIncludedTopics().get(0));
    }

    @Test
    public void subjectYearCountAndTopicChoices() {
        // Index 2 is one past the two years and picks a random year, for which the subset count is
        // 2. Choosing a single year sets the count to 0.
        maths.setSubsetIndex(2);
        assertTrue(maths.isRandomSubset());
        assertEquals(2, maths.getSubsetCount());
        maths.setSubsetIndex(0);
        assertEquals("2019", maths.getSelectedSubset());
        assertEquals(0, maths.getSubsetCount());

        // Three counts exist, so index 2, with 16 questions, is the last valid one.
        maths.setQuestionIndex(2);
        maths.setQuestionIndex(3); // past the list: kept
        assertEquals("16", maths.getSelectedQuestionCount());
        assertEquals(2, maths.getSelectedQuestionIndex());

        maths.setTopicList(Arrays.asList("Geometry"));
        assertArrayEquals(new String[] {"Geometry"}, maths.getTopicsForSelection());
        maths.setTopicList(new ArrayList<String>());
        assertNull(maths.getTopicsForSelection());
    }

    @Test
    public void randomYearMergesEverySubsetAndDrawsFromAll() {
        english.setSubsetIndex(2);
        // The true random flag merges both years before drawing 16. Ids start with a
        // five-character year prefix, so both prefixes must turn up.
        ExamSession session = new ExamSession(new Element[] {document(english)}, new Integer[] {16}, new String[] {""},
                false, false, PRACTICE, Arrays.asList(new String[][] {null}), new Boolean[] {true});
        Set<String> years = new HashSet<>();
        for (Question q : session.getGroup("English Language").getQuestions())
            years.add(q.questionId.substring(0, 5));
        assertEquals(16, session.getGroup("English Language").getQuestionCount());
        assertEquals(new HashSet<>(Arrays.asList("ENG19", "ENG20")), years);
    }

    @Test
    public void questionGroupDrawsInOrderOrWholeGroupsAndFiltersTopics() {
        Question[] inOrder = session(maths, 5, false, null).getGroup("Mathematics").getQuestions();
        assertEquals(5, inOrder.length);
        for (int i = 0; i < 5; i++)
            assertEquals("MTH20-0" + (i + 1), inOrder[i].questionId);

        // Shuffling keeps whole groups together. byGroup[i / 4 * 4] is the first question of i's
        // block of four; for example, i = 6 gives 4. The first two blocks must come from different
        // groups.
        Question[] byGroup = session(maths, 8, true, null).getGroup("Mathematics").getQuestions();
        for (int i = 0; i < 8; i++)
            assertEquals(byGroup[i / 4 * 4].group, byGroup[i].group);
        assertNotEquals(byGroup[0].group, byGroup[4].group);

        // A filter returns only matching questions even when that is fewer than asked: 2 Geometry
        // questions out of the 8 requested.
        Question[] geometry = session(maths, 8, false, new String[] {"Geometry"}).getGroup("Mathematics").getQuestions();
        assertEquals(2, geometry.length);
        for (Question q : geometry)
            assertEquals("Geometry", q.topic);

        // A filter that matches nothing sets hasError instead of throwing, and the message names
        // the subject and year.
        ExamSession none = session(maths, 8, false, new String[] {"Trigonometry"});
        assertTrue(none.hasError);
        assertTrue(none.errorMessage.contains("Mathematics 2020"));
    }

    @Test
    public void optionShufflingKeepsTheAnswerAndImagesResolve() {
        maths.setSubsetIndex(0);
        Element doc = document(maths);
        Element figure = null;
        // Scans the question sets for MTH19-03 in the 2019 year picked above. The loop relies on
        // that id being present.
        for (int i = 0; figure == null; i++) {
            Element e = (Element) doc.getElementsByTagName(Question.TAG_QUESTION_SET).item(i);
            if (e.getAttribute("id").equals("MTH19-03")) figure = e;
        }
        // Built unshuffled with the imgs folder, the image src gains that folder as a prefix, and
        // the resulting path must open as an asset bitmap.
        Question plain = new Question(1, figure, false, "res/postutme/obj/mathematics/imgs");
        assertTrue(plain.questionText.contains("src=\"res/postutme/obj/mathematics/imgs/triangle.png\""));
        assertNotNull(FileHelper.loadAssetBitmap(app, "res/postutme/obj/mathematics/imgs/triangle.png"));

        // answerIndex counts from 1. Every shuffled build must keep the answer text at its new
        // index and the same set of options, and the 30 builds must show more than one order.
        String answer = plain.options[plain.answerIndex - 1];
        Set<String> orders = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            Question shuffled = new Question(1, figure, true, "");
            assertEquals(answer, shuffled.options[shuffled.answerIndex - 1]);
            assertEquals(new HashSet<>(Arrays.asList(plain.options)), new HashSet<>(Arrays.asList(shuffled.options)));
            orders.add(Arrays.toString(shuffled.options));
        }
        assertTrue(orders.size() > 1);
    }

    @Test
    public void typedQuestionKeepsAnEmptyImageSource() {
        Element queset = (Element) document(physics).getElementsByTagName("queset").item(0);
        // An empty src stays empty, while a backslash path is turned into slashes and placed
        // behind the base path p.
        queset.getElementsByTagName("que").item(0).setTextContent("<img src=\"\"><img src=\"a\\b.png\">");
        assertEquals("<img src=\"\"><img src=\"p/a/b.png\">", new Question2(queset, "p", "").question);
    }

    @Test
    public void sectionNumbersNestedQuestionsAndCountsTopLevelNodes() {
        physics.setQuestionIndex(0); // 2 numbered questions
        ExamSession2 exam = content.createSession(app);
        SubjectBank bank = exam.theory;
        assertFalse(bank.activated);
        assertEquals(AppState.getColumnCount(), bank.allowance);
        // Question 2 has parts a and b, so two top-level questions yield three graded items, and
        // the current title begins with question 1's text.
        assertEquals(Arrays.asList("1 FINAL", "2/a CLOSENESS", "2/b FINAL"), numbering(bank.getSection("Physics")));
        assertEquals(3, bank.getSection("Physics").getGradedCount());
        assertTrue(bank.getCurrentTitle().startsWith("1. A car"));

        // Taking 3 adds question 3, graded NONE; the Electricity filter keeps only question 2's
        // parts.
        assertEquals(Arrays.asList("1 FINAL", "2/a CLOSENESS", "2/b FINAL", "3 NONE"), numbering(section(3, null)));
        assertEquals(Arrays.asList("2/a CLOSENESS", "2/b FINAL"), numbering(section(3, new String[] {"Electricity"})));
    }
}
