package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.util.LongArray;
import com.tangosol.util.SparseArray;

import java.util.Iterator;

/**
 * The open polls of the service, by poll id.
 */
public class Grid$PollArray
        extends    Component
    {
    private long __m_LastPollId;

    private LongArray __m_Polls = new SparseArray();

    public Grid$PollArray(String sName, Component compParent, boolean fInit)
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
        return Grid$PollArray.class;
        }

    /**
     * Register the poll under a new id and return the id.
     */
    public synchronized long add(Poll poll)
        {
        // Pre-increment makes the first id 1, so 0 never names a poll; Grid treats a poll id of 0
        // as none. Ids are not reused after remove.
        long lId = ++__m_LastPollId;
        poll.setPollId(lId);
        __m_Polls.set(lId, poll);
        return lId;
        }

    public synchronized Poll get(long lId)
        {
        return (Poll) __m_Polls.get(lId);
        }

    public synchronized Poll remove(long lId)
        {
        return (Poll) __m_Polls.remove(lId);
        }

    /**
     * The open polls.
     */
    public synchronized Poll[] toArray()
        {
        // Copied under the lock, so callers can walk the polls while others are added or removed.
        Poll[] aPoll = new Poll[__m_Polls.getSize()];
        int    i     = 0;
        for (Iterator iter = __m_Polls.iterator(); iter.hasNext(); )
            {
            aPoll[i++] = (Poll) iter.next();
            }
        return aPoll;
        }
    }
