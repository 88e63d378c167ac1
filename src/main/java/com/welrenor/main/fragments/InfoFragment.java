/*
 * Shows the static details of the current Work: title, key, catalogue index with alternate index,
 * and year with place. It waits for no request, so status updates, refreshData and onDataReceived
 * are all no-ops. The list, spinner and message fields of the base are never assigned.
 */
package com.welrenor.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrenor.main.R;

public class InfoFragment extends BaseFragment
{
    private String errorType = "";
    private String message = "Please fix";

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

   @Override
    protected void updateFragmentByStatus()
    {
        //do nothing - we're not waiting for data
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mRequestType is still -1 here, so init only fetches the Work.
        init();
        view = inflater.inflate(R.layout.composition_info, null);
        if (mWork != null)
        {
            ((TextView) view.findViewById(R.id.compositionTitleView)).setText(mWork.title);
            // An empty key hides its label; an empty alternate index or place leaves out its
            // bracket or comma part.
            if (mWork.key.isEmpty())
                view.findViewById(R.id.compositionKey).setVisibility(View.GONE);
            else
                ((TextView) view.findViewById(R.id.compositionKey)).setText(mWork.key);

            ((TextView) view.findViewById(R.id.compositionKV)).setText(mWork.opusIndex + (mWork.altIndex.equals("") ? "" : " (" + mWork.altIndex + ")"));
            ((TextView) view.findViewById(R.id.compositionYearView)).setText(mWork.year + (mWork.place.equals("") ? "" : ", " + mWork.place));
        }

        return view;
    }

    @Override
    protected String getScreenName()
    {
        return "Info";
    }

    @Override
    public void refreshData()
    {

    }

    @Override
    public void onDataReceived(int status, int requestType)
    {
    }
}
