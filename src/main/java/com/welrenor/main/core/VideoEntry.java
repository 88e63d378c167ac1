package com.welrenor.main.core;

/**
 * One video found on YouTube; url is the video id.
 */
public class VideoEntry
{
    public String title;
    public String description;
    public String imageUrl;
    /**
     * Holds the video id, not a full URL; VideosFragment passes it on as EXTRA_VIDEO_ID.
     */
    public String url;
    public String duration;
    public String viewsCount;
}
