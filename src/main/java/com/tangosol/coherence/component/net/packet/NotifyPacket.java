package com.tangosol.coherence.component.net.packet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Packet;

/**
 * A packet that tells a member something about the packets it sent; it is
 * scheduled for a time and sent once.
 */
public abstract class NotifyPacket
        extends    Packet
    {
    // ---- Fields declarations ----

    /**
     * Property ScheduledMillis
     */
    private long __m_ScheduledMillis;

    /**
     * Property SentMillis
     */
    private volatile long __m_SentMillis;

    // Initializing constructor
    public NotifyPacket(String sName, Component compParent, boolean fInit)
        {
        // Only chains to Packet; the scheduled and sent times start at 0 until set.
        super(sName, compParent, fInit);
        }

    public long getScheduledMillis()
        {
        return __m_ScheduledMillis;
        }

    /**
     * The time at which this packet is due to be sent. Unlike SentMillis it is not volatile, so a
     * write is only seen by another thread through some other synchronization.
     */
    public void setScheduledMillis(long ldt)
        {
        __m_ScheduledMillis = ldt;
        }

    public long getSentMillis()
        {
        return __m_SentMillis;
        }

    /**
     * Volatile, so a write by the sending thread is visible to other threads without a lock.
     */
    public void setSentMillis(long ldt)
        {
        __m_SentMillis = ldt;
        }
    }
