package com.zenmemex.cytacare.helper.dateslider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenmemex.cytacare.R;
import com.zenmemex.cytacare.helper.DataBaseHelper;

import java.util.Calendar;

/**
 * The day picker of one channel (servid is its serviceId). Above the days it shows the channel's
 * favourite star; a tap marks or unmarks the channel at once, whether the dialog is then set or
 * cancelled.
 */
public class DefaultDateSlider extends DateSlider {

	private final String servid;
	private boolean isfavorite;

	public DefaultDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime, String servid) {
		super(context, l, initialTime, minTime, maxTime);
		this.servid = servid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DataBaseHelper dbHelper = new DataBaseHelper(getContext());
		// The helper is opened around each query only, so the dialog holds no connection while
		// it is shown.
		dbHelper.openDataBase();
		isfavorite = dbHelper.isFavoriteChannel(servid);
		dbHelper.close();

		View favouriteRow = findViewById(R.id.dateslider_favourite_row);
		final ImageView favourite = (ImageView) findViewById(R.id.dateslider_favourite);
		favouriteRow.setVisibility(View.VISIBLE);
		favourite.setImageResource(isfavorite ? R.drawable.favorite_icon_s : R.drawable.favorite_icon_unselected_s);

		// Each tap flips the stored flag, so repeated taps alternate between add and remove.
		favouriteRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dbHelper.openDataBase();
				if (!isfavorite) {
					dbHelper.addToFavoritesChannel(servid);
					Toast.makeText(getContext(), getContext().getString(R.string.addf), Toast.LENGTH_SHORT).show();
					favourite.setImageResource(R.drawable.favorite_icon_s);
					isfavorite = true;
				} else {
					dbHelper.remFromFavoritesChannel(servid);
					Toast.makeText(getContext(), getContext().getString(R.string.remf), Toast.LENGTH_SHORT).show();
					favourite.setImageResource(R.drawable.favorite_icon_unselected_s);
					isfavorite = false;
				}
				dbHelper.close();
			}
		});
	}
}
