/*
 * Startup fragment that decides, from the connection state and a stored day-of-year of the last
 * movies init, whether to warn the user, refresh the movies table or keep using stored data.
 * onCreate reads that day from the default preferences, runs the connectivity check, and then
 * either shows an offline alert or starts RemoteDataTask. The task checks the network again in the
 * background, refills the table when the stored day differs from today, and closes the database.
 * onPostExecute then swaps in the movies tabs fragment through the host activity, or shows the
 * offline alert when there is neither a connection nor stored data.
 */
package com.zenmemex.cytacare.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenmemex.cytacare.CytaInfo_MainActivity;
import com.zenmemex.cytacare.Cytavision_Movies_Tabs_Frag;
import com.zenmemex.cytacare.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MoviesInit extends Fragment {
	/**
	 * Shared with RemoteDataTask: onPreExecute reads getStatus after onCreate's check, while
	 * doInBackground and onPostExecute read it after the URL check.
	 */
	private ConnectionChecker connectivity;
	/**
	 * Captured once in onCreate, so the task compares the stored day against the day the fragment
	 * was created.
	 */
	private Calendar curTimeDate;
	private int moviesLastInitDay;
	private boolean dataInDB = false;

    /**
     * Set only when onPreExecute saw a connection, so it stays null offline and onPostExecute then
     * skips dismissing.
     */
    private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.startup, container, false);
	}
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivity = new ConnectionChecker(getActivity());
		connectivity.isInternetAvailable();
		// Get last Init day
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		moviesLastInitDay = mPrefs.getInt(getString(R.string.moviesLastInitDay), 0);
		// Stored day 0 means no init was ever recorded. Example: stored 37, today 40 gives
		// dataInDB true and the alert says 3 days ago. Stored 360, today 5 (of a year after a
		// 365-day one) gives true and 10 days ago.
		curTimeDate = Calendar.getInstance();
		// data counts as present in the database once an init day has been stored
		if (moviesLastInitDay != 0)
			dataInDB = true;
		// if connections check = false and data are in database then load them
		if (!connectivity.getStatus() && dataInDB) {
			Toast.makeText(getActivity(),
					getString(R.string.moviesoutof), Toast.LENGTH_SHORT)
					.show();
			AlertDialogManager alert = new AlertDialogManager();
			// The previous year's length comes from the day-of-year of its December 31, which is
			// 366 after a leap year.
			alert.showAlertDialog(
					getActivity(),
					getString(R.string.dataoutof),
					getString(R.string.nointernet)
							+ "\n"
							+ getString(R.string.moviesoutof)
							+ "\n"
							+ getString(R.string.lastupdt)
							+ " "
							+ (curTimeDate.get(Calendar.DAY_OF_YEAR)-moviesLastInitDay
									+ (curTimeDate.get(Calendar.DAY_OF_YEAR) < moviesLastInitDay
											? new GregorianCalendar(curTimeDate.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR) : 0))
							+ " "
							+ getString(R.string.daysago), false,
					getActivity(), false, false);
			// Started even offline: if the background check finds the network back, the table can
			// still be refreshed.
			new RemoteDataTask().execute();
		}

		// Offline with nothing stored: only the alert is shown here, and no task or fragment swap
		// follows.
		if (!connectivity.getStatus() && !dataInDB) {
			Toast.makeText(getActivity(),
					connectivity.getAlertTitle(), Toast.LENGTH_SHORT)
					.show();
			AlertDialogManager alert = new AlertDialogManager();
			alert.showAlertDialog(getActivity(), connectivity.getAlertTitle(),
					connectivity.getAlertMsg(), false, getActivity(),
					true, false);
		}

		if (connectivity.getStatus()) {
			new RemoteDataTask().execute();
		}

	}
	private class RemoteDataTask extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... arg) {

			DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
			myDbHelper.openDataBase();
			// The branches below read getStatus after this URL check, not after onCreate's earlier
			// check.
			connectivity
					.isNetworkAvailable("http://www.media-portal.example/xmldataout/movie_carousel_xml.php");
			if (!connectivity.getStatus() && dataInDB) {
				myDbHelper.chkMoviesExpiration();
				myDbHelper.close();
			} else {
				if (connectivity.getStatus()) {
					// Only the day of year is compared. For example, stored 40 with today 41
					// refills the table, while stored 41 with today 41 skips the refill.
					if (curTimeDate.get(Calendar.DAY_OF_YEAR) != moviesLastInitDay) {
						Log.i("logatag", "tblMovies NOT upToDate, Initing..");
						InitDataBase data = new InitDataBase(getActivity());
						data.filltblMovies();
					} else {
						Log.i("logatag", "tblMovies upToDate, NO Init needed");
					}
					myDbHelper.chkMoviesExpiration();
					myDbHelper.close();
				} else {
					// Offline with no stored data: the database is only closed, and onPostExecute
					// then shows the alert.
					myDbHelper.close();
				}
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
            // Create a progressdialog
            if (connectivity.getStatus()) {
                // Indeterminate dialog with no title. It cannot be cancelled by the back key or by
                // an outside touch, so it stays until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

		}
		@Override
		protected void onPostExecute(Void result) {

			// Same test as in onCreate but with the status from the background check. The else
			// branch needs the host to be a CytaInfo_MainActivity, or the cast throws
			// ClassCastException.
			if (!connectivity.getStatus() && !dataInDB) {
				Toast.makeText(getActivity(),
						connectivity.getAlertMsg(), Toast.LENGTH_SHORT)
						.show();
				AlertDialogManager alert = new AlertDialogManager();
				alert.showAlertDialog(getActivity(),
						connectivity.getAlertTitle(), connectivity.getAlertMsg(), false,
						getActivity(), true, false);
			} else {
				// data loaded, replace fragment

				Cytavision_Movies_Tabs_Frag cytavisionFrag = new Cytavision_Movies_Tabs_Frag();
				((CytaInfo_MainActivity) getActivity()).performTransaction(cytavisionFrag, new String[]{"movies_", null}, true);
			}

            // Close ProgressDialog, also when the check in the background found no connection
            if (progressDialog != null) {
                // Any exception from dismiss is only printed, so onPostExecute still returns
                // normally.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}
}
