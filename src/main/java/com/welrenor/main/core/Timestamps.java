package com.welrenor.main.core;

import java.util.HashMap;

/**
 * Named points in time, for measuring how long start-up steps take.
 */
public class Timestamps
{
    private static final HashMap<String, Long> sStamps = new HashMap<>();

    public static synchronized void init()
    {
        // Removes every stamp, so getTime returns -1 for any name stamped before this call.
        sStamps.clear();
    }

    public static synchronized void addStamp(String name)
    {
        // Stamping a name again replaces its time, so getTime measures from the latest stamp.
        sStamps.put(name, System.currentTimeMillis());
    }

    /**
     * Milliseconds since the named stamp, -1 when there is no such stamp.
     */
    public static synchronized long getTime(String name)
    {
        Long stamp = sStamps.get(name);
        return stamp == null ? -1 : System.currentTimeMillis() - stamp;
    }
}
