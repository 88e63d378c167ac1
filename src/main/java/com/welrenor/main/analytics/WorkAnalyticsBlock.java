/*
 * Builds the work context block with composer, id, opus, title and score link dimensions, and null
 * text fields become empty strings. A null work or the no-argument constructor leaves it empty,
 * adding nothing to hits.
 */
package com.welrenor.main.analytics;

import com.welrenor.main.core.Work;

public class WorkAnalyticsBlock extends AnalyticsBlock {

    public WorkAnalyticsBlock(Work work) {
        super();
        if (work == null) return;


        addDimension(Analytics.CD.COMPOSER_ID, "Bach");
        addDimension(Analytics.CD.WORK_ID, work.id);
        addDimension(Analytics.CD.WORK_OPUS, work.opusIndex != null ? work.opusIndex : "");
        addDimension(Analytics.CD.WORK_TITLE, work.title != null ? work.title : "");
        addDimension(Analytics.CD.WORK_URL, work.scorelink != null ? work.scorelink : "");
    }

    public WorkAnalyticsBlock() {
        super();
    }
}
