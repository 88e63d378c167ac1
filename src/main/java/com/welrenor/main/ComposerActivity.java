/*
 * Main screen: an expandable list of works whose grouping comes from a sorting type kept in shared
 * preferences. updateListAdapter builds the adapter on a worker thread and posts it to the main
 * thread, where it is stored and attached to the list. The menu and sorting dialog write a new
 * sorting type and rebuild the list. Tapping a work opens CompositionActivity with its id. The
 * bottom area shows an ad banner or a rate-this-app button. Back must be pressed twice within two
 * seconds to exit.
 */
package com.welrenor.main;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.welrenor.main.adapters.ComposersAdapter;
import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.AppRater;
import com.welrenor.main.core.AudioPlayer;
import com.welrenor.main.core.ChangeLog;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.Work;
import com.welrenor.main.core.Timestamps;
import com.welrenor.main.core.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class ComposerActivity extends BaseActivity
{
	/**
	 * These values are stored under the "sortingType" preference and passed to
	 * ComposersAdapter.getAdapter.
	 */
	public static final String SORT_TYPE = "byType";
	public static final String SORT_YEAR = "byYear";
	public static final String SORT_KEY = "byKey";
	public static final String SORT_INDEX = "byIndex";
	public static final String SORT_FAMOUS = "byFamous";

	/**
	 * Written only on the main thread inside the posted runnable; it stays null until the first
	 * rebuild is posted.
	 */
	private SimpleExpandableListAdapter mListAdapter;
	private ComposersAdapter mComposersAdapter;
	private ExpandableListView mListView;
	private Handler mHandler;
	private ProgressBar mProgressBar;
	/**
	 * True for 2000 ms after the first back press; a second press in that window finishes the
	 * activity.
	 */
	private boolean mDoubleBackToExitPressedOnce;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops playback that was started from this screen or from screens opened from it.
		AudioPlayer.getInstance().stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Checked before setContentView, so no layout is inflated when the process is about to
		// exit.
		if (needRestart)
		{
			restartApp();
			return;
		}

		setContentView(R.layout.activity_composer);

		initActionBar();
		addBanner();

		// Bound to the main looper, so runnables posted from the worker thread can touch views.
		mHandler = new Handler(Looper.getMainLooper());
		mComposersAdapter = new ComposersAdapter(this);

		mListView = (ExpandableListView) findViewById(R.id.listCompositions);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Child clicks read mListAdapter, which is set only once the posted runnable runs, after
		// the list already has an adapter.
		updateListAdapter();

		mListView.setOnChildClickListener(new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Work> child = (HashMap<String, Work>) mListAdapter.getChild(groupPosition, childPosition);
				Work composition = child.get("composition");

				Intent i = new Intent();
				i.setClass(ComposerActivity.this, CompositionActivity.class);
				Bundle bundle = new Bundle();
				// The id is passed as a string under "compositionId".
				bundle.putString("compositionId", Integer.toString(composition.id));
				i.putExtras(bundle);
				startActivity(i);

				return false;
			}
		});

		Log.d("myLogTag", "Full init time: " + Timestamps.getTime("fullinit"));

		// Change Log
		ChangeLog cl = new ChangeLog(this);
		if (cl.firstRun())
			cl.getLogDialog().show();

		Crashlytics.setBool("Is Tablet", Utils.isTablet(this));
		Crashlytics.setBool("Has PDF Reader", Utils.isPdfReaderAvailable(this));
		Crashlytics.setUserIdentifier(AppManager.getProfileId());

		AppRater.appLaunched(this);
	}

	private void updateListAdapter()
	{
		// The progress bar stays visible until the posted runnable hides it once the new adapter
		// is attached.
		mProgressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// One rebuild at a time, each reading the newest sorting and posting in turn, so the
				// last list shown has the last sorting chosen.
				synchronized (mComposersAdapter)
				{
					SharedPreferences prefs = getSharedPreferences("com.welrenor.bach.PREFERENCES", Context.MODE_PRIVATE);
					// With no preference saved yet, for example on first launch, the list is
					// grouped by type.
					String type = prefs.getString("sortingType", SORT_TYPE);
					final SimpleExpandableListAdapter listAdapter = mComposersAdapter.getAdapter(type);

					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Set here on the main thread, so a click reads the adapter that the list shows.
							mListAdapter = listAdapter;
							mListView.setAdapter(mListAdapter);

							// With only one group there is nothing to choose between, so it is
							// opened at once.
							if (mListAdapter.getGroupCount() == 1)
								mListView.expandGroup(0);

							mProgressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	private void initActionBar()
	{
		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			// Up is hidden because this is the top screen; the app icon is shown instead.
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowHomeEnabled(true);
			ab.setIcon(getResources().getDrawable(R.drawable.app_icon));
			ab.setBackgroundDrawable(null);
		}
	}

	private void addBanner()
	{
		LinearLayout layout = (LinearLayout) findViewById(R.id.adView);

		AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
		// isEnabled is true when any accessibility service is on, not only a screen reader.
		boolean talkbackEnabled = false;
		if (accessibilityManager != null)
			talkbackEnabled = accessibilityManager.isEnabled();

		// All four conditions must hold for an ad. Math.random() < 0.05 is true about one time in
		// twenty, so even when ads are allowed, about 5% of creates show the rate button instead.
		if (!Database.hasAdBlock && Utils.isInternetConnected(getApplicationContext()) && !talkbackEnabled && !(Math.random() < 0.05))
		{
			AdView adView = new AdView(this);
			layout.addView(adView);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			AdRequest.Builder request = new AdRequest.Builder();
			adView.loadAd(request.build());
		}
		else
		{
			Button button = new Button(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			button.setLayoutParams(params);
			button.setText(getString(R.string.rate_ad));
			// On phones the text is reduced to 13 to fit the bar; tablets keep the default size.
			if (Utils.isTablet(this) == false)
				button.setTextSize(13);
			button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_star), null);
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try
					{
						startActivity(goToMarket);
						// Logged only when startActivity returns without throwing, so a device
						// without a store app records no rating.
						Analytics.logOtherEvent("Social", "Rated App");
					}
					catch (ActivityNotFoundException e)
					{
						// Without a store app nothing opens the market link, so the tap does nothing.
					}
				}
			});
			layout.addView(button);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.composer, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		// The searchable configuration for this activity's component decides where submitted
		// queries are sent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The base class handles Up first; other items fall through to the switch below.
		if (super.onOptionsItemSelected(item) == true)
			return true;

		switch (item.getItemId())
		{
			case R.id.action_sorting:
			{
				showSortingDialog();
				return true;
			}
			case R.id.action_about_composer:
			{
				// onComposerClick does not read its View argument, so null is accepted.
				onComposerClick(null);
				return true;
			}
			case R.id.action_famous:
			{
				// Famous works and the full database are chosen from the menu directly, not from
				// the sorting dialog.
				changeSortingType(SORT_FAMOUS);
				return true;
			}
			case R.id.action_database:
			{
				changeSortingType(SORT_TYPE);
				return true;
			}
			case R.id.action_settings:
			{
				return true;
			}
			case R.id.action_about:
			{
				Intent i = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(i);
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	protected void showSortingDialog()
	{
		final String[] items = { getString(R.string.sort_type), getString(R.string.sort_year), getString(R.string.sort_key), getString(R.string.sort_opus) };
		// Parallel to items: the dialog's index 'which' selects the sorting type at the same
		// position. SORT_FAMOUS is absent, so only the menu sets it.
		final String[] sortingTypes = { SORT_TYPE, SORT_YEAR, SORT_KEY, SORT_INDEX };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select_sorting_type));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				changeSortingType(sortingTypes[which]);
			}
		});
		builder.setCancelable(true);

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void changeSortingType(String type)
	{
		Context context = getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences("com.welrenor.bach.PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("sortingType", type);
		// commit writes before returning, so the worker thread started next reads the new type,
		// not the old one.
		prefEditor.commit();
		updateListAdapter();
		Analytics.logOtherEvent("Sorting", "Sort: " + type);
	}

	public void onComposerClick(View v)
	{
		Intent i = new Intent();
		i.setClass(this, ComposerInfoActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed()
	{
		if (mDoubleBackToExitPressedOnce)
		{
			finish();
			return;
		}

		mDoubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.pressAgainToExit), Toast.LENGTH_SHORT).show();

		// Handler() binds to the calling thread's looper; back presses arrive on the main thread,
		// so the reset runs there after 2000 ms.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mDoubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	protected String getScreenName()
	{
		// Logged once per create by BaseActivity.onCreate.
		return "/composer/Bach";
	}
}
