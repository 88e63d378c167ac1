/*
 * Builds the video context block with composer, video title and URL dimensions, and null fields
 * become empty strings. A null entry or no-argument construction leaves it empty.
 */
package com.welrenor.main.analytics;

import com.welrenor.main.core.VideoEntry;

public class VideoAnalyticsBlock extends AnalyticsBlock {

    public VideoAnalyticsBlock(VideoEntry entry) {
        super();
        if (entry == null) return;

        addDimension(Analytics.CD.COMPOSER_ID, "Bach");
        addDimension(Analytics.CD.YOUTUBE_TITLE, entry.title!= null? entry.title:"");
        addDimension(Analytics.CD.YOUTUBE_URL, entry.url!= null? entry.url:"");
    }

    public VideoAnalyticsBlock() {
        super();
    }
}
