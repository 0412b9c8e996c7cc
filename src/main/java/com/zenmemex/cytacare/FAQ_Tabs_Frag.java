/*
 * Shows FAQ categories as swipeable pages, each listing its questions, and opens a dialog with the
 * answer when a question is tapped. onCreateView makes a fresh FaqCategories, removes leftover
 * child pages, and starts LoadFaqsTask. That task loads every category's FAQs in the background in
 * the current language and only then sets the pager's adapter. The language is kept with "gr"
 * mapped to "el"; on a change seen at resume, this fragment rebuilds itself and raises the static
 * needUpdate flag so that a page rebuilds as well. Pages reach their category through the static
 * faqCategories field, indexed by a position argument.
 */
package com.zenmemex.cytacare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmemex.cytacare.models.FaqCategories;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class FAQ_Tabs_Frag extends Fragment {
    /**
     * Static and shared with the nested page classes and the loading task; the value "gr" is
     * stored as "el".
     */
    private static String language;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    /**
     * Static so that the static MyFragment can read it; each onCreateView replaces it, and
     * onPostExecute uses that replacement to spot an outdated task.
     */
    private static FaqCategories faqCategories;

    private String oldlanguage;
    private static SharedPreferences sharedPrefs;
    /**
     * Set when a language change is seen on resume, and cleared at pause or by the first page that
     * resumes while it is set.
     */
    private static Boolean needUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager, container, false);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        language = sharedPrefs.getString("lang", "en");
        // The stored code "gr" becomes "el", the value getPageTitle checks for; other codes pass
        // through unchanged.
        language = language.contentEquals("gr") ? "el" : language;
        oldlanguage = sharedPrefs.getString("lang", "en");
        oldlanguage = oldlanguage.contentEquals("gr") ? "el" : oldlanguage;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        faqCategories = new FaqCategories();

        // Pages left from this fragment's previous view (a detach and attach) give way to the
        // new pager's own.
        FragmentTransaction stalePages = getChildFragmentManager().beginTransaction();
        for (Fragment page : getChildFragmentManager().getFragments())
            stalePages.remove(page);
        stalePages.commit();
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        // The pager does not restore its own state, so its pages are not reused from before the
        // load; the adapter makes them after it.
        viewPager.setSaveEnabled(false);
        // The adapter is attached only when the task finishes, so no page reads its category
        // before that category's FAQs are loaded.
        new LoadFaqsTask().execute();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        oldlanguage = sharedPrefs.getString("lang", "en");
        oldlanguage = oldlanguage.contentEquals("gr") ? "el" : oldlanguage;
        // Cleared here so that a flag left unconsumed does not rebuild a page after some later,
        // unrelated resume.
        needUpdate = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        language = sharedPrefs.getString("lang", "en");
        language = language.contentEquals("gr") ? "el" : language;

        // Rebuilds this fragment and flags the pages so that one of them also rebuilds when it
        // resumes.
        if (!oldlanguage.equals(language)) {
            refreshView();
            needUpdate = true;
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
     * Each page is a new MyFragment that receives only its position and reads its category from
     * faqCategories at that index.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();

            args.putInt("position", position);
            return Fragment.instantiate(getActivity(),
                    MyFragment.class.getName(), args);
        }

        @Override
        public int getCount() {
            return faqCategories.categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null list or a position past its end yields an empty title; "el" picks the Greek
            // name and anything else the English one.
            if (faqCategories.categories != null && faqCategories.categories.size() > position)
                if ("el".contentEquals(language)) {
                    return faqCategories.categories.get(position).nameEl;
                } else {
                    return faqCategories.categories.get(position).nameEn;
                }
            else return "";
        }
    }

    /**
     * Detaching and then attaching recreates this fragment's view, which reruns onCreateView and
     * with it a fresh FAQ load.
     */
    void refreshView() {
        // Method for onResume
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.detach(this);
        transaction.attach(this);
        transaction.commit();
    }


    public static class MyFragment extends Fragment {
        private FaqCategories.FaqCategory category;
        private ListView questionsListView;
        private QuestionsAdapter questionsAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_faq_questions,
                    container, false);

            int position = getArguments().getInt("position", 0);
            // The position argument, which defaults to 0 when missing, indexes the shared category
            // list.
            category = faqCategories.categories.get(position);

            questionsListView = (ListView) v.findViewById(R.id.questions_list);
            displayListView(category, v);
            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The first page to act clears it, since its rebuild resumes it again.
            if (needUpdate) {
                needUpdate = false;
                refreshView();
            }
        }

        public void refreshView() {
            // Method for onResume
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.detach(this);
            transaction.attach(this);
            transaction.commit();
        }

        /**
         * The list shows only question text; a tap takes the FAQ at the same position from
         * category.faqs and shows its answer in a dialog.
         */
        private void displayListView(final FaqCategories.FaqCategory category, View v) {

            questionsAdapter = new QuestionsAdapter(
                    getActivity(), R.layout.item_faqs,
                    category.faqs);

            // Assign adapter to ListView
            questionsListView.setAdapter(questionsAdapter);

            questionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view,
                                        int position, long id) {
                    FaqCategories.Faq faq = category.faqs.get(position);


                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle(faq.question);
                    builder.setMessage(faq.answer);

                    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            });
        }
    }

    private static class QuestionsAdapter extends ArrayAdapter<FaqCategories.Faq> {
        QuestionsAdapter(Context context, int resource, ArrayList<FaqCategories.Faq> faqs) {
            super(context, resource, faqs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given and inflates item_faqs only otherwise;
            // a null item leaves the row's previous text in place.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.item_faqs, null);
            }

            FaqCategories.Faq faq = getItem(position);

            if (faq != null) {
                TextView question = (TextView) convertView.findViewById(R.id.question);
                question.setText(faq.question);
            }

            return convertView;
        }
    }

    /**
     * Captures the categories instance current at construction, loads it off the main thread, and
     * attaches the pager adapter when it is done.
     */
    private class LoadFaqsTask extends AsyncTask<String, Void, String> {
        // The instance this task loads; a later onCreateView replaces the static field.
        private final FaqCategories categories = faqCategories;

        @Override
        protected String doInBackground(String... stringUrl) {

            // Categories load one after another, each in the language held in the static field
            // when its turn comes.
            for (FaqCategories.FaqCategory category : categories.categories) {
                category.loadFaqs(getActivity(), language);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread once all loading is done. A task that an onCreateView since
            // replaced attaches nothing: the new adapter waits for its own categories.
            if (categories == faqCategories)
                viewPager.setAdapter(pagerAdapter);
        }
    }
}
