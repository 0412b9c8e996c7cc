package com.zenmemex.cytacare.models;

import com.zenmemex.cytacare.models.firebase.NewsModelFirebase;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * News Model class which holds all news items that will be synced on the client.
 *
 */
public class NewsModel implements Serializable {

    /**
     * Day first, then month, then a four-digit year. A Firebase date string that does not match
     * parses to null.
     */
    public static final String FIREBASE_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Number of body characters kept in shortDescription before the ellipsis is added.
     */
    public static final int SHORT_DESC_LENGTH = 125;
    private ArrayList<NewsItem> news = new ArrayList<>();

    /**
     * Insert the news item only if it passes the date validation.
     * @param newsFirebase The News model from firebase
     * @return true if the item was inserted
     */
    public boolean insert(NewsModelFirebase newsFirebase) {
        // Building the item parses all four date strings.
        NewsItem newsItem = new NewsItem(newsFirebase);
        // Keep only the valid dates; sort needs the creation date too
        if ( newsItem.isValidDate() && newsItem.created_at != null ) {
            news.add(newsItem);
            return true;
        } else
            return false;
    }

    public void sort() {
        // Sorts news descending (newest are on top)
        Collections.sort(news, new Comparator<NewsItem>() {
            @Override
            public int compare(NewsItem o1, NewsItem o2) {
                return o2.created_at.compareTo(o1.created_at);
            }
        });
    }

    public ArrayList<NewsItem> getNews() {
        return news;
    }

    /**
     * This is a non-static inner class, so serializing an item also serializes its enclosing
     * NewsModel.
     */
    public class NewsItem implements Serializable {
        public long id;                 // Firebase, news - id
        public String language;         // Firebase, news - language
        public String type;             // Firebase, news - type
        public String title;            // Firebase, news - title
        public String body;             // Firebase, news - body
        public Date valid_from;         // Firebase, news - valid_from
        public Date valid_to;           // Firebase, news - valid_to
        public Date created_at;         // Firebase, news - created_at
        public Date updated_at;         // Firebase, news - updated_at
        public String shortDescription; // The first part of the body text

        /**
         * Private, so items are only created through insert.
         */
        private NewsItem(NewsModelFirebase newsModelFirebase) {
            this.id = newsModelFirebase.id;
            this.language = newsModelFirebase.language;
            this.type = newsModelFirebase.type;
            this.title = newsModelFirebase.title;
            this.body = newsModelFirebase.body;

            this.valid_from = parseDate(newsModelFirebase.valid_from);
            this.valid_to = parseDate(newsModelFirebase.valid_to);
            this.created_at = parseDate(newsModelFirebase.created_at);
            this.updated_at = parseDate(newsModelFirebase.updated_at);

            // A 300-character body keeps its first 125 characters and gains "...", giving 128 in
            // total. A 40-character body keeps all 40 and still gains "...".
            this.shortDescription = body.substring(0, Math.min(body.length(), SHORT_DESC_LENGTH));
            this.shortDescription += "...";
        }


        /**
         * Validate the date range according valid_from and valid_to
         * @return Returns true if this item falls in the date range.
         * Returns false if the item can't be displayed because out of range.
         */
        public boolean isValidDate() {
            // A date that failed to parse is null here, so such an item is never shown.
            if ( valid_from == null || valid_to == null )
                return false;
            // Today's date at midnight, as the dates are days: an item is valid through its
            // valid_to day.
            Date now = parseDate(new SimpleDateFormat(NewsModel.FIREBASE_DATE_FORMAT).format(new Date()));
            // Return true if current date falls in range, else return false
            return (now.getTime() >= valid_from.getTime() && now.getTime() <=valid_to.getTime());
        }

        /**
         * Returns null instead of throwing when the text does not match the pattern. The formatter
         * is lenient by default, so an out-of-range day or month rolls over rather than failing.
         */
        private Date parseDate(String date) {
            SimpleDateFormat formatter = new SimpleDateFormat(NewsModel.FIREBASE_DATE_FORMAT);
            Date parsedDate = null;
            try {
                parsedDate = formatter.parse(date);
            } catch (ParseException e) {
            }
            return parsedDate;
        }
    }


}
