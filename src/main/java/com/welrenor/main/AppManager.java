/*
 * Application subclass that sets up crash reporting and analytics when the process starts and
 * keeps static handles to itself, its context and a profile id. The profile id is the device's
 * ANDROID_ID and is passed to analytics here and to crash reports by ComposerActivity. The static
 * getters return null until onCreate has run.
 */
package com.welrenor.main;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.welrenor.main.analytics.Analytics;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AppManager extends Application
{
	private static Context mAppContext;
	private static AppManager mInstance;

	private static String mProfileId;

	public void onCreate()
	{
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		// Initialize the singleton
		mInstance = this;

		// The id must be read before Analytics.setProfileID below, or analytics would be given
		// null.
		createProfileId();

		// Initialize the analytics tracker with a context.
		Analytics.initializeTracker(this);
		Analytics.setProfileID(mProfileId);

		setAppContext(getApplicationContext());
	}

	public void createProfileId()
	{
		mProfileId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getProfileId()
	{
		return mProfileId;
	}

	public static AppManager getInstance()
	{
		return mInstance;
	}

	public static Context getAppContext()
	{
		return mAppContext;
	}

	public void setAppContext(Context appContext)
	{
		AppManager.mAppContext = appContext;
	}
}
