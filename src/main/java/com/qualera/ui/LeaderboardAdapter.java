/*
 * Shows leaderboard standings in a RecyclerView, one card per Standing. onCreateViewHolder
 * inflates a card and wraps it in a LeaderboardViewHolder, which looks up its views once.
 * onBindViewHolder fills those views from the list entry at the given position and stores that
 * entry in the holder. The entry flagged self gets the locally saved photo and a different rank
 * background, and tapping its card opens the profile screen; taps on other cards do nothing. The
 * adapter reads the caller's list directly on every count and bind.
 */
package com.qualera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.ProfileActivity;
import com.qualera.bookmark.Standing;
import com.qualera.gen.FileHelper;
import com.qualera.gen.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    private List<Standing> items = new ArrayList<Standing>();
    /**
     * Used for resources, the theme, locating the photo file and starting ProfileActivity from a
     * tap.
     */
    private Context context;

    public LeaderboardAdapter(List<Standing> items, Context context) {
        super();
        // The caller's list is kept as given and the empty default is dropped. It must not be
        // null, since getItemCount() and binding call into it.
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    /**
     * attachToRoot is false, so the RecyclerView adds the card itself; passing parent still lets
     * the layout's own layout params apply.
     */
    public LeaderboardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_leaderboard_list_items, parent, false);
        return new LeaderboardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        bindViewHolder((LeaderboardViewHolder) holder,position);
    }

    /**
     * Holders are reused, so a view this method leaves unset keeps what the previous row put
     * there. Both branches set the rank background and the device icon. The photo is set on every
     * bind except a self row with no saved photo.
     */
    public void bindViewHolder(LeaderboardViewHolder holder,final int position) {
        Standing item = items.get(position);

        holder.rankText.setText(item.rank);
        holder.nameText.setText(item.username);
        // An empty userScore shows the placeholder text instead. userScore must not be null, since
        // length() is called on it.
        String state =  item.userScore.length()==0 ? "[STATE]" : item.userScore;
        holder.stateText.setText(state);

        // The card's click listener reads holder.item at tap time, so it must be set here for the
        // tap to act on the row now shown.
        holder.item = item;

        // The match is exact and case-sensitive: any value other than "ANDROID", including
        // "android", gets the desktop icon. device must not be null.
        if(!item.device.equals("ANDROID")) {
            // The getDrawable overload that takes a theme exists only from API 21 (Lollipop), so
            // older versions call the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.deviceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_desktop, context.getTheme()));
            } else {
                holder.deviceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_desktop));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.deviceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone, context.getTheme()));
            } else {
                holder.deviceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_phone));
            }
        }
        if(item.self){

            // The user's own photo is read from the app file named by photo_file_name.
            // File.length() is 0 for a missing or empty file, and then the photo view is left as
            // it was.
            File photoFile = FileHelper.createFile(context,context.getString(R.string.photo_file_name));
            if(photoFile.length()>0){
                holder.photoView.setImageBitmap(ImageLoader.decodeFile(photoFile));
                //Photo
                final Drawable photoDrawable = holder.photoView.getDrawable();
                // The decoded photo gets no tint list, unlike the generic user icon of other rows,
                // which is tinted colorSecondary.
                DrawableCompat.setTintList(photoDrawable,null);
            }
            // setBackground exists from API 16 (Jelly Bean); below that the older
            // setBackgroundDrawable is used. The themed getDrawable is used here only from API 23
            // (M).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.rankText.setBackground(context.getResources().getDrawable(R.drawable.username_border2,context.getTheme()));
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                holder.rankText.setBackground(context.getResources().getDrawable(R.drawable.username_border2));
            }else{
                holder.rankText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.username_border2));
            }

        }else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user, context.getTheme()));
            } else {
                holder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_user));
            }
            final Drawable photoDrawable = holder.photoView.getDrawable();
            // getColor with a theme needs API 23, so earlier versions use the one-argument form.
            // The tint and the plain username_border mark this row as another user's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                DrawableCompat.setTintList(photoDrawable, ColorStateList.valueOf(context.getResources().getColor(R.color.colorSecondary, context.getTheme())));
                holder.rankText.setBackground(context.getResources().getDrawable(R.drawable.username_border,context.getTheme()));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    DrawableCompat.setTintList(photoDrawable, ColorStateList.valueOf(context.getResources().getColor(R.color.colorSecondary)));
                    holder.rankText.setBackground(context.getResources().getDrawable(R.drawable.username_border));
                }else{
                    DrawableCompat.setTintList(photoDrawable, ColorStateList.valueOf(context.getResources().getColor(R.color.colorSecondary)));
                    holder.rankText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.username_border));
                }
            }

        }

        // The labels are built by string concatenation, so a bestScore of 42 shows as "Score: 42".
        holder.scoreText.setText("Score: "+item.bestScore);
        holder.timeText.setText("Time: "+ item.bestTime);
        // Records the adapter position at bind time; the click listener in this holder does not
        // read it.
        holder.position = position;
    }

    /**
     * Holds the card's views, found once when the holder is created, plus the Standing and
     * position from the last bind.
     */
    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {


        public TextView rankText;
        public TextView nameText;
        public TextView stateText;
        public ImageView deviceIcon;
        public TextView scoreText;
        public TextView timeText;
        public ImageView photoView;


        /**
         * Stays null until the first bind; the click listener checks it, so a tap before binding
         * does nothing.
         */
        public Standing item = null;
        public int position = 0;

        public LeaderboardViewHolder(View view) {
            super(view);
            rankText = (TextView) view.findViewById(R.id.rank_box);
            nameText = (TextView) view.findViewById(R.id.name_box);
            stateText = (TextView) view.findViewById(R.id.state_box);
            deviceIcon = (ImageView) view.findViewById(R.id.device_box);
            scoreText = (TextView) view.findViewById(R.id.score_box);
            timeText = (TextView) view.findViewById(R.id.time_box);
            photoView = (ImageView) view.findViewById(R.id.user_photo_box);
            final CardView layout = (CardView)view.findViewById(R.id.cardView);
            // The listener is set once per holder and reads item at tap time, so it follows
            // whatever row the holder was last bound to.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item!=null){
                        // Only the user's own row opens ProfileActivity; taps on other rows are
                        // ignored.
                        if(item.self){
                            //open profile activity
                            Intent i  = new Intent(context, ProfileActivity.class);
                            context.startActivity(i);
                        }
                    }
                }
            });
        }
    }

}
