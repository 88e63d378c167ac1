/*
 * Wraps the YouTube Data API client to find videos for a set of keywords and turn them into
 * VideoEntry objects for display. The constructor prepares one search query, limited to
 * high-definition videos and returning only video IDs, and search reuses it by setting a new q for
 * each keyword. search then removes repeated IDs and fetches title, description, thumbnail,
 * duration and view count for all remaining IDs in a single videos request. It formats the
 * duration and view count into short display strings.
 */
package com.welrenor.main.core;

import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoStatistics;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class YoutubeConnector
{
    private YouTube youtube;
    private YouTube.Search.List query;
    private static final long MAX_RESULTS = 20;

    public YoutubeConnector()
    {
        // The request initializer adds nothing to requests; the root URL can be replaced through
        // the youtube.rootUrl system property, else the library default is used.
        youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer()
        {
            @Override
            public void initialize(HttpRequest request) throws IOException
            {

            }
        }).setRootUrl(System.getProperty("youtube.rootUrl", YouTube.DEFAULT_ROOT_URL)).setApplicationName("com.welrenor.bach").build();

        try
        {
            // If building the query throws, the error is only logged and query stays null.
            this.query = this.youtube.search().list("id");
            this.query.setKey("YOUR_API_KEY");
            this.query.setType("video");
            this.query.setVideoDefinition("high");
            this.query.setMaxResults(MAX_RESULTS);
            // The field mask keeps only each result's video ID, and at most 20 results come back
            // per keyword.
            this.query.setFields("items(id/videoId)");
        } catch (IOException e)
        {
            Log.d("YC", "Could not initialize: " + e);
        }
    }
    public LinkedList<VideoEntry> search(String keywords)
    {
        try
        {
            //1st get IDs
            String[] allKeywords = keywords.split("~");
            // Keywords are separated by ~ and each runs its own search; for a~b two searches run
            // and up to 40 results are gathered before deduplication.
            List<SearchResult> searchResults = new LinkedList<>();

            for (String searchString : allKeywords)
            {
                query.setQ(searchString);
                SearchListResponse response = query.execute();
                searchResults.addAll(response.getItems());
            }

            // IDs are deduplicated before the details request so each video appears once in the
            // output.
            filterDuplicates(searchResults);

            //2nd search through the list
            List<Video> videoResults = createVideoQuery(searchResults).execute().getItems();

            //3rd create videoEntries
            LinkedList<VideoEntry> results = new LinkedList<>();
            // Entries keep the order of the videos response, and each field read below matches one
            // path named in the details field mask.
            for (Video result : videoResults)
            {
                VideoEntry item = new VideoEntry();
                item.title = result.getSnippet().getTitle();
                item.description = result.getSnippet().getDescription();
                item.imageUrl = result.getSnippet().getThumbnails().getMedium().getUrl();
                item.url = result.getId();
                item.duration = isoToNormal(result.getContentDetails().getDuration());
                item.viewsCount = bigIntToViews(result.getStatistics());
                results.add(item);
            }

            return results;
        } catch (IOException e)
        {
            Log.d("YC", "Could not search: " + e);
            // An IOException from either request ends in a null result, so callers must check for
            // null.
            return null;
        }
    }

    //remove videos that are the same
    private void filterDuplicates(List<SearchResult> searchResults)
    {
        // The first occurrence of each ID is kept and later ones are removed in place through the
        // iterator.
        Set<String> uniqueIds = new HashSet<>();
        for (Iterator<SearchResult> it = searchResults.iterator(); it.hasNext(); )
        {
            SearchResult result = it.next();
            String id = result.getId().getVideoId();

            if (uniqueIds.contains(id))
                it.remove();
            else
                uniqueIds.add(id);
        }
    }

    private YouTube.Videos.List createVideoQuery(List<SearchResult> searchResults) throws IOException
    {
        // Joins the IDs with commas and no trailing comma, for example a,b,c, as one id parameter.
        StringBuilder ids = new StringBuilder(250);
        for (int i = 0; i < searchResults.size(); i++)
        {
            ids.append(searchResults.get(i).getId().getVideoId());
            if (i != searchResults.size() - 1)
                ids.append(",");
        }

        YouTube.Videos.List videoQuery = youtube.videos().list("id,snippet,contentDetails,statistics");
        videoQuery.setId(ids.toString());
        videoQuery.setKey("YOUR_API_KEY");
        videoQuery.setFields("items(id,snippet/title,snippet/description,snippet/thumbnails/medium/url,contentDetails/duration,statistics/viewCount)");
        return videoQuery;
    }

    /**
     * Turns an ISO 8601 time such as PT1H2M5S into clock form: PT is removed, then hours, minutes
     * and seconds are each cut off before their letter. That example gives 1:02:05, PT4M30S gives
     * 4:30 and PT45S gives 0:45.
     */
    private String isoToNormal(String iso)
    {
        if (Utils.isEmpty(iso))
            return "";

        String duration = iso.replace("PT", "");
        int hours = 0;
        int mins = 0;
        int secs = 0;
        if (duration.contains("H"))
        {
            hours = Integer.parseInt(duration.substring(0, duration.indexOf("H")));
            duration = duration.substring(duration.indexOf("H") + 1);
        }
        if (duration.contains("M"))
        {
            mins = Integer.parseInt(duration.substring(0, duration.indexOf("M")));
            duration = duration.substring(duration.indexOf("M") + 1);
        }
        if (duration.contains("S"))
        {
            secs = Integer.parseInt(duration.substring(0, duration.indexOf("S")));
        }

        String finalDuration = "";
        if (hours > 0)
            finalDuration += hours + ":";
        // Minutes get a leading zero only after an hours part.
        if (finalDuration.equals("") || mins >= 10)
            finalDuration += mins + ":";
        else
            finalDuration += "0" + mins + ":";

        if (secs < 10)
            finalDuration += "0";


        finalDuration += secs;
        return finalDuration;
    }

    private String bigIntToViews(VideoStatistics stats)
    {
        if (stats == null || stats.getViewCount() == null)
            return "";

        BigInteger views = stats.getViewCount();


        // Counts above Integer.MAX_VALUE return a fixed label instead of a number, which also
        // keeps intValue below from overflowing.
        if (views.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0)
            return "Gangnam style";

        int intViews = views.intValue();
        // Thresholds are strict and division truncates: 1,234,567 gives 1M views, 5,400 gives 5K
        // views and exactly 1000 gives 1000 views.
        if (intViews > 1000000)
            return (intViews / 1000000) + "M views";
        else if (intViews > 1000)
            return (intViews / 1000) + "K views";
        else
            return intViews + " views";
    }

}
