/*
 * Describes one exam package. The constructor reads a JSON descriptor, derives a decryption key
 * from its mergeinfo entry, then decrypts and parses the package's settings file to fill in names,
 * defaults and the raw definitions of the objective and theory papers. Callers then adjust the
 * public working fields (examMode, examModeText, examTime, shuffle flags, username), call
 * loadExamPapers, choose which subjects are included, and call createSession. createSession loads
 * the included subjects from the paper picked by examMode, builds an ExamSession or a SubjectBank,
 * records the attempt in AppPrefs counters and wraps the result in an ExamSession2. The same key
 * and package path serve both the settings file and the subject files.
 */
package com.qualera.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.AppState;
import com.qualera.gen.CodeGenerator;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileHelper;
import com.qualera.gen.SpeechTimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ExamContent {

    /**
     * Keys looked up in the decrypted settings map; changing a value here breaks reading of
     * existing packages.
     */
    public static String contentNameKey = "contentname", contentVersionKey = "contentversion",
            contentIdKey = "contentid", companyNameKey = "companyname", authorIdKey = "authorid", revisionKey = "revision",
            defaultExamModeKey = "defaultexammode", defaultExamTimeKey = "defaultexamtime",
            enableExamModeKey = "enableexammode", enableExamTimeKey = "enableexamtime",
            enableShuffleQuestionKey = "enableshufflequestion", enableShuffleOptionKey = "enableshuffleoption",
            defaultShuffleQuestionKey = "defaultshufflequestion", defaultShuffleOptionKey = "defaultshuffleoption",
            defaultExamUsernameKey = "defaultexampleusername", seasonNameKey = "seasonname", mergeInfoKey = "mergeinfo";
    @SuppressWarnings("unused")
    private boolean enableExamMode, enableExamTime, enableShuffleQuestion, enableShuffleOption;
    private String defaultExamModeText, defaultExamTimeText;
    private boolean defaultShuffleQuestion, defaultShuffleOption;
    private String defaultExamUsername;
    /**
     * Same order as the ExamMode constants, so getExamModeIndex gives the matching ordinal for a
     * valid examModeText.
     */
    public static String[] examModes = {"Practice", "Study", "Mock"};
    /**
     * seasonName keeps "Year" unless the settings contain a seasonname entry.
     */
    public String path, contentName, contentVersion, contentId, companyName, authorId, revision, seasonName = "Year";
    /**
     * Working values, first copied from the settings defaults; callers may change them before
     * createSession, which reads examModeText through ExamMode.valueOf and so needs an exact
     * constant name.
     */
    public String examTime, examModeText;
    public String username = "";
    public ExamPaper theoryExam, objectiveExam, currentExam;
    public boolean shuffleQuestion, shuffleOption;
    Context context;
    /**
     * The paper texts are parsed as XML by ExamPaper; an empty string means the package has no
     * such paper.
     */
    private String objectiveJson, theoryJson, decryptKey;
    public String iconPath = "";
    public Bitmap icon = null;
    public int questionCount = 0, objectiveQuestionCount = 0, theoryQuestionCount = 0;
    public enum ExamMode {
        Practice,
        Study,
        Mock
    }
    /**
     * Chooses the paper, unlike examModeText: 1 uses the objective paper and 2 the theory paper in
     * createSession, while loadExamPapers makes the objective paper current only for 1.
     */
    public int examMode = 0;

    public ExamContent(Context context, String details) {
        this.context = context;
        Gson gson = new Gson();
        // Raw map built by Gson; descriptor values must be JSON strings (for example
        // "questioncount":"40"), because the lines below treat them as String and parse the counts
        // with Integer.valueOf, which throws on a missing entry.
        Map<String, String> content = gson.fromJson(details, new HashMap<String, String>().getClass());
        if(content.containsKey("icon") && !"".equals(content.get("icon"))) {
            // Example: icon "logo.png" resolves to resDir/miscDir/logo.png inside the app assets.
            iconPath = CommonUtils.joinPaths(new String[] {AppConfig.resDir, AppConfig.miscDir, content.get("icon")});
            icon = FileHelper.loadAssetBitmap(context, iconPath);
        }
        questionCount = Integer.valueOf(content.get("questioncount"));
        objectiveQuestionCount = Integer.valueOf(content.get("objective_questioncount"));
        theoryQuestionCount = Integer.valueOf(content.get("theory_questioncount"));
        // Backslashes are turned into slashes so a descriptor path such as "exams\\maths" becomes
        // the asset path resDir/exams/maths.
        path = CommonUtils.joinPaths(new String[]{AppConfig.resDir, content.get("path").replace("\\", "/")});
        String paths = CommonUtils.joinPaths(new String[] {path, AppConfig.settingsFile});
        // Only the first eight characters of the hash are kept; the same key is later passed to
        // ExamPaper to decrypt every subject file.
        decryptKey = CryptoUtils.hashWithInterleave(content.get(mergeInfoKey)).substring(0, 8);
        String settings = FileHelper.readAssetEncoded(context, paths, true);
        try {
            settings = CryptoUtils.decryptDes(settings, decryptKey);
        } catch (Exception e) {
            settings = "";
            e.printStackTrace();
        }
        Map<String, String> attributes = gson.fromJson(settings, content.getClass());
        contentName = attributes.get(contentNameKey);
        contentVersion = attributes.get(contentVersionKey);
        contentId = attributes.get(contentIdKey);
        companyName = attributes.get(companyNameKey);
        authorId = attributes.get(authorIdKey);
        revision = attributes.get(revisionKey);

        // Boolean.valueOf yields true only for "true" in any case; a missing key gives false.
        enableExamMode = Boolean.valueOf(attributes.get(enableExamModeKey));
        enableExamTime = Boolean.valueOf(attributes.get(enableExamTimeKey));
        enableShuffleQuestion = Boolean.valueOf(attributes.get(enableShuffleQuestionKey));
        enableShuffleOption = Boolean.valueOf(attributes.get(enableShuffleOptionKey));
        defaultExamModeText = attributes.get(defaultExamModeKey);
        defaultExamTimeText = attributes.get(defaultExamTimeKey);
        defaultShuffleQuestion = Boolean.valueOf(attributes.get(defaultShuffleQuestionKey));
        defaultShuffleOption = Boolean.valueOf(attributes.get(defaultShuffleOptionKey));
        defaultExamUsername = attributes.get(defaultExamUsernameKey);
        if(attributes.containsKey(seasonNameKey))
            seasonName = attributes.get(seasonNameKey);

        examTime = defaultExamTimeText;
        examModeText = defaultExamModeText;
        shuffleQuestion = defaultShuffleQuestion;
        shuffleOption = defaultShuffleOption;

        // These two entries must be present (empty when a paper is absent), since
        // hasObjectivePaper, hasTheoryPaper and loadExamPapers call length() on them.
        objectiveJson = attributes.get("objective");
        theoryJson = attributes.get("theory");
    }

    /**
     * Bumps three AppPrefs counters per attempt: per package and mode (for example
     * "__exam__Maths1" for contentName "Maths" and examMode 1), per username, and overall;
     * getExamTakenCount reads the first key, so both must build it the same way.
     */
    private void recordExamAttempt(Context context) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        String key = "__exam__" + contentName + examMode;
        appPrefs.saveCounter(key, 1, true);
        key = "__user__" + username;
        appPrefs.saveCounter(key, 1, true);
        key = "total_exam_taken";
        appPrefs.saveCounter(key, 1, true);
    }

    public int getExamModeIndex() {
        return CommonUtils.indexOfElement(examModes, examModeText);
    }

    /**
     * Must run before createSession, which calls hasIncludedSubject on the paper chosen by
     * examMode.
     */
    public void loadExamPapers(Context context) {
        if (objectiveJson.length() > 0)
            objectiveExam = new ExamPaper(context, objectiveJson);
        if (theoryJson.length() > 0)
            theoryExam = new ExamPaper(context, theoryJson);
        currentExam = (examMode == 1) ? objectiveExam : theoryExam;
    }

    /**
     * Returns null after showing a toast when the chosen paper's documents fail to build; in that
     * case no attempt is recorded. When examMode is neither 1 nor 2, or no subject is included,
     * both parts stay null and an ExamSession2 is still returned.
     */
    public ExamSession2 createSession(Context context) {
        ExamSession examSession = null;
        SubjectBank theoryBank = null;
        ExamMode mode = ExamMode.valueOf(examModeText);
        // The package counts as unlocked only when the stored activation key equals the device
        // key; shuffling and random-subset flags are used only then.
        boolean unlocked = AppPrefs.getInstance().getActKey().equals(CodeGenerator.deviceKey);
        if (examMode == 1 && objectiveExam.hasIncludedSubject()) {
            Element[] documents = objectiveExam.getIncludedDocuments(context, path, decryptKey);
            Integer[] declaredCounts = objectiveExam.getIncludedQuestionCounts();
            String[] contentsPaths = objectiveExam.getIncludedImagePaths(path);
            List<String[]> topics = objectiveExam.getIncludedTopics();
            Boolean[] randomFlags = (unlocked) ? objectiveExam.getIncludedRandomFlags() : null;
            // All arrays come from the same included-subject filter in subject order, so entry i
            // of each belongs to the same subject.
            examSession = new ExamSession(documents, declaredCounts, contentsPaths, shuffleQuestion & unlocked, shuffleOption & unlocked, mode, topics, randomFlags);
            if(examSession.hasError) {
                Toast.makeText(context, examSession.errorMessage, Toast.LENGTH_LONG).show();
                return null;
            }
        } else if (examMode == 2 && theoryExam.hasIncludedSubject()) {
            Element[] documents = theoryExam.getIncludedDocuments(context, path, decryptKey);
            Integer[] declaredCounts = theoryExam.getIncludedQuestionCounts();
            String[] contentsPaths = theoryExam.getIncludedImagePaths(path);
            List<String[]> topics = theoryExam.getIncludedTopics();
            Boolean[] randomFlags = (unlocked) ? theoryExam.getIncludedRandomFlags() : null;
            theoryBank = new SubjectBank(documents, declaredCounts, contentsPaths, mode, topics);
            if(theoryBank.hasError) {
                Toast.makeText(context, theoryBank.errorMessage, Toast.LENGTH_LONG).show();
                return null;
            }
        }
        // The unlock state and limits are set after construction, so the constructors run without
        // them.
        if(examSession != null) {
            examSession.unlocked = unlocked;
            examSession.unlockedCount = AppState.getDefaultPageSize();
        }
        if(theoryBank != null) {
            theoryBank.activated = unlocked;
            theoryBank.allowance = AppState.getColumnCount();
        }
        recordExamAttempt(context);
        // examTime is converted to seconds for the session timer.
        int etime = Integer.valueOf(SpeechTimeUtils.parseTimeToSeconds(examTime));
        return new ExamSession2(username, etime, examSession, theoryBank, mode);
    }

    public boolean hasObjectivePaper() {
        return objectiveJson.length() > 0;
    }
    /**
     * Reads the counter that recordExamAttempt bumps, for the current examMode.
     */
    public int getExamTakenCount(Context context) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        String key = "__exam__" + contentName + examMode;
        return appPrefs.getCounter(key);
    }
    public boolean hasTheoryPaper() {
        return theoryJson.length() > 0;
    }
    public boolean hasBothPapers() {
        return hasObjectivePaper() && hasTheoryPaper();
    }
}
