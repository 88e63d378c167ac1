package com.welrenor.main;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that SearchActivity saves and offers them as suggestions.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider
{
	/**
	 * Must match the authority declared for this provider, or saved queries go to no provider.
	 */
	public static final String AUTHORITY = "com.welrenor.bach.MySuggestionProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public MySuggestionProvider()
	{
		setupSuggestions(AUTHORITY, MODE);
	}
}
