/*
 * Lists news items from a Firebase database path picked by the app language. Opening the view
 * signs in anonymously, and on success getNews shows a progress dialog and attaches a value
 * listener. Each data change rebuilds the shared list, sorts it and refreshes the adapter. Tapping
 * an item opens a detail activity with that item. The listener and dialog are released in
 * onDestroyView, and the auth listener is paired with onStart and onStop.
 */
package com.zenmemex.cytacare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmemex.cytacare.helper.AlertDialogManager;
import com.zenmemex.cytacare.helper.ConnectionChecker;
import com.zenmemex.cytacare.models.NewsModel;
import com.zenmemex.cytacare.models.NewsModel.NewsItem;
import com.zenmemex.cytacare.models.firebase.NewsModelFirebase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class News_Fragment extends Fragment {

    /**
     * This field is static, so every instance shares the preferences object set by the latest
     * onCreateView.
     */
    private static SharedPreferences sharedPrefs;
    private NewsListAdapter newsAdapter;
    /**
     * Its list is the one the adapter wraps. The database listener clears and refills this same
     * list, so notifyDataSetChanged is enough to show new data.
     */
    private NewsModel newsModel = new NewsModel();
    private Dialog progressDialog;

    private ConnectionChecker connectivity;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    // The news listener and its path, kept to remove the listener when the view goes
    private DatabaseReference myNewsRef;
    private ValueEventListener newsListener;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Create and set the list adapter
        ListView listView = (ListView) view.findViewById(R.id.news_list);
        // The adapter takes newsModel's list directly, so changes to the list show after a notify.
        newsAdapter = new NewsListAdapter(getActivity(), R.layout.item_news, newsModel.getNews());
        listView.setAdapter(newsAdapter);

        setHasOptionsMenu(true);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        connectivity = new ConnectionChecker(getActivity());
        // The check runs once here. getNews later reads this stored status after sign-in and does
        // not check again.
        connectivity.isInternetAvailable();

        mAuth = FirebaseAuth.getInstance();
        // The listener only reads the current user and has no effect on what is shown.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        // Sign-in runs each time the view is created. Passing the activity ties the completion
        // callback to that activity's lifecycle.
        mAuth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // The screen may have been left before the sign-in ended
                if (!isAdded())
                    return;
                if (task.isSuccessful()) {
                    // Sign in success, load the news
                    getNews();
                } else {
                    // If sign in fails, display a message to the user.
                    Toast.makeText(getActivity(), getString(R.string.error_msg),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips taps at positions past the end of the current list.
                if (newsModel.getNews().size() > position) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    // NewsItem must be Serializable to be put in the extra.
                    intent.putExtra("item", newsModel.getNews().get(position));
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops items from an earlier menu piling up with this one.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof CytaInfo_MainActivity) {
            ((CytaInfo_MainActivity) activity).changeToolbarTitle(getString(R.string.news));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        // Added here and removed in onStop, so the auth listener is active only while the fragment
        // is started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view signs in and adds its own listener again
        if (newsListener != null) {
            // myNewsRef is always set in getNews together with newsListener, so it is never null
            // here.
            myNewsRef.removeEventListener(newsListener);
            newsListener = null;
        }
        // Closes a dialog still showing if the view goes before the data arrives.
        dismissProgressDialog();
    }

    /**
     * Get the news data from Firebase db
     */
    private void getNews() {
        // When offline, only the alert is shown; no dialog or listener is created.
        if (!connectivity.getStatus()) {
            AlertDialogManager alert = new AlertDialogManager();
            alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(),
                    connectivity.getAlertMsg(), false, getActivity(), true, true);
        } else {
            // A cancelable dialog can be dismissed with Back, but the database listener stays
            // attached.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading..", true);
            progressDialog.setCancelable(true);

            // The key comes from a string resource, and only "en" counts as English. Example: a
            // stored "el" gives languageCode "EL" and reads "news/EL".
            boolean isEnglish = sharedPrefs.getString(getString(R.string.app_language), "en")
                    .contentEquals("en");
            String languageCode = isEnglish ? "EN" : "EL";
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            myNewsRef = database.getReference("news/" + languageCode);

            // A value listener fires once with the full snapshot and again on every later change.
            // The list is therefore cleared and rebuilt from scratch each time, until
            // onDestroyView removes the listener.
            newsListener = myNewsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first means removed entries disappear and each change never leaves
                    // duplicates.
                    newsModel.getNews().clear();

                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        // Each child node is mapped to NewsModelFirebase and passed to
                        // newsModel.insert.
                        NewsModelFirebase newsItemFB = item.getValue(NewsModelFirebase.class);

                        newsModel.insert(newsItemFB);
                    }
                    // Runs on every update, not just the first, so the dialog is dismissed again
                    // harmlessly.
                    displayNews();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The dialog closes on a failed read too, so the screen does not stay blocked.
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), getString(R.string.error_msg),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Display news on screen
     */
    private void displayNews() {
        // Sorting runs before the notify, so the list always shows in the order sort sets.
        newsModel.sort();
        dismissProgressDialog();
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Helper method to dismiss the progress dialog
     */
    private void dismissProgressDialog() {
        // Any exception from dismiss is ignored, so teardown goes on. The field is not cleared, so
        // later calls repeat the dismiss on the same dialog.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * Fills each row's title and description from a NewsItem in the shared list.
     */
    private class NewsListAdapter extends ArrayAdapter<NewsItem> {
        NewsListAdapter(Context context, int textViewResourceId, ArrayList<NewsItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View layout, ViewGroup parent) {
            // A recycled row is reused as-is, and only a missing one is inflated.
            if (layout == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflating with a null parent drops the layout parameters of the row's root from
                // XML.
                layout = inflater.inflate(R.layout.item_news, null);
            }
            NewsItem item = getItem(position);

            // A null item leaves the row's text unchanged.
            if (item != null) {
                TextView tvTitle = (TextView) layout.findViewById(R.id.title);
                TextView tvDescr = (TextView) layout.findViewById(R.id.description);
                tvTitle.setText(item.title);
                tvDescr.setText(item.shortDescription);
            }

            return layout;
        }
    }
}
