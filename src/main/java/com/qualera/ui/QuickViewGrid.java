/*
 * Lays out numbered cells, one per question of a QuestionGroup or a Section, in rows inside a
 * vertical LinearLayout, and keeps an "Attempted x/y" label current. Each cell is a QuickViewItem.
 * Its taps come back through QuickViewItemListener, which moves the single selection and reports
 * the grid title and cell number to the outer listener. The number of columns comes from the
 * screen-size category. Callers can select a cell or change its attempted state by 0-based index,
 * and the count changes only when that state really changes.
 */
package com.qualera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.QuestionGroup;
import com.qualera.bookmark.Section;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickViewGrid {

    /**
     * Kept in question order, so an item's list index equals its 0-based index field.
     */
    List<QuickViewItem> items =  new ArrayList<QuickViewItem>();
    public String title;
    /**
     * Counted while the grid is built and kept in step by setAttempted.
     */
    public int attemptedCount = 0;
    public int total;
    private QuickViewGrid.OnQuestionSelectedListener listener;
    public QuickViewItem selectedItem;
    private TextView countText;
    private View container;
    int columns;
    final int minColumns = 5;
    final int maxColumns = 100;
    int[] columnSizes = new int[]{7,5,7,10,12};
    String[] questionNumbers;

    public QuickViewGrid(String title,QuickViewGrid.OnQuestionSelectedListener listener,TextView countText,View container,Object questionSet,boolean viewResult,String[] questionNumbers)
    {
        this.title = title;
        this.questionNumbers = questionNumbers;
        // The questionSet's question array must have at least as many entries as questionNumbers.
        this.total = questionNumbers.length;
        this.listener =  listener;
        this.countText = countText;
        this.container = container;
        int rowCount =  (int) Math.ceil((double) this.total/columns);

        buildGrid(questionSet,viewResult);
        updateAttemptedLabel();
    }

    private void selectItem(QuickViewItem item)
    {
        if(selectedItem!=null)
        {
            if(item != selectedItem)
            {
                selectedItem.deselect();
            }
        }
        selectedItem = item;
    }

    private void buildGrid(Object questionSet,boolean viewResult)
    {
        QuickViewItem item;
        LinearLayout row;
        QuickViewItemListener listener = new QuickViewItemListener();

        // The class check is exact: anything that is not QuestionGroup itself is cast to Section.
        boolean isQuestionGroup = questionSet.getClass().equals(QuestionGroup.class);
        QuestionGroup group = isQuestionGroup ? (QuestionGroup)questionSet : null;
        Section section =  !isQuestionGroup ? (Section)questionSet : null;

        Context context  =  container.getContext();

        final   int quickViewItemMargin = 2;
        final int layoutPadding =  16;
        float screenWidth =  CommonUtils.getScreenWidth();

        // The category indexes screenColumns, so it must be from 0 to 4; for example, category 2
        // gives 7 columns.
        int category =  CommonUtils.getScreenSizeCategory(context);


        int[] screenColumns =  new int[]{5,5,7,10,15};

        this.columns =  screenColumns[category];

        final LayoutInflater inflater =  LayoutInflater.from(context);
        row =  (LinearLayout)inflater.inflate(R.layout.quick_view_row,null);
        // The weight sum equals the column count and each cell has weight 1, so each cell gets an
        // equal share of the row. In a short last row the unused share stays empty.
        row.setWeightSum(this.columns);
        LinearLayout.LayoutParams rowParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ((LinearLayout)container).addView(row);

        int width = row.getWidth();

        int dpWidth = SpeechTimeUtils.dpToPx(context,width/this.columns);
        // Cells have width 0 and are sized by weight. Their height is the screen width divided by
        // the columns, minus twice the padding: a width of 1080 with 5 columns gives 216 - 32 =
        // 184.
        LinearLayout.LayoutParams quickViewItemLayoutParams =  new LinearLayout.LayoutParams(0,(int)((CommonUtils.getScreenWidth()/this.columns)-(layoutPadding*2)));
        quickViewItemLayoutParams.weight = 1;
        // One params object is shared by every cell.
        quickViewItemLayoutParams.setMargins(quickViewItemMargin,quickViewItemMargin,quickViewItemMargin,quickViewItemMargin);


        for(int questionIndex = 1;questionIndex <= this.total;questionIndex++)
        {
            // With 5 columns, question 6 gives columnIndex 0, so a new row starts there. Question
            // 1 uses the row added before the loop.
            int columnIndex = (questionIndex-1)%this.columns;
            int lastRowIndex = (questionIndex-1)/this.columns;


            if(columnIndex==0 && questionIndex>1)
            {
                row =   (LinearLayout)inflater.inflate(R.layout.quick_view_row,null);
                row.setWeightSum(this.columns);
                ((LinearLayout)container).addView(row);
            }

            Object q2;

            if(isQuestionGroup) {
                q2 = group.getQuestions()[questionIndex -1];
            }else { q2 = section.getQuestions()[questionIndex-1]; }

            // index is 0-based, while questionIndex goes in as lastIndex, so item.number becomes
            // the 1-based question number.
            item = new QuickViewItem(row,questionIndex-1,questionIndex,this.total,listener,q2,viewResult,questionNumbers[questionIndex-1]);
            items.add(item);

            RelativeLayout itemLayout =  item.itemLayout;

            itemLayout.setLayoutParams(quickViewItemLayoutParams);
            row.addView(itemLayout);
            // A cell's attempted flag comes from its question object, so the count starts from the
            // stored answers.
            attemptedCount += item.attempted?1:0;
        }

        updateAttemptedLabel();
    }

    private void updateAttemptedLabel()
    {
        countText.setText(String.format("Attempted %s/%s",attemptedCount,total));
    }

    public List<QuickViewItem> getItems()
    {
        return this.items;
    }

    /**
     * The index is 0-based. The cell is styled as selected and becomes the grid's selection, with
     * no call to the outer listener.
     */
    public void selectItemAt(int index)
    {
        QuickViewItem item =  items.get(index);
        item.select();
        this.selectItem(item);
    }

    /**
     * A negative index means the currently selected cell, which must then be set. If the state
     * would not change, the method returns early so the count cannot drift: marking an
     * already-attempted cell as attempted leaves the count unchanged.
     */
    public void setAttempted(int index,boolean attempted)
    {
        index =  index<0 ? this.selectedItem.index : index;
        QuickViewItem item =  items.get(index);

        if(attempted) {
            if(item.attempted){
                return;
            }else{
                this.attemptedCount++;
            }
        }else{
            if(!item.attempted){
                return;
            }else{
                this.attemptedCount--;
            }
        }
        item.setAttempted(attempted);
        this.updateAttemptedLabel();

    }

    private class QuickViewItemListener implements QuickViewItem.OnItemClickListener
    {
        @Override
        public void onItemSelected(QuickViewItem quickViewItem) {
            // The previous cell is deselected before the outer listener hears of the new one.
            selectItem(quickViewItem);
            // Reports the cell's number, its 1-based question number.
            listener.onQuestionSelected(title,selectedItem.number);
        }
    }

    public interface OnQuestionSelectedListener
    {
        public void onQuestionSelected(String title,int questionNumber);
    }
}
