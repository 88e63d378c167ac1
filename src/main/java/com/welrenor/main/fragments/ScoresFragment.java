/*
 * Shows the IMSLP score list for the current Work and acts on taps. refreshData loads scores from
 * Database by the work's scorelink on the main thread. A tap on a non-separator row does one of
 * three things: it warns that the file is blocked, opens the downloaded PDF in a viewer, or opens
 * the score's IMSLP index page in a browser. A long press offers delete, re-download and publisher
 * info, depending on the score. These appear in a chooser dialog whose handler maps the chosen
 * label back to its action.
 */
package com.welrenor.main.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenor.main.CompositionActivity;
import com.welrenor.main.R;
import com.welrenor.main.ScoreDownloadActivity;
import com.welrenor.main.adapters.ScoreAdapter;
import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.core.Database;
import com.welrenor.main.imslp.DataStorage;
import com.welrenor.main.imslp.Score;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScoresFragment extends BaseFragment
{
    private ScoreAdapter mAdapter;
    private List<Score> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Set before init so init reads the status of the IMSLP request.
        mRequestType = CompositionActivity.REQUEST_IMSLP;
        init();

        view = inflater.inflate(R.layout.composition_list, null);
        mLoadingText = (TextView) view.findViewById(R.id.message);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        mListView = (ListView)view.findViewById(R.id.list);

        mData = new ArrayList<Score>();
        mAdapter = new ScoreAdapter(getActivity(), R.layout.row, mData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return  onListItemLongClick(parent, view, position, id);
            }
        });

        return view;
    }

    @Override
    public void refreshData()
    {
        // The lookup runs as a posted task on the main looper, so the view is checked inside the
        // task, where it may already be gone.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getView() == null)
                    return;

                // mWork must be set here, since its scorelink is read without a check.
                List<Score> scoreslist = Database.getScoreslist(mWork.scorelink);
                // Null and empty results both show the no-records message.
                if (scoreslist == null)
                    displayNoRecords();

                else if (scoreslist.isEmpty())
                    displayNoRecords();

                else
                {
                    displayListView();
                    // The list is refilled in place because the adapter holds this same instance.
                    mData.clear();
                    mData.addAll(scoreslist);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds the rows on return, so score state changed while the fragment was paused is
        // redrawn.
        mAdapter.notifyDataSetChanged();
    }

    public void onListItemClick(View parent, View v, int position, long id)
    {
        // getItem(position) indexes the adapter's data; separator rows ignore taps.
        Score s = mAdapter.getItem(position);
        if (!s.isSeparator())
        {
            // The score is handed to analytics before the outcome events below are logged.
            Analytics.setScoreBlock(s);
            if (s.isBlocked())
            {
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.filerequestediscopyright), Toast.LENGTH_LONG)
                        .show();
                Analytics.logScoreBlocked();
            }
            else if (s.isDownloaded())
            {
                // A downloaded score opens its local file with whatever app handles PDFs; without
                // one, ActivityNotFoundException is caught and a toast is shown.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = DataStorage.getDownloadedScoreFile(s);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    this.startActivity(intent);
                    Analytics.logScoreViewed();
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.nopdfapp), Toast.LENGTH_LONG)
                                    .show();
                }
            }
            else
            {
                // A score not yet downloaded opens its index page, built from the score ID, with
                // ACTION_VIEW.
                String url = "http://imslp.org/wiki/Special:ImagefromIndex/" + s.getScoreId();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.startActivity(intent);
            }
        }

    }

    private boolean onListItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Analytics gets the score even for a separator row, before the separator check.
        final Score clickedScore = mAdapter.getItem(position);
        Analytics.setScoreBlock(clickedScore);
        if (!clickedScore.isSeparator())
        {
            List<CharSequence> actions = new LinkedList<>();
            // Delete and re-download apply only to a downloaded file, and info only when publisher
            // data exists; with no action the dialog is skipped.
            if (clickedScore.isDownloaded())
            {
                actions.add(getString(R.string.lic_delete));
                actions.add(getString(R.string.lic_redownload));
            }
            if (clickedScore.getPublisherInfo() != null)
            {
                actions.add(getString(R.string.lic_info));
            }
            if (actions.size() > 0)
            {
                // items is captured by the listener so the clicked index maps back to its label.
                final CharSequence[] items = actions.toArray(new CharSequence[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.lic_chooseaction));
                builder.setItems(items, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // Actions are matched by label text, so the three string resources must
                        // differ.
                        if (items[item].equals(getString(R.string.lic_delete)))
                        {
                            Log.i("scoresactivity", "deleting file");
                            DataStorage.deleteDownloadedFile(
                                    getActivity().getApplicationContext(),
                                    clickedScore);
                            // The adapter is notified so the row redraws once the file is gone.
                            mAdapter.notifyDataSetChanged();
                            Analytics.logScoreDeleted();
                        }
                        else if (items[item].equals(getString(R.string.lic_redownload)))
                        {
                            Intent i = new Intent().setClass(getActivity()
                                            .getApplicationContext(),
                                    ScoreDownloadActivity.class);
                            // putExtra requires Score to be Serializable or Parcelable; the score
                            // is passed to the download screen under the key score.
                            i.putExtra("score", clickedScore);
                            startActivity(i);
                            Analytics.logScoreReDownloaded();
                        }
                        else if (items[item].equals(getString(R.string.lic_info)))
                        {
                            // The three placeholders take title, pages and publisher info in that
                            // order; Html.fromHtml turns the heading and paragraphs into styled
                            // text for the dialog.
                            String s = "<h3>%s</h3>"
                                    + "<p><i>%s</i></p>"
                                    + "<p>%s</p>";

                            s = String.format(s,
                                    clickedScore.getTitle(),
                                    clickedScore.getPagesAndCo(),
                                    clickedScore.getPublisherInfo());

                            AlertDialog.Builder infoBuilder = new AlertDialog.Builder(
                                    getActivity());
                            Spanned doc = Html.fromHtml(s);
                            infoBuilder.setMessage(doc);
                            AlertDialog infoDialog = infoBuilder.create();
                            infoDialog.show();
                            Analytics.logScoreInfoViewed();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        // Returning true consumes every long press, even on separators or when no dialog appears,
        // so no click follows.
        return true;
    }

    @Override
    protected String getScreenName()
    {
        return "Score";
    }
}
