package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;

/**
 * The ring of TCP connections between members that detects departures at once.
 * No ring is configured: it is not enabled, and it only provides the wait of
 * the cluster service.
 */
public class ClusterService$TcpRing
        extends    Component
    {
    private boolean __m_Wakeup;

    public ClusterService$TcpRing(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$TcpRing.class;
        }

    public boolean isEnabled()
        {
        return false;
        }

    /**
     * Wait until woken up or the time has passed.
     */
    public synchronized void select(long cMillis)
            throws InterruptedException
        {
        // A wakeup that arrived before select returns at once instead of being lost.
        if (!__m_Wakeup)
            {
            // wait(0) would wait with no limit, and a negative time throws. With a floor of 1 ms,
            // a cMillis of 0 or -5 waits at most 1 ms.
            wait(Math.max(1L, cMillis));
            }
        // The flag is cleared however the wait ended. Several wakeups before one select release
        // only that select.
        __m_Wakeup = false;
        }

    public synchronized void wakeup()
        {
        __m_Wakeup = true;
        notifyAll();
        }

    public void heartbeatBuddies()
        {
        }

    public void onMemberJoined(Member member)
        {
        }

    public void onMemberLeft(Member member)
        {
        }

    public void onLeft()
        {
        }

    public void close()
        {
        }
    }
