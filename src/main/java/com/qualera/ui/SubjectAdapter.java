/*
 * Lists the current exam's subjects so the user can include or exclude each one and choose a year
 * subset, a question count option and a set of topics. bindItem fills each row's spinners and
 * applies the subject's stored state through updateRow. It then attaches listeners that write
 * every change straight back into the ExamSubject at holder.position. showTopicDialog edits topics
 * on a working copy that is saved only on OK, and updateTopicsText refreshes the topic summary
 * after a bind or a save. Year and topic changes are kept only when AppConfig.isKeyValid returns
 * true; without it, the year choice keeps its current index.
 */
package com.qualera.ui;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ExamSubject;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for binding and displaying the selected subjects view.
 * Each item is a single subject layout.
*/
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

        /**
         * Stored as passed and indexed by adapter position; the listeners change these ExamSubject
         * objects in place.
         */
        private List<ExamSubject> items = new ArrayList<>();
        /**
         * Used for the spinner adapters, the topic dialog and the summary strings.
         */
        private Context context;

            public SubjectAdapter (List<ExamSubject> items, Context context) {
                this.items = items;
                this.context = context;
            }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SubjectAdapter.SubjectViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
            return createHolder(parent, viewType);

        }

        public SubjectViewHolder createHolder (ViewGroup parent, int viewType){
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.select_subject_list_items, parent, false);
            return new SubjectAdapter.SubjectViewHolder (itemView);
        }

            @Override
            public void onBindViewHolder (SubjectAdapter.SubjectViewHolder holder,int position){
                bindItem(holder, position);
            }


            /*
            * Refreshes the visibility and selections of a row from its subject.
             */
            private void updateRow (final SubjectAdapter.SubjectViewHolder holder, final  ExamSubject item) {

                // A null topic array means the subject has no topics, so the topic row is hidden
                // and updateTopicsText leaves the summary untouched.
                if (item.getTopics() == null) {
                    holder.topicContainer.setVisibility(View.GONE);
                } else {
                    holder.topicContainer.setVisibility(View.VISIBLE);
                }
                updateTopicsText(holder, item);


                // The year row is hidden when there are zero or one subsets and shown only with
                // two or more.
                if (item.subsets.length <= 1) {
                    holder.yearContainer.setVisibility(View.GONE);
                } else {
                    holder.yearContainer.setVisibility(View.VISIBLE);
                }
                holder.subjectCheck.setChecked(item.included);
                // The year and question indexes come from the subject, so a recycled view shows
                // this subject's choices rather than the previous subject's.
                holder.yearSpinner.setSelection(item.getSubsetCount());
                holder.questionSpinner.setSelection(item.getSelectedQuestionIndex());
                // The body below the checkbox is shown only for included subjects.
                if (!item.included) {
                    holder.contentBox.setVisibility(View.GONE);
                } else {
                    holder.contentBox.setVisibility(View.VISIBLE);
                }

            }

        public void bindItem (final SubjectAdapter.SubjectViewHolder holder,final int position){

            final ExamSubject item = items.get(position);
            holder.subjectCheck.setText(item.name);

            List<String> years = SpeechTimeUtils.toList(item.subsets);

            // A "RANDOM" entry is added after the subset labels, so it sits after the last subset
            // in the spinner. This happens only for objective subjects with several subsets.
            if (item.hasMultipleSubsets() && item.isObjective) {
                years.add("RANDOM");
            }

            ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(
                    context
                    , android.R.layout.simple_dropdown_item_1line,
                    years);

            ArrayAdapter<String> questionAdapter = new ArrayAdapter<>(
                    context,
                    android.R.layout.simple_dropdown_item_1line ,
                    item.getOptionLabels());

            // Set before updateRow because a recycled view still carries the previous bind's check
            // listener. setChecked fires that listener, which then writes into the current subject
            // the same value it is given, rather than writing into the old subject.
            holder.position = position;
            // The spinner adapters are set before updateRow so that setSelection has entries to
            // select.
            holder.yearSpinner.setAdapter(yearAdapter);
            holder.questionSpinner.setAdapter(questionAdapter);

            updateRow(holder, item); //update all



            // Listeners read holder.position when the event happens, not the bind-time position,
            // so they follow the holder if it is rebound.
            holder.subjectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    items.get(holder.position).included = isChecked;
                    // The body is shown or hidden directly instead of rebinding the row.
                    if (isChecked) {
                        holder.contentBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentBox.setVisibility(View.GONE);

                    }
                }
            });

            holder.yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    ExamSubject item = items.get(holder.position);
                    int prevIndex = item.getSubsetCount();
                    // A choice is kept if AppConfig.isKeyValid returns true or if it equals the
                    // subject's current index. Otherwise a toast is shown and the subject keeps
                    // its index: with index 0 and no valid key, picking position 2 leaves the
                    // subject at 0.
                    if (AppConfig.isKeyValid(view.getContext()) || (position == prevIndex)) {
                        item.setSubsetIndex(position);
                    } else {
                        Toast.makeText(view.getContext(), R.string.selection_ignored, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            holder.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Every selection is stored on the subject, including the one the spinner
                    // reports after setSelection.
                    items.get(holder.position).setQuestionIndex(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            holder.editTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the subject at click time so the dialog edits the subject the row
                    // currently shows.
                    ExamSubject item = items.get(holder.position);
                    showTopicDialog(holder, item);
                }
            });


        }


            /**
             * Holds the row's views; position is the adapter position from the latest bind and is
             * read by every listener bindItem attaches.
             */
            public class SubjectViewHolder extends RecyclerView.ViewHolder {
                public int position;
                public CheckBox subjectCheck;
                public LinearLayout contentBox;
                public Spinner yearSpinner;
                public Spinner questionSpinner;
                public View editTopics;
                public TextView selectedTopics;
                public View yearContainer;
                public View questionContainer;
                public View topicContainer;


                /**
                * Creates and attaches the objects to its view.
                * @param itemView the issued view for this item.
                 */

                public SubjectViewHolder(final View itemView) {
                    super(itemView);
                    subjectCheck = itemView.findViewById(R.id.subject_name);
                    contentBox = itemView.findViewById(R.id.subject_box_content);
                    yearSpinner = itemView.findViewById(R.id.year);
                    questionSpinner = itemView.findViewById(R.id.no_question);
                    selectedTopics = itemView.findViewById(R.id.selected_topics);
                    editTopics = itemView.findViewById(R.id.edit_topics) ;
                    yearContainer = itemView.findViewById(R.id.year_container) ;
                    questionContainer = itemView.findViewById(R.id.question_container);
                    topicContainer =  itemView.findViewById(R.id.topic_container);

                    // The year label comes from the shared AppState.currentContent, so that value
                    // must be set before any holder is created; a null value throws
                    // NullPointerException here.
                    TextView tv = (TextView)itemView.findViewById(R.id.year_title);
                    tv.setText(AppState.currentContent.seasonName);


                }
            }

    private void showTopicDialog(final  SubjectViewHolder holder, final ExamSubject item) {
        final String[] topics = item.getTopics();
        List<String> selectedList = item.getTopicList();
        // Without topics, no dialog is shown.
        if (topics == null) {
            return;
        }
        int numTopicChecked = 0;
        // Working copy of the selection; the subject changes only when OK is pressed, so Cancel
        // discards any edits.
        final boolean [] checkedTopics = new boolean[topics.length];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_topics_title));

        LinearLayout topicLayout = (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.select_topics, null);
        CheckBox checkAll = topicLayout.findViewById(R.id.select_all);
        LinearLayout topicContainer =  topicLayout.findViewById(R.id.topics_container);

        final CheckBox [] topicButtons = new CheckBox[topics.length];
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT
               );
        
        for (int c = 0; c < topics.length; c++) {
            boolean selected = selectedList.contains(topics[c]);
            checkedTopics[c] = selected;
            CheckBox topicBox = new CheckBox(context);
            topicBox.setText(topics[c]);
            topicBox.setChecked(selected);
            // The tag carries the topic's index so the listener can update the matching entry in
            // checkedTopics.
            topicBox.setTag(c);
            topicBox.setLayoutParams(layoutParams);
            topicBox.setTextSize(16f);
            topicContainer.addView(topicBox);
            topicButtons[c] = topicBox;
            if (selected) {
                numTopicChecked ++;
            }

            topicBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int index = (Integer)compoundButton.getTag();
                    checkedTopics[index] = isChecked;
                }
            });

        }




        // Select-all starts checked only when every topic is already selected, so 4 of 5 selected
        // leaves it unchecked. It is checked before its listener is attached so this starting
        // state does not reset the individual boxes.
        boolean selectAll = (numTopicChecked == topics.length);
        checkAll.setChecked(selectAll);
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking or unchecking select-all applies to every topic, so unchecking it also
                // clears a partial selection.
                for (int c = 0; c < topics.length; c++) {
                        checkedTopics[c] = isChecked;
                        topicButtons[c].setChecked(isChecked);
                }
            }
        });

        builder.setView(topicLayout);
        builder.setNegativeButton(R.string.cancel,null); // negative one - no action required
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Without a valid key the dialog closes with a toast, and the subject's topics
                // stay as they were.
                if (!AppConfig.isKeyValid(context)) {
                    Toast.makeText(context, R.string.selected_topics_ignored, Toast.LENGTH_LONG).show();
                    return;
                }

                List<String> acceptedTopics = new ArrayList<String>();
                for (int c = 0; c < topics.length; c++) {
                    boolean selected = checkedTopics[c];
                    if (selected) {
                        acceptedTopics.add(topics[c]);
                    }
                }
                // An empty selection is refused with a toast, so this dialog never stores an empty
                // topic list.
                if (acceptedTopics.size() == 0) {
                    Toast.makeText(context, R.string.selection_cancelled, Toast.LENGTH_LONG).show();
                } else {
                    // Only the topic summary needs refreshing after a save; the rest of the row is
                    // unchanged.
                    item.setTopicList(acceptedTopics);
                    updateTopicsText(holder, item);
                }
            }
        });
       builder.show();


    }

    /**
     * Shows the "all" string when every topic is selected and otherwise the count as
     * selected/total, so 3 of 10 topics gives "3/10". Either value is placed into the
     * topics_title_format template.
     */
    private void updateTopicsText(SubjectViewHolder holder, ExamSubject item) {
        if (item.getTopics() != null) {
            int numTopics = item.getTopics().length;
            int checked = item.getTopicList().size();
            String template = context.getString(R.string.topics_title_format);
            if (numTopics == checked) {
                holder.selectedTopics.setText(String.format(template, context.getString(R.string.all)));
            } else {
                String num = String.format("%s/%s", checked, numTopics);
                holder.selectedTopics.setText(String.format(template, num));
            }
        }
    }


}
