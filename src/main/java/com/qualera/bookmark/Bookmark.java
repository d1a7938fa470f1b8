/*
 * Turns one parsed markup element into a bookmark record, reading attribute and tag names from
 * string resources, formatting its millisecond timestamp as a date and flattening the item's inner
 * markup to plain text; list adapter state sits alongside.
 */
package com.qualera.bookmark;

import android.content.Context;

import com.gallatec.smashexams.post.utme.R;
import com.qualera.ui.BookmarkAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class Bookmark {

    public BookmarkAdapter.ViewHolder holder = null;
    public String bookmarkId;
    public String date;
    public String path;
    public String text;
    public String user;
    public boolean expanded = false;
    /**
     * Static, so one value is shared by every bookmark.
     */
    public static Bookmark expandedBookmark = null;


    public Bookmark(Context context, Element element) {
        this.bookmarkId = element.attr(context.getString(R.string.bookmark_id));
        // Backslash-separated id shown as a readable path
        this.path = this.bookmarkId.replace("\\", " > ");
        this.user = element.attr(context.getString(R.string.bookmark_user));
        // The attribute must be decimal epoch milliseconds, or Long.valueOf throws
        // NumberFormatException.
        Date date = new Date(Long.valueOf(element.attr(context.getString(R.string.bookmark_date))));
        this.date = new SimpleDateFormat("dd-MM-yyy").format(date);
        // get(0) throws when the element has no matching child tag.
        this.text = element.getElementsByTag(context.getString(R.string.bookmark_item)).get(0).html();
        // Strip markup, keeping plain text only
        this.text = Jsoup.parse(this.text).text();
    }
}
