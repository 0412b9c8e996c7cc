package com.zenmemex.cytacare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmemex.cytacare.models.NewsModel;

/**
 * Shows one news item, passed by News_Fragment in the "item" extra: its title and its whole body.
 */
public class NewsDetailsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_notification);

		NewsModel.NewsItem item = (NewsModel.NewsItem) getIntent().getSerializableExtra("item");

		TextView titleTxt = (TextView) findViewById(R.id.title);
		TextView bodyTxt = (TextView) findViewById(R.id.body);

		if (item != null) {
			setTitle(item.title);
			titleTxt.setText(item.title);
			bodyTxt.setText(item.body);
		}
	}
}
