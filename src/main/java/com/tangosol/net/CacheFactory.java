package com.tangosol.net;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
* The entry point to the cluster of this JVM, and its log.
*/
public abstract class CacheFactory
    {
    /**
    * Return the one cluster of this JVM, started; a stopped one is replaced.
    */
    public static synchronized Cluster getCluster()
        {
        com.tangosol.coherence.component.net.Cluster cluster = s_cluster;
        // A stopped cluster is replaced with a new instance rather than restarted.
        if (cluster == null || cluster.getState() == com.tangosol.coherence.component.net.Cluster.STATE_STOPPED)
            {
            s_cluster = cluster = new com.tangosol.coherence.component.net.Cluster();
            }
        // start is called on every call, even for a cluster that already exists, so callers always
        // get a started one.
        cluster.start();
        return cluster;
        }

    /**
    * Log the message at the level (1 is the most severe) when the level is
    * enabled by the "tangosol.coherence.log.level" setting (default 5).
    */
    public static void log(String sMsg, int nLevel)
        {
        if (isLogEnabled(nLevel))
            {
            String sTime;
            // SimpleDateFormat is not thread-safe, so the shared instance is used under its own
            // lock.
            synchronized (FORMAT)
                {
                sTime = FORMAT.format(new Date());
                }
            System.err.println(sTime + " <" + nLevel + "> (thread="
                    + Thread.currentThread().getName() + "): " + sMsg);
            }
        }

    /**
    * Log the exception with its stack trace, at level 1.
    */
    public static void log(Throwable e)
        {
        java.io.StringWriter writer = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(writer));
        // Level 1 is logged whenever logging is enabled at any level of 1 or more.
        log(writer.toString(), 1);
        }

    /**
    * Check whether messages at the level are logged.
    */
    public static boolean isLogEnabled(int nLevel)
        {
        // The level is read on each call, so a change takes effect at once. A value that is not a
        // number falls back to 5.
        return nLevel <= Integer.getInteger("tangosol.coherence.log.level", 5);
        }

    // ----- data members ---------------------------------------------------

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static com.tangosol.coherence.component.net.Cluster s_cluster;
    }
