/*
 * Stand-in for the YouTube Android Player API (a video player that no registry here serves): the
 * reasons a player can fail to start.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Far fewer values than the real enum.
     */
    SUCCESS, SERVICE_MISSING, DEVELOPER_KEY_INVALID
}
