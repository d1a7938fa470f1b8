/*
 * Shows one row per exam content, with its icon, title, question count and how many times it was
 * taken, and opens the subject screen when a row is tapped. The RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which pass the work to createHolder and bindItem.
 * bindItem fills the row and attaches a click listener. That listener writes the tapped item into
 * the shared AppState.currentContent before starting SubjectActivity.
 */
package com.qualera.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.SubjectActivity;
import com.qualera.bookmark.ExamContent;
import com.qualera.gen.AppState;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for binding and displaying the exams view.
 * Each item is a single exam layout.
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

            /**
             * Replaced by the constructor's list, which is stored as passed rather than copied and
             * is indexed by adapter position.
             */
            private List<ExamContent> items = new ArrayList<>();
            /**
             * Used by bindItem to look up each item's taken count.
             */
            private Context context;

            public ExamAdapter (List<ExamContent> items, Context context) {
                this.items = items;
                this.context = context;

            }
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public ExamAdapter.ExamViewHolder onCreateViewHolder (ViewGroup parent,int viewType){
                return createHolder(parent, viewType);

            }

            public ExamViewHolder createHolder (ViewGroup parent, int viewType){
                View itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.select_exam_list_items, parent, false);
                return new ExamAdapter.ExamViewHolder (itemView);
            }

            @Override
            public void onBindViewHolder (ExamAdapter.ExamViewHolder holder,int position){
                bindItem(holder, position);
            }

            public void bindItem(final ExamViewHolder holder, int position) {
                ExamContent item = items.get(position);

                // Stored on the holder so the click listener, which is replaced on every bind,
                // reads the item the holder currently shows when the tap happens.
                holder.position = position;
                holder.parentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This sets the shared current screen and loads its papers before starting
                        // SubjectActivity. The subject screens read AppState.currentContent,
                        // including seasonName for the year title, so this order must hold.
                        AppState.currentContent = items.get(holder.position);
                        AppState.currentContent.loadExamPapers(view.getContext());
                        Intent i = new Intent(view.getContext(), SubjectActivity.class);
                        view.getContext().startActivity(i);
                    }
                });

                holder.title.setText(item.contentName);
                if (item.icon != null) {
                    holder.image.setImageBitmap(item.icon);
                } else {
                    holder.image.setImageResource(R.drawable.ic_launcher);
                }
                // examMode 1 selects the objective question count; any other value selects the
                // theory count.
                int questionCount = (item.examMode == 1) ? item.objectiveQuestionCount : item.theoryQuestionCount;
                String questionText = SpeechTimeUtils.formatThousands(questionCount) + " question" + CommonUtils.pluralSuffix(questionCount);
                int examTaken  = item.getExamTakenCount(context);
                String takenText = "Taken " + SpeechTimeUtils.formatThousands(examTaken) + " time" + CommonUtils.pluralSuffix(examTaken);
                holder.questionCount.setText(questionText);
                holder.takenCount.setText(takenText);

                // The title is rebuilt so that contents with both papers name the paper in use.
                // For example, contentName "Physics" becomes "Physics - Objective" with examMode 1
                // and "Physics - Theory" with any other mode.
                String newTitle = item.contentName;
                if (item.hasBothPapers()) {
                    newTitle += (item.examMode == 1) ? ( " - Objective") : (" - Theory");
                }

                holder.title.setText(newTitle);

            }

    /**
     * Caches the row's views so bindItem does not look them up on each bind; position holds the
     * adapter position from the latest bind.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {
        int position;
        View parentView;
        ImageView image;
        TextView title;
        TextView questionCount;
        TextView takenCount;

        public ExamViewHolder(final View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parent_view);
            image = itemView.findViewById(R.id.imgView);
            title = itemView.findViewById(R.id.txtView1);
            questionCount = itemView.findViewById(R.id.number_of_question);
            takenCount = itemView.findViewById(R.id.number_of_exam_taken);
        }
    }


}
