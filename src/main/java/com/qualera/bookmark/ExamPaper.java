/*
 * Holds one exam paper (objective or theory) parsed from an XML definition: subject count, tab
 * name, asset folder and one ExamSubject per subject element. After callers mark subjects as
 * included, the getIncluded methods each walk the subjects in order with the same filter, so their
 * results line up index by index for ExamContent.createSession. File paths are formed as the
 * package path joined with this paper's folder.
 */
package com.qualera.bookmark;

import android.content.Context;

import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExamPaper {
    protected static String subjectCountTag = "subjectcount", tabNameTag = "tabname", folderNameTag = "foldername";
    public ExamSubject[] subjects;
    public int subjectCount;
    public String tabName;
    String foldername;
    public String[] subjectNames;
    Context context;

    public ExamPaper(Context context, String content) {
        this.context = context;
        parseXml(content);
    }

    /**
     * subjectcount must equal the number of subject elements: more elements overflow the arrays,
     * fewer leave null entries that the other methods would dereference.
     */
    private void parseXml(String content) {
        Document document = CommonUtils.parseXml(content);
        subjectCount = Integer.valueOf(CommonUtils.getDocumentText(document, subjectCountTag));
        tabName = CommonUtils.getDocumentText(document, tabNameTag);
        foldername = CommonUtils.getDocumentText(document, folderNameTag);
        subjects = new ExamSubject[subjectCount];
        subjectNames = new String[subjectCount];
        // getElementsByTagName matches subject elements at any depth under the root, in document
        // order.
        NodeList nodeList = document.getDocumentElement().getElementsByTagName(ExamSubject.subjectTag);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            subjects[i] = new ExamSubject(element, this);
            // Only a folder named "obj" marks its subjects as objective; any other folder leaves
            // them false.
            if (foldername.equals("obj"))
                subjects[i].isObjective = true;
            subjectNames[i] = subjects[i].name;
        }
    }

    /**
     * True as soon as one subject is included; false for an empty subject array.
     */
    public boolean hasIncludedSubject() {
        boolean included = false;
        for(ExamSubject subject: subjects) {
            if(subject.included) {
                included = true;
                break;
            }
        }
        return included;
    }

    /**
     * Non-included subjects are skipped here rather than taking getImagesPath's empty-string
     * result, keeping the array aligned with the other getIncluded methods.
     */
    public String[] getIncludedImagePaths(String path) {
        String paths = CommonUtils.joinPaths(new String[]{path, foldername});
        List<String> files = new ArrayList<>();
        for(ExamSubject subject: subjects) {
            if(subject.included)
                files.add(subject.getImagesPath(paths));
        }
        return files.toArray(new String[files.size()]);
    }

    /**
     * Each included subject's file is read from path/foldername and decrypted with the key; see
     * ExamSubject.loadDocument for the merged RANDOM case.
     */
    public Element[] getIncludedDocuments(Context context, String path, String key) {
        String paths = CommonUtils.joinPaths(new String[]{path, foldername});
        List<Element> elements = new ArrayList<>();
        for(ExamSubject subject: subjects) {
            if(subject.included) {
                elements.add(subject.loadDocument(context, paths, key));
            }
        }
        return elements.toArray(new Element[elements.size()]);
    }

    public Boolean[] getIncludedRandomFlags() {
        List<Boolean> includedFlags = new ArrayList<>();
        for(ExamSubject subject: subjects) {
            if(subject.included)
                includedFlags.add(subject.isRandomSubset());
        }
        return includedFlags.toArray(new Boolean[includedFlags.size()]);
    }

    /**
     * Counts come from the subject's selected count label, so each label must be numeric text.
     */
    public Integer[] getIncludedQuestionCounts() {
        List<Integer> counts = new ArrayList<>();
        for(ExamSubject subject: subjects) {
            if(subject.included)
                counts.add(Integer.valueOf(subject.getSelectedQuestionCount()));
        }
        return counts.toArray(new Integer[counts.size()]);
    }

    /**
     * Entries may be null for subjects whose topics are all or none selected.
     */
    public List<String[]> getIncludedTopics() {
        List<String[]> topicLists = new ArrayList<>();
        for(ExamSubject subject: subjects) {
            if(subject.included) {
                topicLists.add(subject.getTopicsForSelection());
            }
        }
        return topicLists;
    }
}
