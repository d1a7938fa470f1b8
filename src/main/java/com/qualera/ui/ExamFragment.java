/*
 * Draws one exam page from the shared session in AppState.examSession, either as a multiple-choice
 * question with recycled option rows or as a typed-answer question with a text box. newInstance
 * puts index, name and ended into the arguments bundle, and onCreateView reads them back and calls
 * bindViews. bindViews finds the views, builds the navigator grid, restores cached option rows and
 * calls showCurrentQuestion, which hands off to showTheoryQuestion when the session has theory.
 * User input goes back into the session: option taps through OptionListener, typed text through
 * onAnswerTyped, and navigator taps through InputListener, which reopens a question and redraws
 * the page. toggleExplanation and showResults reveal answers and marks, and the speech buttons
 * start or stop text-to-speech, using each button's tag to record whether it is playing.
 */
package com.qualera.ui;

import android.support.v4.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamContent;
import com.qualera.bookmark.ExamSession;
import com.qualera.bookmark.ExamSession2;
import com.qualera.bookmark.Question;
import com.qualera.bookmark.Question2;
import com.qualera.bookmark.QuestionGroup;
import com.qualera.bookmark.Section;
import com.qualera.bookmark.SubjectBank;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One exam page, chosen by examIndex and examName. Question state lives in AppState.examSession;
 * this fragment draws it and passes user input back to it.
 */
public class ExamFragment extends Fragment {
    /**
     * Indexes session.groupKeys and bank.subjectIds to pick this page's content, and keys this
     * page's option rows in the AppState cache.
     */
    public int examIndex;
    /**
     * Key used to look up this page's question group or theory section in the session.
     */
    private String examName;
    public boolean ended = false;
    private WebView questionBox, explanationBox, remarkBox;
    private ImageButton questionSpeechButton, explanationSpeechButton;
    private LinearLayout explanationLayer, optionLayout, userAnswerLayout, quickViewLayout;
    private TextView questionTitleView, userAnswerTitleView, attemptedNoBox, questionNoView;
    /**
     * One holder shared by every OptionView this fragment creates.
     */
    private ValueHolder optionGroup;
    private EditText userAnswerBox;
    private QuickViewGrid navigator;
    /**
     * Rows in display order, so the row at index i shows option number i + 1. Rows past
     * optionCount may be hidden rows left over from a question that had more options.
     */
    private List<OptionView> optionRows = new ArrayList<>();
    /**
     * Option count of the question last drawn by renderOptions. submitAnswer checks against this
     * rather than optionRows.size(), which can be larger.
     */
    private int optionCount = 0;

    public ExamFragment() {}

