/*
 * Builds, upgrades and queries the app's local SQLite store of TV listings, sports events, movies,
 * channels, shops, wifi spots, menu flags and FAQs. The helper must be constructed and then opened
 * with openDataBase, which sets the shared myDataBase connection; the query and update methods use
 * that connection, and close releases it. The language preference read once in the constructor
 * decides whether searches use the Greek or the English columns. Most fetch methods share one
 * shape: null or empty search text falls back to the matching unfiltered getter, while other text
 * is upper-cased by toUpper and matched with LIKE '%text%'. Several update methods keep derived
 * columns current: TV progress and remaining time, movie expiry flags, and distances used for
 * sorting.
 */
package com.zenmemex.cytacare.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import com.zenmemex.cytacare.R;
import com.zenmemex.cytacare.models.Constants;
import com.zenmemex.cytacare.models.FaqCategories;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DataBaseHelper Class This class is responsible to handle SQLite database
 * creation, opening, modify
 * 
 */

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens or creates the database file of this name in the app's database
     * directory.
     */
    private static final String DB_NAME = "cytData.sqlite";

    /**
     * When this is above the version stored in the file, SQLiteOpenHelper calls onUpgrade with the
     * stored value as oldVersion. onUpgrade only acts below 100 and below 200, so going from 200
     * to 201 leaves the schema untouched.
     */
    private static final int DB_VERSION = 201;

    /**
     * Kept for reading the default shared preferences and the app_mode and dev_mode string
     * resources.
     */
    private final Context myContext;

    /**
     * Connection used by the query and update methods. It stays null until openDataBase runs, so
     * calling any of them earlier throws a NullPointerException.
     */
    public SQLiteDatabase myDataBase;

    /**
     * Same columns as tblWifi but with no unique constraint, so rows with repeated coordinates are
     * all kept.
     */
    private static final String CREATE_TBL_WIFI_PARSE = "CREATE TABLE IF NOT EXISTS tblWifiParse("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "distance FLOAT," + "location TEXT," + "longitude TEXT,"
	    + "latitude TEXT," + "category TEXT," + "logofilename TEXT," + "logoimage BLOB," + "markerUrl TEXT,"
	    + "telNumber TEXT," + "city TEXT," + "address TEXT," + "name TEXT"
	    + ");";

    /**
     * Each latitude and longitude pair is stored once. Inserting a spot at coordinates already
     * present replaces the old row instead of failing.
     */
    private static final String CREATE_TBL_WIFI = "CREATE TABLE IF NOT EXISTS tblWifi("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "name TEXT," + "address TEXT,"
	    + "city TEXT," + "telNumber TEXT," + "markerUrl TEXT," + "logoimage BLOB," + "logofilename TEXT,"
	    + "category TEXT," + "latitude TEXT," + "longitude TEXT," + "location TEXT," + "distance FLOAT,"
	    + "CONSTRAINT [UNIQUE Wifi] UNIQUE([latitude], " + "[longitude])" + " ON CONFLICT REPLACE);";

    /**
     * serviceId is unique with ON CONFLICT IGNORE, so the first program stored for a channel stays
     * and later inserts for the same serviceId are silently dropped. updatetblTvNow derives
     * remTime and progress from startTime and duration.
     */
    private static final String CREATE_TBL_TVNOW = "CREATE TABLE IF NOT EXISTS tblTvNow("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "channelNo TEXT,"
	    + "serviceId TEXT CONSTRAINT [UNIQUE channel] UNIQUE ON CONFLICT IGNORE," + "channelName_en TEXT,"
	    + "channelName_el TEXT," + "channelName_el_upper TEXT," + "channelLogo BLOB," + "logofilename TEXT,"
	    + "title TEXT," + "title_upper TEXT," + "programDisc TEXT," + "programDisc_upper TEXT,"
	    + "programCateg_en TEXT," + "programCateg_el TEXT," + "programCateg_el_upper TEXT," + "rating TEXT,"
	    + "duration TEXT," + "startTime DATETEXT," + "endTime DATETEXT," + "remTime INTEGER,"
	    + "progress INTEGER" + ");";

    /**
     * Same one-row-per-serviceId rule as tblTvNow, with the first row kept. This table has no
     * remTime or progress columns.
     */
    private static final String CREATE_TBL_TVNEXT = "CREATE TABLE IF NOT EXISTS tblTvNext("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "channelNo TEXT,"
	    + "serviceId TEXT CONSTRAINT [UNIQUE channel] UNIQUE ON CONFLICT IGNORE," + "channelName_en TEXT,"
	    + "channelName_el TEXT," + "channelName_el_upper TEXT," + "channelLogo BLOB," + "logofilename TEXT,"
	    + "title TEXT," + "title_upper TEXT," + "programDisc TEXT," + "programDisc_upper TEXT,"
	    + "programCateg_en TEXT," + "programCateg_el TEXT," + "programCateg_el_upper TEXT," + "rating TEXT,"
	    + "duration TEXT," + "startTime DATETEXT," + "endTime DATETEXT" + ");";

    /**
     * startTime is unique with ON CONFLICT IGNORE, so of two programs starting at the same time
     * only the first inserted is kept.
     */
    private static final String CREATE_TBL_TV_DAY_SCHEDULE = "CREATE TABLE IF NOT EXISTS tblTvDaySchedule("
	    + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "title TEXT," + "title_upper TEXT," + "programDisc TEXT,"
	    + "programDisc_upper TEXT," + "programCateg_en TEXT," + "programCateg_el TEXT," + "programCateg_el_upper TEXT,"
	    + "rating TEXT," + "duration TEXT," + "startTime DATETEXT CONSTRAINT [UNIQUE schedule] UNIQUE ON CONFLICT IGNORE,"
	    + "endTime DATETEXT" + ");";

    /**
     * Re-inserting an event with the same channelNo, channelName_en, title and StartTime
     * overwrites the stored row. `exclusive` is quoted because EXCLUSIVE is an SQL keyword.
     * DateName values containing "passed" are left out of the date list in getSportsBy.
     */
    private static final String CREATE_TBL_SPORTS = "CREATE TABLE IF NOT EXISTS tblSports("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "channelNo TEXT," + "channelName_en TEXT,"
	    + "channelName_el TEXT," + "channelName_el_upper TEXT," + "cause TEXT," + "cause_upper TEXT," + "title TEXT,"
	    + "title_upper TEXT," + "channelLogo BLOB," + "logofilename TEXT," + "`exclusive` BOOLEAN,"
	    + "LiveStreaming BOOLEAN," + "StartTime DATETEXT," + "DateName DATETEXT,"
	    + "CONSTRAINT [UNIQUE _id] UNIQUE([channelNo], " + "[channelName_en], " + "[title], " + "[StartTime])"
	    + " ON CONFLICT REPLACE" + ");";

    /**
     * categoryId is unique with REPLACE, so a category sent again overwrites its earlier name and
     * logo.
     */
    private static final String CREATE_TBL_RATING_CATEG = "CREATE TABLE IF NOT EXISTS tblRatingCateg("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,"
	    + "categoryId TEXT CONSTRAINT [UNIQUE category] UNIQUE ON CONFLICT REPLACE,"
	    + "categoryName_el TEXT," + "categoryName_en TEXT," + "categoryLogo BLOB" + ");";

    private static final String CREATE_TBL_NEWS = "CREATE TABLE IF NOT EXISTS tblNews("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "newsBody TEXT," + "newsBody_EL TEXT,"
	    + "newsBody_EN TEXT," + "pageUrl TEXT," + "title TEXT," + "title_EL TEXT," + "title_EN TEXT" + ");";

    /**
     * lastUpdated holds the text not set until updatelastUpdated writes a value for the row.
     */
    private static final String CREATE_TBL_NEED_UPDATE = "CREATE TABLE IF NOT EXISTS tblNeedUpdate("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "itemName TEXT," + "updatedAt DATETEXT,"
	    + "lastUpdated DATETEXT DEFAULT \"not set\"" + ");";

    /**
     * Expired and Favorite start at 0. chkMoviesExpiration sets Expired, and the favorite methods
     * flip Favorite. Both favorite and expiry lookups find a movie by its Photo value.
     */
    private static final String CREATE_TBL_MOVIES = "CREATE TABLE IF NOT EXISTS tblMovies("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "ExpirationDate TEXT," + "Title TEXT,"
	    + "Title_upper TEXT," + "Category_en TEXT," + "Category_el TEXT," + "Category_el_upper TEXT,"
	    + "ProductionYear TEXT," + "Photo BLOB," + "Actors TEXT," + "Actors_upper TEXT," + "Rating TEXT,"
	    + "MoviePrice TEXT," + "Description_en TEXT," + "Description_el TEXT," + "Description_el_upper TEXT,"
	    + "Duration TEXT," + "Expired BOOL DEFAULT 0," + "Favorite BOOL DEFAULT 0,"
	    + "CONSTRAINT [UNIQUE movie] UNIQUE([_id], " + "[ExpirationDate], " + "[Title], " + "[Photo])"
	    + " ON CONFLICT IGNORE" + ");";

    private static final String CREATE_TBL_MESSAGES = "CREATE TABLE IF NOT EXISTS tblMessages("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "message TEXT,"
	    + "receivedDate TEXT," + "expireDate TEXT," + "url TEXT" + ");";

    /**
     * createDatabase seeds these rows. The prod* or dev* pair is read depending on whether
     * app_mode equals dev_mode.
     */
    private static final String CREATE_TBL_MENUITEMS = "CREATE TABLE IF NOT EXISTS tblMenuItems("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "itemName TEXT,"
	    + "prodEnabled BOOLEAN DEFAULT 0," + "prodVisible BOOLEAN DEFAULT 0," + "devEnabled BOOLEAN DEFAULT 0,"
	    + "devVisible BOOLEAN DEFAULT 0," + "disabledMsg_en BOOLEAN DEFAULT null,"
	    + "disabledMsg_el BOOLEAN DEFAULT null," + "updatedAt DATETEXT,"
	    + "CONSTRAINT [Unique itemName] UNIQUE([_id], [itemName])" + " ON CONFLICT REPLACE" + ");";

    /**
     * distance is written per row by updateFindUsDistance and used as the sort clause. The
     * *_el_upper columns hold the accent-free capitals that Greek searches match against.
     */
    private static final String CREATE_TBL_FINDUS = "CREATE TABLE IF NOT EXISTS tblFindUs("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "name_en TEXT," + "name_el TEXT,"
	    + "name_el_upper TEXT," + "address_en TEXT," + "address_el TEXT," + "address_el_upper TEXT," + "city_en TEXT,"
	    + "city_el TEXT," + "telNumber TEXT," + "hours_en TEXT," + "hours_el TEXT," + "services_en TEXT,"
	    + "services_el TEXT," + "latitude TEXT," + "longitude TEXT," + "location TEXT," + "distance FLOAT" + ");";

    /**
     * text_upper is the column fetchCytaTips searches with upper-cased input.
     */
    private static final String CREATE_TBL_CYTA_TIPS = "CREATE TABLE IF NOT EXISTS tblCytaTips("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,"
	    + "text TEXT, "
	    + "text_upper TEXT,"
	    + "time TEXT"
	    + ");";

    private static final String CREATE_TBL_CYBEE = "CREATE TABLE IF NOT EXISTS tblCybee("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,"
	    + "activateKeyword TEXT, "
	    + "deactivateKeyword TEXT,"
	    + "category TEXT, "
	    + "name TEXT,"
	    + "language TEXT, "
	    + "activateCharge TEXT,"
	    + "deactivateCharge TEXT, "
	    + "smsNumber TEXT,"
	    + "serviceId TEXT, "
	    + "type TEXT"
	    + ");";

    /**
     * favoriteCh starts at 0 and is set to the text '1' or '0' by the favorite methods. categoryId
     * is the key getChannelsByCategory filters on.
     */
    private static final String CREATE_TBL_CHANNELS = "CREATE TABLE IF NOT EXISTS tblChannels("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT," + "channelNo TEXT, "
	    + "serviceId TEXT," + "channelName_en TEXT, " + "channelName_el TEXT,"
	    + "channelName_el_upper TEXT, " + "channelDisc_en TEXT,"
	    + "channelDisc_el TEXT, " + "channelLogo BLOB,"
	    + "logofilename TEXT, " + "channelCateg_en TEXT,"
	    + "channelCateg_el TEXT, " + "channelCateg_el_upper TEXT,"
	    + "categoryId TEXT, " + "favoriteCh BLOB DEFAULT 0,"
	    + "CONSTRAINT [UNIQUE channel] UNIQUE([_id], [serviceId])"
	    + " ON CONFLICT IGNORE" + ");";

    /**
     * categoryRange_start and categoryRange_end hold channel-number bounds as TEXT.
     * fetchChCategoriesByName casts them to INTEGER so they compare as numbers.
     */
    private static final String CREATE_TBL_CH_CATEGORIES = "CREATE TABLE IF NOT EXISTS tblChCategories("
	    + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,"
	    + "categoryId TEXT CONSTRAINT [UNIQUE category] UNIQUE ON CONFLICT REPLACE,"
	    + "categoryName_el TEXT, " + "categoryName_el_upper TEXT,"
	    + "categoryName_en TEXT, " + "categoryRange_start TEXT,"
	    + "categoryRange_end TEXT" + ");";

    /**
     * android_metadata is the table Android's SQLiteDatabase uses for the database locale.
     * createDatabase refills it with two locale rows.
     */
    private static final String CREATE_TBL_META = "CREATE TABLE IF NOT EXISTS android_metadata(" + "locale TEXT DEFAULT 'en_US'"
	    + ");";

    /**
     * question is unique with REPLACE, so storing a question text that already exists overwrites
     * that row. isActive starts at 0, and only rows with isActive 1 are returned by the category
     * queries.
     */
    private static final String CREATE_TBL_FAQ_OLD = "CREATE TABLE IF NOT EXISTS tblFAQ(" + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT,"
	    + "question TEXT CONSTRAINT [unique] UNIQUE ON CONFLICT REPLACE," + "question_el_upper TEXT," + "answer TEXT,"
	    + "faqLang TEXT," + "faqCategory TEXT," + "service TEXT," + "isActive BOOL DEFAULT 0" + ");";

    /**
     * Read once in the constructor from the "lang" preference, with "en" as the default. Methods
     * compare it with "gr" to choose Greek columns, so a later change to the preference does not
     * affect a helper that already exists.
     */
    private final String language;

    /**
     * Written and read by insertFaq, clearFaqs and getFaqsByType. Unlike tblFAQ, it has no unique
     * column, so repeated inserts add rows.
     */
    private static final String CREATE_TBL_FAQ = "CREATE TABLE IF NOT EXISTS faqs(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "question TEXT," + "answer TEXT," + "lang VARCHAR(4)," + "type_id INTEGER" + ");";

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     * 
     * @param context
     */
    public DataBaseHelper(Context context) {

	// No file is opened here; SQLiteOpenHelper only opens it, running onCreate or onUpgrade if
	// needed, when getWritableDatabase is called in openDataBase.
	super(context, DB_NAME, null, DB_VERSION);
	this.myContext = context;
	language = PreferenceManager.getDefaultSharedPreferences(myContext).getString("lang", "en");

    }

    /**
     * Closes the connection held in myDataBase and then the helper's own state. After this,
     * openDataBase must run again before any query.
     */
    public synchronized void close() {
	if (myDataBase != null)
	    myDataBase.close();

	super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// SQLiteOpenHelper calls this only for a database file with no stored version, so it builds
	// the full schema and the seed rows.
	createDatabase(db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading from below 100 adds the faqs table. Such a version is also below 200, so the
        // next block then drops and rebuilds it together with everything else.
        if (oldVersion < 100) {
            db.execSQL(CREATE_TBL_FAQ);
        }

	// Any install older than 200 loses every stored row, including favorite channels and movies.
	// It gets the current schema and the seeded menu items back.
	if (oldVersion < 200) {
	    deleteOldDatabase(db);
	    createDatabase(db);
	}

    }

    /**
     * Drops each table that createDatabase makes. IF EXISTS keeps the upgrade going when an older
     * schema lacks one of them.
     */
    private void deleteOldDatabase(SQLiteDatabase db) {

	db.execSQL("DROP TABLE IF EXISTS tblWifiParse");
	db.execSQL("DROP TABLE IF EXISTS tblWifi");
	db.execSQL("DROP TABLE IF EXISTS tblTvNow");
	db.execSQL("DROP TABLE IF EXISTS tblTvNext");
	db.execSQL("DROP TABLE IF EXISTS tblTvDaySchedule");
	db.execSQL("DROP TABLE IF EXISTS tblSports");
	db.execSQL("DROP TABLE IF EXISTS tblRatingCateg");
	db.execSQL("DROP TABLE IF EXISTS tblNews");
	db.execSQL("DROP TABLE IF EXISTS tblNeedUpdate");
	db.execSQL("DROP TABLE IF EXISTS tblMovies");
	db.execSQL("DROP TABLE IF EXISTS tblMessages");
	db.execSQL("DROP TABLE IF EXISTS tblMenuItems");
	db.execSQL("DROP TABLE IF EXISTS tblFindUs");
	db.execSQL("DROP TABLE IF EXISTS tblFAQ");
	db.execSQL("DROP TABLE IF EXISTS tblCytaTips");
	db.execSQL("DROP TABLE IF EXISTS tblCybee");
	db.execSQL("DROP TABLE IF EXISTS tblChannels");
	db.execSQL("DROP TABLE IF EXISTS tblChCategories");
	db.execSQL("DROP TABLE IF EXISTS android_metadata");
        db.execSQL("DROP TABLE IF EXISTS faqs");

    }

    /**
     * Creates the database
     * 
     * @param db
     */
    private void createDatabase(SQLiteDatabase db) {

	// Each statement uses IF NOT EXISTS, so running this over a schema that already has some
	// tables only adds the missing ones.
	db.execSQL(CREATE_TBL_WIFI_PARSE);
	db.execSQL(CREATE_TBL_WIFI);
	db.execSQL(CREATE_TBL_TVNOW);
	db.execSQL(CREATE_TBL_TVNEXT);
	db.execSQL(CREATE_TBL_TV_DAY_SCHEDULE);
	db.execSQL(CREATE_TBL_SPORTS);
	db.execSQL(CREATE_TBL_RATING_CATEG);
	db.execSQL(CREATE_TBL_NEWS);
	db.execSQL(CREATE_TBL_NEED_UPDATE);
	db.execSQL(CREATE_TBL_MOVIES);
	db.execSQL(CREATE_TBL_MESSAGES);
	db.execSQL(CREATE_TBL_MENUITEMS);
	db.execSQL(CREATE_TBL_FINDUS);
	db.execSQL(CREATE_TBL_FAQ_OLD);
	db.execSQL(CREATE_TBL_CYTA_TIPS);
	db.execSQL(CREATE_TBL_CYBEE);
	db.execSQL(CREATE_TBL_CHANNELS);
	db.execSQL(CREATE_TBL_CH_CATEGORIES);
	db.execSQL(CREATE_TBL_META);
        db.execSQL(CREATE_TBL_FAQ);

	// Emptying both tables first means each run leaves exactly the seeded rows. Without this,
	// android_metadata would collect duplicate locale rows on every rerun.
	db.execSQL("DELETE FROM android_metadata");
	db.execSQL("DELETE FROM tblMenuItems");

	// One row per supported locale: en_US and el_GR.
	db.execSQL("INSERT INTO `android_metadata` (locale) VALUES ('en_US'), ('el_GR');");

	// Seeded flags: faq and news are visible but disabled in both modes, cytatips is neither, and
	// the rest are enabled and visible. The disabled messages are the text 'null', the same value
	// getDisabledMsg returns for an item with no row. _id values are fixed, so 'more' keeps 10
	// even though it is listed last.
	db.execSQL("INSERT INTO `tblMenuItems` (_id,itemName,prodEnabled,prodVisible,"
		+ "devEnabled,devVisible,disabledMsg_en,disabledMsg_el,updatedAt) VALUES "
		+ "(1,'mycyta',1,1,1,1,'null','null','Thu Oct 31 16:29:04 EET 2013'), "
		+ "(2,'findus',1,1,1,1,'null','null','Thu Oct 31 16:29:34 EET 2013'), "
		+ "(3,'wifispots',1,1,1,1,'null','null','Thu Oct 31 16:29:33 EET 2013'), "
		+ "(4,'tvschedule',1,1,1,1,'null','null','Thu Oct 31 16:29:32 EET 2013'), "
		+ "(5,'cytatips',0,0,0,0,'null','null','Thu Oct 31 16:29:31 EET 2013'), "
		+ "(6,'faq',0,1,0,1,'null','null','Thu Oct 31 16:29:30 EET 2013'), "
		+ "(7,'forum',1,1,1,1,'null','null','Thu Oct 31 16:29:29 EET 2013'), "
		+ "(8,'contactus',1,1,1,1,'null','null','Thu Oct 31 16:29:28 EET 2013'), "
		+ "(9,'news',0,1,0,1,'null','null','Thu Oct 31 16:29:27 EET 2013'), "
		+ "(11,'pis',1,1,1,1,'null','null','Thu Oct 31 16:29:25 EET 2013'), "
		+ "(12,'exit',1,1,1,1,'null','null','Thu Oct 31 16:29:26 EET 2013'), "
		+ "(10,'more',1,1,1,1,'null','null','Thu Oct 31 16:29:27 EET 2013');");

	// Logged at error level, so it appears even with lower log levels filtered out.
	Log.e("Database", "Database created, Vestion: " + String.valueOf(DB_VERSION));

    }

    /**
     * faqs has no unique column, so inserting the same question twice stores two rows. clearFaqs
     * empties the table.
     */
    public void insertFaq(String q, String a, String lang, int type) {
        ContentValues cv = new ContentValues();
        cv.put("question", q);
        cv.put("answer", a);
        cv.put("lang", lang);
        cv.put("type_id", type);
        myDataBase.insert("faqs", null, cv);
    }

    public void clearFaqs() {
        myDataBase.delete("faqs", null, null);
    }

    /**
     * typeId is an int, so concatenating it can only add digits. The language is passed as a bound
     * argument.
     */
    public ArrayList<FaqCategories.Faq> getFaqsByType(int typeId, String language) {
        String q = "SELECT id, question, answer, lang, type_id FROM faqs WHERE lang = ? AND type_id = " + typeId;
        ArrayList<FaqCategories.Faq> list = new ArrayList<FaqCategories.Faq>();
        Cursor cur = myDataBase.rawQuery(q, new String[] { String.valueOf(language) });
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            // The constructor takes id, language, question, answer, which is why the cursor is
            // read at indexes 0, 3, 1 and 2 instead of in SELECT order.
            list.add(new FaqCategories.Faq(cur.getInt(0), cur.getString(3), cur.getString(1), cur.getString(2)));
            cur.moveToNext();
        }

        cur.close();
        return list;

    }

    /**
     * Open the database
     * 
     * @throws SQLException
     */
    public void openDataBase() throws SQLException {

	// This is where SQLiteOpenHelper creates or upgrades the file through onCreate or onUpgrade.
	// It throws an SQLiteException if the database cannot be opened for writing.
	this.myDataBase = getWritableDatabase();

    }

    public void logCursorRessults(Cursor cursor, String[] columnNames) {

	int columnIndex;

	// Walks every row and reads each named column. The cursor is left after its last row, so a
	// caller reusing it must call moveToFirst again.
	if (cursor.moveToFirst()) {

	    while (!cursor.isAfterLast()) {

		for (int i = 0; i < columnNames.length; i++) {
		    columnIndex = cursor.getColumnIndex(columnNames[i]);

		    cursor.getString(columnIndex);
		}
		cursor.moveToNext();
	    }
	}
    }

    public Cursor getTblNeedUpdate() throws SQLiteException {
	// Every row and column of tblNeedUpdate, in storage order, through getAllTable.
	return getAllTable("tblNeedUpdate");
    }

    public int updatelastUpdated(int rowId, String lastUpdated) throws SQLiteException {
	ContentValues values = new ContentValues();
	values.put("lastUpdated", lastUpdated);

	// Returns the number of rows changed: 0 when no row has this _id, 1 otherwise.
	return myDataBase.update("tblNeedUpdate", values, "_id=" + rowId, null);
    }

    public Cursor getTblMenuItems() throws SQLiteException {
	// All menu rows, including hidden and disabled ones. Use isMenuItemEnabled or
	// isMenuItemVisible to apply the mode rules.
	return getAllTable("tblMenuItems");
    }

    public boolean isMenuItemEnabled(String menuItem) throws SQLiteException {
	String appMode = myContext.getString(R.string.app_mode);
	String devMode = myContext.getString(R.string.dev_mode);
	String enabledColumn;
	// The two string resources decide the mode: when app_mode equals dev_mode the dev* flags are
	// read, otherwise the prod* flags.
	if (appMode.equals(devMode)) {
	    enabledColumn = "devEnabled";
	} else {

	    enabledColumn = "prodEnabled";
	}

	// The column name is one of two fixed literals; the item name is bound.
	Cursor cursor = myDataBase.rawQuery("SELECT _id FROM tblMenuItems WHERE itemName = ? AND " + enabledColumn + " = 1",
		new String[] { String.valueOf(menuItem) });

	// Any matching row counts. For example, 'mycyta' is seeded with both enabled flags at 1 and
	// returns true in either mode, while 'faq' returns false.
	return (cursor.getCount() != 0);
    }

    public String getDisabledMsg(String menuItem) throws SQLiteException {

	Cursor cursor = myDataBase.rawQuery("SELECT disabledMsg_en, disabledMsg_el FROM tblMenuItems WHERE itemName = ?",
		new String[] { String.valueOf(menuItem) });

	// An unknown item gets the text "null", the same value the seed rows store, so callers can
	// test for one marker.
	if (cursor.getCount() == 0) {
	    return "null";
	}

	cursor.moveToFirst();

	// Only the "gr" setting selects the Greek message. Any other value, including the default
	// "en", gives the English one.
	return (language.equals("gr")) ? cursor.getString(cursor.getColumnIndex("disabledMsg_el"))
		: cursor.getString(cursor.getColumnIndex("disabledMsg_en"));

    }

    public boolean isMenuItemVisible(String menuItem) throws SQLiteException {
	String appMode = myContext.getString(R.string.app_mode);
	String devMode = myContext.getString(R.string.dev_mode);
	String visibleColumn;
	if (appMode.equals(devMode)) {
	    visibleColumn = "devVisible";
	} else {
	    visibleColumn = "prodVisible";
	}

	// Items in the NOT IN list are never reported visible, whatever their flag. 'faq' is seeded
	// with both visible flags at 1 and still returns false.
	Cursor cursor = myDataBase.rawQuery("SELECT _id FROM tblMenuItems WHERE itemName = ? AND itemName"
		+ " NOT IN ('cytatips', 'faq', 'news', 'pis') AND " + visibleColumn + " = 1",
		new String[] { String.valueOf(menuItem) });

	return (cursor.getCount() != 0);
    }

    public Cursor getFavoriteChannels() throws SQLiteException {
	// Channels are flagged by storing the text '1' in favoriteCh, and the filter compares against
	// that same text.
	return myDataBase.query("tblChannels", new String[] { "*" }, "favoriteCh = '1'", null, null, null, null);
    }

    public Cursor getFavoriteMovies() throws SQLiteException {
	// Favorite has a numeric column type, so the stored value 1 matches the text '1' in this
	// filter.
	return myDataBase.query("tblMovies", new String[] { "*" }, "Favorite = '1'", null, null, null, null);
    }

    public void chkMoviesExpiration() throws SQLiteException {

        // Only movies not yet flagged are read, so each run checks just the ones still current.
        Cursor cur = myDataBase.rawQuery("SELECT ExpirationDate, _id FROM tblMovies WHERE Expired = 0", null);

	if (cur != null) {
	    // All Expired flags set in one run are committed together. If any exception is thrown,
	    // setTransactionSuccessful is skipped and endTransaction rolls back every flag set in that
	    // run.
	    myDataBase.beginTransaction();
	    try {

		if (cur.moveToFirst()) {

		    while (!cur.isAfterLast()) {

			// Set the dates
			Calendar expirationDate = Calendar.getInstance();
		    String expirationDateStr = cur.getString(cur.getColumnIndex("ExpirationDate"));
		    // ExpirationDate must be yyyy-MM-dd. A value that does not parse leaves its movie
		    // unflagged, and the other movies are still checked.
		    Date parsedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(expirationDateStr, new ParsePosition(0));
		    // A null parse result leaves expirationDate at the current time, but the comparison
		    // below also requires parsedDate to be non-null, so nothing is flagged for that row.
		    if (parsedDate != null) expirationDate.setTime(parsedDate);

		    // Worked case: expiration on day 100 of the current year and today is day 101, so the
		    // movie is flagged. On day 100 itself it is not, so a movie expires only the day after
		    // its date.
		    Calendar currentDate = Calendar.getInstance();
		    //Now comparing dates
		    // A date of an earlier year has passed; within the current year the day of the year decides.
		    if (parsedDate != null && ((currentDate.get(Calendar.YEAR) > expirationDate.get(Calendar.YEAR))
			    || ((currentDate.get(Calendar.DAY_OF_YEAR) > expirationDate.get(Calendar.DAY_OF_YEAR))
			    && (currentDate.get(Calendar.YEAR) == expirationDate.get(Calendar.YEAR))))) {
			// Matching on the date string flags every movie with that ExpirationDate at once. Rows
			// later in the cursor with the same date pass the test again and repeat the same
			// update.
			String strSQL = "UPDATE tblMovies SET Expired = '1' WHERE ExpirationDate = ?";
			myDataBase.execSQL(strSQL, new Object[] { expirationDateStr });
				Log.e("logatag",
                                    "Movie with _id: " + cur.getString(cur.getColumnIndex("_id")) + " has expired. Expiraton Date: "
                                            + cur.getString(cur.getColumnIndex("ExpirationDate")));
		    }

			cur.moveToNext();

		    }
		}
		// Reached only when every row was processed without an exception.
		myDataBase.setTransactionSuccessful();
	    } catch (Exception e) {

			// The exception is logged without its message, and the transaction is not marked
			// successful.
			Log.e("logatag", "DataBaseHelper.class: Exception Error in chkMoviesExpiration()");

		}

		finally {
		    // Always ends the transaction, so the connection is never left inside an open
		    // transaction. Without success it rolls back.
		    myDataBase.endTransaction();
		}

	    }

    }

    public Cursor getCytashopsByCity(String city) throws SQLiteException {
	// Exact match on city, with the value bound as an argument.
	return myDataBase.query("tblCytashops", new String[] { "*" }, "city = ?", new String[] { String.valueOf(city) }, null,
		null, null);
    }

    public void execSQL(String strSQL) throws SQLiteException {
	// Runs the statement exactly as given, with no bound arguments. It must be a single statement
	// that returns no rows.
	myDataBase.execSQL(strSQL);
    }

    public Cursor getChannelCategories() throws SQLiteException {
	// Every channel category, in storage order, with no cursor positioning.
	return getAllTable("tblChCategories");
    }

    public Cursor fetchChCategoriesByName(String name) throws SQLException {

	Cursor result = null;
	String upper_case;

	// Empty or null text lists every category through getChannelCategories.
	if ((name == null) || (name.length() == 0)) {
	    result = getChannelCategories();
	} else {

	    // Greek input is matched against categoryName_el_upper after toUpper. The English branch
	    // uses the text as typed, since SQLite's LIKE ignores case for ASCII letters.
	    if (language.equals("gr")) {

		upper_case = toUpper(name);

		// The typed text and the TEXT range columns are compared as numbers, so a typed channel
		// number such as "7" falls in the range 1..49 and returns that category.
		result = myDataBase.query(true, "tblChCategories", new String[] { "*" },
			"categoryName_el_upper LIKE ? OR (CAST(? AS INTEGER) BETWEEN CAST(categoryRange_start AS INTEGER) AND CAST(categoryRange_end AS INTEGER))",
			new String[] { "%" + upper_case + "%", upper_case }, null, null, null, null);

	    } else {
		// Non-numeric text casts to 0, so a name such as "news" only hits a range when its start
		// is 0 or less. Otherwise only the name match applies.
		result = myDataBase.query(true, "tblChCategories", new String[] { "*" },
			"categoryName_en LIKE ? OR (CAST(? AS INTEGER) BETWEEN CAST(categoryRange_start AS INTEGER) AND CAST(categoryRange_end AS INTEGER))",
			new String[] { "%" + name + "%", name }, null, null, null, null);

	    }

	}

	if (result != null) {
	    // Like the other fetch methods, the cursor is returned already on its first row. On an
	    // empty result moveToFirst returns false and the cursor is past the end, so callers should
	    // check getCount before reading.
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getCytaTips() throws SQLiteException {

	// Every tip in storage order, without the cursor positioning that fetchCytaTips adds.
	return myDataBase.query("tblCytaTips", new String[] { "*" }, null, null, null, null, null);

    }

    public Cursor fetchCytaTips(String name) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    result = getCytaTips();
	} else {

	    // Tips are searched only through text_upper, in both languages.
	    upper_case = toUpper(name);

	    result = myDataBase.query("tblCytaTips", new String[] { "*" }, "text_upper LIKE ?",
		    new String[] { "%" + upper_case + "%" }, null, null, null);
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getFindUs() throws SQLiteException {
	return getAllTable("tblFindUs");
    }

    public int updateFindUsDistance(float distance, int id) throws SQLiteException {

	ContentValues values = new ContentValues();
	values.put("distance", distance);

	// Stores the distance computed for one shop, so that passing "distance" as the sort clause
	// orders the shops by it.
	return myDataBase.update("tblFindUs", values, "_id=" + id, null);
    }

    public Cursor getFindUsByCity(String city, String distance) throws SQLiteException {

	// distance is the raw ORDER BY clause, for example "distance". null keeps storage order.
	if (language.equals("gr")) {
	    return myDataBase.query("tblFindUs", new String[] { "*" }, "city_el = ?", new String[] { String.valueOf(city) },
		    null, null, distance);
	}

	return myDataBase.query("tblFindUs", new String[] { "*" }, "city_en = ?", new String[] { String.valueOf(city) }, null,
		null, distance);
    }

    public Cursor fetchFindUsByName(String name, String cityName, String distance) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    result = getFindUsByCity(cityName, distance);
	} else {
	    if (language.equals("gr")) {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";
		// DISTINCT drops identical rows. The city must match exactly, and the text may appear in
		// either the name or the address.
		result = myDataBase.query(true, "tblFindUs", new String[] { "*" },
			"city_el = ? AND (name_el_upper LIKE ? OR address_el_upper LIKE ?)",
			new String[] { String.valueOf(cityName), pattern, pattern }, null, null, distance, null);
	    } else {
		// The English pattern is not upper-cased. LIKE's ASCII case folding still lets "main" find
		// "Main".
		String pattern = "%" + name + "%";
		result = myDataBase.query(true, "tblFindUs", new String[] { "*" },
			"city_en = ? AND (name_en LIKE ? OR address_en LIKE ?)",
			new String[] { String.valueOf(cityName), pattern, pattern }, null, null, distance, null);
	    }

	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getMovies() throws SQLiteException {
	// Every movie, including expired ones.
	return getAllTable("tblMovies");
    }

    public Cursor getMoviesBy(String selectArg) throws SQLiteException {
	// Four cases: "Category" and "Rating" list one row per distinct value, "ProductionYear" lists
	// current movies newest first, and any other value is used as the ORDER BY column.
	if (selectArg.equals("Category")) {

	    // One row per Greek category, grouped without regard to case. The _id comes from one of
	    // the grouped rows, and expired movies still count toward a category.
	    String strSQL = "SELECT Category_el, Category_en, _id FROM tblMovies GROUP BY Category_el COLLATE NOCASE";

	    return myDataBase.rawQuery(strSQL, null);

	} else if (selectArg.equals("Rating")) {
	    String strSQL = "SELECT Rating, _id FROM tblMovies GROUP BY Rating COLLATE NOCASE";

	    return myDataBase.rawQuery(strSQL, null);

	} else if (selectArg.equals("ProductionYear")) {
	    String strSQL = "SELECT * FROM tblMovies WHERE Expired <> '1'" + " ORDER BY " + selectArg + " DESC";
	    return myDataBase.rawQuery(strSQL, null);
	} else {
	    // For example, "Title" lists every non-expired movie in ascending title order.
	    String strSQL = "SELECT * FROM tblMovies WHERE Expired <> '1'" + " ORDER BY " + selectArg;
	    return myDataBase.rawQuery(strSQL, null);
	}
    }

    public Cursor getMoviesByCategory(String category) throws SQLiteException {
	// Contains-match on the category, so an empty category string matches every non-expired movie.
	if (language.equals("gr")) {
	    return myDataBase.query("tblMovies", new String[] { "*" }, "Category_el like ? AND Expired <> '1'",
		    new String[] { "%" + category + "%" }, null, null, null);
	} else {
	    return myDataBase.query("tblMovies", new String[] { "*" }, "Category_en like ? AND Expired <> '1'",
		    new String[] { "%" + category + "%" }, null, null, null);
	}
    }

    public Cursor getMoviesByRating(String Rating) throws SQLiteException {
	// Contains-match, so a rating value that is part of a longer one also matches, for example "A"
	// inside "AB".
	return myDataBase.query("tblMovies", new String[] { "*" }, "Rating like ? AND Expired <> '1'",
		new String[] { "%" + Rating + "%" }, null, null, null);
    }

    public Cursor fetchMoviesByNameForCategory(String name, String category) throws SQLException {

	Cursor result = null;
	String upper_case;
	String strSQL;

	if (language.equals("gr")) {
	    // The literal "Category" means the caller is showing the category list, not the movies of
	    // one category.
	    if (!category.equals("Category")) {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesByCategory(category);
		} else {
		    upper_case = toUpper(name);
		    String pattern = "%" + upper_case + "%";

		    // The category is matched with LIKE '%category%' as in getMoviesByCategory, so the
		    // list of all movies (empty category) searches every movie.
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "Category_el like ?"
			    + " AND (Title_upper like ? OR Description_el_upper like ? OR Actors_upper like ?)"
			    + " AND Expired <> '1'", new String[] { "%" + category + "%", pattern, pattern, pattern }, null, null, null);
		}
	    } else {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesBy(category);
		} else {
		    upper_case = toUpper(name);

		    // Searches the category list itself: one row per Greek category whose upper-cased name
		    // contains the text.
		    strSQL = "SELECT Category_el, Category_en, _id FROM tblMovies WHERE Category_el_upper like ?"
			    + " GROUP BY Category_el COLLATE NOCASE";

		    result = myDataBase.rawQuery(strSQL, new String[] { "%" + upper_case + "%" });

		}
	    }
	} else {
	    if (!category.equals("Category")) {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesByCategory(category);
		} else {
		    upper_case = toUpper(name);
		    String pattern = "%" + upper_case + "%";

		    // Description_en has no upper-case copy. The upper-cased pattern still matches because
		    // LIKE ignores ASCII case.
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "Category_en like ?"
			    + " AND (Title_upper like ? OR Description_en like ? OR Actors_upper like ?)"
			    + " AND Expired <> '1'", new String[] { "%" + category + "%", pattern, pattern, pattern }, null, null, null);
		}
	    } else {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesBy(category);
		} else {
		    // The English category list search uses the typed text as is.
		    strSQL = "SELECT Category_el, Category_en, _id FROM tblMovies WHERE Category_en like ?"
			    + " GROUP BY Category_en COLLATE NOCASE";

		    result = myDataBase.rawQuery(strSQL, new String[] { "%" + name + "%" });

		}
	    }

	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor fetchMoviesByNameForRating(String name, String rating) throws SQLException {

	Cursor result = null;
	String upper_case;
	String strSQL;

	if (language.equals("gr")) {
	    // The literal "Rating" means the caller is showing the list of ratings.
	    if (!rating.equals("Rating")) {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesByRating(rating);
		} else {
		    upper_case = toUpper(name);
		    String pattern = "%" + upper_case + "%";

		    // With search text the rating must match exactly. Without text, getMoviesByRating uses
		    // a contains-match instead.
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "Rating = ?"
			    + " AND (Title_upper like ? OR Description_el_upper like ? OR Actors_upper like ?"
			    + " OR Category_el_upper like ?) AND Expired <> '1'",
			    new String[] { rating, pattern, pattern, pattern, pattern }, null, null, null);
		}
	    } else {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesBy(rating);
		} else {
		    // One row per rating whose value contains the typed text.
		    strSQL = "SELECT Rating, _id FROM tblMovies WHERE Rating like ? GROUP BY Rating COLLATE NOCASE";

		    result = myDataBase.rawQuery(strSQL, new String[] { "%" + name + "%" });

		}
	    }
	} else {
	    if (!rating.equals("Rating")) {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesByRating(rating);
		} else {
		    upper_case = toUpper(name);
		    String pattern = "%" + upper_case + "%";

		    result = myDataBase.query("tblMovies", new String[] { "*" }, "Rating = ?"
			    + " AND (Title_upper like ? OR Description_en like ? OR Actors_upper like ?"
			    + " OR Category_en like ?) AND Expired <> '1'",
			    new String[] { rating, pattern, pattern, pattern, pattern }, null, null, null);
		}
	    } else {
		if ((name == null) || (name.length() == 0)) {
		    result = getMoviesBy(rating);
		} else {
		    // Same rating-list search as the Greek branch; ratings have no per-language column.
		    strSQL = "SELECT Rating, _id FROM tblMovies WHERE Rating like ? GROUP BY Rating COLLATE NOCASE";

		    result = myDataBase.rawQuery(strSQL, new String[] { "%" + name + "%" });

		}
	    }

	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor fetchMoviesByName(String name, String SortBy) throws SQLException {

	Cursor result = null;
	String upper_case;

	// Empty text defers to getMoviesBy, so "Category" or "Rating" then gives the grouped list.
	// With text, SortBy is used only as the ORDER BY column over matching movies.
	if (language.equals("gr")) {
	    if ((name == null) || (name.length() == 0)) {
		result = getMoviesBy(SortBy);
	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";
		String[] args = new String[] { pattern, pattern, pattern, pattern };

		// Production year is sorted newest first, matching getMoviesBy.
		if (SortBy.equals("ProductionYear")) {
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "(Title_upper like ? OR Description_el_upper like ?"
			    + " OR Actors_upper like ? OR Category_el_upper like ?) AND Expired <> '1'", args, null, null,
			    SortBy + " DESC");
		} else {
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "(Title_upper like ? OR Description_el_upper like ?"
			    + " OR Actors_upper like ? OR Category_el_upper like ?) AND Expired <> '1'", args, null, null,
			    SortBy);
		}
	    }
	} else {
	    if ((name == null) || (name.length() == 0)) {
		result = getMoviesBy(SortBy);
	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";
		String[] args = new String[] { pattern, pattern, pattern, pattern };

		// Same descending rule as the Greek branch, but searching the English description and
		// category.
		if (SortBy.equals("ProductionYear")) {
		    result = myDataBase.query("tblMovies", new String[] { "*" }, "(Title_upper like ? OR Description_en like ?"
			    + " OR Actors_upper like ? OR Category_en like ?) AND Expired <> '1'", args, null, null,
			    SortBy + " DESC");
		} else {

		    result = myDataBase.query("tblMovies", new String[] { "*" }, "(Title_upper like ? OR Description_en like ?"
			    + " OR Actors_upper like ? OR Category_en like ?) AND Expired <> '1'", args, null, null, SortBy);
		}
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public int updateSportsDateName(String dateName, int id) throws SQLiteException {

	ContentValues values = new ContentValues();
	values.put("DateName", dateName);

	// Sets the date label shown for one event. A label containing "passed" hides its rows from the
	// date list.
	return myDataBase.update("tblSports", values, "_id=" + id, null);
    }

    public Cursor getSports() throws SQLiteException {
	return getAllTable("tblSports");
    }

    public Cursor getSportsByEvent(String event) throws SQLiteException {
	// Contains-match on cause, so an empty event string returns every sports row.
	return myDataBase.query("tblSports", new String[] { "*" }, "cause like ?", new String[] { "%" + event + "%" }, null,
		null, null);
    }

    public Cursor getSportsByChannel(String channel) throws SQLiteException {
	// Exact channel number, ordered by _id.
	return myDataBase.query("tblSports", new String[] { "*" }, "channelNo = ?", new String[] { channel },
		null, null, "_id");
    }

    Cursor getSportsByDateName(String dateName) throws SQLiteException {
	// Contains-match on DateName. This method is package-private and backs fetchSportsByDate when
	// there is no search text.
	return myDataBase.query("tblSports", new String[] { "*" }, "DateName like ?", new String[] { "%" + dateName + "%" },
		null, null, null);
    }

    /**
     * Select All Sports by some select Argument
     * 
     * @param selectArg
     * @return
     * @throws SQLiteException
     */
    public Cursor getSportsBy(String selectArg) throws SQLiteException {
	// Recognised values are "cause", "Channel", "LiveStreaming" and "date". Any other value
	// becomes the ORDER BY clause of a query over all rows.
	if (selectArg.equals("cause")) {

	    // One row per event name, ignoring case, in reverse alphabetical order.
	    String strSQL = "SELECT cause, _id FROM tblSports GROUP BY cause COLLATE NOCASE ORDER BY cause DESC";

	    return myDataBase.rawQuery(strSQL, null);

	} else if (selectArg.equals("Channel")) {

	    // One row per channel number, carrying the logo and names of one of that channel's events.
	    String strSQL = "SELECT channelNo, logofilename, channelLogo, channelName_en, channelName_el, _id"
		    + " FROM tblSports GROUP BY channelNo COLLATE NOCASE";

	    return myDataBase.rawQuery(strSQL, null);
	} else if (selectArg.equals("LiveStreaming")) {

	    // One row per title among live events, ordered by start time.
	    String strSQL = "SELECT * FROM tblSports WHERE LiveStreaming = 1 GROUP BY title_upper COLLATE NOCASE"
		    + " ORDER BY StartTime";

	    return myDataBase.rawQuery(strSQL, null);
	} else if (selectArg.equals("date")) {

	    // Labels containing "passed" are left out. The remaining labels come back once each,
	    // ordered by the _id of a row in each group.
	    String strSQL = "SELECT _id, DateName FROM tblSports WHERE DateName NOT LIKE '%passed%'"
		    + " GROUP BY DateName COLLATE NOCASE ORDER BY _id";

	    return myDataBase.rawQuery(strSQL, null);
	}

	else {
	    // For example, "title" returns every event sorted by title.
	    return myDataBase.query("tblSports", new String[] { "*" }, null, null, null, null, selectArg);
	}
    }

    public Cursor fetchSportsByDate(String name, String dateName) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    result = getSportsByDateName(dateName);
	} else {

	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";

	    // The event must carry the date label and mention the text in its title or cause. Rows are
	    // ordered by _id.
	    String strSQL = "SELECT * FROM tblSports WHERE (title_upper like ? OR cause_upper like ?) AND DateName LIKE ?"
		    + " COLLATE NOCASE ORDER BY _id";

	    result = myDataBase.rawQuery(strSQL, new String[] { pattern, pattern, "%" + dateName + "%" });

	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    /**
     * Fetches all sports by name
     * 
     * @param name
     * @param SortBy
     * @return
     * @throws SQLException
     */
    public Cursor fetchSportsByDateName(String name, String SortBy) throws SQLException {

	Cursor result = null;
	String upper_case;

	// Only "date" is handled here; for any other SortBy the result stays null.
	if (SortBy.equals("date")) {
	    if ((name == null) || (name.length() == 0)) {
		result = getSportsBy(SortBy);
	    } else {

		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		// Returns the date labels that have at least one matching event, leaving out labels
		// containing "passed".
		String strSQL = "SELECT _id, DateName FROM tblSports WHERE (title_upper like ? OR cause_upper like ?)"
			+ " AND DateName NOT LIKE '%passed%' GROUP BY DateName COLLATE NOCASE ORDER BY _id";

		result = myDataBase.rawQuery(strSQL, new String[] { pattern, pattern });

	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    /**
     * fetches all the Sports by Name
     * 
     * @param name
     * @param SportsEvent
     * @return
     * @throws SQLException
     */
    public Cursor fetchSportsByNameForEvent(String name, String SportsEvent) throws SQLException {

	Cursor result = null;
	String strSQL;
	String upper_case;

	// "cause" is the value that lists events. Otherwise SportsEvent is an event name, matched with
	// LIKE as in getSportsByEvent, so the all-events list (empty name) searches every event.
	if (SportsEvent.equals("cause")) {
	    if ((name == null) || (name.length() == 0)) {
		result = getSportsBy(SportsEvent);
	    } else {
		upper_case = toUpper(name);
		// Searches the event list itself: one row per event name containing the text.
		strSQL = "SELECT cause, _id FROM tblSports WHERE cause_upper like ?"
			+ " GROUP BY cause COLLATE NOCASE";

		result = myDataBase.rawQuery(strSQL, new String[] { "%" + upper_case + "%" });

	    }
	} else {
	    if ((name == null) || (name.length() == 0)) {
		result = getSportsByEvent(SportsEvent);
	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		result = myDataBase.query("tblSports", new String[] { "*" },
			"cause like ? AND (title_upper like ? OR cause_upper like ?)",
			new String[] { "%" + SportsEvent + "%", pattern, pattern }, null, null, null);
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    /**
     * fetches all the Sports by Name for Channel
     * 
     * @param name
     * @param SportsChannel
     * @return
     * @throws SQLException
     */

    public Cursor fetchSportsByNameForChannel(String name, String SportsChannel) throws SQLException {

	Cursor result = null;
	String strSQL;
	String upper_case;

	// "Channel" means the channel list is shown. Any other value is treated as a channel number to
	// filter events by.
	if (SportsChannel.equals("Channel")) {
	    if ((name == null) || (name.length() == 0)) {

		result = getSportsBy(SportsChannel);

	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		// Greek searches channelName_el_upper. channelNo is also matched, and upper-casing leaves
		// its digits unchanged.
		if (language.equals("gr")) {
		    strSQL = "SELECT channelNo, logofilename, channelLogo, channelName_en, channelName_el, _id"
			    + " FROM tblSports WHERE channelNo like ? OR channelName_el_upper like ?"
			    + " GROUP BY channelNo COLLATE NOCASE";

		} else {
		    // English searches channelName_en with the upper-cased pattern, which matches through
		    // LIKE's ASCII case folding.
		    strSQL = "SELECT channelNo, logofilename, channelLogo, channelName_en, channelName_el, _id"
			    + " FROM tblSports WHERE channelNo like ? OR channelName_en like ?"
			    + " GROUP BY channelNo COLLATE NOCASE";
		}

		result = myDataBase.rawQuery(strSQL, new String[] { pattern, pattern });

	    }
	} else {
	    if ((name == null) || (name.length() == 0)) {

		result = getSportsByChannel(SportsChannel);

	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		// Exact channel number plus text in the title or the event. Unlike getSportsByChannel, no
		// order is applied.
		result = myDataBase.query("tblSports", new String[] { "*" },
			"channelNo = ? AND (title_upper like ? OR cause_upper like ?)",
			new String[] { SportsChannel, pattern, pattern }, null, null, null);

	    }

	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    /**
     * Fetches All Sports by name for LiveStreaming
     * 
     * @param name
     * @param SortByArg
     * @return
     * @throws SQLException
     */
    public Cursor fetchSportsByNameForLiveStr(String name, String SortByArg) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    // Whatever SortByArg the caller passes decides the fallback. With "LiveStreaming" it is
	    // one row per title ordered by start time.
	    result = getSportsBy(SortByArg);
	} else {
	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";
	    // The search branch neither groups nor orders, so repeated titles can appear here.
	    result = myDataBase.query("tblSports", new String[] { "*" },
		    "LiveStreaming = '1' AND (title_upper like ? OR cause_upper like ?)", new String[] { pattern, pattern },
		    null, null, null);
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    /**
     * Fetches all Sports by Name
     * 
     * @param name
     * @param SortBy
     * @return
     * @throws SQLException
     */
    public Cursor fetchSportsByName(String name, String SortBy) throws SQLException {

	Cursor result = null;
	String upper_case;

	// For any other SortBy the result is null. With search text, SortBy is used as the ORDER BY
	// clause, "date" (no column of tblSports) as StartTime.
	if (SortBy.equals("StartTime") || SortBy.equals("title") || SortBy.equals("date")) {

	    if ((name == null) || (name.length() == 0)) {
		result = getSportsBy(SortBy);
	    } else {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";
		result = myDataBase.query("tblSports", new String[] { "*" }, "title_upper like ? OR cause_upper like ?",
			new String[] { pattern, pattern }, null, null, SortBy.equals("date") ? "StartTime" : SortBy);
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getWifis() throws SQLiteException {
	// Every spot in storage order, not filtered by city.
	return getAllTable("tblWifi");
    }

    public int updateWifiDistance(float distance, int id) throws SQLiteException {

	ContentValues values = new ContentValues();
	values.put("distance", distance);

	// Stores the distance for one spot, so that passing "distance" as the sort clause orders the
	// spots by it.
	return myDataBase.update("tblWifi", values, "_id=" + id, null);
    }

    public Cursor getWifisByCity(String city, String distance) throws SQLiteException {

	// distance is the raw ORDER BY clause; null keeps storage order.
	return myDataBase.query("tblWifi", new String[] { "*" }, "city = ?", new String[] { String.valueOf(city) }, null,
		null, distance);

    }

    public Cursor fetchWifisByName(String name, String cityName, String distance) throws SQLException {

	Cursor result = null;

	if ((name == null) || (name.length() == 0)) {
	    result = getWifisByCity(cityName, distance);
	} else {

	    // City must match exactly, and the typed name is matched anywhere in the spot name.
	    result = myDataBase.query(true, "tblWifi", new String[] { "*" }, "city = ? AND name LIKE ?",
		    new String[] { String.valueOf(cityName), "%" + name + "%" }, null, null, distance, null);
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getFAQServices(String serviceName, String lang) throws SQLiteException {
	// One row per FAQ category for the service and language. Inactive questions still make their
	// category appear.
	String strSQL = "SELECT _id, faqCategory, service FROM tblFAQ" + " WHERE faqLang = ? AND service = ?"
		+ " GROUP BY faqCategory";

	return myDataBase.rawQuery(strSQL, new String[] { String.valueOf(lang), String.valueOf(serviceName) });

    }

    public Cursor fetchFAQServices(String name, String serviceName, String lang) throws SQLiteException {
	Cursor result;
	String strSQL;

	if ((name == null) || (name.length() == 0)) {
	    result = getFAQServices(serviceName, lang);
	} else {
	    // The Greek branch searches question_el_upper with upper-cased text. Other languages
	    // search question with the text as typed.
	    if (lang.equals(Constants.LANG_EL)) {

		strSQL = "SELECT _id, faqCategory, service FROM tblFAQ " + "WHERE question_el_upper like ? AND "
			+ "faqLang = ? AND " + "service = ?" + " GROUP BY faqCategory";

		result = myDataBase.rawQuery(strSQL,
			new String[] { "%" + toUpper(name) + "%", lang, String.valueOf(serviceName) });

	    } else {
		strSQL = "SELECT _id, faqCategory, service FROM tblFAQ " + "WHERE question like ? AND "
			+ "faqLang = ? AND " + "service = ?" + " GROUP BY faqCategory";

		result = myDataBase.rawQuery(strSQL, new String[] { "%" + name + "%", lang, String.valueOf(serviceName) });
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    Cursor getFAQCategories(String serviceName, String faqCategory, String lang) throws SQLiteException {
	// Only active questions (isActive 1) of the given category, service and language are returned.
	String strSQL = "SELECT _id, question, answer FROM tblFAQ " + "WHERE faqLang = ? AND " + "faqCategory = ? AND "
		+ "service = ?" + " AND isActive = 1";

	return myDataBase.rawQuery(strSQL,
		new String[] { String.valueOf(lang), String.valueOf(faqCategory), String.valueOf(serviceName) });

    }

    public Cursor fetchFAQCategories(String name, String faqCategory, String serviceName, String lang) throws SQLiteException {

	Cursor result;
	String strSQL;

	if ((name == null) || (name.length() == 0)) {
	    result = getFAQCategories(serviceName, faqCategory, lang);
	} else {
	    // Same split as fetchFAQServices: Greek matches the upper-case copy, other languages the
	    // question as typed.
	    if (lang.equals(Constants.LANG_EL)) {

		strSQL = "SELECT _id, question, answer FROM tblFAQ " + "WHERE question_el_upper like ? AND "
			+ "faqLang = ? AND " + "faqCategory = ? AND " + "service = ?" + " AND isActive = 1";

		result = myDataBase.rawQuery(strSQL, new String[] { "%" + toUpper(name) + "%", lang,
			String.valueOf(faqCategory), String.valueOf(serviceName) });

	    } else {
		strSQL = "SELECT _id, question, answer FROM tblFAQ " + "WHERE question like ? AND " + "faqLang = ? AND "
			+ "faqCategory = ? AND " + "service = ?" + " AND isActive = 1";

		result = myDataBase.rawQuery(strSQL, new String[] { "%" + name + "%", lang, String.valueOf(faqCategory),
			String.valueOf(serviceName) });
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getTvNow() throws SQLiteException {
	// Every row of tblTvNow, including the remTime and progress last written by updatetblTvNow.
	return getAllTable("tblTvNow");
    }

    public Cursor fetchTvNow(String name) throws SQLException {

	Cursor result;
	String upper_case;

	// Empty text returns every current program. Otherwise the text is matched against channel
	// name, title, description or category.
	if ((name == null) || (name.length() == 0))
	    result = getTvNow();
	else if (language.equals("gr")) {

	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";

	    result = myDataBase.query("tblTvNow", new String[] { "*" }, "(channelName_el_upper LIKE ? OR title_upper LIKE ?"
		    + " OR programDisc_upper LIKE ? OR programCateg_el_upper LIKE ?)",
		    new String[] { pattern, pattern, pattern, pattern }, null, null, null);
	} else {

	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";

	    // The English branch has no upper-case copy of the channel name or category, so it relies
	    // on LIKE's ASCII case folding.
	    result = myDataBase.query(

	    "tblTvNow", new String[] { "*" },
	    "(channelName_en LIKE ? OR title_upper LIKE ? OR programDisc_upper LIKE ? OR programCateg_en LIKE ?)",
	    new String[] { pattern, pattern, pattern, pattern },
	    null,
	    null,
	    null);
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;

    }

    public Cursor getTvNext() throws SQLiteException {
	return getAllTable("tblTvNext");
    }

    /**
     * Same search as fetchTvNow over the next programs. tblTvNext has no remTime or progress.
     */
    public Cursor fetchTvNext(String name) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    result = getTvNext();
	} else {
	    if (language.equals("gr")) {

		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		result = myDataBase.query("tblTvNext", new String[] { "*" }, "(channelName_el_upper LIKE ? OR title_upper LIKE ?"
			+ " OR programDisc_upper LIKE ? OR programCateg_el_upper LIKE ?)",
			new String[] { pattern, pattern, pattern, pattern }, null, null, null);
	    } else {

		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		result = myDataBase.query("tblTvNext", new String[] { "*" }, "(channelName_en LIKE ? OR title_upper LIKE ?"
			+ " OR programDisc_upper LIKE ? OR programCateg_en LIKE ?)",
			new String[] { pattern, pattern, pattern, pattern }, null, null, null);
	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;

    }

    public Cursor getTvDaySchedule() throws SQLiteException {
	return getAllTable("tblTvDaySchedule");
    }

    public Cursor fetchTvDaySchedule(String name) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0))
	    result = getTvDaySchedule();
	else if (language.equals("gr")) {

	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";

	    // Search results are ordered by startTime, while the empty-text fallback returns storage
	    // order.
	    result = myDataBase.query("tblTvDaySchedule", new String[] { "*" },
		    "(title_upper LIKE ? OR programDisc_upper LIKE ? OR programCateg_el_upper LIKE ?)",
		    new String[] { pattern, pattern, pattern }, null, null, "startTime");
	} else {

	    upper_case = toUpper(name);
	    String pattern = "%" + upper_case + "%";

	    result = myDataBase.query("tblTvDaySchedule", new String[] { "*" },
		    "(title_upper LIKE ? OR programDisc_upper LIKE ? OR programCateg_en LIKE ?)",
		    new String[] { pattern, pattern, pattern }, null, null, "startTime");
	}
	if (result != null) {
	    result.moveToFirst();
	}

	return result;

    }

    public Cursor getChannelsByCategory(String category) throws SQLiteException {

	// Exact match on categoryId, in storage order.
	return myDataBase.query("tblChannels", new String[] { "*" }, "categoryId = ?", new String[] { String.valueOf(category) },
		null, null, null);
    }

    public Cursor fetchChannelsByName(String name, String category) throws SQLException {

	Cursor result = null;
	String upper_case;

	if ((name == null) || (name.length() == 0)) {
	    result = getChannelsByCategory(category);
	} else {
	    if (language.equals("gr")) {
		upper_case = toUpper(name);
		String pattern = "%" + upper_case + "%";

		// channelNo is also a contains-match, so typing "1" finds channels 1, 10 and 21 within the
		// category.
		result = myDataBase.query(true, "tblChannels", new String[] { "*" },
			"(channelName_el_upper LIKE ? OR channelNo LIKE ?) AND categoryId = ?",
			new String[] { pattern, pattern, String.valueOf(category) }, null, null, null, null);
	    } else {
		// English names are matched with the text as typed, relying on LIKE's ASCII case folding.
		String pattern = "%" + name + "%";
		result = myDataBase.query(true, "tblChannels", new String[] { "*" },
			"(channelName_en LIKE ? OR channelNo LIKE ?) AND categoryId = ?",
			new String[] { pattern, pattern, String.valueOf(category) }, null, null, null, null);

	    }
	}

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getChannel(String channel, String searchArg) throws SQLiteException {

	Cursor result;

	// searchArg names the column to match, such as serviceId, and channel is the bound value. The
	// cursor comes back on its first row.
	result = myDataBase.rawQuery("SELECT * FROM tblChannels WHERE " + searchArg + " = ?",
		new String[] { String.valueOf(channel) });

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public Cursor getSportChannel(String channel, String searchArg) throws SQLiteException {

	Cursor result;

	// Same lookup as getChannel but over sports rows, for example matching channelNo.
	result = myDataBase.rawQuery("SELECT * FROM tblSports WHERE " + searchArg + " = ?",
		new String[] { String.valueOf(channel) });

	if (result != null) {
	    result.moveToFirst();
	}

	return result;
    }

    public boolean isFavoriteChannel(String ServiceID) throws SQLiteException {

	// Any row for the serviceId with favoriteCh stored as '1' makes this true.
	Cursor cursor = myDataBase.rawQuery("SELECT _id FROM tblChannels WHERE serviceId = ? AND favoriteCh = '1'",
		new String[] { String.valueOf(ServiceID) });

	return (cursor.getCount() != 0);

    }

    public boolean isFavoriteMovie(String photo) throws SQLiteException {

	// A movie is identified by its Photo value. Every row with that value and Favorite set counts.
	Cursor cursor = myDataBase.rawQuery("SELECT _id FROM tblMovies WHERE Photo = ? AND Favorite = 1",
		new String[] { String.valueOf(photo) });

	return (cursor.getCount() != 0);

    }

    public boolean isExpiredMovie(String photo) throws SQLiteException {

	Cursor cursor = myDataBase.rawQuery("SELECT _id FROM tblMovies WHERE Photo = ? AND Expired = '1'",
		new String[] { String.valueOf(photo) });

	return (cursor.getCount() != 0);

    }

    public void addToFavoritesChannel(String ServiceID) {

	// Flags every channel row with this serviceId. An unknown serviceId changes nothing and raises
	// no error.
	String strSQL = "UPDATE tblChannels SET favoriteCh = '1' WHERE serviceId = ?";

	myDataBase.execSQL(strSQL, new Object[] { String.valueOf(ServiceID) });

    }

    public void addToFavoritesMovie(String photo) {

	// Flags every movie sharing this Photo value.
	String strSQL = "UPDATE tblMovies SET Favorite = '1' WHERE Photo = ?";

	myDataBase.execSQL(strSQL, new Object[] { String.valueOf(photo) });

    }

    public void remFromFavoritesChannel(String ServiceID) {

	// Writes '0', which the '1' filters in getFavoriteChannels and isFavoriteChannel then exclude.
	String strSQL = "UPDATE tblChannels SET favoriteCh = '0' WHERE serviceId = ?";

	myDataBase.execSQL(strSQL, new Object[] { String.valueOf(ServiceID) });

    }

    public void remFromFavoritesMovie(String photo) {

	// Clears the flag on every movie sharing this Photo value.
	String strSQL = "UPDATE tblMovies SET Favorite = '0' WHERE Photo = ?";

	myDataBase.execSQL(strSQL, new Object[] { String.valueOf(photo) });

    }

    Cursor getAllTable(String TableName) throws SQLiteException {
	// Every column and row of the named table, in storage order. The name becomes part of the SQL
	// as given.
	return myDataBase.query(TableName, new String[] { "*" }, null, null, null, null, null, null);
    }

    /**
     * Function to update progress and remTime for active channels
     * 
     * @return number of channels updated
     */
    public int updatetblTvNow() {
	// Counts rows written. It is set to -1 when any row fails, in which case the transaction rolls
	// back.
	int numOfChannels = 0;
	String strSQL = "";
	// Every current program is recomputed, including ones that have already ended.
	Cursor cur = myDataBase.rawQuery("SELECT startTime, duration, remTime, progress, _id FROM tblTvNow", null);
	if (cur != null) {
	    // All rows are written in one transaction, so readers see either every program refreshed
	    // or none.
	    myDataBase.beginTransaction();
	    try {

		if (cur.moveToFirst()) {

		    while (!cur.isAfterLast()) {

			// The same format reads the stored startTime and the current time built below, so both
			// are measured the same way.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		    String startTime = cur.getString(cur.getColumnIndex("startTime"));
		    int duration = cur.getInt(cur.getColumnIndex("duration"));

			Time currTime = new Time();
		    currTime.setToNow(); // Actual time now
		    // Converts the fields to Asia/Nicosia wall-clock time. The string built from them is
		    // then parsed in the device zone, just like startTime.
		    currTime.switchTimezone("Asia/Nicosia");

		    // month is zero-based, hence the +1. The fields are not zero-padded, which the parse
		    // accepts because each number sits between separators.
		    String currTimeStr = String.valueOf(currTime.year) + "-" + String.valueOf(currTime.month + 1) + "-"
			    + String.valueOf(currTime.monthDay) + " " + String.valueOf(currTime.hour) + ":"
			    + String.valueOf(currTime.minute) + ":" + String.valueOf(currTime.second);

			Date currTimeDate;
		    try {
			currTimeDate = dateFormat.parse(currTimeStr);
		    } catch (ParseException e) {
			Log.e("logatag", "Error parsing currTimeDate, currTime: " + currTimeStr
				+ "startTimeFormat: yyyy-MM-dd HH:mm:ss");
			// If the built string cannot be parsed, the device clock's current instant is used
			// instead.
			currTimeDate = new Date();
		    }

			Date startTimeDate;
		    try {
			startTimeDate = dateFormat.parse(startTime);
		    } catch (ParseException e) {
			Log.e("logatag",
				"Error parsing startTimeDate for _id: " + cur.getString(cur.getColumnIndex("_id")) + " , StartTime: "
					+ startTime + "startTimeFormat: yyyy-MM-dd HH:mm:ss");
			// An unparseable start time counts as starting now. Elapsed is then 0, so remTime
			// equals the duration and progress is 0.
			startTimeDate = currTimeDate;
		    }

		    // whole minutes elapsed since the program started
		    long elapsedMinutes = ((currTimeDate.getTime() - startTimeDate.getTime()) / 60000);

			// A 60-minute programme that started 45 minutes ago gets remTime 15 and progress 75.
			// Nothing caps them once the programme has ended, so 90 minutes in gives remTime -30
			// and progress 150.
			int remTime = (int) ((double) duration - elapsedMinutes);
		    // With a duration of 0 the double division gives infinity. The cast turns that into
		    // Integer.MAX_VALUE when time has passed, or 0 when elapsed is also 0, because NaN
		    // casts to 0.
		    int progress = (int) ((double) elapsedMinutes / duration * 100.0);
		    // a program that has not started yet gets no negative progress
		    if (progress < 0)
			progress = 0;

		    // Each row is updated by its own _id, so only that program changes.
		    strSQL = "UPDATE tblTvNow SET remTime = '" + remTime + "' , " + "progress = '" + progress + "' " + "WHERE "
			    + "_id" + " = '" + cur.getInt(cur.getColumnIndex("_id")) + "'";

			myDataBase.execSQL(strSQL);
		    numOfChannels += 1;
			cur.moveToNext();

			}
	    }
	    // Reached only when every row updated without an exception.
	    myDataBase.setTransactionSuccessful();
	} catch (Exception e) {

		  Log.d("logatag", "-----------------------------------------------------");
		  Log.d("logatag", "Crashed at _id: " + cur.getString(cur.getColumnIndex("_id")));
		  Log.d("logatag", "SQL statement: " + strSQL);
	    // -1 tells the caller the whole batch was rolled back, as opposed to 0, which means the
	    // table was empty.
	    numOfChannels = -1;

		  Log.d("logatag", "Exiting");
		  Log.d("logatag", "-----------------------------------------------------");
		  Log.e("logatag", "DataBaseHelper.class: Exception Error in updatetblTvNow()");
	    } finally {
		// Always ends the transaction. Without success, every row written in this run is rolled
		// back.
		myDataBase.endTransaction();
	    }

	}

	Log.i("logatag", String.valueOf(numOfChannels) + " channels TvNow programs UPDATED in DataBase");
	return numOfChannels;
    }

    // Upper-cases the text and strips Greek accents and diaereses so it matches the *_upper columns
    private String toUpper(String str) {

	String return_str;

	// toUpperCase turns lower-case accented Greek vowels into accented capitals, so the
	// replacements below handle accents typed in either case.
	return_str = str.toUpperCase();

	// Each replace maps one accented or diaeresis capital to its plain capital, giving the same
	// form as the stored *_upper columns.
	return_str = return_str.replace("\u0386", "\u0391");
	return_str = return_str.replace("\u0388", "\u0395");
	return_str = return_str.replace("\u038a", "\u0399");
	return_str = return_str.replace("\u03aa", "\u0399");
	return_str = return_str.replace("\u0389", "\u0397");
	return_str = return_str.replace("\u038c", "\u039f");
	return_str = return_str.replace("\u038e", "\u03a5");
	return_str = return_str.replace("\u03ab", "\u03a5");
	return_str = return_str.replace("\u038f", "\u03a9");

	return return_str;
    }

}
