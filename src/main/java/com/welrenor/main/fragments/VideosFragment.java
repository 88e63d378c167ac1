/*
 * Shows a work's videos in the shared composition list layout. refreshData fills the list from
 * CompositionActivity's videos, and a tapped row opens VideoActivity with that entry's video id.
 * onCreateView sets the request type and the empty-list text before init. mData is the same list
 * object the adapter reads, so refreshData changes it in place and then notifies the adapter.
 */
package com.welrenor.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenor.main.CompositionActivity;
import com.welrenor.main.R;
import com.welrenor.main.VideoActivity;
import com.welrenor.main.adapters.VideoPlaylistAdapter;
import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.VideoEntry;

import java.util.LinkedList;
import java.util.List;

/**
 * The work's videos from the videos request; a row opens the video screen.
 */
public class VideosFragment extends BaseFragment
{
    private List<VideoEntry> mData;
    private VideoPlaylistAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both inherited fields are set before init, so they are already in place when it runs.
        mRequestType = CompositionActivity.REQUEST_VIDEOS;
        NO_ITEMS_RESOURCE = R.string.noVideos;
        init();

        view = inflater.inflate(R.layout.composition_list, null);
        mLoadingText = (TextView) view.findViewById(R.id.message);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mListView = (ListView) view.findViewById(R.id.list);

        mData = new LinkedList<>();
        mAdapter = new VideoPlaylistAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id)
            {
                // The position indexes mData directly, which holds because mData is the list the
                // adapter was built on.
                VideoEntry entry = mData.get(position);
                Analytics.setVideoBlock(entry);
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra(VideoActivity.EXTRA_VIDEO_ID, entry.url);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void refreshData()
    {
        // Before onCreateView has made the view there are no widgets to fill, so the call does
        // nothing.
        if (getView() == null)
            return;

        LinkedList<VideoEntry> videos = ((CompositionActivity) getActivity()).getVideos();
        // The activity's result can mean three things: null shows the no-internet message, an
        // empty list shows the no-videos text, and anything else fills the list.
        if (videos == null)
            displayNoInternet();
        else if (videos.isEmpty())
            displayNoRecords();
        else
        {
            displayListView();
            // Clearing and refilling keeps the list object the adapter was built with; assigning a
            // new list to mData would leave the adapter showing the old one.
            mData.clear();
            mData.addAll(videos);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getScreenName()
    {
        return "Videos";
    }
}
