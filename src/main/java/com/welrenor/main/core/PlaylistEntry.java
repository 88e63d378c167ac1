package com.welrenor.main.core;

import com.welrenor.main.imslp.DataStorage;

/**
 * One recording of a work on IMSLP; url is its file page, "File:" and the file name.
 */
public class PlaylistEntry
{
    public String name = "";
    public String url = "";
    public String fileType = "";
    public String duration = "";
    public String fileSize = "";

    /**
     * Checks the file on every call, so it reflects downloads made since; each call touches the
     * disk.
     */
    public boolean isDownloaded()
    {
        return DataStorage.getAudioFile(this).exists();
    }
}
