/*
 * Turns a timestamp into an English relative phrase such as "5 minutes ago", measured against the
 * current system clock in milliseconds.
 */
package com.fenvilix.core.multidevice.utils;

import java.util.Date;

public class GetTime
{
    /**
     * Durations in milliseconds; DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    public final static int SECOND_MILLIS = 1000;
    public final static int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public final static int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public final static int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time)
    {
        // Values below 1,000,000,000,000 are taken as seconds and multiplied by 1000, so
        // 1,500,000,000 becomes 1,500,000,000,000.
        if (time < 1000000000000L)
        {
            //convert seconds to milliseconds
            time *= SECOND_MILLIS;
        }

        long now = getCurrentTime();
        // Future or non-positive times return null, so callers must handle a null result.
        if(time > now || time <= 0)
        {
            return null;
        }

        final long diff = now - time;
        if(diff < MINUTE_MILLIS)
        {
            return "just now";
        }
        else if (diff < 2 * MINUTE_MILLIS)
        {
            return "a minute ago";
        }
        else if (diff < 60 * MINUTE_MILLIS)
        {
            // Integer division truncates, so a diff of 150,000 ms gives "2 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        }
        else if (diff < 2 * HOUR_MILLIS)
        {
            return  "an hour ago";
        }
        else if (diff < 24 * HOUR_MILLIS)
        {
            return diff / HOUR_MILLIS + " hours ago";
        }
        else if (diff < 48 * HOUR_MILLIS)
        {
            return "1 day ago";
        }
        else
        {
            // From 48 hours on, days are truncated, so 50 hours gives "2 days ago".
            return diff / DAY_MILLIS + " days ago";
        }
    }

    public static long getCurrentTime()
    {
        Date date = new Date();
        return date.getTime();
    }
}
