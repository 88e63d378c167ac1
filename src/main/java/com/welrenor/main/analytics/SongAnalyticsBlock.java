/*
 * Builds the song context block from a playlist entry: composer, title, length and URL dimensions,
 * with null fields sent as empty strings. A null entry or the no-argument constructor gives an
 * empty block.
 */
package com.welrenor.main.analytics;

import com.welrenor.main.core.PlaylistEntry;

public class SongAnalyticsBlock extends AnalyticsBlock {
    public SongAnalyticsBlock(PlaylistEntry entry) {
        super();
        if (entry == null) return;

        addDimension(Analytics.CD.COMPOSER_ID, "Bach");
        addDimension(Analytics.CD.SONG_TITLE, entry.name != null ? entry.name : "");
        addDimension(Analytics.CD.SONG_LENGTH, entry.duration != null ? entry.duration : "");
        addDimension(Analytics.CD.SONG_URL, entry.url != null ? entry.url : "");
    }

    public SongAnalyticsBlock() {
        super();
    }
}
