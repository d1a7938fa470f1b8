/*
 * Lists saved test results as cards showing the score summary, user name, date and the name's
 * first letter as an icon. Tapping a card loads the stored result for its dateMillis, hands it to
 * ExamResultActivity through AppState.testResult and marks history as its source. The card's menu
 * deletes that result. With more than one entry, it removes the result from storage and the list
 * and then refreshes. Deleting the last entry clears all results and opens StartActivity.
 */
package com.qualera.ui;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.ExamResultActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.bookmark.ScoreRecord;
import com.qualera.bookmark.TestResult;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class ResultHistoryAdapter extends RecyclerView.Adapter {

    private List<ScoreRecord> items = new ArrayList<ScoreRecord>();
    private Context context;

    public ResultHistoryAdapter(List<ScoreRecord> items, Context context) {
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public ResultViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_result_list_items, parent, false);
        return new ResultViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        bindViewHolder((ResultViewHolder) holder,position);
    }

    public void bindViewHolder(ResultViewHolder holder,final int position) {
        ScoreRecord item = items.get(position);

        holder.scoreText.setText(item.scoreSummary);
        holder.userText.setText(item.userName);
        holder.dateText.setText(item.formattedDate);
        // userName must not be null or empty, since substring(0,1) throws on an empty string; the
        // name "ada" shows "A".
        holder.iconText.setText(item.userName.substring(0,1).toUpperCase());

        // The menu and click listeners read item and position from the holder at tap time, so both
        // must be set on every bind.
        holder.item = item;
        holder.position = position;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {


        public TextView iconText;
        public TextView scoreText;
        public TextView userText;
        public TextView dateText;
        public ImageView menuIcon;
        public ScoreRecord item;
        public View clickLayout = null;
        public int position = 0;

        public ResultViewHolder(View view) {
            super(view);
            clickLayout = view.findViewById(R.id.click_layout);
            iconText = (TextView) view.findViewById(R.id.icon);
            scoreText = (TextView) view.findViewById(R.id.result_score);
            userText = (TextView) view.findViewById(R.id.result_user);
            dateText = (TextView) view.findViewById(R.id.result_date);
            menuIcon = (ImageView)view.findViewById(R.id.item_menu);

            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    // Any entry of menu_action leads to deletion, since whichButton is not
                    // checked.
                    builder.setItems(R.array.menu_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if(items.size()>1){
                                AppConfig.removeResult(context,item.dateMillis);
                                // Removes the entry at the position stored at bind time, so
                                // storage and list must still agree on that entry.
                                items.remove(position);
                                // notifyDataSetChanged rebinds every row, so each holder gets its
                                // shifted position after the removal.
                                ResultHistoryAdapter.this.notifyDataSetChanged();
                            }else {
                                // With one entry left, all results are cleared and StartActivity
                                // opens instead of an empty list.
                                AppConfig.clearResults(context);
                                Intent i = new Intent(context, StartActivity.class);
                                context.startActivity(i);
                            }
                            // The toast is shown on both paths.
                            Toast.makeText(context,context.getString(R.string.result_deleted),Toast.LENGTH_LONG).show();

                        }
                    });
                    builder.show();
                }
            });

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dateMillis is the key for both opening and deleting. The result is handed
                    // over through AppState.testResult, and historyExtra marks where it came
                    // from.
                    Element resultElement = AppConfig.getResultByDate(context, item.dateMillis);
                    AppState.testResult = new TestResult(resultElement);
                    Intent i = new Intent(context, ExamResultActivity.class);
                    i.putExtra(ExamResultActivity.sourceExtra, ExamResultActivity.historyExtra);
                    context.startActivity(i);
                }
            });

        }
    }

}
