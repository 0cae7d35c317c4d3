package com.zalnoto.util;

/**
 * A simple timing profiler: it notes the time it is made at when told to start at once
 * (<code>new Profile(true)</code> at the top of a method to be timed).
 */
public class Profile
{
    private long mStartTime = 0;

    /**
     * @param pStart <code>boolean</code> true starts the timing now
     */
    public Profile(boolean pStart)
    {
        if (pStart)
            mStartTime = System.currentTimeMillis();
    }
}
