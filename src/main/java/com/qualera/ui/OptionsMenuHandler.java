/*
 * Performs the action for an options-menu item by switching on the item's id. The activation-key
 * and product-key items show a dialog titled with the item's title. The other items start an
 * activity, show a toast, or hand off to FeedbackDialogs or CommonUtils. The history and bookmark
 * screens open only when saved entries exist. An id not listed here does nothing.
 */
package com.qualera.ui;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.AboutActivity;
import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.LeaderboardActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.WebsiteActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppPrefs;
import com.qualera.gen.CommonUtils;
import com.qualera.gen.FeedbackDialogs;

public class OptionsMenuHandler {
    public static void handleMenuItem(final Context context, MenuItem item) {
        AlertDialog.Builder builder;
        // A builder is created for every item, but only the two key cases show it.
        builder = new AlertDialog.Builder(context);
        builder.setTitle(item.getTitle());
        switch (item.getItemId()) {

            case R.id.activationKeyMenu:
                String key;
                key =  AppPrefs.getInstance().getActKey();
                // A null or empty stored key is replaced by the product name, a space and the
                // not_activated_title text.
                if(key==null || key.length()==0){
                    key = AppConfig.productName+" "+context.getString(R.string.not_activated_title);
                }
                builder.setMessage(key);
                // A null listener means the button only dismisses the dialog.
                builder.setPositiveButton(R.string.got_it, null);
                builder.show();
                break;

            case R.id.productKeyMenu:
                builder.setMessage(AppConfig.productKey);
                builder.setPositiveButton(R.string.got_it, null);
                builder.show();
                break;

            case R.id.likeusMenu :
                FeedbackDialogs.showSupportPage(context);
                break;

            case R.id.resultHistoryMenu:
                Intent intent;
                // The saved results are loaded here only to test for at least one entry; with
                // none, a toast replaces the empty history screen.
                if(AppConfig.getResults(context).size()>0) {
                    intent = new Intent(context, ResultHistoryActivity.class);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context,R.string.no_result_history,Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.bookmarkViewMenu:
                // Same check as for results: the bookmark screen opens only when at least one
                // bookmark is stored.
                if(AppConfig.getBookmarks(context).size()>0) {
                    intent = new Intent(context, BookmarkActivity.class);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context,R.string.no_bookmark,Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.shareMenu:
                // The store listing address is built from this app's package name. It is then
                // formatted into share_text as the second argument, after the exam name.
                String playStoreLink = "https://play.google.com/store/apps/details?id="+context.getPackageName();
                FeedbackDialogs.shareText(context, String.format(context.getString(R.string.share_text), AppConfig.examName, playStoreLink), AppConfig.productName);
                break;

            case R.id.feedbackMenu: FeedbackDialogs.showFeedbackDialog(context); break;
            case R.id.ratingMenu: CommonUtils.openPlayStoreListing(context); break;
            case R.id.aboutQualeraMenu:
                intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                break;


            case R.id.websitesMenu :
                intent = new Intent(context, WebsiteActivity.class);
                context.startActivity(intent);
                break;


            case R.id.leaderboardMenu:
                intent = new Intent(context, LeaderboardActivity.class);
                context.startActivity(intent);
                break;

        }
    }

}
