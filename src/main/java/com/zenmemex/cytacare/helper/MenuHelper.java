package com.zenmemex.cytacare.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zenmemex.cytacare.ContactUs_Tabs_Frag;
import com.zenmemex.cytacare.CytaTips_Fragment;
import com.zenmemex.cytacare.Cytavision;
import com.zenmemex.cytacare.FAQ_Tabs_Frag;
import com.zenmemex.cytacare.Forum_Fragment;
import com.zenmemex.cytacare.MoreFragment;
import com.zenmemex.cytacare.MyCyta;
import com.zenmemex.cytacare.News_Fragment;
import com.zenmemex.cytacare.Pis_Fragment;
import com.zenmemex.cytacare.R;

import java.util.ArrayList;

/**
 * The navigation drawer's entries as three parallel arrays: titles, fragment class names and icon
 * drawable names. The entries are the tblMenuItems rows, in _id order, that are both visible and
 * enabled for the current app mode. With the seeded rows the TV entry (tvschedule) is index 3, the
 * activity's HOME_PAGE_POSITION.
 */
public class MenuHelper {

	private final Context mContext;
	/**
	 * itemName of each shown entry. Titles are looked up on every call, so they follow the current
	 * locale.
	 */
	private final ArrayList<String> items = new ArrayList<String>();

	public MenuHelper(Context context) {
		mContext = context;

		DataBaseHelper dbHelper = new DataBaseHelper(mContext);
		try {
			dbHelper.openDataBase();
			Cursor cursor = dbHelper.getTblMenuItems();
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String itemName = cursor.getString(cursor.getColumnIndex("itemName"));
					// Rows without a screen (exit) are left out.
					if ((getTitleId(itemName) != 0) && dbHelper.isMenuItemVisible(itemName)
							&& dbHelper.isMenuItemEnabled(itemName)) {
						items.add(itemName);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.e("logatag", "MenuHelper could not read tblMenuItems: " + e.getMessage());
		} finally {
			dbHelper.close();
		}
	}

	/** Titles of the entries, in the current language */
	public String[] getNav_Names() {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mContext.getString(getTitleId(items.get(i)));
		}
		return names;
	}

	/** Fully qualified Fragment class names, for Fragment.instantiate */
	public String[] getNav_Classes() {
		String[] classes = new String[items.size()];
		for (int i = 0; i < classes.length; i++) {
			classes[i] = getClassName(items.get(i));
		}
		return classes;
	}

	/** Drawable names of the entries' icons, for getIdentifier */
	public String[] getMenu_Icons() {
		String[] icons = new String[items.size()];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = "menu_" + items.get(i);
		}
		return icons;
	}

	/**
	 * String resource of an entry's title, 0 for an item that has no screen.
	 */
	private int getTitleId(String itemName) {
		if (itemName.equals("mycyta")) return R.string.mycyta;
		if (itemName.equals("findus")) return R.string.findus;
		if (itemName.equals("wifispots")) return R.string.wifispots;
		if (itemName.equals("tvschedule")) return R.string.cytavision_txt;
		if (itemName.equals("cytatips")) return R.string.cytatips;
		if (itemName.equals("faq")) return R.string.menu_faq;
		if (itemName.equals("forum")) return R.string.menu_forum;
		if (itemName.equals("contactus")) return R.string.contactus;
		if (itemName.equals("news")) return R.string.news;
		if (itemName.equals("more")) return R.string.more;
		if (itemName.equals("pis")) return R.string.pis;
		return 0;
	}

	private String getClassName(String itemName) {
		if (itemName.equals("mycyta")) return MyCyta.class.getName();
		if (itemName.equals("findus")) return FindUsInit.class.getName();
		if (itemName.equals("wifispots")) return WifiSpotsInit.class.getName();
		if (itemName.equals("tvschedule")) return Cytavision.class.getName();
		if (itemName.equals("cytatips")) return CytaTips_Fragment.class.getName();
		if (itemName.equals("faq")) return FAQ_Tabs_Frag.class.getName();
		if (itemName.equals("forum")) return Forum_Fragment.class.getName();
		if (itemName.equals("contactus")) return ContactUs_Tabs_Frag.class.getName();
		if (itemName.equals("news")) return News_Fragment.class.getName();
		if (itemName.equals("more")) return MoreFragment.class.getName();
		if (itemName.equals("pis")) return Pis_Fragment.class.getName();
		return null;
	}
}
