/*
 * Records when each named data set was last refreshed. The time is kept as a millisecond timestamp
 * in the default shared preferences, under the name plus a fixed suffix. needUpdate compares the
 * time captured when the object was built with the stored time, against an interval given in
 * seconds. updatedSuccessfully stores the current time, and resetTimer stores 0, which makes
 * needUpdate true for any object built afterwards.
 */
package com.zenmemex.cytacare.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenmemex.cytacare.Application;

import java.util.ArrayList;
import java.util.Date;

/**
 * Model class for handling timer records of updates.
 *
 */
public class UpdateModel {

    /**
     * Loaded when the class is initialised, so Application.getInstance() must already return a
     * context before this class is first used.
     */
    private static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());

    private String sharedPreferenceName;
    public String name;
    /**
     * Read once in the constructor and never refreshed, so later writes through
     * updatedSuccessfully or resetTimer do not change this object's answer.
     */
    public Long lastUpdate;
    public int updateInterval;
    /**
     * Captured at construction; needUpdate measures elapsed time from here, not from the moment it
     * is called.
     */
    private Date now;

    public UpdateModel(String name, int updateInterval) {
        this.name = name;
        this.sharedPreferenceName = name + "_lst_update";
        this.updateInterval = updateInterval;
        this.lastUpdate = prefs.getLong(this.sharedPreferenceName, 0);
        this.now = new Date();
    }

    /**
     * Integer division truncates to whole seconds. With an interval of 7200 and 7,200,000 ms
     * elapsed, 7200 >= 7200 gives true; with 7,199,999 ms it gives 7199, which is false. A stored
     * 0 always gives true.
     */
    public boolean needUpdate() {
        // If no update records found or last update was at least x seconds ago then return true
        if (lastUpdate == null || lastUpdate <= 0 || (now.getTime() - this.lastUpdate) / 1000 >= updateInterval)
            return true;
        else
            return false;
    }

    public void updatedSuccessfully() {
        // Uses a fresh local Date, not the field, so the stored time is when the update finished.
        Date now = new Date();
        prefs.edit().putLong(this.sharedPreferenceName, now.getTime()).apply();
    }

    public void resetTimer() {
        prefs.edit().putLong(this.sharedPreferenceName, 0).apply();
    }

    /**
     * Returns new objects on each call, each reading its stored time afresh; intervals are in
     * seconds, 604800 for seven days and 7200 for two hours.
     */
    public static ArrayList<UpdateModel> getUpdateObjects() {
        ArrayList<UpdateModel> updateModelList = new ArrayList<>();
        updateModelList.add(new UpdateModel("wifiinited", 7 * 24 * 60 * 60)); // 7 days
        updateModelList.add(new UpdateModel("findusinited", 7 * 24 * 60 * 60)); // 7 days
        updateModelList.add(new UpdateModel("channelsinited", 120 * 60)); // 2 hours
        updateModelList.add(new UpdateModel("sportsinited", 120 * 60)); // 2 hours
        updateModelList.add(new UpdateModel("moviesinited", 120 * 60)); // 2 hours
        updateModelList.add(new UpdateModel("faqinited", 7 * 24 * 60 * 60)); // 7 days

        return updateModelList;
    }

    public static void resetAllTimers() {
        // The reset works through these names, so a name missing from getUpdateObjects is not
        // reset.
        for (UpdateModel updateModel : getUpdateObjects()) {
            updateModel.resetTimer();
        }
    }
}
