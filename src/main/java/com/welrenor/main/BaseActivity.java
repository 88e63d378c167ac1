/*
 * Base for the app's activities, holding three shared behaviours. It flags a needed restart when
 * the database is not initialised, and logs a screen view when a subclass names its screen. It
 * also handles the Up button. Subclasses check needRestart right after super.onCreate and call
 * restartApp, which schedules StartupActivity and ends the process.
 */
package com.welrenor.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.Database;

public class BaseActivity extends AppCompatActivity
{
	protected boolean needRestart;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subclasses read this flag after super.onCreate returns and decide whether to call
		// restartApp.
		if (Database.isInited() == false)
			needRestart = true;

		// An empty name, the default from getScreenName, means no screen view is logged.
		if (getScreenName().isEmpty() == false)
			Analytics.logScreenView(getScreenName());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	protected void restartApp()
	{
		Context context = getApplicationContext();
		int pendingIntentId = 123456;
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so a
		// repeated restart schedules only one launch.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentId, new Intent(context, StartupActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm fires 100 ms after the call, after System.exit has ended this process, and
		// launches StartupActivity in a fresh process.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		System.exit(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		// Returning false for anything but Up lets subclasses go on to their own switch.
		return false;
	}

	protected String getScreenName()
	{
		return "";
	}
}
