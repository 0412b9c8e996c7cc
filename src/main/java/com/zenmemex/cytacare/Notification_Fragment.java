/*
 * Shows a notification's title and body passed as fragment arguments, and puts the title in the
 * toolbar on resume. Analytics tracking starts in onStart and stops in onStop.
 */
package com.zenmemex.cytacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Fragment to display Notifications
 */
public class Notification_Fragment extends Fragment {

    private TextView titleTxt;
    private TextView bodyTxt;
    /**
     * Empty by default, so a fragment created without arguments shows blank text and an empty
     * toolbar title.
     */
    private String title = "", body = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without "title" falls back to the app name, and a missing "body" gives
            // empty text.
            title = bundle.getString("title", getString(R.string.app_name));
            body = bundle.getString("body", "");
        }

        titleTxt = (TextView)view.findViewById(R.id.title);
        bodyTxt = (TextView)view.findViewById(R.id.body);

        setHasOptionsMenu(false);

        // Runs after both text views are found, since displayNotification writes to them.
        displayNotification();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) activity).changeToolbarTitle(title);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    /**
     * Display notification in the the UI Fragment
     */
    private void displayNotification() {
        titleTxt.setText(title);
        bodyTxt.setText(body);
    }
}
