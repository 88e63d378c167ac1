/*
 * Shows a start-up screen while the shared Database is created and loaded on a background thread,
 * then opens ComposerActivity and finishes itself. The background task also scans /etc/hosts to
 * set Database.hasAdBlock, which later screens read when choosing between an ad and a rate button.
 * It also resets the sortingType preference to byType on every start. When the task completes on
 * the main thread, an ad view is built and its load is posted before the app moves on.
 */
package com.welrenor.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.LinearLayout;

import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.AppRater;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.Timestamps;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class StartupActivity extends AppCompatActivity {

	/**
	 * finish is called before startActivity, so this screen leaves the back stack and pressing
	 * back from ComposerActivity doesn't return to it.
	 */
	private void launchApp() {
		Intent mainIntent = new Intent(getApplicationContext(), ComposerActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(mainIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		Timestamps.init();
		Timestamps.addStamp("fullinit");

		// The database work runs off the main thread, and this layout stays on screen until
		// onPostExecute.
		new InitDatabase().execute("");
		Analytics.logScreenView("/startup/Bach");
	}

	private class InitDatabase extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * createInstance is called before initDatabase, and the ad-block check completes before
		 * onPostExecute launches the app, so hasAdBlock is set before ComposerActivity opens.
		 */
		protected String doInBackground(String... params) {
			Database.createInstance(getApplicationContext());
			checkAdBlocker();
			AppRater.alreadyLaunched = false;
			Database.initDatabase();
			SharedPreferences settings = getApplicationContext().getSharedPreferences("com.welrenor.bach.PREFERENCES", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			// Overwrites sortingType with byType on every launch, so any other choice lasts only
			// until the next start. apply writes the change asynchronously.
			editor.putString("sortingType", "byType");
			editor.apply();

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once the database init has finished, so the ad views are
			// built there.
			initAdmob();
			launchApp();
		}
	}

	/**
	 * Reads /etc/hosts line by line, and the first line containing admob sets hasAdBlock and ends
	 * the scan. If the file can't be opened or read, the exception is printed and the flag ends
	 * false, the same as when no line matches. The finally block closes the reader on every path,
	 * including the early return.
	 */
	private void checkAdBlocker() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream("/etc/hosts")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("admob")) {
					Database.hasAdBlock = true;
					Analytics.logInfoEvent("Custom", "Ad Block Detected");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Database.hasAdBlock = false;
	}

	/**
	 * Builds a smart banner inside a new LinearLayout and prepares one ad request for it.
	 */
	private void initAdmob() {
		LinearLayout adContainer = new LinearLayout(this);
		final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
		adContainer.addView(adView);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		final AdRequest adRequest = new AdRequest.Builder().build();
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable loadAdRunnable = new Runnable() {
			@Override
			public void run() {
				adView.loadAd(adRequest);
			}
		};
		// loadAd is posted to the main looper, so it runs after the start-up step that calls this.
		mainHandler.post(loadAdRunnable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated leaves the options menu empty.
		return true;
	}
}
