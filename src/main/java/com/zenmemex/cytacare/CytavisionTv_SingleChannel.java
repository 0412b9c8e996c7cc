/*
 * Lets the user pick one day, from today to six days ahead, for the channel whose "servid"
 * argument this fragment gets. It then opens that day's schedule. The date slider shows itself;
 * its callback finds the chosen day's index in the coming week and the weekday name for it. It
 * then passes these with the channel id to a DayScheduleInit fragment through the main activity.
 */
package com.zenmemex.cytacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmemex.cytacare.helper.DayScheduleInit;
import com.zenmemex.cytacare.helper.dateslider.DateSlider;
import com.zenmemex.cytacare.helper.dateslider.DefaultDateSlider;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CytavisionTv_SingleChannel extends Fragment {

	private ArrayList<String> days = null;
	private ArrayList<Integer> dayi = null;
	private	String servid;
	private	String channelLogo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With no container the fragment is not shown in a layout, so no slider is opened.
		if (container == null) {
			return null;
		}
		
		Bundle args = getArguments();
		servid = args.getString("servid");
		
		Calendar minDate = Calendar.getInstance();
		Calendar maxDate = Calendar.getInstance();
		
		// Min and max allow seven days: today and six more.
		maxDate.add(Calendar.DAY_OF_MONTH, 6);
		
		// Today serves as both the initial and the minimum date
		DefaultDateSlider dateSlider = new DefaultDateSlider(getActivity(), mDateSetListener,
        		minDate, minDate, maxDate, servid);
		dateSlider.show();
		
		// The slider is shown on its own, so this fragment supplies no view.
		return null;
	}

	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			
			days = new ArrayList<String>();
			String[] weekdays = new String[]
					{ getString(R.string.Sunday), getString(R.string.Monday), getString(R.string.Tuesday), 
						getString(R.string.Wednesday), getString(R.string.Thursday), getString(R.string.Friday), 
						getString(R.string.Saturday), getString(R.string.Sunday), getString(R.string.Monday),
						getString(R.string.Tuesday), getString(R.string.Wednesday), getString(R.string.Thursday), 
						getString(R.string.Friday), getString(R.string.Saturday)};
			// The name array repeats the week twice, so seven names from today's index never run
			// past its end. For example, Wednesday has DAY_OF_WEEK 4, giving start 3 and the names
			// Wednesday through Tuesday.
			int start = today.get(Calendar.DAY_OF_WEEK)-1;
			days.addAll(Arrays.asList(weekdays).subList(start, start + 7));

			dayi = new ArrayList<Integer>();

			// Holds the day of month for today and the next six days, in step with the names in
			// days.
			for (int i = 0; i < 7; i++) {

				int day = today.get(Calendar.DATE);
				dayi.add(day);
				today.add(Calendar.DATE, 1);
			}
			
			// Matches on day of month alone. The seven days span less than a month, so their
			// numbers are all different.
			int daysi = 0;
			for (; daysi < dayi.size(); daysi++) { 
				if (selectedDate.get(Calendar.DATE) == dayi.get(daysi))
					break;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("daysi", String.valueOf(daysi));
			bundle.putString("servidi", servid);
			// The label is the weekday name, then the day and the month counted from 1.
			bundle.putString("dayname", days.get(daysi) + " " + selectedDate.get(Calendar.DATE) + "/" + (selectedDate.get(Calendar.MONTH)+1));
			bundle.putString("channelLogo", channelLogo);

			Fragment newFragment = new DayScheduleInit();
			newFragment.setArguments(bundle);

			// The same label is passed twice as the titles for the new fragment.
			String[] titles = new String[] { bundle.getString("dayname"), bundle.getString("dayname") };

			CytaInfo_MainActivity act = (CytaInfo_MainActivity) getActivity();
			// The cast requires this fragment to be hosted by the main activity.
			act.performTransaction(newFragment, titles, false);
		}
	};
	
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
}
