package com.zenmemex.cytacare.helper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenmemex.cytacare.R;

/**
 * The settings screen (res/xml/preferences.xml): language (stored under "lang"), notifications,
 * usage data and reset data. The values are written to the default shared preferences, which the
 * main activity reads when it resumes or starts.
 */
public class QuickPrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
