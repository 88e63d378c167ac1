/*
 * Builds the score context block with composer, score title and score id dimensions. A null score
 * or the no-argument constructor gives an empty block.
 */
package com.welrenor.main.analytics;

import com.welrenor.main.imslp.Score;

public class ScoreAnalyticsBlock extends AnalyticsBlock {
    public ScoreAnalyticsBlock(Score score) {
        super();
        if (score == null) return;

        addDimension(Analytics.CD.COMPOSER_ID, "Bach");
        addDimension(Analytics.CD.SCORE_TITLE, score.getTitle());
        addDimension(Analytics.CD.SCORE_URL, score.getScoreId());

    }

    public ScoreAnalyticsBlock() {
        super();
    }
}
