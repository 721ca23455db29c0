package com.tangosol.net;

import com.tangosol.util.Base;

import java.util.Iterator;
import java.util.Map;

/**
* Helps a guardian check its guarded parts at a regular interval.
*/
public class GuardSupport
    {
    /**
    * Construct a GuardSupport that expects a check every given interval.
    */
    public GuardSupport(long cIntervalMillis)
        {
        m_cIntervalMillis = cIntervalMillis;
        }

    /**
    * Record a check and return by how many milliseconds it came later than
    * the interval after the previous one.
    */
    public synchronized long check()
        {
        long ldtNow  = Base.getSafeTimeMillis();
        long ldtLast = m_ldtLastCheck;
        m_ldtLastCheck = ldtNow;
        // The first check has no previous one to compare with, so it returns 0. For example,
        // checks 1500 ms apart with a 1000 ms interval return 500, and checks closer together than
        // the interval return 0.
        return ldtLast == 0L ? 0L : Math.max(0L, ldtNow - ldtLast - m_cIntervalMillis);
        }

    /**
    * Log the stack traces of all threads.
    */
    public static void logStackTraces()
        {
        StringBuilder sb = new StringBuilder("Full thread dump:");
        for (Iterator iter = Thread.getAllStackTraces().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry           entry  = (Map.Entry) iter.next();
            StackTraceElement[] aTrace = (StackTraceElement[]) entry.getValue();
            // Each thread is written as its quoted name followed by one "at" line per stack frame.
            sb.append("\n\"").append(((Thread) entry.getKey()).getName()).append('"');
            for (int i = 0; i < aTrace.length; i++)
                {
                sb.append("\n    at ").append(aTrace[i]);
                }
            }
        CacheFactory.log(sb.toString(), 2);
        }

    // ----- data members ---------------------------------------------------

    private long m_cIntervalMillis;

    /**
     * This is 0 until the first check, which is how check() recognises that first call.
     */
    private long m_ldtLastCheck;
    }
