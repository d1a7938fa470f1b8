/*
 * Builds one answer option of a question from the question_option layout: a letter, HTML content
 * in a WebView, a radio button and a result mark. Options that share a ValueHolder act as one
 * radio group. Selecting an option commits it, unchecks the option that was current, records
 * itself as group.current and then tells the listener. showResult and setInteractive lock or
 * unlock the option, while setContent and hide reuse it for another question. recycle detaches the
 * view and nulls the view references, after which the object must not be used.
 */
package com.qualera.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.ValueHolder;

public class OptionView {

    public interface OnOptionSelectedListener
    {
        public void onOptionSelected(OptionView optionView);
    }

    WebView webView;
    RadioButton radioButton;
    TextView letterView;
    ImageView markView;
    private boolean answered;
    private boolean enabled = true;
    /**
     * Called after a selection is committed; may be null.
     */
    OnOptionSelectedListener listener =  null;
    /**
     * Shared by every option of one question; current holds the option now selected, or null.
     */
    public ValueHolder group = null;
    Context context;
    public int index;
    View rootView;

    public OptionView(View container,int index, String content,OnOptionSelectedListener listener,ValueHolder group)
    {

        this.listener = listener;
        context =  container.getContext();
        this.group = group;
        this.index  =  index;
        // Inflated with no parent, so the caller must add rootView to a layout; detachView removes
        // it again.
        final View option_view = LayoutInflater.from(context).inflate(R.layout.question_option, null);
        rootView = option_view;
        webView = (WebView) option_view.findViewById(R.id.option_box);
        radioButton = (RadioButton) option_view.findViewById(R.id.select_option_box);
        letterView = (TextView)option_view.findViewById(R.id.letter_box);
        markView = (ImageView)option_view.findViewById(R.id.mark_box);
        // The index here is 1-based: adding 64 maps 1 to 'A' and 2 to 'B'.
        letterView.setText(Character.toString((char)(index+64)));
        CommonUtils.loadHtml(webView,content);

        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The answered check stops re-entry. commitSelection sets answered to true before
                // it calls setChecked(true), which fires this listener a second time, so that call
                // does nothing.
                if (isChecked && !answered) {
                    select();
                }
            }
        });

        letterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the letter acts as a tap on the radio button, but only while the option
                // is enabled.
                if (enabled) {
                    radioButton.performClick();
                }
            }
        });

    }

    /**
     * Does nothing when the option is disabled or already answered; otherwise it commits first and
     * only then notifies the listener.
     */
    public void select()
    {
        if(enabled &&  !answered)
        {

            commitSelection();
            if (listener != null)
            {
                listener.onOptionSelected(this);
            }
        }
    }

    public void setContent(String content)
    {
        // reset clears the answered state, the mark and the group's hold on this option before the
        // new content loads.
        reset();
        CommonUtils.loadHtml(webView,content);
        rootView.setVisibility(View.VISIBLE);
    }

    public void showResult(boolean isCorrect) {
        if (isCorrect) {
            markView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_correct));

        } else {
            markView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wrong));

        }
        // Disabling the option after marking it keeps a later tap from changing the result shown.
        enabled = false;
        radioButton.setEnabled(false);
    }

    /**
     * Marks this option chosen without notifying the listener; select calls it before notifying.
     * group must not be null. The previous current option is unchecked and group.commit() runs
     * only when that option is a different one, so selecting the same option again skips both.
     */
    public void commitSelection()
    {
        answered = true;
        radioButton.setChecked(true);
        if(group.current != null) {
            if (this != ((OptionView) group.current)) {
                ((OptionView) group.current).deselect();
                group.commit();
            }
        }
        group.setCurrent(this);
    }

    public void setInteractive(boolean interactive)
    {
        // Enabling the option clears the result mark; disabling it leaves the mark shown.
        enabled = interactive;
        if(enabled) {
            markView.setImageDrawable(null);
        }
        radioButton.setEnabled(enabled);
    }

    /**
     * Clears answered so the option can be picked again. It does not change group.current, which
     * commitSelection updates right after.
     */
    public void deselect(){
        answered = false;
        radioButton.setChecked(false);
    }

    /**
     * Afterwards the view fields are null, so any other method that touches them throws.
     */
    public void recycle()
    {
        detachView();
        radioButton = null;
        markView = null;
        letterView = null;
        webView = null;
        rootView = null;
    }

    public void reset()
    {
        answered = false;
        enabled = true;
        radioButton.setEnabled(true);
        radioButton.setChecked(false);
        markView.setImageDrawable(null);
        // group.current is released only if it points at this option, so resetting one option
        // keeps another option's selection.
        if (group.current != null) {

            if (group.current == this) {
                group.current = null;
            }
        }
    }

    public void hide()
    {
        reset();
        // GONE also removes the option's space from the layout; setContent makes it visible again.
        rootView.setVisibility(View.GONE);
    }

    public void detachView()
    {
        if(rootView!=null && rootView.getParent()!=null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
