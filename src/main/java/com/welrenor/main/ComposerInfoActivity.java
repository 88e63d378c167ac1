/*
 * Page about the composer with a button to the composer's Wikipedia article. It reuses the main
 * screen's menu for search and adds a share action. The share action's intent sends the
 * composition title text and the Wikipedia URL. Choosing the database item returns to the existing
 * ComposerActivity instead of stacking a new one.
 */
package com.welrenor.main;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.welrenor.main.analytics.Analytics;

public class ComposerInfoActivity extends BaseActivity
{
	private ShareActionProvider mShareActionProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composer_information);
		// restartApp ends the process, so the analytics call below never runs in that case.
		if (needRestart)
		{
			restartApp();
		}
		
		Analytics.logAboutEvent("Composer Info", "Viewed");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// This is the same menu as the main screen; only the items handled in
		// onOptionsItemSelected below act here.
		inflater.inflate(R.menu.composer, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		if (mShareActionProvider != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.composition_title_text) + ": " + getString(R.string.wikipedia_url));
			intent.setType("text/plain");
			mShareActionProvider.setShareIntent(intent);
			
			// This event is logged when the share intent is set up during menu creation, not when
			// the user actually shares.
			Analytics.logOtherEvent("Social", "Shared composer");
		}

		return true;
	}

	/**
	 * Acts only for the view with id buttonWikipedia; clicks from any other view are ignored.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonWikipedia)
		{
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.wikipedia_url)));
			startActivity(i);
			Analytics.logAboutEvent("Composer Info", "Opened Wiki");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (super.onOptionsItemSelected(item) == true)
			return true;

		int id = item.getItemId();
		switch (id)
		{
			case R.id.action_database:
			{
				Intent intent = new Intent(getApplicationContext(), ComposerActivity.class);
				// CLEAR_TOP brings the running ComposerActivity back to the front and finishes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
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
		}
		
		// The base class returns false for anything but Up, so unhandled items report as not
		// consumed.
		return super.onOptionsItemSelected(item);
	}

	// Call to update the share intent
	private void setShareIntent(Intent shareIntent)
	{
		// Before onCreateOptionsMenu has run, or when the menu item has no provider, the field is
		// null and the intent is dropped.
		if (mShareActionProvider != null)
			mShareActionProvider.setShareIntent(shareIntent);
	}

	@Override
	protected String getScreenName()
	{
		// Names the screen for the view BaseActivity logs in onCreate.
		return "/composer_info/Bach";
	}
}
