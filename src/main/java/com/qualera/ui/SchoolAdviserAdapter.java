/*
 * Lists ranked institution cards, each showing rank, name and applicant count, and opens a chart
 * dialog when a row is tapped. bindItem fills the text and stores the card in the holder. The
 * holder's click listener is set once, when the view is created, and reads that stored card at tap
 * time, so a recycled view acts on the card it last displayed. The dialog shows the card's chart,
 * closes on "Close", and on "Share" passes the card's description and heading to
 * FeedbackDialogs.shareText.
 */
package com.qualera.ui;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.bookmark.ChoiceCard;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolAdviserAdapter extends RecyclerView.Adapter<SchoolAdviserAdapter.AdviserViewHolder> {

    private List<ChoiceCard> items = new ArrayList<ChoiceCard>();
    private Context context;

    public SchoolAdviserAdapter(List<ChoiceCard> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SchoolAdviserAdapter.AdviserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdviserViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.select_school_adviser_page2, parent, false);
        return new SchoolAdviserAdapter.AdviserViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(SchoolAdviserAdapter.AdviserViewHolder holder, int position) {
        bindItem(holder,position);
    }


    public void bindItem(final AdviserViewHolder holder, final int position){
        ChoiceCard item  =items.get(position);
        // Converted to a String because TextView.setText(int) would treat the rank as a string
        // resource ID.
        holder.rankBox.setText(String.valueOf(item.rank));
        holder.nameBox.setText(item.institution);
        String text = "Number of applicant: " + SpeechTimeUtils.formatThousands(item.applicantCount);
        holder.applicantBox.setText(text);
        holder.position = position;
        // Read by the click listener in AdviserViewHolder; it must be set here because that
        // listener is attached before any card is bound.
        holder.item = item;
    }


    public class AdviserViewHolder extends RecyclerView.ViewHolder{
        public ChoiceCard item;

        public View upperLayer =null;
        public int position = 0;
        public TextView rankBox, nameBox, applicantBox;


        public AdviserViewHolder(final View itemView) {
            super(itemView);

            upperLayer =  itemView.findViewById(R.id.upper_layer);
            rankBox   = itemView.findViewById(R.id.rank_box);
            nameBox = itemView.findViewById(R.id.name_box);
            applicantBox = itemView.findViewById(R.id.applicant_box);

            upperLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chart view is built fresh on each tap from the card currently bound to
                    // this holder.
                    View chartView = item.createChartView(view.getContext());
                    final Context context = view.getContext();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(item.institution);
                    builder.setView(chartView);
                    // A null listener leaves the button to dismiss the dialog with no other
                    // action.
                    builder.setNegativeButton("Close",null);
                    builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FeedbackDialogs.shareText(context,item.getDescription(),item.getHeading());
                        }
                    });
                    builder.show();

                }
            });
        }
    }




}
