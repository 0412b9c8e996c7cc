/*
 * Rebuilds the stored FAQ list from web pages. execute empties the FAQ table, then for each
 * category fetches and parses its Greek page and then its English page, inserting one row per
 * question and answer pair. Jsoup fetches block on the network, so execute cannot run on the
 * Android UI thread.
 */
package com.zenmemex.cytacare.helper;

import android.content.Context;

import com.zenmemex.cytacare.models.Constants;
import com.zenmemex.cytacare.models.FaqCategories;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FaqParser {
	
	private Context mContext;
	private DataBaseHelper dbHelper;
	
	public FaqParser(Context context){
		
		mContext = context;
	}	

	public void execute() {
		
		dbHelper = new DataBaseHelper(mContext);
		dbHelper.openDataBase();
		dbHelper.clearFaqs();
		
		FaqCategories faqCategories = new FaqCategories();
		for (FaqCategories.FaqCategory category : faqCategories.categories) {
			
			try {
				// Both languages share one try, so an IOException on the Greek page also skips
				// that category's English page; the other categories still run.
				parseFaqContent(category.parseUrlEl, Constants.LANG_EL, category.type);
				parseFaqContent(category.parseUrlEn, Constants.LANG_EN, category.type);
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		
		dbHelper.close();
	}
	
	private void parseFaqContent(String url, String language, int faqCategory) throws IOException
	{
		
		Document document = Jsoup.connect(url).get();
		
		Elements faqContents = document.getElementsByClass("acc");
		
		if (faqContents == null || faqContents.size() <= 0)
		{
			
			return;
		}
		
		Element faqContent = faqContents.get(0);
		
		Elements faqTypes =  faqContent.children();
		
		String question = null;
		String answer = null;
		
		for (Element faqType : faqTypes)
		{
			
			if (faqType.className().equals("accheader"))
			{
				question = faqType.text();
			}
			else if (faqType.className().equals("acccontent"))
			{
				answer = faqType.text();
			}
			
			// A pair is stored only once both parts are seen. Two headers in a row keep only the
			// later question, e.g. header Q1, header Q2, content A gives one row (Q2, A).
			if (question != null && answer != null)
			{
				dbHelper.insertFaq(question, answer, language, faqCategory);
				//start a new question/answer pair
				question = null;
				answer = null;
			}
		}
		
	}
	
}
