/*
 * Wraps one shared MediaPlayer. play releases any earlier player, prepares the entry's downloaded
 * file asynchronously and starts it in onPrepared. While playing, a main-thread runnable refreshes
 * the attached seek bar every 500 ms, and each state change tells the current MusicListAdapter to
 * redraw. When a recording ends, onCompletion plays the next downloaded entry after it in the
 * playlist given to setPlaylist, or stops.
 */
package com.welrenor.main.core;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

import com.welrenor.main.adapters.MusicListAdapter;
import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.imslp.DataStorage;

import java.io.IOException;
import java.util.List;

/**
 * The app's one audio player: plays downloaded recordings, keeps a seek bar in step and moves on
 * to the next downloaded recording of the playlist.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    private static final int PROGRESS_INTERVAL = 500;
    private static AudioPlayer sInstance;

    /**
     * True from prepareAsync until onPrepared. While it is set, pause, seeking and progress reads
     * leave the player alone.
     */
    public boolean isPreparing;

    private MediaPlayer mPlayer;
    private PlaylistEntry mEntry;
    private List<PlaylistEntry> mPlaylist;
    private SeekBar mSeekBar;
    private MusicListAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 500 ms only while isPlaying holds, so a pause, a stop or the end of a
     * track ends the loop; pause and onPrepared start it again.
     */
    private final Runnable mProgressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (isPlaying())
            {
                showProgress();
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public static synchronized AudioPlayer getInstance()
    {
        if (sInstance == null)
            sInstance = new AudioPlayer();
        return sInstance;
    }

    public void play(PlaylistEntry entry)
    {
        // Drops the previous player and its progress loop first, so only one recording plays at a
        // time.
        release();
        mEntry = entry;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        try
        {
            mPlayer.setDataSource(DataStorage.getAudioFile(entry).getPath());
        }
        catch (IOException e)
        {
            // A file that cannot be set as the source leaves nothing playing. The adapter is still
            // told, but no playback is logged.
            Log.d("AudioPlayer", "Cannot play " + entry.url + ": " + e);
            release();
            notifyAdapter();
            return;
        }
        isPreparing = true;
        mPlayer.prepareAsync();
        Analytics.setSongBlock(entry);
        Analytics.logSongPlaybackStarted();
        notifyAdapter();
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        isPreparing = false;
        player.start();
        mHandler.post(mProgressUpdater);
        notifyAdapter();
    }

    /**
     * Pauses the playing entry, or resumes a paused one.
     */
    public void pause()
    {
        if (mPlayer == null || isPreparing)
            return;

        if (mPlayer.isPlaying())
        {
            mPlayer.pause();
            Analytics.logSongPlaybackPaused();
        }
        else
        {
            mPlayer.start();
            mHandler.post(mProgressUpdater);
            Analytics.logSongPlaybackStarted();
        }
        notifyAdapter();
    }

    public void stop()
    {
        if (mEntry == null)
            return;
        release();
        Analytics.logSongPlaybackStopped();
        notifyAdapter();
    }

    private void release()
    {
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
        // Clearing the entry makes getEntryUrl return "" and makes stop do nothing until the next
        // play.
        mEntry = null;
        isPreparing = false;
    }

    /**
     * Plays the next downloaded entry of the playlist after the one that ended, if there is one.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        PlaylistEntry next = null;
        if (mPlaylist != null && mEntry != null)
        {
            boolean afterCurrent = false;
            for (PlaylistEntry entry : mPlaylist)
            {
                // The downloaded check comes before the url match, so the entry that just ended is
                // skipped. With A (ended), B (not downloaded), C (downloaded), the next is C.
                if (afterCurrent && entry.isDownloaded())
                {
                    next = entry;
                    break;
                }
                if (entry.url.equals(mEntry.url))
                    afterCurrent = true;
            }
        }

        // Playback stops when there is no playlist, no later downloaded entry, or when the ended
        // entry is not in the playlist.
        if (next == null)
        {
            stop();
            return;
        }
        play(next);
        Analytics.logSongPlaybackNext();
    }

    public boolean isPlaying()
    {
        return mPlayer != null && !isPreparing && mPlayer.isPlaying();
    }

    public String getEntryUrl()
    {
        return mEntry != null ? mEntry.url : "";
    }

    public void setProgressBar(SeekBar seekBar)
    {
        mSeekBar = seekBar;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
            {
                // Only touches by the user seek. Progress set by showProgress also fires this
                // listener and is ignored here.
                if (fromUser && mPlayer != null && !isPreparing)
                    mPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
            }
        });
        // A bar attached mid-playback shows the current position at once rather than at the next
        // refresh.
        if (mPlayer != null && !isPreparing)
            showProgress();
    }

    private void showProgress()
    {
        if (mSeekBar == null)
            return;
        // Both values are in milliseconds, which is why onProgressChanged can pass progress
        // straight to seekTo.
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setProgress(mPlayer.getCurrentPosition());
    }

    public void setPlaylist(List<PlaylistEntry> playlist)
    {
        mPlaylist = playlist;
    }

    public void setCurrentAdapter(MusicListAdapter adapter)
    {
        mAdapter = adapter;
    }

    public void resetAdapter()
    {
        mAdapter = null;
    }

    private void notifyAdapter()
    {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}

