/*
 * Stand-in for the YouTube Android Player API (a video player that no registry here serves): the
 * player plays nothing; it shows which video it was asked to load.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /**
     * Only loadVideo of the real player's many methods.
     */
    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
