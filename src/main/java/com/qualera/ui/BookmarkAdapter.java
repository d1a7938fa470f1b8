/*
 * Shows a list of Bookmark items in a RecyclerView, each row holding the path, user and date, plus
 * a collapsible WebView with the bookmark's HTML text. The adapter works on the caller's list and
 * a Context, and the ViewHolder click handlers read and change that same list. Each Bookmark keeps
 * its own expanded flag and the holder currently showing it. The static Bookmark.expandedBookmark
 * records the last row opened, so opening another row can close it by simulating a click on its
 * header.
 */
package com.qualera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.smashexams.post.utme.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.bookmark.Bookmark;
import com.qualera.gen.AppConfig;
import com.qualera.gen.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {
  /**
   * The constructor replaces this empty list with the caller's list object, so removals made by
   * the delete menu change the caller's list too.
   */
  private List<Bookmark> bookmarks = new ArrayList<>();
  /**
   * Used for the menu dialog, themed drawables, toasts and starting the start screen.
   */
  private Context context;

  public BookmarkAdapter(List<Bookmark> bookmarks, Context context) {
    this.bookmarks = bookmarks;
    this.context = context;
  }

  @Override
  public int getItemCount() {
    return bookmarks.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
    // Passing parent with false gives the row the parent's layout params without attaching it,
    // since RecyclerView attaches rows itself.
    View view = layoutInflater.inflate(
            R.layout.select_bookmarks_list_items,
            parent,
            false
    );

    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Bookmark item = bookmarks.get(position);
    // A holder reused for another bookmark no longer shows its old one, which is then closed.
    if(holder.item != null && holder.item != item && holder.item.holder == holder){
      holder.item.expanded = false;
    }
    // Lets another row's header handler reach this row through Bookmark.expandedBookmark.holder
    // and collapse it with performClick.
    item.holder = holder;
    holder.idText.setText(item.path);
    holder.userText.setText(item.user);
    holder.dateText.setText(item.date);
    holder.item = item;
    // The delete menu reads item and position from the holder, so both must be set on every bind.
    holder.position = position;
    // The row shows this bookmark open or closed, not as the holder was left by its last one.
    holder.contentLayout.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
    holder.pointerIcon.setImageResource(item.expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
    // A closed row gets an empty page, so a recycled WebView never keeps the HTML of the bookmark
    // it showed before.
    CommonUtils.loadHtml(holder.contentView, item.expanded ? item.text : "");
  }

  /**
   * Non-static so its listeners can use the adapter's bookmarks, context and notifyDataSetChanged.
   */
  public class ViewHolder extends RecyclerView.ViewHolder{
    public TextView idText, userText, dateText;
    public WebView contentView;
    public ImageView menuButton;
    public View upperLayer = null;
    public ImageView pointerIcon;
    public View contentLayout;
    public Bookmark item;
    /**
     * Index into bookmarks used when deleting this row's item.
     */
    public int position = 0;

    public ViewHolder(View v) {
      super(v);
      upperLayer = v.findViewById(R.id.upper_layer);
      pointerIcon = (ImageView)v.findViewById(R.id.pointer_icon);
      idText = (TextView)v.findViewById(R.id.bookmark_id);
      userText = (TextView)v.findViewById(R.id.bookmark_user);
      dateText = (TextView)v.findViewById(R.id.bookmark_date);
      contentView = (WebView)v.findViewById(R.id.bookmark_content);
      contentLayout = v.findViewById(R.id.content_layout);
      menuButton = (ImageView)v.findViewById(R.id.item_menu);
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          final AlertDialog.Builder menu = new AlertDialog.Builder(context);
          menu.setItems(R.array.menu_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // any menu choice deletes this bookmark; deleting the last one returns to the start screen
              if(bookmarks.size() > 1){
                // The bookmark is removed from storage by id, then from the list by index, and
                // every row is rebound; with three items, deleting position 1 leaves two rows
                // rebound at positions 0 and 1.
                AppConfig.removeBookmark(context, item.bookmarkId);
                bookmarks.remove(position);
                notifyDataSetChanged();
              }else{
                // With one bookmark left, all stored bookmarks are cleared and the start screen
                // opens, and the list itself is left unchanged.
                AppConfig.clearBookmarks(context);
                Intent startNewAct = new Intent(context, StartActivity.class);
                context.startActivity(startNewAct);
              }
              // The toast is shown after either branch.
              Toast.makeText(
                      context, context.getString(R.string.bookmark_deleted), Toast.LENGTH_LONG
              ).show();
            }
          });
          menu.show();
        }
      });
      upperLayer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // A row is collapsed when its content is GONE. Expanding it first collapses the row
          // recorded in Bookmark.expandedBookmark, if that row is still open.
          if(contentLayout.getVisibility() == View.GONE){
            // collapse the previously expanded item
            if(Bookmark.expandedBookmark != null && Bookmark.expandedBookmark.holder != null && Bookmark.expandedBookmark.expanded){
              // The click runs that row's else branch, which sets its expanded flag to false,
              // hides its content and blanks its WebView.
              Bookmark.expandedBookmark.holder.upperLayer.performClick();
            }
            item.expanded = true;
            contentLayout.setVisibility(View.VISIBLE);
            // The theme overload of getDrawable exists only from Lollipop, so older devices use
            // the single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              pointerIcon.setImageDrawable(
                      context.getResources().getDrawable(R.drawable.ic_expand_less, context.getTheme())
              );
            }else{
              pointerIcon.setImageDrawable(
                      context.getResources().getDrawable(R.drawable.ic_expand_less)
              );
            }
            // Recorded so that the next row opened elsewhere can close this one.
            Bookmark.expandedBookmark =item;
            CommonUtils.loadHtml(contentView, item.text);
          }else{
            item.expanded = false;
            contentLayout.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              pointerIcon.setImageDrawable(
                      context.getResources().getDrawable(R.drawable.ic_expand_more, context.getTheme())
              );
            }else{
              pointerIcon.setImageDrawable(
                      context.getResources().getDrawable(R.drawable.ic_expand_more)
              );
            }
            // Clearing the page on collapse matches what onBindViewHolder shows for a closed row.
            CommonUtils.loadHtml(contentView, "");
          }
        }
      });
    }
  }
}
