/*
 * Opens the work named by the "compositionId" extra and shows it on four pager tabs while two
 * loads run on worker threads: the IMSLP page, which fills the database's score and recording
 * cache, and a YouTube search. Each load ends in reportStatus. It posts to the main thread, stores
 * the status (and for videos, the list) and calls onDataReceived on each BaseFragment whose view
 * exists. Tabs can also read the current state through getRequestsStatuses and getVideos, so one
 * built after a load finished still sees its result.
 */
package com.welrenor.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.Utils;
import com.welrenor.main.core.VideoEntry;
import com.welrenor.main.core.Work;
import com.welrenor.main.core.YoutubeConnector;
import com.welrenor.main.fragments.BaseFragment;
import com.welrenor.main.fragments.InfoFragment;
import com.welrenor.main.fragments.MusicFragment;
import com.welrenor.main.fragments.ScoresFragment;
import com.welrenor.main.fragments.VideosFragment;
import com.welrenor.main.imslp.ImslpPageReader;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * One work on four tabs. Request 0 loads the work's IMSLP page for the Music and Scores tabs,
 * request 1 searches its videos; each request's status is 400 before it starts, 100 while it runs,
 * 200 when it has loaded and 300 when it failed.
 */
public class CompositionActivity extends BaseActivity
{
	public static final int REQUEST_IMSLP = 0;
	public static final int REQUEST_VIDEOS = 1;

	public Work mWork;
	/**
	 * Keyed by REQUEST_IMSLP and REQUEST_VIDEOS, and written only on the main thread: by onCreate
	 * and by the runnables that reportStatus posts.
	 */
	private final SparseArray<Integer> mRequestsStatuses = new SparseArray<>();
	private LinkedList<VideoEntry> mVideos;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (needRestart)
		{
			restartApp();
			return;
		}

		// Bound to the main looper so the worker threads can hand their results back to the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
		mWork = Database.getWork(Integer.parseInt(getIntent().getStringExtra("compositionId")));
		Analytics.setWorkBlock(mWork);
		Analytics.logScreenView(Analytics.SCREEN_COMPOSITION);
		setTitle(mWork.title);
		// Both requests get a status before the tabs exist, so a lookup of either key always finds
		// a value.
		mRequestsStatuses.put(REQUEST_IMSLP, 400);
		mRequestsStatuses.put(REQUEST_VIDEOS, 400);

		setContentView(R.layout.activity_composition);
		// The order of these titles must match the positions in getItem: 0 Info, 1 Music, 2
		// Scores, 3 Videos. getCount is their number, 4.
		final int[] titles = { R.string.tab_info, R.string.tab_music, R.string.tab_scores, R.string.tab_videos };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				switch (position)
				{
					case 0:
						return new InfoFragment();
					case 1:
						return new MusicFragment();
					case 2:
						return new ScoresFragment();
					default:
						return new VideosFragment();
				}
			}

			@Override
			public int getCount()
			{
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position)
			{
				return getString(titles[position]);
			}
		});

		startImslpRequest();
		startVideosRequest();
	}

	/**
	 * Loads the IMSLP page off the main thread, unless the database already holds its lists or
	 * the work has no page.
	 */
	private void startImslpRequest()
	{
		final String scorelink = mWork.scorelink;
		// An empty link means the work has no IMSLP page, and a non-null score list means the page
		// was already read into the database's cache, so either way the request counts as loaded
		// at once, without a thread.
		if (scorelink.isEmpty() || Database.getScoreslist(scorelink) != null)
		{
			mRequestsStatuses.put(REQUEST_IMSLP, 200);
			return;
		}
		// Offline, the load fails at once with 300 rather than starting a thread.
		if (!Utils.isInternetConnected(this))
		{
			mRequestsStatuses.put(REQUEST_IMSLP, 300);
			return;
		}

		mRequestsStatuses.put(REQUEST_IMSLP, 100);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int status = 200;
				try
				{
					ImslpPageReader page = ImslpPageReader.fetch(scorelink);
					Database.putImslpLists(scorelink, page.getScores(), page.getPlaylist());
				}
				catch (IOException e)
				{
					// A read failure only changes the status. The cache gets no entry, so the next
					// creation of this screen for the work tries again.
					status = 300;
				}
				reportStatus(REQUEST_IMSLP, status, null);
			}
		}).start();
	}

	/**
	 * Searches YouTube for the work by its catalogue number and by its title.
	 */
	private void startVideosRequest()
	{
		mRequestsStatuses.put(REQUEST_VIDEOS, 100);
		// For opusIndex "BWV 1007" and title "Cello Suite No. 1" the string is "Bach BWV 1007~Bach
		// Cello Suite No. 1".
		final String keywords = "Bach " + mWork.opusIndex + "~Bach " + mWork.title;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				LinkedList<VideoEntry> videos = new YoutubeConnector().search(keywords);
				// Unlike the IMSLP load, this one runs without a connectivity check; a null result
				// from the search becomes 300.
				reportStatus(REQUEST_VIDEOS, videos != null ? 200 : 300, videos);
			}
		}).start();
	}

	/**
	 * On the main thread, records a request's status and tells each tab that has its view.
	 */
	private void reportStatus(final int requestType, final int status, final LinkedList<VideoEntry> videos)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The list is stored before the status, so a tab that is told 200 for videos can
				// read it from getVideos in the same pass.
				if (requestType == REQUEST_VIDEOS)
					mVideos = videos;
				mRequestsStatuses.put(requestType, status);
				List<Fragment> tabs = getSupportFragmentManager().getFragments();
				// Only tabs whose view exists are told; the rest are skipped.
				if (tabs != null)
					for (Fragment fragment : tabs)
						if (fragment instanceof BaseFragment && fragment.getView() != null)
							((BaseFragment) fragment).onDataReceived(status, requestType);
			}
		});
	}

	public SparseArray<Integer> getRequestsStatuses()
	{
		return mRequestsStatuses;
	}

	public LinkedList<VideoEntry> getVideos()
	{
		return mVideos;
	}
}
