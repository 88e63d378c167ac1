/*
 * Base for the composition screen's tab fragments, which show a list, a spinner or a message
 * depending on the status of a data request. init reads the Work from the host, which must be a
 * CompositionActivity. When a subclass has set mRequestType beforehand, init also reads that
 * request's current status. Both onViewCreated and onDataReceived route the status to
 * updateFragmentByStatus. Subclasses must assign mListView, mLoadingText and mProgressBar before
 * any display method runs.
 */
package com.welrenor.main.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenor.main.CompositionActivity;
import com.welrenor.main.R;
import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.Work;

public abstract class BaseFragment extends Fragment
{
    protected Work mWork;
    protected Handler mHandler;
    protected int mRequestType;
    protected ListView mListView;
    protected TextView mLoadingText;
    protected ProgressBar mProgressBar;
    protected int mRequestStatus;

    protected int NO_ITEMS_RESOURCE = R.string.noAudios;
    protected View view;

    public BaseFragment()
    {
        // -1 marks a fragment that tracks no request, so init skips the status lookup.
        mRequestType = -1;
    }

    protected void init()
    {
        mWork = ((CompositionActivity) getActivity()).mWork;
        mHandler = new Handler(Looper.getMainLooper());
        if (mRequestType != -1)
        {
            SparseArray<Integer> rs = ((CompositionActivity) getActivity()).getRequestsStatuses();
            // With no status array from the activity the status defaults to 400, which shows the
            // spinner.
            mRequestStatus = rs != null ? rs.get(mRequestType) : 400;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        updateFragmentByStatus();
    }

    protected void displayNoRecords()
    {
        showPlaylist(false);
        showSpinner(false);
        showLoadingText(getString(NO_ITEMS_RESOURCE));
    }

    protected void displayListView()
    {
        showPlaylist(true);
        showSpinner(false);
        showLoadingText("");
    }

    protected void displayNoInternet()
    {
        showPlaylist(false);
        showSpinner(false);
        showLoadingText(getString(R.string.no_internet_message));
    }

    protected void displaySpinner()
    {
        showPlaylist(false);
        showSpinner(true);
        showLoadingText("");
    }

    protected void showSpinner(boolean toShow)
    {
        mProgressBar.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    protected void showPlaylist(boolean toShow)
    {
        mListView.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    protected void showLoadingText(String text)
    {
        mLoadingText.setText(text);
        // An empty text hides the message view instead of showing a blank line.
        mLoadingText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void onDataReceived(int status, int requestType)
    {
        //after init, this type is set
        if (requestType != mRequestType)
            return;

        // Storing the status lets onViewCreated reapply it if the view is created later.
        mRequestStatus = status;
        updateFragmentByStatus();
    }

    protected void updateFragmentByStatus()
    {
        // 200 and 300 load the data, 400 and 100 show the spinner, and any other code leaves the
        // views unchanged.
        switch (mRequestStatus)
        {
            case 200:
            case 300:
                refreshData();
                break;

            case 400:
            case 100:

                displaySpinner();
                break;

            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // mWork is null until init runs, so no screen view is logged before then.
        if (isVisibleToUser && mWork != null)
        {
            Analytics.logScreenView("/composition/" + getScreenName());
        }
    }

    protected abstract String getScreenName();
    public abstract void refreshData();
}
