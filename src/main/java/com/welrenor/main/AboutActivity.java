/*
 * Shows the app's name with its version and opens the AnotherApps screen from a button; unless the
 * base activity asks for a restart first, viewing the screen logs one analytics event.
 */
package com.welrenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenor.main.analytics.Analytics;

/**
 * The app's name and version, and the way to the publisher's other apps.
 */
public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		if (needRestart)
		{
			restartApp();
			return;
		}

		((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
		findViewById(R.id.buttonAnotherApps).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(AboutActivity.this, AnotherApps.class));
			}
		});
		Analytics.logAboutEvent("App Info", "Viewed");
	}

	@Override
	protected String getScreenName()
	{
		return "/about";
	}
}
