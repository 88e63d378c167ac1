/*
 * Shows a list of store links to the sibling apps, leaving out the one that is running. The list
 * is built from three arrays read in step by the same index: string name, icon drawable and
 * package id. Each button opens the store page for its package and logs the tap to analytics. If
 * the database is not ready, the screen restarts the app before building anything.
 */
package com.welrenor.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrenor.main.analytics.Analytics;

public class AnotherApps extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_another_apps);
		// Set in BaseActivity.onCreate when the database is not initialised; restartApp ends the
		// process, so the return stops the rest of setup.
		if (needRestart) {
			restartApp();
			return;
		}

		// Index i here must match the same index in appIcons and packageNames, because the loop
		// reads all three arrays with one counter.
		final int[] appNames = { R.string.another_app_bach, R.string.another_app_chopin, R.string.another_app_mozart, R.string.another_app_brahms, R.string.another_app_contemporary,
		// ^ This list is used for the names and icons of apps
		};

		final int[] appIcons = { R.drawable.icon_bach, R.drawable.icon_chopin, R.drawable.icon_mozart, R.drawable.icon_brahms, R.drawable.icon_contemporary,
		// ^ This list is used for the names and icons of apps
		};

		final String[] packageNames = { "com.welrenor.bach", "com.welrenor.chopin", "com.welrenor.mozart", "com.welrenor.brahms", "com.welrenor.cmdb", };

		LinearLayout layout = (LinearLayout) findViewById(R.id.anotherAppsLayout);
		Context context = getApplicationContext();
		String currentPackageName = context.getPackageName();

		Analytics.logAboutEvent("Another Apps", "Viewed");

		// The loop bound is appNames.length, so the other two arrays need at least as many
		// entries. For example, when running as com.welrenor.bach, index 0 is skipped and four
		// buttons are added.
		for (int i = 0; i < appNames.length; i++) {
			if (packageNames[i].equals(currentPackageName))
				continue;

			Button button = new Button(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(params);
			button.setText(getString(appNames[i]));
			button.setTextSize(15);
			button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(appIcons[i]), null, null, null);

			// This holds the package id, not a full URL; the click handler adds the store URI
			// prefix to it.
			final String url = packageNames[i];
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("market://details?id=" + url);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					Analytics.logAboutEvent("Another Apps", "Selected: " + url);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						// Without a store app nothing opens the market link, so the tap does nothing.
					}
				}
			});
			layout.addView(button);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.another_apps, menu);
		return true;
	}

	@Override
	protected String getScreenName() {
		return "/apps";
	}
}
