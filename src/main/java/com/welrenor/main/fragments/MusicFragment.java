/*
 * Shows the recordings list for the current Work and follows the IMSLP request status. refreshData
 * first asks Database for a playlist by the work's scorelink. Only when that returns null while
 * offline does it fall back to the playlist in DataStorage. initList replaces the adapter's
 * contents on the main thread, and while the fragment is resumed its adapter is registered with
 * the AudioPlayer singleton.
 */
package com.welrenor.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenor.main.CompositionActivity;
import com.welrenor.main.R;
import com.welrenor.main.adapters.MusicListAdapter;
import com.welrenor.main.core.AudioPlayer;
import com.welrenor.main.core.Database;
import com.welrenor.main.core.PlaylistEntry;
import com.welrenor.main.core.Utils;
import com.welrenor.main.imslp.DataStorage;

import java.util.LinkedList;
import java.util.List;

public class MusicFragment extends BaseFragment
{
    private List<PlaylistEntry> mData;
    private MusicListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before init so init reads the status of the IMSLP request.
        mRequestType = CompositionActivity.REQUEST_IMSLP;
        init();

        view = inflater.inflate(R.layout.composition_list, null);
        mLoadingText = (TextView) view.findViewById(R.id.message);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        mListView = (ListView)view.findViewById(R.id.list);

        mData = new LinkedList<>();
        mAdapter = new MusicListAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void refreshData()
    {
        // Status updates can arrive before the view exists; onViewCreated calls this again once it
        // does.
        if (getView() == null)
            return;

        // A work without a scorelink has nothing to look up and shows the no-records message.
        if (mWork != null && !mWork.scorelink.isEmpty())
        {
            LinkedList<PlaylistEntry> playlist;
            if ((playlist = Database.getPlaylist(mWork.scorelink)) != null)
            {
                // An empty playlist shows no records, while null moves on to the offline check;
                // when online and null, the display is left as it was.
                if (playlist.isEmpty())
                    displayNoRecords();
                else
                {
                    displayListView();
                    initList(playlist);
                }
            }
            else if (!Utils.isInternetConnected(getActivity()))
            {
                if (playlist == null && !Utils.isInternetConnected(getActivity()))
                {
                    //try to get it from imslp
                    LinkedList<PlaylistEntry> storedPlaylist;
                    storedPlaylist = DataStorage.getPlaylistForWork(mWork);
                    // Offline with no stored entries shows the no-internet message.
                    if (storedPlaylist.isEmpty())
                        displayNoInternet();
                    else
                    {
                        displayListView();
                        initList(storedPlaylist);
                    }
                }
            }
        }
        else
            displayNoRecords();

    }

    private void initList(final LinkedList<PlaylistEntry> playlist)
    {
        if (getActivity() == null)
            return;

        mHandler.post(new Runnable()
        {
            public void run()
            {
                // mData is the list the adapter holds, so it is refilled in place rather than
                // replaced.
                synchronized (mData)
                {
                    mData.clear();
                    mData.addAll(playlist);
                }
                MusicFragment.this.mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The adapter is handed to the player only between onResume and onPause.
        AudioPlayer.getInstance().resetAdapter();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AudioPlayer.getInstance().setCurrentAdapter(mAdapter);
    }

    @Override
    protected String getScreenName()
    {
        return "Music";
    }
}
