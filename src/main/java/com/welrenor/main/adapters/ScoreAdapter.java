/*
 * Turns each Score into a row of the given layout, styling separator rows and score rows
 * differently and showing at most one mark.
 */
package com.welrenor.main.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrenor.main.R;
import com.welrenor.main.imslp.Score;

import java.util.List;

/**
 * Rows for a work's scores: a separator row shows its heading, a score row its title and pages,
 * marked when it is on the device or under copyright.
 */
public class ScoreAdapter extends ArrayAdapter<Score>
{
    private final int mResource;

    public ScoreAdapter(Context context, int resource, List<Score> scores)
    {
        super(context, resource, scores);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so every view state below is set on each call, including the plain
        // typeface, the transparent background and the empty mark. Otherwise a recycled separator
        // or marked row would carry its look into the next item.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        Score score = getItem(position);

        TextView title = (TextView) row.findViewById(R.id.scoreTitle);
        TextView pages = (TextView) row.findViewById(R.id.scorePages);
        TextView mark = (TextView) row.findViewById(R.id.scoreMark);

        title.setText(score.getTitle());
        title.setTypeface(null, score.isSeparator() ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundResource(score.isSeparator() ? R.color.separator : android.R.color.transparent);
        pages.setText(score.getPagesAndCo());
        pages.setVisibility(score.isSeparator() ? View.GONE : View.VISIBLE);

        // Blocked wins over downloaded: a blocked score shows only the blocked mark.
        if (score.isBlocked())
            mark.setText(R.string.score_blocked);
        else if (score.isDownloaded())
            mark.setText(R.string.score_downloaded);
        else
            mark.setText("");
        // An empty mark takes no space in the row.
        mark.setVisibility(mark.getText().length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }
}
