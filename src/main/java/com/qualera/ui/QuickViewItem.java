/*
 * Builds one numbered cell of the quick-view grid from the quick_view_item layout and keeps its
 * look in step with two flags. selected gives bold, larger text in the selected colour; attempted
 * gives the attempted border or colour. The question object sets the first attempted state and,
 * when results are viewed, the correct or wrong mark. Tapping the cell or its number selects it
 * and notifies the listener once. Taps on a cell already selected are ignored, and deselecting is
 * left to the grid.
 */
package com.qualera.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.Question;
import com.qualera.bookmark.Question2;
import com.qualera.gen.AppState;

public class QuickViewItem {

    public interface OnItemClickListener
    {
        public void onItemSelected(QuickViewItem quickViewItem);
    }

    private TextView numberText;
    private ImageView markView;
    public RelativeLayout itemLayout;
    public boolean attempted;
    private boolean selected;
    private QuickViewItem.OnItemClickListener listener;
    public View container;
    public int index;
    public int number;


    /**
     * number receives lastIndex; QuickViewGrid passes the 1-based question number there. questionObject
     * must be a Question or Question2, otherwise the cast throws.
     */
    public QuickViewItem(LinearLayout container,int index,int lastIndex,int visibleCount,QuickViewItem.OnItemClickListener listener, Object questionObject,boolean viewResult,String questionNumber)
    {

        this.listener = listener;
        this.index = index;
        this.number = lastIndex;
        this.container = container;
        // Inflated without a parent; QuickViewGrid sets the layout params and adds itemLayout to
        // the row.
        this.itemLayout = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.quick_view_item, null);;
        numberText = (TextView)this.itemLayout.findViewById(R.id.quick_view_item_number);
        markView = (ImageView)this.itemLayout.findViewById(R.id.quick_view_item_mark);
        numberText.setText(questionNumber);
        // The class match is exact: a Question supplies its attempted and correct fields, and
        // anything else is treated as Question2.
        if(questionObject.getClass().equals(Question.class)){
            Question question = (Question)questionObject;
            this.attempted = question.attempted;
            if(viewResult){
                showMark(question.correct);
            }
        }else{
            Question2 question = (Question2)questionObject;
            this.attempted = question.isAnswered();
            if(viewResult){
                showMark(question.isCorrect());
            }

        }

        this.updateStyle();

        // Listeners are attached only if itemLayout is still enabled after this call, so a cell it
        // disables never responds to taps.
        AppState.disableAboveThreshold(itemLayout, lastIndex);

        if(itemLayout.isEnabled()) {

            this.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onItemClicked();
                }

            });

            // The number text gets the same handler, so a tap on the number acts like a tap on the
            // cell.
            this.numberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked();
                }
            });
        }

    }

    private void onItemClicked()
    {
        // A cell already selected ignores taps, so the listener fires once per selection.
        if (!this.selected) {
            select();
            this.listener.onItemSelected(this);
        }
    }

    /**
     * Restyles from both flags on every call, so each setter only changes one flag and calls this
     * method.
     */
    private void updateStyle()
    {

        if(selected)
        {
            this.numberText.setTextColor(this.container.getResources().getColor(R.color.selectedForeColor));
            this.numberText.setTypeface(Typeface.DEFAULT_BOLD);
            this.numberText.setTextSize(this.container.getResources().getDimension(R.dimen.quick_big_text_size));
        }
        else
        {
            this.numberText.setTextColor(this.container.getResources().getColor(R.color.unselectedForeColor));
            this.numberText.setTypeface(Typeface.DEFAULT);
            this.numberText.setTextSize(this.container.getResources().getDimension(R.dimen.quick_main_text_size));
        }

        if(this.attempted) {
            // setBackground needs API 16; older versions get a plain colour instead of the
            // bordered drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.itemLayout.setBackground(itemLayout.getResources().getDrawable(R.drawable.quick_view_border_attempted));
            }else {
                this.itemLayout.setBackgroundColor(this.container.getResources().getColor(R.color.attemptedColor));
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.itemLayout.setBackground(itemLayout.getResources().getDrawable(R.drawable.quick_view_border));
            }else {
                this.itemLayout.setBackgroundColor(this.container.getResources().getColor(R.color.unattemptedColor));
            }
        }
    }

    public void select()
    {
        this.selected = true;
        this.updateStyle();
    }

    public void setAttempted(boolean attempted)
    {
        this.attempted = attempted;
        this.updateStyle();
    }

    public void deselect()
    {
        this.selected = false;
        this.updateStyle();
    }

    /**
     * Once shown, the mark stays visible; nothing in this class hides it again.
     */
    public void showMark(boolean correct) {
        markView.setVisibility(View.VISIBLE);
        if(correct) {
            markView.setBackgroundColor(container.getResources().getColor(R.color.correctColor));
        }
        else {
            markView.setBackgroundColor(container.getResources().getColor(R.color.wrongColor));
        }
    }
}
