/*
 * Holds one composition read from a database cursor row, fills defaults for a blank year or group,
 * and builds a display string of title, key and index. That string drives both toLongString and
 * the natural ordering. compareTo cuts both strings into alternating runs of digits and non-digits
 * via getChunk and compares digit runs by numeric size, so an index ending in 9 sorts before one
 * ending in 10. buildLongString or setLongString must run before compareTo, since the no-argument
 * constructor leaves the string null.
 */
package com.welrenor.main.core;

import android.database.Cursor;

public class Work implements Comparable
{
    public String group;
    public String year;
    public String key;
    public int id;

    public String title;
    public String altIndex;
    public String opusIndex;
    public String link;
    public String place;
    public boolean isFamous = false;
    public String scorelink;

    private String longString;

    public Work()
    {
    }

    public Work(Cursor cursor)
    {
        // Columns are read by fixed position 0 to 10, so the query feeding this cursor must select
        // them in this order; year and group must not be NULL because equals is called on them.
        id = cursor.getInt(0);
        opusIndex = cursor.getString(1);
        altIndex = cursor.getString(2);
        year = cursor.getString(3);
        if (year.equals(""))
            year = "Unknown year";

        title = cursor.getString(4);
        key = cursor.getString(5);
        place = cursor.getString(6);
        link = cursor.getString(7);
        group = cursor.getString(8);
        if (group.equals(""))
            group = "Others";

        scorelink = cursor.getString(9);
        isFamous = cursor.getInt(10) == 1;

        buildLongString();
    }

    @Override
    public String toString()
    {
        return title + " (" + opusIndex + ")";
    }

    public void buildLongString()
    {
        String composition = title + " (";
        // For title Mass, key B minor and index BWV 232 this gives Mass (B minor, BWV 232); with
        // the key Unknown key it gives Mass (BWV 232).
        if (!key.equals("Unknown key"))
        {
            composition += key + ", ";
        }

        composition += opusIndex + ")";
        longString = composition;
    }

    public void setLongString(String longString)
    {
        this.longString = longString;
    }

    public String toLongString()
    {
        return longString;
    }


    @Override
    public int compareTo(Object workObj)
    {
        int result = 0;
        // An argument that is not a Work compares as equal, returning 0.
        if (this instanceof Work && workObj instanceof Work)
        {
            String s1 = longString;
            String s2 = ((Work) workObj).longString;
            int thisMarker = 0;
            int thisLength = s1.length();
            int thatMarker = 0;
            int thatLength = s2.length();

            while (thisMarker < thisLength && thatMarker < thatLength)
            {
                String thisChunk = getChunk(s1, thisLength, thisMarker);
                thisMarker += thisChunk.length();

                String thatChunk = getChunk(s2, thatLength, thatMarker);
                thatMarker += thatChunk.length();

                // If both chunks contain numeric characters, sort them numerically
                int chunkCompareResult = 0;
                // getChunk always returns at least one character, so charAt(0) is safe here. Digit
                // runs compare by length first, then digit by digit: comparing 9 with 10 gives 1 -
                // 2 = -1.
                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                    // Simple chunk comparison by length.
                    int thisChunkLength = thisChunk.length();
                    chunkCompareResult = thisChunkLength - thatChunk.length();
                    // If equal, the first different number counts
                    if (chunkCompareResult == 0) {
                        for (int i = 0; i < thisChunkLength; i++) {
                            chunkCompareResult = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (chunkCompareResult != 0) {
                                break;
                            }
                        }
                    }
                } else {
                    chunkCompareResult = thisChunk.compareTo(thatChunk);
                }

                if (chunkCompareResult != 0) {
                    result = chunkCompareResult;
                    break;
                }
            }

            // If equal so far, the longer string is greater than the shorter one
            if (result == 0) {
                result = thisLength - thatLength;
            }
        }
        return result;
    }

    /**
     * Returns the longest run starting at marker whose characters are all digits or all
     * non-digits, matching the class of the first character; marker must be below slength.
     */
    private final String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    private final boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }
}
