/*
 * Keeps one SQLite helper and its open database in static state. createInstance must run before
 * initDatabase, whose first open builds the works table and fills it from the bundled
 * tab-separated asset. Each query passes the same column list through query, which turns rows into
 * Work objects. The grouping methods put those works into a HashMap keyed by one Work field, which
 * does not keep key order. Beside the table, two synchronized maps cache the IMSLP scores and
 * playlist per score link for the life of the process.
 */
package com.welrenor.main.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrenor.main.imslp.Score;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The works database behind static calls: one SQLite table filled from assets/works.tsv on first
 * use, plus an in-memory cache of the IMSLP lists loaded for each score link.
 */
public class Database extends SQLiteOpenHelper
{
    public static boolean hasAdBlock;

    public static final String FAMOUS_GROUP = "Famous works";
    private static final String DATA_FILE = "works.tsv";
    private static final String COLUMNS = "id, opusIndex, altIndex, year, title, keyName, place, link, groupName, scorelink, isFamous";
    private static final String SELECT = "SELECT " + COLUMNS + " FROM works";

    private static Database sInstance;
    private static SQLiteDatabase sDb;
    private static final HashMap<String, List<Score>> sScores = new HashMap<>();
    private static final HashMap<String, LinkedList<PlaylistEntry>> sPlaylists = new HashMap<>();

    private final Context mContext;

    private Database(Context context)
    {
        super(context, "works.db", null, 1);
        mContext = context;
    }

    public static synchronized void createInstance(Context context)
    {
        // The application context is kept rather than the caller's, so the static helper holds no
        // activity.
        if (sInstance != null)
            sInstance.close();
        sInstance = new Database(context.getApplicationContext());
    }

    public static synchronized void initDatabase()
    {
        // The first open runs onCreate, which reads the whole asset. Queries need sDb, so this
        // must have run before any of them.
        sDb = sInstance.getWritableDatabase();
    }

    public static boolean isInited()
    {
        return sDb != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE works (id INTEGER PRIMARY KEY AUTOINCREMENT, opusIndex TEXT, altIndex TEXT, year TEXT, title TEXT, keyName TEXT, place TEXT, link TEXT, groupName TEXT, scorelink TEXT, isFamous INTEGER)");
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DATA_FILE), "UTF-8"));
            // The header row names the columns, so the asset's column order decides the insert,
            // not the order in the table definition.
            String[] names = reader.readLine().split("\t");
            String line;
            while ((line = reader.readLine()) != null)
            {
                // The -1 limit keeps trailing empty fields: without it "x\t\t" would split into
                // one field and fields[i] would run past the end.
                String[] fields = line.split("\t", -1);
                ContentValues values = new ContentValues();
                for (int i = 0; i < names.length; i++)
                    values.put(names[i], fields[i]);
                db.insertOrThrow("works", null, values);
            }
            reader.close();
        }
        catch (IOException e)
        {
            // SQLiteOpenHelper runs onCreate in a transaction, so this failure leaves no
            // half-filled table and the next open tries again.
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    private static LinkedList<Work> query(String sql, String... args)
    {
        LinkedList<Work> works = new LinkedList<>();
        Cursor cursor = sDb.rawQuery(sql, args);
        while (cursor.moveToNext())
            works.add(new Work(cursor));
        cursor.close();
        return works;
    }

    private interface GroupOf
    {
        String of(Work work);
    }

    private static HashMap<String, LinkedList<Work>> group(LinkedList<Work> works, GroupOf groupOf)
    {
        HashMap<String, LinkedList<Work>> groups = new HashMap<>();
        for (Work work : works)
        {
            String name = groupOf.of(work);
            // Within a group, works keep the order in which the query returned them.
            if (!groups.containsKey(name))
                groups.put(name, new LinkedList<Work>());
            groups.get(name).add(work);
        }
        return groups;
    }

    public static HashMap<String, LinkedList<Work>> getGroups()
    {
        return group(query(SELECT), new GroupOf()
        {
            public String of(Work work)
            {
                return work.group;
            }
        });
    }

    public static HashMap<String, LinkedList<Work>> getYears()
    {
        return group(query(SELECT), new GroupOf()
        {
            public String of(Work work)
            {
                return work.year;
            }
        });
    }

    public static HashMap<String, LinkedList<Work>> getKey()
    {
        return group(query(SELECT), new GroupOf()
        {
            public String of(Work work)
            {
                return work.key;
            }
        });
    }

    /**
     * Groups by hundreds of the catalogue number ("BWV 1000-1099"), each group in catalogue order.
     */
    public static HashMap<String, LinkedList<Work>> getIndexGroups()
    {
        // substr from position 5 skips the four characters "BWV ", and SQLite's CAST keeps only
        // the leading digits, so "BWV 846-869" sorts as 846; the full index breaks ties.
        return group(query(SELECT + " ORDER BY CAST(substr(opusIndex, 5) AS INTEGER), opusIndex"), new GroupOf()
        {
            public String of(Work work)
            {
                // For 846 this gives 800 and "BWV 800-899". Numbers below 100 give 0, shown as
                // "BWV 1-99", and so does an index without digits.
                int hundreds = catalogueNumber(work) / 100 * 100;
                return "BWV " + Math.max(hundreds, 1) + "-" + (hundreds + 99);
            }
        });
    }

    public static HashMap<String, LinkedList<Work>> getFamousGroups()
    {
        HashMap<String, LinkedList<Work>> groups = new HashMap<>();
        groups.put(FAMOUS_GROUP, query(SELECT + " WHERE isFamous = 1"));
        return groups;
    }

    /**
     * The number that a catalogue index such as "BWV 846-869" starts with, 0 when it has none.
     */
    static int catalogueNumber(Work work)
    {
        // The regex drops leading non-digits, keeps the first run of digits and drops the rest, so
        // "BWV 846-869" gives "846".
        String digits = work.opusIndex.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Works whose title, catalogue number or key contains the query, ignoring case; none for an
     * empty query.
     */
    public static LinkedList<Work> search(String query)
    {
        if (query == null || query.trim().isEmpty())
            return new LinkedList<>();

        String text = query.trim();
        // The trimmed text is bound as a parameter three times, once per column. SQLite's lower
        // folds only ASCII letters, so case is ignored for those letters alone.
        return query(SELECT + " WHERE instr(lower(title), lower(?)) > 0 OR instr(lower(opusIndex), lower(?)) > 0 OR instr(lower(keyName), lower(?)) > 0 ORDER BY id", text, text, text);
    }

    public static Work getWork(int id)
    {
        LinkedList<Work> works = query(SELECT + " WHERE id = ?", Integer.toString(id));
        // Returns null when no row has this id.
        return works.isEmpty() ? null : works.getFirst();
    }

    /**
     * Keeps what the IMSLP page of a score link holds, for getScoreslist and getPlaylist.
     */
    public static synchronized void putImslpLists(String scorelink, List<Score> scores, LinkedList<PlaylistEntry> playlist)
    {
        // Synchronized with the getters because the IMSLP worker thread writes here while the main
        // thread reads.
        sScores.put(scorelink, scores);
        sPlaylists.put(scorelink, playlist);
    }

    public static synchronized List<Score> getScoreslist(String scorelink)
    {
        // Null until putImslpLists has run for the link, which CompositionActivity takes as not
        // yet loaded.
        return sScores.get(scorelink);
    }

    public static synchronized LinkedList<PlaylistEntry> getPlaylist(String scorelink)
    {
        return sPlaylists.get(scorelink);
    }
}
