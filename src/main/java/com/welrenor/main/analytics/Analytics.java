/*
 * Sends Google Analytics hits for screen views and for song, video, score, search and other user
 * events, and records the last screen name in Crashlytics. Static state holds one tracker and four
 * current context blocks (work, song, video, score). Callers replace a block through its set
 * method when the user moves to a new item, and each log method merges the relevant blocks' custom
 * dimensions into its hit before sending. initializeTracker has to run first, because the event
 * methods send through mAnalyticsTracker without checking it. The nested constants give the
 * category, action, dimension index and screen names used in hits.
 */
package com.welrenor.main.analytics;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Log;

import com.welrenor.main.R;
import com.welrenor.main.core.PlaylistEntry;
import com.welrenor.main.core.VideoEntry;
import com.welrenor.main.core.Work;
import com.welrenor.main.imslp.Score;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics{

    /**
     * Custom dimension slot indexes 1 through 13, used both as keys in AnalyticsBlock dimension
     * arrays and as the index argument of setCustomDimension.
     */
    public static class CD {
        public static final int COMPOSER_ID = 1;

        public static final int WORK_ID = 2;
        public static final int WORK_TITLE = 3;
        public static final int WORK_OPUS = 4;
        public static final int WORK_URL = 5;

        public static final int SONG_TITLE = 6;
        public static final int SONG_URL = 7;
        public static final int SONG_LENGTH = 8;

        public static final int YOUTUBE_TITLE = 9;
        public static final int YOUTUBE_URL = 10;
        public static final int SEARCH_REQUEST = 11;

        public static final int SCORE_TITLE = 12;
        public static final int SCORE_URL = 13;
    }



    /**
     * Lint-only restriction: parameters annotated EventCategory are checked against the CATEGORY
     * strings below.
     */
    @StringDef({CATEGORY.ABOUT, CATEGORY.INFO, CATEGORY.SEARCH, CATEGORY.SONG, CATEGORY.VIDEOS, CATEGORY.OTHER, CATEGORY.SCORES})
    public @interface EventCategory {
    }

    public static class CATEGORY {
        public static final String ABOUT = "About";
        public static final String INFO = "Info";
        public static final String SEARCH = "Search";
        public static final String SONG = "Songs";
        public static final String VIDEOS = "Videos";
        public static final String OTHER = "Other";
        public static final String SCORES = "Scores";
    }

    /**
     * Lint-only restriction: parameters annotated EventAction are checked against the ACTION
     * strings below.
     */
    @StringDef({ACTION.COMPOSER_INFO, ACTION.APP_INFO, ACTION.SOCIAL, ACTION.ANOTHER_APPS,
            ACTION.SORTING, ACTION.SEARCH, ACTION.PLAYBACK, ACTION.DOWNLOAD, ACTION.CUSTOM, ACTION.INFO})
    public @interface EventAction {
    }

    public static class ACTION {
        public static final String COMPOSER_INFO = "Composer Info";
        public static final String APP_INFO = "App Info";
        public static final String SOCIAL = "Social";
        public static final String ANOTHER_APPS = "Another Apps";
        public static final String SORTING = "Sorting";
        public static final String SEARCH = "Search";
        public static final String PLAYBACK = "Playback";
        public static final String DOWNLOAD = "Download";
        public static final String CUSTOM = "Custom";
        public static final String INFO = "Info";
    }

    /**
     * Lint-only restriction: parameters annotated CustomDimension are checked against the CD
     * indexes.
     */
    @IntDef({CD.COMPOSER_ID, CD.WORK_ID, CD.WORK_TITLE, CD.WORK_OPUS, CD.WORK_URL, CD.SONG_TITLE,
            CD.SONG_URL, CD.SONG_LENGTH, CD.YOUTUBE_TITLE, CD.YOUTUBE_URL, CD.SEARCH_REQUEST,
            CD.SCORE_TITLE, CD.SCORE_URL})
    public @interface CustomDimension {
    }

    /**
     * Stays null until createNewTracker finds a non-empty tracking id, and the event methods
     * dereference it directly.
     */
    private static Tracker mAnalyticsTracker;
    /**
     * Current context blocks merged into hits. Each holds null before the first initializeTracker,
     * then an empty block, and is replaced by the set methods (the work block also by
     * logSearchClick).
     */
    private static AnalyticsBlock mSongBlock;
    private static AnalyticsBlock mVideoBlock;
    private static AnalyticsBlock mWorkBlock;
    private static AnalyticsBlock mScoreBlock;

    /**
     * Last screen name actually sent, so logScreenView can drop an immediate repeat. It is set to
     * the empty string on first initialization.
     */
    private static String mPreviousScreenName;



    //--------Different entities screen names:

    public final static String SCREEN_STARTUP = "/startup";
    public final static String SCREEN_COMPOSER = "/composer";
    public final static String SCREEN_COMPOSITION = "/composition";
    public final static String SCREEN_VIDEO = "/video";
    public final static String SCREEN_ABOUT = "/about";
    public final static String SCREEN_APPS = "/apps";
    public final static String SCREEN_COMPOSER_INFO = "/composer_info";
    public final static String SCREEN_SEARCH = "/search";
    public final static String SCREEN_SCORE_DOWNLOAD = "/score_download";

    private static Context mContext;

    /**
     * An empty tracking id leaves mAnalyticsTracker unchanged, which is null on a first run, so no
     * hits can be sent. In every case all four blocks are reset to empty ones, dropping any work,
     * song, video or score context set earlier.
     */
    private static void createNewTracker(Context context) {
        String trackingId = context.getString(R.string.ga_trackingId);
        if (!TextUtils.isEmpty(trackingId)) {
            mAnalyticsTracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(trackingId);
            mAnalyticsTracker.enableAdvertisingIdCollection(true);
            mAnalyticsTracker.enableExceptionReporting(true);
            Log.v("gatracker", "new tracker id is: " + trackingId);
        }
        mSongBlock = new SongAnalyticsBlock();
        mVideoBlock = new VideoAnalyticsBlock();
        mWorkBlock = new WorkAnalyticsBlock();
        mScoreBlock = new ScoreAnalyticsBlock();
    }


    /**
     * On the first call (no tracker yet) this clears the opt-out and dry-run flags on the shared
     * GoogleAnalytics instance so hits are really dispatched, then creates the tracker and resets
     * the screen memory. Later calls only rebuild the tracker and blocks, keeping
     * mPreviousScreenName, so the last screen is still suppressed. With an empty tracking id the
     * tracker stays null and every call takes the first branch again.
     */
    public static void initializeTracker(Context context) {
        if (mAnalyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            analytics.setAppOptOut(false);
            analytics.setDryRun(false);
            createNewTracker(context);
            mPreviousScreenName = "";
            mContext = context;
        } else {
            createNewTracker(context);
        }
    }


    /**
     * Each set method replaces its block with one built from the entity. A null argument yields an
     * empty block, so later hits carry no fields for it.
     */
    public static void setSongBlock(PlaylistEntry entry) {
        mSongBlock = new SongAnalyticsBlock(entry);
    }

    public static void setVideoBlock(VideoEntry entry) {
        mVideoBlock = new VideoAnalyticsBlock(entry);
    }

    public static void setWorkBlock(Work work) {
        mWorkBlock = new WorkAnalyticsBlock(work);
    }

    public static void setScoreBlock(Score score) {
        mScoreBlock = new ScoreAnalyticsBlock(score);
    }


    public static Tracker getTracker() {
        return mAnalyticsTracker;
    }

    private static void logCrashlytics(String tag, String msg){
        Crashlytics.log(1, tag, msg);
    }


    /**
     * Every event built here carries event value 1.
     */
    private static HitBuilders.EventBuilder createEvent(@EventCategory String category, @EventAction String action) {
        return new HitBuilders.EventBuilder(category, action).setValue(1);
    }

    private static HitBuilders.TimingBuilder createTimingEvent(String category, String name, long value) {
        return new HitBuilders.TimingBuilder(category, name, value);
    }

    private static HitBuilders.AppViewBuilder createAppViewEvent() {
        return new HitBuilders.AppViewBuilder();
    }


    /**
     * Sets a User ID value on the Google Analytics requests.
     */
    public static void setProfileID(String account) {
        // Sets the User ID parameter on the tracker itself, so every later hit from this tracker
        // carries the account. This requires a tracker to exist.
        mAnalyticsTracker.set("&uid", account);
    }

    /**
     * Current time as milliseconds since the epoch, written as a decimal string.
     */
    private static String getTimeStampMetric() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * A name equal to the previous one sends nothing, so repeated calls from the same screen count
     * once. mPreviousScreenName only advances when a hit was sent, so with no tracker every call
     * passes the check. screenName must be non-null because equals is called on it. The
     * Crashlytics key is set on every call, repeats included.
     */
    public static void logScreenView(String screenName) {
        if (!screenName.equals(mPreviousScreenName)) {
            Tracker tracker = mAnalyticsTracker;
            if (tracker != null) {
                tracker.setScreenName(screenName);
                HitBuilders.AppViewBuilder eventTracker = createAppViewEvent();

                // All four blocks are merged, and a null or empty block adds nothing.
                addInfo(eventTracker, mWorkBlock, mVideoBlock, mSongBlock, mScoreBlock);

                mAnalyticsTracker.send(eventTracker.build());
                mPreviousScreenName = screenName;
            }
        }
        Crashlytics.setString("Last screen view", screenName);
    }

    /**
     * The four song playback methods differ only in label (Play, Pause, Stop, Next) and carry the
     * work and song context, not video or score.
     */
    public static void logSongPlaybackStarted() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SONG, Analytics.ACTION.PLAYBACK).setLabel("Play");
        addInfo(eventTracker, mWorkBlock, mSongBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logSongPlaybackPaused() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SONG, Analytics.ACTION.PLAYBACK).setLabel("Pause");
        addInfo(eventTracker, mWorkBlock, mSongBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logSongPlaybackStopped() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SONG, Analytics.ACTION.PLAYBACK).setLabel("Stop");
        addInfo(eventTracker, mWorkBlock, mSongBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logSongPlaybackNext() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SONG, Analytics.ACTION.PLAYBACK).setLabel("Next");
        addInfo(eventTracker, mWorkBlock, mSongBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }


    //Videos telemetry.------------------------------------
    public static void logVideoPlaybackStarted() {
        // Video events carry the work and video context only.
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.VIDEOS, Analytics.ACTION.PLAYBACK).setLabel("Play");
        addInfo(eventTracker, mWorkBlock, mVideoBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    //Score downloader telemetry.-------------------------
    public static void logScoreDownloaded() {
        // Score events carry the work and score context. Under DOWNLOAD, labels tell downloaded,
        // re-downloaded and deleted apart. Under INFO, they tell info viewed, score viewed and
        // blocked apart.
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.DOWNLOAD).setLabel("Downloaded");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logScoreReDownloaded() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.DOWNLOAD).setLabel("Re-Downloaded");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logScoreDeleted() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.DOWNLOAD).setLabel("Deleted");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logScoreInfoViewed() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.INFO).setLabel("Info Viewed");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logScoreViewed() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.INFO).setLabel("Score Viewed");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logScoreBlocked() {
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SCORES, ACTION.INFO).setLabel("Score Blocked");
        addInfo(eventTracker, mWorkBlock, mScoreBlock);
        mAnalyticsTracker.send(eventTracker.build());
    }


    //Search telemetry.------------------------------------
    public static void logSearch(String request) {

        // No context block is merged: the hit has only the fixed composer and the raw request
        // text, even when a work block is set.
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SEARCH, Analytics.ACTION.SEARCH).setLabel("Searched")
                .setCustomDimension(CD.COMPOSER_ID, "Bach")
                .setCustomDimension(CD.SEARCH_REQUEST, request);


        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logSearchClick(String request, Work work) {
        // Replaces the shared work block with the clicked work. Later screen views and song, video
        // and score events then carry this work until another set call or initializeTracker
        // replaces it.
        mWorkBlock = new WorkAnalyticsBlock(work);

        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.SEARCH, Analytics.ACTION.SEARCH).setLabel("Search result click")
                .setCustomDimension(CD.COMPOSER_ID, "Bach")
                .setCustomDimension(CD.SEARCH_REQUEST, request);

        addInfo(eventTracker, mWorkBlock);

        mAnalyticsTracker.send(eventTracker.build());


    }


    //Other events telemetry.---------------------------
    public static void logAboutEvent(String action, String label) {
        // About, other and info events carry only the fixed composer dimension plus the caller's
        // action and label, with no block context.
        HitBuilders.EventBuilder eventTracker = createEvent(CATEGORY.ABOUT, action).setLabel(label)
                .setCustomDimension(CD.COMPOSER_ID, "Bach");
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logOtherEvent(String action, String label) {
        HitBuilders.EventBuilder eventTracker = createEvent(Analytics.CATEGORY.OTHER, action).setLabel(label)
                .setCustomDimension(CD.COMPOSER_ID, "Bach");
        mAnalyticsTracker.send(eventTracker.build());
    }

    public static void logInfoEvent(String action, String label) {
        HitBuilders.EventBuilder eventTracker = createEvent(Analytics.CATEGORY.INFO, action).setLabel(label)
                .setCustomDimension(CD.COMPOSER_ID, "Bach");
        mAnalyticsTracker.send(eventTracker.build());
    }


    /**
     * Blocks are applied in argument order, and null entries are skipped, for example every block
     * before the first initializeTracker. Each block sets COMPOSER_ID to the same value, so the
     * order does not change it.
     */
    public static void addInfo(HitBuilders.EventBuilder builder, AnalyticsBlock... analyticsBlocks) {
        for (AnalyticsBlock block : analyticsBlocks) {
            if (block != null) block.addInfo(builder);
        }
    }

    /**
     * Same merge for screen-view hits, skipping null blocks.
     */
    public static void addInfo(HitBuilders.AppViewBuilder builder, AnalyticsBlock... analyticsBlocks) {
        for (AnalyticsBlock block : analyticsBlocks) {
            if (block != null) block.addInfo(builder);
        }
    }
}
