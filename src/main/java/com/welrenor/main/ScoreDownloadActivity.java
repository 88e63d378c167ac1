/*
 * Fetches the score named by the "score" extra on a worker thread. It streams the score into a
 * part file beside its final place in the downloads folder and posts each buffer's byte count to
 * the progress bar. Once the file has been renamed into place, it logs the download and closes the
 * screen. Any IOException instead hides the bar and shows the no-internet message.
 */
package com.welrenor.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenor.main.analytics.Analytics;
import com.welrenor.main.imslp.DataStorage;
import com.welrenor.main.imslp.Score;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the score of the "score" extra from IMSLP into the Downloads folder, showing its
 * progress, and closes when the file is there.
 */
public class ScoreDownloadActivity extends BaseActivity
{
	private static final String DOWNLOAD_URL = "http://imslp.org/wiki/Special:ImagefromIndex/";

	private ProgressBar mProgressBar;
	private TextView mStatus;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_download);
		if (needRestart)
		{
			restartApp();
			return;
		}

		final Score score = (Score) getIntent().getSerializableExtra("score");
		mHandler = new Handler(Looper.getMainLooper());
		mProgressBar = (ProgressBar) findViewById(R.id.downloadProgress);
		mStatus = (TextView) findViewById(R.id.downloadStatus);
		mStatus.setText(getString(R.string.downloading, score.getTitle()));

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					download(score);
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Analytics.logScoreDownloaded();
							finish();
						}
					});
				}
				catch (IOException e)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mProgressBar.setVisibility(View.GONE);
							mStatus.setText(R.string.no_internet_message);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Writes to a part file first, so that a broken download never looks like a downloaded score.
	 */
	private void download(Score score) throws IOException
	{
		// The score id is appended to the fixed IMSLP path to form the request.
		HttpURLConnection connection = (HttpURLConnection) new URL(DOWNLOAD_URL + score.getScoreId()).openConnection();
		try
		{
			// Any answer other than 200 is an error, so an error page is never saved as a score.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("IMSLP answered " + connection.getResponseCode());

			// This is -1 when the server sends no length.
			final int length = connection.getContentLength();
			File target = DataStorage.getDownloadedScoreFile(score);
			File part = new File(target.getPath() + ".part");
			// Creates the folder before opening the part file, which would fail if the folder were
			// missing.
			target.getParentFile().mkdirs();

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int read;
			int total = 0;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
				total += read;
				// A final copy of the running total, for the posted runnable.
				final int done = total;
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// For a 100000-byte score, after the first 8192 bytes the bar reads 8192
						// of 100000. With a length of -1 the maximum follows the bytes read, so
						// the bar shows full.
						mProgressBar.setMax(Math.max(length, done));
						mProgressBar.setProgress(done);
					}
				});
			}
			out.close();
			in.close();
			// The part file is renamed only after the whole body is read and both streams are
			// closed.
			if (!part.renameTo(target))
				throw new IOException("Cannot write " + target);
		}
		finally
		{
			connection.disconnect();
		}
	}

	@Override
	protected String getScreenName()
	{
		return "/score_download";
	}
}
