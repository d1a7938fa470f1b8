/*
 * Shows a subject-by-subject dictionary read from a JSON asset whose top level maps subject names
 * to objects of term to definition. loadContent parses the asset on a background AsyncTask, and
 * populateSubjects, back on the UI thread, fills the subject spinner behind a prompt entry at
 * position 0; picking a subject loads its terms into the autocomplete box. lookUp shows the typed
 * term's definition, toggleSpeech reads title and definition aloud and share sends them as text. A
 * showTerm call made before loading finishes is held in the pending fields and replayed once the
 * subjects arrive.
 */
package com.qualera.gen;

import android.support.v7.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.DictionaryActivity;
import com.qualera.ui.Dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DictionaryView {

    Activity activity;
    /**
     * Static, so each constructor call replaces it for every instance.
     */
    static Context appContext;
    View rootView;
    View container;
    ProgressBar progressBar;
    Spinner subjectSpinner;
    AutoCompleteTextView termEntry;
    TextView termTitle;
    TextView definitionBox;
    ImageButton speechButton;
    ImageButton shareButton;
    ImageButton searchButton;

    private String[] subjects;
    /**
     * Keys of the selected subject, fed to the autocomplete box and checked by lookUp; empty while
     * the prompt entry is selected.
     */
    private String[] currentTerms;
    private String currentSubject = "";
    /**
     * Subject and term of a showTerm call made before loading finished.
     */
    private String pendingSubject = "";
    private String pendingTerm = "";
    private boolean pendingSpeak = false;

    /**
     * Null until loading succeeds; its key order is the spinner order, shifted by one for the
     * prompt entry.
     */
    LinkedHashMap<String, LinkedTreeMap<String, String>> subjectTerms;

    public DictionaryView(Activity ctx, View layout) {
        activity = ctx;
        appContext = ctx;

        //get the view to load onto
        if (layout != null){ //if it is already an object
            rootView = layout;
        }else{
            //inflate a layout
            LayoutInflater layoutInflater = LayoutInflater.from(appContext);
            rootView = layoutInflater.inflate(R.layout.dictionary, null);
        }

        container = (View) rootView.findViewById(R.id.dictionary_main_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        subjectSpinner = (Spinner) rootView.findViewById(R.id.dictionary_subjects_box);
        termEntry = (AutoCompleteTextView) rootView.findViewById(R.id.dictionary_term_entry_box);
        termTitle = (TextView) rootView.findViewById(R.id.dictionary_term_title_label);
        definitionBox = (TextView) rootView.findViewById(R.id.dictionary_definition_box);
        speechButton = (ImageButton) rootView.findViewById(R.id.dictionary_speech_btn);
        shareButton = (ImageButton) rootView.findViewById(R.id.dictionary_share_btn);
        searchButton = (ImageButton) rootView.findViewById(R.id.dictionary_search_btn);

        loadContent();
        setupListeners();
        DictionaryActivity.recordUsage();
    }

    /**
     * Scores each subject by how many positions hold the same character as the upper-cased query,
     * up to the shorter length; subject names are compared as stored. Collections.sort is stable,
     * so the earliest subject wins a tie. The top score over the query length must exceed one
     * half; the result is that subject's index plus one, skipping the prompt entry, or 0 for no
     * match. For CHEMISTRY and "chem lab", 4 of 8 match, giving 0.5 and so 0. An empty query gives
     * NaN and also 0. At least one subject is required.
     */
    private Integer bestMatchIndex(String query){
        query = query.toUpperCase();
        List<Pair<Integer, Integer>> pScores = new ArrayList<Pair<Integer, Integer>>();
        for (Integer i = 0; i < subjects.length; i++){
            int score = 0;
            int maxIt = Math.min(subjects[i].length(), query.length());
            for (int j = 0; j < maxIt; j++){
                score += (subjects[i].charAt(j) == query.charAt(j) ? 1 : 0);
            }
            pScores.add(new Pair<Integer, Integer>(score, i));
        }
        Collections.sort(pScores, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> lhs,
                               Pair<Integer, Integer> rhs) {
                return lhs.first.compareTo(rhs.first) * -1;
            }
        });
        double per = (double)pScores.get(0).first / query.length();
        return (per > 0.50 ? pScores.get(0).second+1 : 0);
    }

    /**
     * The tag doubles as the speaking flag: toggleSpeech treats any non-null tag as speech in
     * progress.
     */
    private void setSpeakingState(boolean speaking){
        if (speaking){
            speechButton.setColorFilter(Color.parseColor("#ff6600"));
            speechButton.setTag(true);
        }else{
            speechButton.clearColorFilter();
            speechButton.setTag(null);
        }
    }

    private void setupListeners(){
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry, so it clears the subject, which makes lookUp
                // refuse; other positions map to subjects[position - 1].
                if (position < 1){
                    currentSubject = "";
                    currentTerms = new String[0];
                }else{
                    currentSubject = subjects[position - 1];
                    Set<String> set = subjectTerms.get(currentSubject).keySet();
                    currentTerms = new String[set.size()];
                    currentTerms = set.toArray(currentTerms);
                }
                ArrayAdapter adapter = new ArrayAdapter<String>(appContext,
                        android.R.layout.simple_list_item_1, currentTerms);
                termEntry.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookUp();
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeech();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    public void hideTitleBar(){
        View titleBar = (View) rootView.findViewById(R.id.dictionary_title_bar);
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Before loading finishes subjects is null, so the request is only stored for
     * populateSubjects, a later call replacing an earlier one. Once loaded, the subject is matched
     * loosely through bestMatchIndex; the term is filled in only when a subject matched, and
     * autoSpeak here runs lookUp, which shows the definition.
     */
    public void showTerm(final String subject, final String term, final boolean autoSpeak){
        if (subjects == null){
            pendingSubject = subject;
            pendingTerm = term;
            pendingSpeak = autoSpeak;
        }else{
            Integer idx = bestMatchIndex(subject);
            subjectSpinner.setSelection(idx);
            // The spinner reports the selection later, so the subject is taken up here for lookUp.
            subjectSpinner.getOnItemSelectedListener().onItemSelected(subjectSpinner, null, idx, idx);
            if (idx > 0){
                termEntry.setText(term);
                if (autoSpeak){
                    lookUp();
                }
            }
            // Clearing the request stops populateSubjects from replaying it.
            pendingSubject = pendingTerm = "";
            pendingSpeak = false;
        }
    }

    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
        // A view can have only one parent, so rootView is detached from any earlier parent before
        // the dialog takes it.
        ViewGroup root = (ViewGroup) rootView.getParent();
        if (root != null){
            root.removeView(rootView);
        }
        builder.setView(rootView);
        builder.setCancelable(true);
        // The close button and cancelling both stop speech and reset the button tint, so reading
        // does not go on after the dialog closes.
        builder.setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SpeechTimeUtils.stopSpeech();
                setSpeakingState(false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SpeechTimeUtils.stopSpeech();
                setSpeakingState(false);
            }
        });
        builder.show();
    }

    /**
     * Stops speech and empties the loaded terms; subjectTerms is cleared rather than set to null,
     * and currentSubject becomes null.
     */
    public void release() {
        SpeechTimeUtils.stopSpeech();
        subjectTerms.clear();
        currentTerms = null;
        currentSubject = null;
    }

    public void share(){
        String s = termTitle.getText().toString();
        // An empty title means no term has been shown yet, so there is nothing to share.
        if (s.length() == 0){return;}
        String text = s + "\n____________________________\n" + definitionBox.getText().toString()+
                "\n____________________________\n"+String.format(
                appContext.getString(R.string.generated_from), AppConfig.productName
        );
        FeedbackDialogs.shareText(appContext, text, s);
    }

    public void toggleSpeech(){
        // A non-null tag means speech is under way, so a press stops it; otherwise title and
        // definition are joined as "TERM. definition" and spoken.
        if (speechButton.getTag() != null){
            setSpeakingState(false);
            SpeechTimeUtils.stopSpeech();
        }else{
            //tint the button orange while the text is spoken
            String s = termTitle.getText().toString();
            if (s.length() == 0){return;}
            s += ". " + definitionBox.getText().toString();

            UtteranceProgressListener ttsListener;
            // The tint is set in onStart rather than on the press, so it appears only once speech
            // begins; each callback posts to the UI thread with runOnUiThread, since the button
            // may only be changed there.
            ttsListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeakingState(true);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeakingState(false);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeakingState(false);
                        }
                    });
                }
            };
            SpeechTimeUtils.speak(appContext, s, ttsListener);
        }
    }

    public void lookUp() {
        String defn = "";
        // The entry is trimmed and upper-cased before matching, so only upper-case term keys can
        // be found.
        final String term = termEntry.getText().toString().trim().toUpperCase();

        if (currentSubject.length() == 0 || term.length() == 0){
            Toast.makeText(appContext, R.string.select_subject_and_term, Toast.LENGTH_LONG).show();
            return;
        }

        // An unknown term shows a toast and leaves the shown title and definition as they were.
        if (!CommonUtils.arrayContains(currentTerms, term)) {
            Toast.makeText(appContext, String.format(appContext.getString(R.string.term_not_found),
                    term), Toast.LENGTH_LONG).show();
        }else {
            // Without a valid key only terms beginning with A are shown; any other opens a dialog
            // offering activation and stops here.
            if (!AppConfig.isKeyValid(appContext) && term.charAt(0) != 'A') {
                AlertDialog.Builder a = new AlertDialog.Builder(appContext);
                a.setTitle(appContext.getString(R.string.hmm));
                a.setMessage(AppConfig.dictionaryNotActivatedText);
                a.setCancelable(false);
                a.setPositiveButton(appContext.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Dialogs.showActivationOptions(appContext, null);
                    }
                });
                a.setNegativeButton(R.string.cancel, null);
                a.show();
                return;
            }
            defn = subjectTerms.get(currentSubject).get(term);
            termTitle.setText(term);
            definitionBox.setText(defn);
            // Toggles the soft keyboard with SHOW_FORCED once the definition is in place.
            InputMethodManager inputManager = (InputMethodManager)
                    appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The container stays invisible and the progress bar visible until populateSubjects succeeds;
     * if parsing fails they stay that way.
     */
    public void loadContent(){
        container.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        new LoadSubjectsTask().execute("app/" + "gcont.txt");
    }

    private class LoadSubjectsTask extends AsyncTask<String, Void, LinkedHashMap<String,
            LinkedTreeMap<String, String>>> {

        @Override
        protected LinkedHashMap<String, LinkedTreeMap<String, String>> doInBackground(String... args) {
            return fetchSubjects(args);
        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, LinkedTreeMap<String, String>> subjects) {
            populateSubjects(subjects);
        }

        protected LinkedHashMap<String, LinkedTreeMap<String, String>> fetchSubjects(String... args){
            LinkedHashMap<String, LinkedTreeMap<String, String>> subjects = null;
            try {
                String fileName = args[0];
                String rawText = FileHelper.readAssetText(appContext, fileName);
                Gson gson = new Gson();
                // Passing the raw LinkedHashMap class lets Gson build the outer map while nested
                // JSON objects come back as its LinkedTreeMap, matching the declared value type.
                // Any exception is printed and yields null.
                subjects = gson.fromJson(rawText, new LinkedHashMap<String, LinkedTreeMap<String, String>>().getClass());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return subjects;
        }

        protected void populateSubjects(LinkedHashMap<String, LinkedTreeMap<String, String>> subjects) {
            if (subjects != null) {
                subjectTerms = subjects;
                // toArray fills the pre-sized array in the map's key order, so spinner position
                // minus one indexes this array.
                DictionaryView.this.subjects = new String[subjectTerms.keySet().size()];
                DictionaryView.this.subjects = subjectTerms.keySet().toArray(DictionaryView.this.subjects);
                List<String> subs = SpeechTimeUtils.toList(DictionaryView.this.subjects);
                subs.add(0, appContext.getString(R.string.select_a_subject));
                subjectSpinner.setAdapter(
                        CommonUtils.createListAdapter(appContext, subs)
                );
                // Position 0 is the prompt, so no subject is selected until the user or showTerm
                // picks one.
                subjectSpinner.setSelection(0);
                container.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Replays a showTerm call that arrived during loading; subjects is set by now, so
                // showTerm takes its loaded branch.
                if (pendingSubject.length() > 0) {
                    showTerm(pendingSubject, pendingTerm, pendingSpeak);
                }
            }
        }
    }
}
