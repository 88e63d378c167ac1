/*
 * Binds a list of VideoEntry objects to rows that show a title, views count, duration, description
 * and a thumbnail loaded with Glide. When getView first inflates a row, it caches the child views
 * in a ViewHolder stored as the view's tag. When the list passes in a recycled row, getView reads
 * them back from that tag, so findViewById runs once per row view.
 */
package com.welrenor.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrenor.main.R;
import com.welrenor.main.core.VideoEntry;
import com.bumptech.glide.Glide;

import java.util.List;

public class VideoPlaylistAdapter extends BaseAdapter {

  private Context mContext;
  private List<VideoEntry> data;
  private static LayoutInflater inflater = null;

  public VideoPlaylistAdapter(Context context, List<VideoEntry> data) {
    this.mContext = context;
    this.data = data;
    // The inflater is static, and each new adapter overwrites it.
    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    VideoEntry entry = data.get(position);

    TextView topTextView;
    TextView infoLineTextView;
    TextView descriptionTextView;
    ImageView thumbImage;
    TextView videoTime;

    // A null view means there is no row to recycle; the lookups made here are kept so later binds
    // of this view skip findViewById.
    if (view == null) {
      view = inflater.inflate(R.layout.videoplaylist_row, null);

      topTextView = (TextView) view.findViewById(R.id.toptext);
      infoLineTextView = (TextView) view.findViewById(R.id.infoline);
      descriptionTextView = (TextView) view.findViewById(R.id.description_txt);
      thumbImage = (ImageView) view.findViewById(R.id.thumb);
      videoTime = (TextView) view.findViewById(R.id.time);

      ViewHolder holder = new ViewHolder(topTextView, infoLineTextView, descriptionTextView, videoTime, thumbImage);
      view.setTag(holder);

    } else {
      // A recycled view must have come from this adapter, since its tag is cast to ViewHolder
      // without a check.
      ViewHolder holder = (ViewHolder) view.getTag();
      topTextView = holder.mTopText;
      infoLineTextView = holder.mInfoLine;
      descriptionTextView = holder.mDescription;
      videoTime = holder.mTime;
      thumbImage = holder.mThumbnail;
    }

    // Initialize the TextViews with data
    topTextView.setText(entry.title);

    //Get the views count
    String viewsCount = entry.viewsCount;
    infoLineTextView.setText(viewsCount);
    // An empty views count hides the info line instead of leaving a blank line, and viewsCount
    // must not be null. Visibility is set on every bind because a recycled row may have been
    // hidden for an earlier entry.
    infoLineTextView.setVisibility(viewsCount.isEmpty() ? View.GONE : View.VISIBLE);

    //Set time - based on duration Field
    videoTime.setText(entry.duration);

    //Set Description
    descriptionTextView.setText(entry.description);

    //Initialize the ImageView
    // Always loads into the recycled ImageView, which lets Glide replace any load still pending
    // for the row's old entry.
    Glide.with(mContext).load(entry.imageUrl)
        .centerCrop()
        .crossFade()
        .into(thumbImage);

    return view;
  }

  /**
   * Holds one row's child views so they are looked up only once per inflated row.
   */
  public static class ViewHolder {

    public final TextView mTopText;
    public final TextView mInfoLine;
    public final TextView mDescription;
    public final TextView mTime;  //shows the duration
    public final ImageView mThumbnail;

    public ViewHolder(TextView topText, TextView infoLine, TextView description, TextView time, ImageView thumb) {
      this.mTopText = topText;
      this.mInfoLine = infoLine;
      this.mDescription = description;
      this.mTime = time;
      this.mThumbnail = thumb;
    }
  }
}
