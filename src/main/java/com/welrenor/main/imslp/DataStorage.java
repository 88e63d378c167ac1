package com.welrenor.main.imslp;

import android.content.Context;
import android.os.Environment;

import com.welrenor.main.core.PlaylistEntry;
import com.welrenor.main.core.Work;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Where IMSLP files land on the device: the public Downloads folder, where the browser saves what
 * the app sends it to.
 */
public class DataStorage
{
    private static final String[] AUDIO_TYPES = { ".mp3", ".ogg", ".flac", ".wav", ".m4a" };

    public static File getFolder()
    {
        // A shared public folder: files outlive the app, and deleting or renaming them outside it
        // changes what the app finds.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getDownloadedScoreFile(Score score)
    {
        return new File(getFolder(), score.getFileName());
    }

    public static boolean deleteDownloadedFile(Context context, Score score)
    {
        return getDownloadedScoreFile(score).delete();
    }

    public static File getAudioFile(PlaylistEntry entry)
    {
        // Playlist urls carry a "File:" prefix; only a leading one is removed, so "File:a.mp3"
        // maps to Downloads/a.mp3.
        return new File(getFolder(), entry.url.replaceFirst("^File:", ""));
    }

    /**
     * The downloaded recordings of a work: audio files whose names hold its catalogue number
     * without spaces (BWV1007 for "BWV 1007").
     */
    public static LinkedList<PlaylistEntry> getPlaylistForWork(Work work)
    {
        LinkedList<PlaylistEntry> playlist = new LinkedList<>();
        // Plain substring match on the number without spaces: "BWV 1007" looks for "BWV1007" in
        // file names.
        String index = work.opusIndex.replace(" ", "");
        File[] files = getFolder().listFiles();
        // listFiles returns null when the folder is missing or unreadable; that reads as no
        // recordings.
        if (files == null)
            return playlist;
        // All files share one parent, so sorting by path puts the playlist in file-name order.
        Arrays.sort(files);

        for (File file : files)
        {
            if (file.getName().contains(index) && isAudio(file.getName()))
            {
                PlaylistEntry entry = new PlaylistEntry();
                entry.name = file.getName();
                entry.url = "File:" + file.getName();
                entry.fileType = fileType(file.getName());
                // 1048576 bytes per MB: 3,250,586 bytes shows as "3.1 MB"; the number follows the
                // default locale.
                entry.fileSize = String.format("%.1f MB", file.length() / 1048576.0);
                playlist.add(entry);
            }
        }
        return playlist;
    }

    static boolean isAudio(String fileName)
    {
        for (String type : AUDIO_TYPES)
            if (fileName.toLowerCase().endsWith(type))
                return true;
        return false;
    }

    /**
     * The file's extension in capitals, "MP3" for "a.mp3".
     */
    static String fileType(String fileName)
    {
        int dot = fileName.lastIndexOf('.');
        // No dot, or a trailing dot as in "a.", gives an empty type.
        return dot < 0 ? "" : fileName.substring(dot + 1).toUpperCase();
    }
}