    /**
     * The values go into the arguments bundle and are read back in onCreateView. ended always
     * starts as false here.
     */
    public static ExamFragment newInstance(int examIndex, String examName) {
        ExamFragment fragment = new ExamFragment();

        // Supply index and input params as an argument.
        Bundle args = new Bundle();
        args.putInt("index", examIndex);
        args.putString("name", examName);
        args.putBoolean("ended", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The button's tag doubles as the playing flag. A non-null tag means speech is running, so a
     * second press stops it; otherwise speech starts with a listener that tints the button on
     * start and clears it on done or error. An exception from speak is swallowed, which leaves the
     * button unchanged.
     */
    private void speakText(final ImageButton button, String textToRead) {
        boolean isPlaying = button.getTag() != null;

        if (isPlaying) {
            setSpeechActive(button, false);
            SpeechTimeUtils.stopSpeech();
        }
        else {
            try {
                // onStart, onDone and onError post their button updates through runOnUiThread, so
                // the button is always changed from the UI thread in those callbacks.
                UtteranceProgressListener listener = new UtteranceProgressListener() {
                    @Override
                    public void onDone(String s) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSpeechActive(button, false);
                            }
                        });
                    }
                    @Override
                    public void onError(String s) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSpeechActive(button, false);
                            }
                        });
                    }
                    @Override
                    public void onStart(String s) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSpeechActive(button, true);
                            }
                        });
                    }
                };

                // The application context is passed to the speech call, not this fragment's
                // context.
                SpeechTimeUtils.speak(getContext().getApplicationContext(), textToRead, listener);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * The tint and the tag are always changed together, so the tag check in speakText matches what
     * the user sees.
     */
    private void setSpeechActive(ImageButton button, boolean active) {
        if (active) {
            button.setColorFilter(Color.parseColor("#ff6600"));
            button.setTag(true);
        }
        else {
            button.clearColorFilter();
            button.setTag(null);
        }
    }

    /**
     * Reuses the rows already built and creates only the missing ones. Example: after a 5-option
     * question, a 4-option question rewrites rows 1 to 4 and hides row 5. A 6-option question
     * rewrites rows 1 to 5 and appends a sixth. It then restores the saved selection and, once the
     * exam is finished, marks right and wrong rows.
     */
    private void renderOptions(Question question) {
        String[] options = question.options;
        int rowCount = optionRows.size(), counter = 0;
        optionCount = options.length;

        // Render options
        OptionListener listener = new OptionListener();
        for (String optText: options) {
            // Increment option counter
            counter++;

            // Option rendering already exists (Recycling mechanism)
            if (counter <= rowCount) {
                // counter is 1-based, so option number counter sits at list index counter - 1.
                OptionView view = optionRows.get(counter - 1);
                view.setContent(optText);
            }
            // New option that requires a new rendering
            else {
                OptionView view = new OptionView(optionLayout, counter, optText, listener, optionGroup);
                optionLayout.addView(view.rootView);
                optionRows.add(view);
            }
        }

        // Hide extra options previously rendered (if any)
        for (int i = options.length; i < rowCount; i++) {
            // Hidden rather than removed, so a later question with more options can reuse these
            // rows.
            OptionView view = optionRows.get(i);
            view.hide();
        }
        
        // Option selected previously
        if (question.getSelectedOption() > 0) {
            // The selected option is 1-based, and 0 means nothing has been chosen yet.
            OptionView row = optionRows.get(question.getSelectedOption() - 1);
            row.commitSelection();

            // If exam is finished. Indicate correct answer
            if (AppState.examSession.finished) {
                // The chosen row is marked right or wrong according to the question's result.
                row.showResult(question.correct);
            }
        }

        // Indicate the correct answer
        if (AppState.examSession.finished && !question.correct) {
            // answerIndex is 1-based. The correct row is marked whenever the answer was wrong or
            // missing, so a wrong answer leaves two rows marked.
            int answerIndex = question.answerIndex - 1;
            OptionView row = optionRows.get(answerIndex);
            row.showResult(true);
        }
    }

    // ========================================================
    // OPTION LISTENER
    // ========================================================

    public class OptionListener implements OptionView.OnOptionSelectedListener {
        @Override
        public void onOptionSelected(OptionView option) {
            // The choice is recorded in the session first, and only then is the navigator entry
            // marked attempted.
            AppState.examSession.objective.answerCurrent(option.index);
            navigator.setAttempted(-1, true);
        }
    }

    /**
     * The navigator is fed the objective group when the session has objective, otherwise the theory
     * section. Both are looked up by examName.
     */
    private void setupNavigator() {
        ExamSession2 examSession = AppState.examSession;
        // The navigator gets either the objective group or the theory section, looked up by
        // examName, along with the finished flag and the question numbers for that name.
        navigator = new QuickViewGrid(examName,
                new InputListener(), attemptedNoBox,
                quickViewLayout,
                examSession.hasObjective()
                        ? examSession.objective.getGroup(examName)
                        : examSession.theory.getSection(examName),
                AppState.examSession.finished,
                AppState.examSession.getQuestionNumbers(examName));
    }

    /**
     * Both current-number getters are offset by one before reaching the navigator. For example,
     * question number 3 selects the navigator item at position 2.
     */
    private void updateNavigatorPosition() {
        ExamSession2 examSession = AppState.examSession;
        int index = examSession.hasObjective()
                ? examSession.objective.getGroup(examName).getCurrentNumber() - 1
                : examSession.theory.getSection(examName).getCurrentIndex() - 1;

        // Select the current question in the navigator
        navigator.selectItemAt(index);
    }

    private class InputListener implements QuickViewGrid.OnQuestionSelectedListener {
        @Override
        public void onQuestionSelected(String key, int index) {
            // A visible explanation is closed before the redraw. Closing it re-enables the answer
            // controls and clears the remark, so the newly opened question starts from a hidden
            // explanation.
            AppState.examSession.openSubject(key, index);
            if (explanationLayer.getVisibility() == View.VISIBLE) toggleExplanation();
            showCurrentQuestion();
        }
    }

    /**
     * Stores this page's rows under examIndex so a later bindViews can get them back.
     */
    private void saveOptionState() {
        AppState.cacheItems(examIndex, optionRows);
    }

    /**
     * Nothing happens when no rows are cached for examIndex. Otherwise recycle is called on each
     * cached row and the list is emptied. With the list empty, the next renderOptions builds every
     * row fresh into the cleared optionLayout.
     */
    private void restoreOptionState() {
        if (!AppState.isCached(examIndex)) {
            return;
        }

        optionRows = AppState.getCachedItems(examIndex);

        // Rebind the options widget
        for (OptionView row : optionRows) {
            row.recycle();
        }

        optionRows.clear();
    }

    /**
     * Typed answers apply only when the session has no objective part. The navigator entry counts as
     * attempted while the text is non-empty, and emptying the box un-marks it.
     */
    private void onAnswerTyped(String answer) {
        ExamSession2 examSession = AppState.examSession;
        if (examSession.hasObjective()) {
            return;
        }

        // The answer goes to the theory bank's current question as the user types, so there is no
        // separate submit step.
        examSession.theory.setAnswer(answer);
        navigator.setAttempted(-1, answer.length() > 0);
    }
    
    // ========================================================
    // PUBLIC INTERFACE METHODS
    // ========================================================

    public void speakExplanation() {
        ExamSession2 examSession = AppState.examSession;

        // Speaks only once the exam has finished or in study mode, the same cases in which the
        // explanation is shown. Failures are dropped without a message.
        if (examSession.finished || examSession.mode == ExamContent.ExamMode.Study) {
            try {
                String textToRead = examSession.getCurrentExplanation();
                speakText(explanationSpeechButton, textToRead);
            } catch (Exception ex) {
            }
        }
    }

    public void speakQuestion() {
        ExamSession2 examSession = AppState.examSession;
        try {
            // Any exception while reading or speaking the title is ignored.
            String textToRead = examSession.getCurrentTitle();
            speakText(questionSpeechButton, textToRead);
        } catch (Exception ex) {
        }
    }

    public void showCurrentQuestion() {
        ExamSession2 examSession = AppState.examSession;
        // Theory sessions are drawn entirely by showTheoryQuestion.
        if (examSession.hasTheory()) {
            showTheoryQuestion();
            return;
        }

        ExamSession session = examSession.objective;

        // Failures while setting the shared previous and next buttons are ignored, so the question
        // is still drawn.
        try {
            AppState.previousButton.setVisibility(session.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            AppState.nextButton.setVisibility(session.isLastQuestion() ? View.INVISIBLE : View.VISIBLE);
        }
        catch(Exception ex) {}

        // Get the question to render from question adapter
        QuestionGroup group = session.getGroup(session.groupKeys[examIndex]);
        // The group comes from groupKeys[examIndex], while the navigator and toggleExplanation
        // look it up by examName.
        Question question = group.getCurrentQuestion();
        questionNoView.setText(String.format("%s/%s", group.getCurrentNumber(), group.getQuestionCount()));

        // Setup the question text
        String questionText = question.questionText;
        CommonUtils.loadHtml(questionBox, questionText);

        // Setup the options control
        renderOptions(question);

        // Setup the explanation text
        String explanationText = question.explanation;
        // The explanation is loaded even while its layer is hidden, so a later toggle only has to
        // show it.
        CommonUtils.loadHtml(explanationBox, explanationText);

        // Record the viewing of a new question
        group.recordView(0);

        // Reveal explanation page. For finished exam
        if (session.completed) {
            // For a completed session the explanation and result summary are shown, and the
            // options are locked.
            explanationLayer.setVisibility(View.VISIBLE);
            CommonUtils.loadHtml(remarkBox, question.getResultSummary());
            remarkBox.setVisibility(View.VISIBLE);
            setOptionsEnabled(false);
        }

        // Reveal explanation page. For study mode
        if (session.mode == ExamContent.ExamMode.Study) {
            // In study mode the explanation is flipped open here, which also marks the answer rows
            // and loads the remark.
            toggleExplanation();
        }

        // Move the navigator to the current question
        updateNavigatorPosition();
        
        // Cache the option rows
        saveOptionState();
    }

    /**
     * Draws a typed-answer question from the theory bank. The answer box is enabled only for
     * gradable questions and is disabled once the exam has finished.
     */
    public void showTheoryQuestion() {
        // Uses the same steps as showCurrentQuestion, reading from a Section of the theory bank
        // instead of a QuestionGroup.
        ExamSession2 examSession = AppState.examSession;
        SubjectBank bank = examSession.theory;

        try {
            AppState.previousButton.setVisibility(bank.isFirst() ? View.INVISIBLE : View.VISIBLE);
            AppState.nextButton.setVisibility(bank.isLast() ? View.INVISIBLE : View.VISIBLE);
        }
        catch(Exception ex) {}

        // Get the question to render
        Section container = bank.getSection(bank.subjectIds[examIndex]);
        Question2 question = container.getCurrentQuestion();

        // The navigator moves before the content is drawn, which is the reverse of the objective
        // path.
        updateNavigatorPosition();
        questionNoView.setText(question.numbering);

        // Setup the question text
        String questionText = question.question;
        CommonUtils.loadHtml(questionBox, questionText);

        // Setup the mark indicator
        userAnswerTitleView.setText(question.getGradingLabel());

        // Setup the answer text
        userAnswerBox.setText(question.userAnswer);
        // Setting the text fires the answer watcher added in bindViews, which writes the same text
        // back into the bank.
        userAnswerBox.setEnabled(question.isGradable());

        // Setup the solution text
        String solutionText = question.solution;
        CommonUtils.loadHtml(explanationBox, solutionText);

        // Record the viewing of a new question
        container.markViewed(0);

        // Reveal explanation page. For finished exam
        if (examSession.finished) {
            explanationLayer.setVisibility(View.VISIBLE);
            CommonUtils.loadHtml(remarkBox, question.getFeedback());
            remarkBox.setVisibility(View.VISIBLE);
            // A finished exam locks the box even for gradable questions, overriding the earlier
            // setEnabled.
            userAnswerBox.setEnabled(false);
        }

        // Reveal explanation page. For study mode
        if (bank.mode == ExamContent.ExamMode.Study) {
            toggleExplanation();
        }

        // Focus is requested only when the box accepts typing.
        if (userAnswerBox.isEnabled()) {
            userAnswerBox.requestFocus();
        }
    }

    /**
     * Accepts a number or a single letter. "3" gives option 3. "c" is uppercased to "C", and 'C' -
     * 'A' + 1 = 3. "AB" or an empty string returns false. Values outside 1 to the current
     * question's optionCount are rejected, so a hidden row left from a longer question is not.
     */
    public boolean submitAnswer(String userAnswer) {
        boolean answerOk = false;
        
        if (userAnswer == null || userAnswer.length() == 0) {
            return answerOk;
        }

        int chosenOption = 0;
        userAnswer = userAnswer.toUpperCase();

        // Try and parse answer as an integer
        if (CommonUtils.isInteger(userAnswer)) {
            // Reached only when CommonUtils.isInteger accepts the whole string.
            chosenOption = Integer.parseInt(userAnswer);
        }
        else if (userAnswer.length() == 1) {
            // Converts :: A - 1, B - 2, C - 3...
            chosenOption = userAnswer.charAt(0) - 'A' + 1;
        }
        else {
            return answerOk;
        }

        // Invalid option
        if (chosenOption <= 0 || chosenOption > optionCount) {
            // A letter outside the option range fails here too. For example, "E" gives 5, which is
            // rejected when the question has 4 options.
            return answerOk;
        }

        // Attempt to make the selection
        answerOk = chooseOption(chosenOption);
        return answerOk;
    }
    
    /**
     * Expects a 1-based option number. Bounds come from optionRows.size(), which can include
     * hidden rows, so submitAnswer narrows the range to optionCount before calling this. The
     * method returns true once select has been called on the row.
     */
    public boolean chooseOption(int optionIndex) {
        boolean answerOk = false;

        if (optionIndex <= 0 || optionIndex > optionRows.size()) {
            return answerOk;
        }

        OptionView row = optionRows.get(optionIndex - 1);
        row.select();
        answerOk = true;

        return answerOk;
    }

    public void toggleExplanation() {
        // Currently off, Turning on
        if (explanationLayer.getVisibility() == View.GONE) {
            // Turning the layer on switches the floating button to the hide icon. Turning it off
            // switches it back to the show icon.
            AppState.setFabIcon(getContext(), R.drawable.ic_hide);
            explanationLayer.setVisibility(View.VISIBLE);
            
            if (AppState.examSession.hasObjective()) {
                ExamSession session = AppState.examSession.objective;
                Question question = session.getGroup(examName).getCurrentQuestion();
                int selectionIndex = question.getSelectedOption();
                
                if (selectionIndex > 0) {
                    // Selection and answer indexes are 1-based here as well, so both are shifted
                    // down by one for the list.
                    OptionView row = optionRows.get(selectionIndex - 1);
                    row.showResult(question.correct);
                }

                // Indicate the correct answer
                if (!question.correct) {
                    OptionView row = optionRows.get(question.answerIndex - 1);
                    row.showResult(true);
                }
                
                // Options stay locked while the explanation is visible, so an answer cannot change
                // after it has been revealed.
                setOptionsEnabled(false);
                CommonUtils.loadHtml(remarkBox, question.getResultSummary());
            } else {
                // Theory answers are locked while the feedback is visible.
                userAnswerBox.setEnabled(false);
                SubjectBank bank = AppState.examSession.theory;
                Question2 question = bank.getSection(examName).getCurrentQuestion();
                CommonUtils.loadHtml(remarkBox, question.getFeedback());
            }
            
            remarkBox.setVisibility(View.VISIBLE);
        }
        // Currently on, Turning off
        else {
            AppState.setFabIcon(getContext(), R.drawable.ic_show);
            explanationLayer.setVisibility(View.GONE);

            if (AppState.examSession.hasObjective()) {
                setOptionsEnabled(true);
            } else {
                SubjectBank bank = AppState.examSession.theory;
                Section section = bank.getSection(examName);
                Question2 question = section.getCurrentQuestion();
                // Re-enabled only for gradable questions, which matches showTheoryQuestion.
                userAnswerBox.setEnabled(question.isGradable());
            }

            remarkBox.setVisibility(View.GONE);
            // The remark is emptied so stale feedback is not left in the hidden box.
            CommonUtils.loadHtml(remarkBox, "");
        }
    }

    /**
     * Navigator item i is taken to match question i of this page's group or section, and each item
     * is marked right or wrong. The current question is then redrawn so its own marks and feedback
     * appear.
     */
    public void showResults() {
        boolean usingObjective = AppState.examSession.hasObjective();
        QuestionGroup objectiveQuestions = null;
        Section theoryQuestions = null;
        
        int questionCount;
        
        if (usingObjective) {
            objectiveQuestions = AppState.examSession.objective.getGroup(examName);
            questionCount = objectiveQuestions.getQuestionCount();
        } else {
            theoryQuestions = AppState.examSession.theory.getSection(examName);
            questionCount = theoryQuestions.getTotalQuestions();
        }

        // Mark each navigator item with the result of its question
        for (int i = 0; i < questionCount; i++) {
            // Requires the navigator to hold at least questionCount items.
            QuickViewItem quickViewItem = navigator.getItems().get(i);
            
            boolean answerOk = usingObjective 
                    ? objectiveQuestions.getQuestions()[i].correct 
                    : theoryQuestions.getQuestions()[i].isCorrect();
            
            quickViewItem.showMark(answerOk);
        }

        showCurrentQuestion();
    }
    
    /**
     * The steps run in order: find the views, swap in the answer box for theory, clear the old
     * option views, build the navigator, restore cached rows and draw. The navigator must exist
     * before showCurrentQuestion, because drawing moves it.
     */
    public void bindViews(View parentView) {
        questionBox = (WebView) parentView.findViewById(R.id.question_box);
        explanationLayer = (LinearLayout) parentView.findViewById(R.id.explanation_layer);
        explanationBox = (WebView) parentView.findViewById(R.id.explanation_box);
        explanationSpeechButton = (ImageButton) parentView.findViewById(R.id.explanation_speech_box);

        questionTitleView = (TextView) parentView.findViewById(R.id.question_title);
        questionNoView = (TextView) parentView.findViewById(R.id.question_no);
        questionSpeechButton = (ImageButton) parentView.findViewById(R.id.question_speech_box);
        remarkBox = (WebView) parentView.findViewById(R.id.remark_box);
        attemptedNoBox = (TextView) parentView.findViewById(R.id.attempted_no_box);

        optionGroup = new ValueHolder();
        optionLayout = (LinearLayout) parentView.findViewById(R.id.option_layout);
        
        userAnswerTitleView = (TextView) parentView.findViewById(R.id.user_answer_title);
        userAnswerBox = (EditText) parentView.findViewById(R.id.user_answer_box);
        userAnswerLayout = (LinearLayout) parentView.findViewById(R.id.user_answer_layout);
        
        // Theory sessions swap the option list for the typed-answer box.
        if (AppState.examSession.hasTheory()) {
            // The option list is hidden and the typed-answer box shown, and the title text is
            // cleared.
            optionLayout.setVisibility(View.GONE);
            userAnswerLayout.setVisibility(View.VISIBLE);
            questionTitleView.setText("");
        }

        quickViewLayout = (LinearLayout) parentView.findViewById(R.id.quick_view_layout);

        // Clear previous options
        optionLayout.removeAllViews();
        
        // Must run before showCurrentQuestion, which calls updateNavigatorPosition on the
        // navigator.
        setupNavigator();

        // Restore cached option rows
        if (AppState.examSession.hasObjective()) {
            // The answer box is hidden for objective sessions, because option rows carry the
            // answers.
            restoreOptionState();
            userAnswerLayout.setVisibility(View.GONE);
        }
        
        // Runs before the text watcher is added, so the first setText on the answer box is not
        // reported as typing.
        showCurrentQuestion();

        // Wire up the user text box
        userAnswerBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for every edit, including setText calls made when later theory questions
                // are drawn.
                onAnswerTyped(userAnswerBox.getText().toString());
            }
        });
        
        // Wire up the speak buttons
        questionSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakQuestion();
            }
        });

        explanationSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakExplanation();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam, container, false);
        // Reads the values stored by newInstance. The page content depends on these being set
        // before bindViews runs.
        examIndex = getArguments().getInt("index");
        examName = getArguments().getString("name");
        ended = getArguments().getBoolean("ended");

        bindViews(v);
        return v;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies to every row in optionRows, including hidden ones.
     */
    public void setOptionsEnabled(boolean enabled) {
        for (OptionView row : optionRows) {
            row.setInteractive(enabled);
        }
    }
}
