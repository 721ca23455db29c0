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
    // ---- Fields declarations ----
    
    /**
     * Property LastPollId
     */
    private long __m_LastPollId;
    
    /**
     * Property Polls
     */
    private LongArray __m_Polls = new SparseArray();
    
    // Default constructor
    public Grid$PollArray()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public Grid$PollArray(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }
    
    // Main initializer
    public void __init()
        {
        // private initialization
        __initPrivate();
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/Grid$PollArray".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new Grid$PollArray();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    /**
     * Register the poll under a new id and return the id.
     */
    public synchronized long add(Poll poll)
        {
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
        Poll[] aPoll = new Poll[__m_Polls.getSize()];
        int    i     = 0;
        for (Iterator iter = __m_Polls.iterator(); iter.hasNext(); )
            {
            aPoll[i++] = (Poll) iter.next();
            }
        return aPoll;
        }
    }
