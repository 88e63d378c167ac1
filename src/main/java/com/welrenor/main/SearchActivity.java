/*
 * Handles a search intent: it runs the query against Database, lists each match's long title, and
 * opens CompositionActivity for a tapped row, or at once when exactly one work matches. The work
 * list and the title array are built in the same order, so the click listener can map a shown row
 * back to its work by its title even after the text filter hides rows. The query is also saved to
 * recent suggestions and logged to analytics. The options menu holds a search view and links to
 * other screens, and a banner slot shows an ad or a rate-the-app button.
 */
package com.welrenor.main;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.Utils;
import com.welrenor.main.core.Work;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.LinkedList;

/*
 * Search activity
 */
public class SearchActivity extends BaseActivity
{
	
    /**
     * Holds the works behind the list rows, in the same order as the titles, so a title's index
     * maps straight to a work. Stays null unless the intent was a search.
     */
    private LinkedList<Work> resultsWorks;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // When needRestart is set, restartApp is called and setup stops here, so no banner, list,
        // listener or logging is set up.
        if (needRestart) {
        	restartApp();
        	return;
        }
        addBanner();
        String query = "";
        resultsWorks = null;
        Intent intent = getIntent();
        // These defaults stand for any intent other than ACTION_SEARCH: a blank query and zero
        // titles, which lead to the empty message below.
        String[] resultTitles = new String[0];
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
        	query = intent.getStringExtra(SearchManager.QUERY);
        	resultsWorks = Database.search(query);
        	resultTitles = new String[resultsWorks.size()];
    		for( int i = 0; i < resultsWorks.size(); i++ )
    		{
    			// Title i names work i; the click handler relies on this to look up the work by the
    			// clicked row's title.
    			resultTitles[i] = resultsWorks.get(i).toLongString();
    		}
        }

        // With exactly one match the composition screen starts straight away, with the work id
        // passed as a string under compositionId. The one-row list is still built below it, so
        // going back lands on that list.
        if (resultsWorks != null && resultsWorks.size() == 1) {
        	Work singleWork = resultsWorks.getFirst();

    		Intent compositionInfoIntent = new Intent();
			compositionInfoIntent.setClass(this, CompositionActivity.class);
			Bundle b = new Bundle();
			b.putString("compositionId", Integer.toString(singleWork.id));
			compositionInfoIntent.putExtras(b);
			startActivity(compositionInfoIntent);
        }
        
        TextView empty = (TextView) findViewById(R.id.empty);
        // The empty message shows whenever there are no titles, which covers both a search with no
        // matches and a non-search intent. The query is put into the no_results format string.
        if (resultTitles.length > 0) {
        	empty.setVisibility(View.GONE);
        } else {
        	empty.setVisibility(View.VISIBLE);
        	empty.setText(String.format(getString(R.string.no_results), query));
        }
        
		ListView listView = (ListView) findViewById(R.id.listSearchResults);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, resultTitles);
        listView.setAdapter(adapter);

		// Typing filters the visible rows, which is why the click handler can't use position as an
		// index into resultsWorks.
		listView.setTextFilterEnabled(true);
		
		// Copied into final locals so the anonymous listener can read them.
		final String _query = query;
		final String[] _resultTitles = resultTitles;
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// The text filter can hide rows, so position indexes the shown rows; the row's title
				// finds the work. Rows exist only when resultsWorks is non-null.
				Work clickedWork = resultsWorks.get(Arrays.asList(_resultTitles).indexOf(parent.getItemAtPosition(position)));
				
				// show composition dialog
	    		Intent compositionInfoIntent = new Intent();
				compositionInfoIntent.setClass(SearchActivity.this, CompositionActivity.class);
				Bundle b = new Bundle();
				b.putString("compositionId", Integer.toString(clickedWork.id));
				compositionInfoIntent.putExtras(b);
				// The click is logged with the query and the chosen work before the composition
				// screen starts.
				Analytics.logSearchClick(_query, clickedWork);
				startActivity(compositionInfoIntent);
			}
		});

        // Save the query to the recent search suggestions
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, so one line per
            // query is stored. The authority has to match the provider declared for the app.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "com.welrenor.bach.MySuggestionProvider", 1);
            suggestions.saveRecentQuery(query, null);
        }
        
        // Both analytics calls run on every creation, including non-search intents, which log a
        // blank query.
        Answers.getInstance().logSearch(new SearchEvent()
    		    .putQuery(query));

        Analytics.logScreenView("/search");
        Analytics.logSearch(query);
        
    }
    
	/**
	 * Inflates the composer menu and ties its search item to this activity's searchable
	 * configuration, so submitting a query sends a new ACTION_SEARCH intent here. The view starts
	 * expanded rather than as an icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the options menu from XML
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.composer, menu);
	    // Get the SearchView and set the searchable configuration
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
	    // Assumes current activity is the searchable activity
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
	    return true;
	}
	
	/**
	 * The base class gets the first chance at each item. action_settings is consumed without doing
	 * anything. action_database returns to ComposerActivity with CLEAR_TOP, which closes the
	 * activities above an existing instance instead of stacking a new one.
	 */
	@Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{
		if (super.onOptionsItemSelected(item)) return true;
 		switch (item.getItemId())
 		{
			case R.id.action_settings:
				return true;
			case R.id.action_about:
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				return true;
			case R.id.action_about_composer:
				Intent compositionInfoIntent = new Intent();
				compositionInfoIntent.setClass(SearchActivity.this, ComposerInfoActivity.class);
				startActivity(compositionInfoIntent);
				return true;
 			case R.id.action_database:
 				Intent mainIntent = new Intent(getApplicationContext(), ComposerActivity.class);
 				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				startActivity(mainIntent);
 				return true;
 			default:
 				return super.onOptionsItemSelected(item);
 		}
 	}
    
	/**
	 * Fills the adView container with an AdMob smart banner only when no ad blocking was detected,
	 * the device is online and Math.random() is at least 0.05. In every other case, including
	 * about 5% of online launches without blocking, it adds a rate-the-app button that fills the
	 * container.
	 */
	private void addBanner() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        if (!Database.hasAdBlock && Utils.isInternetConnected(getApplicationContext()) && !(Math.random() < 0.05)) {
			com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
			adContainer.addView(adView);
			adView.setAdSize(AdSize.SMART_BANNER);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			Button rateApp = new Button(this);
			rateApp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rateApp.setText(getString(R.string.rate_ad));
			// Only non-tablets get the 13sp text size; tablets keep the button's default size.
			if (!Utils.isTablet(this)) rateApp.setTextSize(13.0f);
			rateApp.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_action_star), null);
			rateApp.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        		    // The market scheme is handled by an installed store app. The event is logged
        		    // only when startActivity returns without throwing.
        		    Uri uri = Uri.parse("market://details?id=" + getPackageName());
        		    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        		    try {
        		        startActivity(goToMarket);
        		        Analytics.logOtherEvent("Social", "Rated App");
        		    } catch (ActivityNotFoundException e) {
        		        // Without a store app nothing opens the market link, so the tap does nothing.
        		    }
        		}
    		});
			adContainer.addView(rateApp);
		}
	}
	
}
