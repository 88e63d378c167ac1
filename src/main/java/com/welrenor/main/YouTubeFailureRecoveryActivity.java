package com.welrenor.main;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Implementations of this class provide a
 * {@link com.google.android.youtube.player.YouTubePlayer.Provider}
 * through {@link #getYouTubePlayerProvider()}.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubePlayerSupportFragment
		implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {

	/**
	 * Request code reserved for the recovery dialog, so its result can be told apart from other
	 * activity results.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	
	/**
	 * @return the {@link com.google.android.youtube.player.YouTubePlayer.Provider} to use
	 */
	protected abstract com.google.android.youtube.player.YouTubePlayer.Provider getYouTubePlayerProvider();
}
