/*
 * Stand-in for the YouTube Android Player API (a video player that no registry here serves): a
 * plain fragment whose player plays nothing and shows the id of the video it was asked to load.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView mSurface;
    private String mVideoId = "";

    /**
     * Always succeeds at once with the key ignored; the real API may report failure later.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
                if (mSurface != null)
                    mSurface.setText(videoId);
            }
        }, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSurface = new TextView(getActivity());
        mSurface.setBackgroundColor(Color.BLACK);
        mSurface.setTextColor(Color.WHITE);
        mSurface.setGravity(Gravity.CENTER);
        mSurface.setText(mVideoId);
        return mSurface;
    }
}
