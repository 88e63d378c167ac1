/*
 * Runs against the full database as loaded by TestSupport.initDatabase. It checks how a Work
 * renders its long string and sorts, and how the grouping maps place works, including their
 * fallback names. It also checks how search and getWork find works. Counts such as 43 and 12 are
 * those of the loaded data.
 */
package com.welrenor.main.core;

import static org.junit.Assert.*;

import com.welrenor.main.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Before
    public void setUp() {
        TestSupport.initDatabase();
    }

    /**
     * Builds a Work outside the database; buildLongString runs once title, key and index are set,
     * as the long string is made from them.
     */
    private static Work work(String title, String key, String index) {
        Work work = new Work();
        work.title = title;
        work.key = key;
        work.opusIndex = index;
        work.buildLongString();
        return work;
    }

    private static List<String> strings(List<Work> works) {
        List<String> strings = new ArrayList<>();
        for (Work work : works)
            strings.add(work.toLongString());
        return strings;
    }

    @Test
    public void worksSortNaturallyByTheirLongString() {
        // The "Unknown key" placeholder is left out of the parentheses; a real key comes before
        // the index, separated by a comma.
        assertEquals("Mass (BWV 232)", work("Mass", "Unknown key", "BWV 232").toLongString());
        assertEquals("Mass (B minor, BWV 232)", work("Mass", "B minor", "BWV 232").toLongString());

        List<Work> works = new ArrayList<>();
        works.add(work("Suite No. 10", "C major", "BWV 9"));
        works.add(work("Suite No. 2", "C major", "BWV 10"));
        works.add(work("Suite No. 2", "C major", "BWV 9"));
        works.add(work("Suite", "C major", "BWV 1"));
        // Numbers compare by value, so "No. 2" sorts before "No. 10" and "BWV 9" before "BWV 10".
        // The bare "Suite" sorts first.
        Collections.sort(works);
        assertEquals(List.of("Suite (C major, BWV 1)", "Suite No. 2 (C major, BWV 9)",
                "Suite No. 2 (C major, BWV 10)", "Suite No. 10 (C major, BWV 9)"), strings(works));
    }

    @Test
    public void theGroupingsPutEveryWorkInItsGroupWithTheFallbackNames() {
        HashMap<String, LinkedList<Work>> groups = Database.getGroups();
        // A work without a group goes under "Others", one without a year under "Unknown year", and
        // one without a key under "Unknown key".
        assertEquals(List.of("Lute Suite (E minor, BWV 996)"), strings(groups.get("Others")));
        assertEquals(List.of("Passacaglia and Fugue (C minor, BWV 582)"), strings(Database.getYears().get("Unknown year")));
        assertEquals(List.of("Christmas Oratorio (BWV 248)", "The Well-Tempered Clavier, Book 1 (BWV 846-869)",
                "The Well-Tempered Clavier, Book 2 (BWV 870-893)"), strings(Database.getKey().get("Unknown key")));

        // The group sizes must add up to 43, so a work left out or placed twice changes the total.
        int all = 0;
        for (LinkedList<Work> group : groups.values())
            all += group.size();
        assertEquals(43, all);

        // The famous map keeps its works under Database.FAMOUS_GROUP, and each must carry
        // isFamous.
        LinkedList<Work> famous = Database.getFamousGroups().get(Database.FAMOUS_GROUP);
        assertEquals(12, famous.size());
        for (Work work : famous)
            assertTrue(work.isFamous);
    }

    @Test
    public void theIndexGroupsHoldCatalogueRangesInCatalogueOrder() {
        // Index groups are ranges of one hundred catalogue numbers, ordered by number within a
        // range: BWV 4 before BWV 80. A span such as BWV 846-869 files under its first number.
        HashMap<String, LinkedList<Work>> groups = Database.getIndexGroups();
        assertEquals(List.of("BWV 4", "BWV 80"), indexes(groups.get("BWV 1-99")));
        assertEquals(List.of("BWV 806", "BWV 812", "BWV 825", "BWV 846-869", "BWV 870-893"), indexes(groups.get("BWV 800-899")));
        assertEquals("BWV 1001", groups.get("BWV 1000-1099").getFirst().opusIndex);
        assertEquals("BWV 1080", groups.get("BWV 1000-1099").getLast().opusIndex);
    }

    private static List<String> indexes(List<Work> works) {
        List<String> indexes = new ArrayList<>();
        for (Work work : works)
            indexes.add(work.opusIndex);
        return indexes;
    }

    @Test
    public void searchMatchesTitleCatalogueNumberOrKeyIgnoringCase() {
        // Words match in any case; " bwv 988 " still finds BWV 988; "D minor" matches by key. A
        // lone %, blank text and null all give empty lists rather than every work or an exception.
        assertEquals(List.of("BWV 1007", "BWV 1008"), indexes(Database.search("cello SUITE")));
        assertEquals(List.of("BWV 988"), indexes(Database.search(" bwv 988 ")));
        assertEquals(8, Database.search("D minor").size());
        assertTrue(Database.search("%").isEmpty());
        assertTrue(Database.search("  ").isEmpty());
        assertTrue(Database.search(null).isEmpty());

        // getWork fills detail fields such as scorelink and place, keeping non-ASCII text. An id
        // with no work, 1000 here, gives null.
        Work work = Database.getWork(TestSupport.workId("BWV 1007"));
        assertEquals("Cello_Suite_No.1_in_G_major,_BWV_1007_(Bach,_Johann_Sebastian)", work.scorelink);
        assertEquals("Köthen", work.place);
        assertNull(Database.getWork(1000));
    }
}
