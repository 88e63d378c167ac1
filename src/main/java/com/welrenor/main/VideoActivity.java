/*
 * Hosts a YouTube player fragment that plays the video whose id arrives in the "videoId" extra. It
 * logs when playback starts and shows a toast when the player cannot be set up.
 */
package com.welrenor.main;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import com.welrenor.main.analytics.Analytics;

/**
 * Plays one YouTube video, whose id comes in the "videoId" extra.
 */
public class VideoActivity extends BaseActivity
{
	public static final String EXTRA_VIDEO_ID = "videoId";
	private static final String DEVELOPER_KEY = "YOUR_API_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		if (needRestart)
		{
			restartApp();
			return;
		}

		// On recreation the fragment manager restores the player fragment itself, so it is added
		// only on a first creation.
		if (savedInstanceState == null)
		{
			PlayerFragment player = new PlayerFragment();
			Bundle arguments = new Bundle();
			arguments.putString(EXTRA_VIDEO_ID, getIntent().getStringExtra(EXTRA_VIDEO_ID));
			player.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.video_container, player).commit();
		}
	}

	@Override
	protected String getScreenName()
	{
		return "/video";
	}

	/**
	 * The player: loads the video once the YouTube player is ready.
	 */
	public static class PlayerFragment extends YouTubeFailureRecoveryActivity
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Initializes with the fragment itself as both provider and listener; the result
			// arrives in one of the two callbacks below.
			getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
		}

		@Override
		protected YouTubePlayer.Provider getYouTubePlayerProvider()
		{
			return this;
		}

		@Override
		public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
		{
			// A restored player keeps its own video and position, so only a fresh one loads the id
			// from the arguments.
			if (!wasRestored)
			{
				player.loadVideo(getArguments().getString(EXTRA_VIDEO_ID));
				Analytics.logVideoPlaybackStarted();
			}
		}

		@Override
		public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
		{
			Toast.makeText(getActivity(), getString(R.string.video_error, result.toString()), Toast.LENGTH_SHORT).show();
		}
	}
}
