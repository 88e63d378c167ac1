package com.welrenor.main.imslp;

import java.io.Serializable;

/**
 * One score file of an IMSLP work page, or a separator standing for one of the page's headings.
 */
public class Score implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String mTitle;
    private final String mFileName;
    private final String mPages;
    private final String mPublisherInfo;
    private final String mCopyright;
    private final boolean mSeparator;

    private Score(String title, String fileName, String pages, String publisherInfo, String copyright, boolean separator)
    {
        mTitle = title;
        mFileName = fileName;
        mPages = pages;
        mPublisherInfo = publisherInfo;
        mCopyright = copyright;
        mSeparator = separator;
    }

    public static Score separator(String heading)
    {
        return new Score(heading, "", "", null, "", true);
    }

    public static Score file(String description, String fileName, String pages, String publisherInfo, String copyright)
    {
        return new Score(description, fileName, pages, publisherInfo, copyright, false);
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getFileName()
    {
        return mFileName;
    }

    /**
     * The number after "IMSLP" in the file name, as Special:ImagefromIndex takes it.
     */
    public String getScoreId()
    {
        // "IMSLP01234-Bach.pdf" gives "01234", leading zeros kept; a name not starting with IMSLP
        // and digits comes back unchanged.
        return mFileName.replaceAll("^IMSLP(\\d+).*$", "$1");
    }

    public String getPagesAndCo()
    {
        // "1" shows as "1 pp."; an empty page count shows nothing.
        return mPages.isEmpty() ? "" : mPages + " pp.";
    }

    public String getPublisherInfo()
    {
        return mPublisherInfo;
    }

    public boolean isSeparator()
    {
        return mSeparator;
    }

    /**
     * A score whose copyright is given as anything but Public Domain may not be downloaded.
     */
    public boolean isBlocked()
    {
        return !mCopyright.isEmpty() && !mCopyright.equalsIgnoreCase("Public Domain");
    }

    public boolean isDownloaded()
    {
        // A separator's empty file name would resolve to the Downloads folder itself, which
        // exists, so separators are excluded first.
        return !mSeparator && DataStorage.getDownloadedScoreFile(this).exists();
    }
}
