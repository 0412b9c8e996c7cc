/*
 * Builds a fixed list of five FAQ categories. Each category holds a source address and a display
 * name in both English and Greek, plus a numeric type. A category's FAQ list starts empty and is
 * filled only by loadFaqs, which opens the database helper, fetches the rows matching the
 * category's type and the given language, and closes the helper again. Faq is a plain record of
 * one question and its answer.
 */
package com.zenmemex.cytacare.models;

import android.content.Context;

import com.zenmemex.cytacare.helper.DataBaseHelper;

import java.util.ArrayList;

/**
 * Faq Categories model class which holds all the available faq categories.
 * Also holds the faqs for each category.
 *
 */
public class FaqCategories {

    private static String TELEPHONY_EL = "https://www.northwind.example/faq-telephony";
    private static String TELEPHONY_EN = "https://www.northwind.example/faq-telephony/en";
    /**
     * These type values, 100 to 500, are the keys loadFaqs passes to the database query, so each
     * category must keep a distinct value.
     */
    private static int TELEPHONY_TYPE = 100;

    private static String INTERNET_EL = "https://www.northwind.example/faq-internet";
    private static String INTERNET_EN = "https://www.northwind.example/faq-internet/en";
    private static int INTERNET_TYPE = 200;

    private static String MOBILE_EL = "https://www.northwind.example/faq-mobile";
    private static String MOBILE_EN = "https://www.northwind.example/faq-mobile/en";
    private static int MOBILE_TYPE = 300;

    private static String TV_EL = "https://www.northwind.example/faq-tv/en";
    private static String TV_EN = "https://www.northwind.example/faq-tv/en";
    private static int TV_TYPE = 400;

    private static String MY_CYTA_EL = "https://www.northwind.example/faq-myaccount/en";
    private static String MY_CYTA_EN = "https://www.northwind.example/faq-myaccount/en";
    private static int MY_CYTA_TYPE = 500;

    /**
     * The constructor fills this list, and the order of its add calls is the order callers see;
     * the list is public and mutable.
     */
    public ArrayList<FaqCategory> categories = new ArrayList<>();

    public FaqCategories() {
        // Add categories
        categories.add(
                new FaqCategory(TELEPHONY_EN, TELEPHONY_EL, "Broadband Telephony", "Ευρυζωνική Τηλεφωνία", TELEPHONY_TYPE)
        );
        categories.add(
                new FaqCategory(INTERNET_EN, INTERNET_EL, "Internet connection", "Σύνδεση με το Διαδίκτυο", INTERNET_TYPE)
        );
        categories.add(
                new FaqCategory(MOBILE_EN, MOBILE_EL, "General Information", "Γενικές Πληροφορίες", MOBILE_TYPE)
        );
        categories.add(
                new FaqCategory(TV_EN, TV_EL, "About Northwind TV", "About Northwind TV", TV_TYPE)
        );
        categories.add(
                new FaqCategory(MY_CYTA_EN, MY_CYTA_EL, "My Northwind", "My Northwind", MY_CYTA_TYPE)
        );
    }

    /**
     * One category. Its faqs list stays empty until loadFaqs runs for a chosen language.
     */
    public static class FaqCategory {
        public String parseUrlEn;
        public String parseUrlEl;
        public String nameEn;
        public String nameEl;
        public int type;
        /**
         * Starts as an empty list, so callers never see null; loadFaqs replaces it rather than
         * adding to it.
         */
        public ArrayList<Faq> faqs;

        public FaqCategory(String parseUrlEn, String parseUrlEl, String nameEn, String nameEl, int type) {
            this.parseUrlEn = parseUrlEn;
            this.parseUrlEl = parseUrlEl;
            this.nameEn = nameEn;
            this.nameEl = nameEl;
            this.type = type;
            this.faqs = new ArrayList<Faq>();
        }

        /**
         * Each call builds a fresh helper and replaces faqs with the rows for this category's type
         * in the given language, so calling it again with another language swaps the content.
         */
        public void loadFaqs(Context context, String language) {
            DataBaseHelper dbHelper = new DataBaseHelper(context);
            // The database has to be opened before getFaqsByType can query it.
            dbHelper.openDataBase();
            faqs = dbHelper.getFaqsByType(type, language);
            dbHelper.close();
        }
    }

    /**
     * One question and answer, tagged with its id and language code.
     */
    public static class Faq {
        public int id;
        public String lang;
        public String question;
        public String answer;

        public Faq(int id, String lang, String question, String answer) {
            this.id = id;
            this.lang = lang;
            this.question = question;
            this.answer = answer;
        }
    }

}
