/*
 * Shows playlist entries as rows whose button either opens a web page for the entry or plays audio
 * through the shared AudioPlayer instance. getView compares each entry's url with the player's
 * current entry url. The matching row shows its seek bar and a pause or play icon, and it hands
 * that seek bar to the player. The other rows hide the seek bar and show a download or play icon.
 * Starting a different entry stops the player, plays the new entry with the whole list as its
 * playlist, and redraws every row.
 */
package com.welrenor.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrenor.main.R;
import com.welrenor.main.core.AudioPlayer;
import com.welrenor.main.core.PlaylistEntry;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {

  Activity activity;
  List<PlaylistEntry> data;
  private AudioPlayer mPlayer;
  private static LayoutInflater inflater = null;
  public static View lastDownloadView = null;

  public MusicListAdapter(Activity activity, List<PlaylistEntry> data) {
    this.activity = activity;
    this.mPlayer = AudioPlayer.getInstance();
    this.data = data;
    // The inflater is static, so each new adapter replaces it for all instances.
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
  public View getView(int position, View convertView, ViewGroup parent) {
    View views = convertView;

    final PlaylistEntry entry = data.get(position);

    if (views == null)
      views = inflater.inflate(R.layout.playlist_row, null);

    final TextView text = (TextView) views.findViewById(R.id.toptext);
    text.setText(entry.name);

    //set file type
    TextView txtFileType = (TextView)views.findViewById(R.id.fileType);
    txtFileType.setText(entry.fileType);

    //set duration
    TextView txtDuration = (TextView)views.findViewById(R.id.duration);
    txtDuration.setText(entry.duration);

    //set file size
    TextView txtSize = (TextView)views.findViewById(R.id.filesize);
    txtSize.setText(entry.fileSize);

    final SeekBar seekBar = (SeekBar) views.findViewById(R.id.progress_playback);

    final ImageButton btnPlay = (ImageButton) views.findViewById(R.id.play_button);


    final ImageView imgDownloaded = (ImageView)views.findViewById(R.id.is_downloaded_icon);

    // The downloaded marker depends only on the entry, so it is set again on every bind of a
    // recycled row.
    if (entry.isDownloaded()) {
      imgDownloaded.setVisibility(View.VISIBLE);
    } else {
      imgDownloaded.setVisibility(View.GONE);
    }

    //we set up for playing or downloading
    boolean areUrlEquals = entry.url.equals(mPlayer.getEntryUrl());
    if (areUrlEquals) {
      seekBar.setVisibility(View.VISIBLE);

      // An entry that is still preparing already shows the pause icon, so the button follows the
      // requested state and not only actual playback.
      if (mPlayer.isPlaying() || mPlayer.isPreparing) {
        btnPlay.setImageResource(R.drawable.player_pause);
      } else {
        btnPlay.setImageResource(R.drawable.player_play);
      }

      // Rows are recycled, so the view showing the current entry can change on scroll; giving the
      // player this row's seek bar on each bind points it at the one now on screen.
      this.mPlayer.setProgressBar(seekBar);
    } else {
      seekBar.setVisibility(View.GONE);

      // A row that is neither current nor downloaded shows the download icon, because a click on
      // it opens a page instead of playing.
      if (!entry.isDownloaded()) {
        btnPlay.setImageResource(R.drawable.player_download);
      } else {
        btnPlay.setImageResource(R.drawable.player_play);
      }
    }

    //Btn is for playing or downloading
    btnPlay.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!entry.isDownloaded()) {
          //not loaded - redirect the user to download manually
          String url = "http://imslp.org/wiki/" + entry.url;
          // The address is the wiki base with entry.url appended, so here url is used as a page
          // path and not as a full address.
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(url));
          activity.startActivity(i);

        } else {
          //it is downloaded we play it - or pause it

          if (entry.url.equals(mPlayer.getEntryUrl())) {
            // Clicking the entry the player already holds calls pause instead of starting it
            // again.
            mPlayer.pause();
          } else {
            seekBar.setVisibility(View.VISIBLE);
            btnPlay.setImageResource(R.drawable.player_pause);

            // The old track is stopped before the player gets this seek bar and the new entry; the
            // icon and seek bar above change at once, without waiting for a rebind.
            mPlayer.stop();
            mPlayer.setProgressBar(seekBar);
            mPlayer.play(entry);
            mPlayer.setPlaylist(data);

            // Rebinding every row hides the seek bar and resets the icon on the row that was
            // current before.
            notifyDataSetChanged();
          }
        }
      }
    });

    return views;
  }
}
