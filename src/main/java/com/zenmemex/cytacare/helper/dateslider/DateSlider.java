package com.zenmemex.cytacare.helper.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenmemex.cytacare.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A dialog that lists every day from a first to a last day, both included, one radio button a
 * day. Set hands the checked day to the listener and then dismisses the dialog. Cancel, like Back,
 * cancels it, so an OnCancelListener of the caller runs.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final OnDateSetListener onDateSetListener;
	private final Calendar initialTime, minTime, maxTime;
	/**
	 * The days shown, in order; the radio button of days.get(i) has the id ids.get(i).
	 */
	private final ArrayList<Calendar> days = new ArrayList<Calendar>();
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private RadioGroup daysGroup;

	protected DateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.onDateSetListener = l;
		// Copies, so the caller's calendars are never moved by the day loop below.
		this.initialTime = (Calendar) initialTime.clone();
		this.minTime = (Calendar) minTime.clone();
		this.maxTime = (Calendar) maxTime.clone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dateslider);

		daysGroup = (RadioGroup) findViewById(R.id.dateslider_days);

		// The names are picked by DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday).
		String[] dayNames = {
				getContext().getString(R.string.Sunday),
				getContext().getString(R.string.Monday),
				getContext().getString(R.string.Tuesday),
				getContext().getString(R.string.Wednesday),
				getContext().getString(R.string.Thursday),
				getContext().getString(R.string.Friday),
				getContext().getString(R.string.Saturday)};

		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);

		// Days are compared by date alone, so the time of day of min and max does not matter.
		// The initial day is checked; if it lies outside the range, the first day is.
		int checkedId = -1;
		Calendar day = (Calendar) minTime.clone();
		while (!isAfterDay(day, maxTime)) {
			String label = dayNames[day.get(Calendar.DAY_OF_WEEK) - 1] + " " + day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1);
			if (isSameDay(day, today)) {
				label = getContext().getString(R.string.today) + " - " + label;
			} else if (isSameDay(day, tomorrow)) {
				label = getContext().getString(R.string.tomorrow) + " - " + label;
			}

			RadioButton dayButton = new RadioButton(getContext());
			dayButton.setId(View.generateViewId());
			dayButton.setText(label);
			daysGroup.addView(dayButton);

			days.add((Calendar) day.clone());
			ids.add(dayButton.getId());
			if (checkedId == -1 || isSameDay(day, initialTime)) {
				checkedId = dayButton.getId();
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (checkedId != -1) {
			daysGroup.check(checkedId);
		}

		Button setButton = (Button) findViewById(R.id.dateslider_set);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = ids.indexOf(daysGroup.getCheckedRadioButtonId());
				if (onDateSetListener != null && index != -1) {
					onDateSetListener.onDateSet(DateSlider.this, (Calendar) days.get(index).clone());
				}
				dismiss();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.dateslider_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean isAfterDay(Calendar a, Calendar b) {
		if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
			return a.get(Calendar.YEAR) > b.get(Calendar.YEAR);
		}
		return a.get(Calendar.DAY_OF_YEAR) > b.get(Calendar.DAY_OF_YEAR);
	}
}
