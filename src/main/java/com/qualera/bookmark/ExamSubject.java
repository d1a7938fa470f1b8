/*
 * Describes one subject of an exam paper, read from a subject XML element: its subsets, allowed
 * question counts, defaults, folder and optional topics. The setters record the user's choice of
 * subset, question count and topics, and the getters fall back to the XML defaults when nothing
 * was chosen. loadDocument then reads and decrypts the chosen subset file, or merges every subset
 * file when RANDOM is selected, producing the root element that the session builders consume.
 */
package com.qualera.bookmark;

import android.content.Context;

import com.qualera.gen.CommonUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileHelper;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class ExamSubject {
    public static String subjectTag = "subject";
    /**
     * Tag names read from the subject element; "compulsary" is the tag as it appears in the data.
     */
    static String nameTag = "name", subsetTag = "subset", noQueTag = "noque",
            idTag = "id", compulsoryTag = "compulsary", revisionTag = "revision",
            defaultTag = "default", defaultSubsetTag = "ds", defaultQuestionTag = "dq",
            stateTag = "state", folderTag = "folder";
    static String topicsTag = "topics";
    public String name, revisionValue = "1", id;
    public String[] subsets, topics;
    private String selectedSubset;
    private String selectedQuestionCount;
    private List<String> topicList = new ArrayList<>();
    public ExamPaper exam;
    public boolean isObjective = false, compulsory = false;
    static String fileExtension= ".tdx", imagesTag = "imgs";
    public String folder;
    private String[] optionLabelsCache;
    public String defaultSubset = "", defaultQuestionCount = "";
    /**
     * Replaced in the constructor by the counts parsed from the noque text.
     */
    public int[] questionCounts = { 10, 20, 30, 40, 50 };
    public int defaultSubsetIndex = 0, defaultQuestionIndex = 0;
    /**
     * Starts equal to compulsory; callers set it for optional subjects before the paper's
     * getIncluded methods run.
     */
    public boolean included = false;

    public ExamSubject(Element element, ExamPaper exam) {
        name = CommonUtils.getElementText(element, nameTag);
        // Parse subsets, questions, revision
        subsets = CommonUtils.getElementText(element, subsetTag).split(",");
        questionCounts = SpeechTimeUtils.parseIntArray(CommonUtils.getElementText(element, noQueTag).trim().split(","));
        compulsory = Boolean.valueOf(CommonUtils.getElementText(element, compulsoryTag));
        folder = CommonUtils.getElementText(element, folderTag).trim();
        // Both default indices come from the ds and dq attributes of the default element and must
        // be in range for subsets and questionCounts, or the lookups below throw.
        defaultSubsetIndex = Integer.valueOf(CommonUtils.getElementAttribute(element, defaultTag, defaultSubsetTag));
        defaultQuestionIndex =  Integer.valueOf(CommonUtils.getElementAttribute(element, defaultTag, defaultQuestionTag));

        defaultSubset = subsets[defaultSubsetIndex];
        defaultQuestionCount = String.valueOf(questionCounts[defaultQuestionIndex]);

        id = CommonUtils.getElementText(element, idTag);
        revisionValue =  CommonUtils.getElementText(element, revisionTag);
        included = compulsory;
        String topicText = CommonUtils.getElementText(element, topicsTag);
        // Topics stay null when the element has no topics text; otherwise topicList starts with
        // every topic selected.
        if(topicText.length() > 0) {
            topics = topicText.split(",");
            topicList = SpeechTimeUtils.toList(topics);
        }
        this.exam = exam;
    }

    private String buildFilePath(String path, String suffix) {
        return CommonUtils.joinPaths(new String[] {path, folder, suffix + fileExtension});
    }

    /**
     * RANDOM is a choice beyond the real subsets, set by setSubsetIndex.
     */
    public Boolean isRandomSubset() {
        return "RANDOM".equals(getSelectedSubset());
    }

    /**
     * Returns an empty string for a subject that is not included.
     */
    public String getContent(Context context, String path, String key) {
        String data = "";
        if(included) {
            data = readDecryptedFile(context, buildFilePath(path, getSelectedSubset()), key);
        }
        return data;
    }


    public String getImagesPath(String path) {
        String paths = "";
        if(included)
            paths = CommonUtils.joinPaths(new String[] {path, folder, imagesTag});
        return paths;
    }

    /**
     * An index past the last subset picks RANDOM; with three subsets, index 3 gives RANDOM.
     */
    public void setSubsetIndex(int index) {
        if(index >= subsets.length) {
            selectedSubset = "RANDOM";
        } else
            selectedSubset = subsets[index];
    }

    /**
     * Stores the caller's list itself, so later changes to that list affect getTopicsForSelection.
     */
    public void setTopicList(List<String> topics) {
        topicList = topics;
    }

    /**
     * Any decryption failure is swallowed and yields an empty string.
     */
    public String readDecryptedFile(Context context, String path, String key) {
        String data = FileHelper.readAssetEncoded(context, path, true);
        try {
            data = CryptoUtils.decryptDes(data, key);
        } catch (Exception e) {
            data = "";
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Out-of-range indices are ignored and leave the previous choice in place.
     */
    public void setQuestionIndex(int index) {
        if(index < questionCounts.length)
            selectedQuestionCount = getOptionLabels()[index];
    }
    // Return all topics for this subject
    public String[] getTopics() {
        return topics;
    }

    public Element loadDocument(Context context, String path, String key) {
        Element root;
        if ("RANDOM".equals(getSelectedSubset())) {
            // Merge the questions of every subset into one document
            String data = "";
            for (String s : subsets) {
                String xml = readDecryptedFile(context, buildFilePath(path, s), key).trim();
                // Strips the five-character "<xml>" opening and six-character "</xml>" closing, so
                // each decrypted file must be exactly wrapped in that element after trimming;
                // "<xml><q/></xml>" contributes "<q/>".
                xml = xml.substring(5, xml.length() - 6);
                data += xml;
            }
            // The joined bodies are rewrapped once so they parse as a single document.
            data = "<xml>" + data +"</xml>";
            root = CommonUtils.parseXml(data).getDocumentElement();
        } else {
            root = CommonUtils.parseXml(getContent(context, path, key)).getDocumentElement();
        }
        return root;
    }

    /**
     * Built once from questionCounts; assigning questionCounts after the first call leaves the
     * labels stale.
     */
    public String[] getOptionLabels() {
        if(optionLabelsCache == null)
            optionLabelsCache = SpeechTimeUtils.intArrayToStrings(questionCounts);
        return optionLabelsCache;
    }
    /**
     * With subsets {A, B, C}, selecting B gives 1 and RANDOM gives 3.
     */
    public int getSubsetCount() {
        String s = getSelectedSubset();
        return (s.equals("RANDOM")) ? subsets.length : CommonUtils.indexOfElement(subsets, s);
    }
    public String getSelectedSubset() {
        return (selectedSubset == null || selectedSubset.length() == 0) ? defaultSubset : selectedSubset;
    }
    public int getSelectedQuestionIndex() {
        return CommonUtils.indexOfElement(getOptionLabels(), getSelectedQuestionCount());
    }
    public String getSelectedQuestionCount() {
        return (selectedQuestionCount == null || selectedQuestionCount.length() == 0) ? defaultQuestionCount : selectedQuestionCount;
    }
    public boolean hasMultipleSubsets() {
        return subsets != null && subsets.length > 1;
    }
    /**
     * Returns null unless a proper, non-empty subset of the topics is selected: with five topics,
     * two selected gives those two, while five or zero selected gives null.
     */
    public String[] getTopicsForSelection() {
        String[] selTopics = null;
        if(topics != null && topics.length != 0 && topics.length != topicList.size() && topicList.size() != 0) {
            selTopics = SpeechTimeUtils.toStringArray(topicList);
        }
        return selTopics;
    }

    public List<String> getTopicList() {
        return topicList;
    }
}
