package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;

/**
 * The responses that a request message waits for: it closes when every
 * member it was sent to has responded or has left.
 */
public class Poll
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * Property Closed
     */
    private volatile boolean __m_Closed;

    /**
     * Property PollId
     */
    private long __m_PollId;

    /**
     * Property RemainingMemberSet
     *
     * The members that have not responded yet.
     */
    private MemberSet __m_RemainingMemberSet;

    /**
     * Property Result
     */
    private Object __m_Result;

    /**
     * Property Service
     */
    private transient Grid __m_Service;

    // Default constructor
    public Poll()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Poll(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/net/Poll".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // ----- events ---------------------------------------------------------

    /**
     * Take a response: its sender no longer remains; close once none does.
     */
    public void onResponse(Message msg)
        {
        // A response counts as its sender leaving the remaining set.
        onLeft(msg.getFromMember());
        }

    /**
     * Take the member out of the remaining ones; close once none remains.
     */
    public void onLeft(Member member)
        {
        boolean fClose;
        synchronized (this)
            {
            MemberSet setRemain = getRemainingMemberSet();
            // A null member only rechecks the set. With no remaining set at all, the poll closes
            // at once.
            if (setRemain != null && member != null)
                {
                setRemain.remove(member);
                }
            // The decision is made under the lock, but close runs outside it, so unregisterPoll
            // and onCompletion do not hold this monitor.
            fClose = setRemain == null || setRemain.isEmpty();
            }
        if (fClose)
            {
            close();
            }
        }

    /**
     * Called once when the poll closes.
     */
    protected void onCompletion()
        {
        }

    /**
     * Close the poll, waking whoever waits for it.
     */
    public void close()
        {
        synchronized (this)
            {
            // The flag is tested and set under the lock, so only the first caller goes on.
            // onCompletion therefore runs once, and later calls return at once.
            if (isClosed())
                {
                return;
                }
            // The field is volatile, so isClosed sees the change without taking the lock.
            __m_Closed = true;
            }

        Grid service = getService();
        if (service != null)
            {
            // The poll is unregistered from the service before onCompletion runs.
            service.unregisterPoll(this);
            }
        try
            {
            onCompletion();
            }
        finally
            {
            synchronized (this)
                {
                // This is in finally so waiters wake even if onCompletion throws.
                notifyAll();
                }
            }
        }

    /**
     * Wait until the poll is closed, at most the given time (0 for no limit).
     */
    public synchronized void waitCompletion(long cMillis)
            throws InterruptedException
        {
        // Zero or a negative time means wait(0), with no limit. With 500 ms, the deadline is now +
        // 500, and a wakeup after 300 ms waits the remaining 200.
        long ldtEnd = System.currentTimeMillis() + cMillis;
        // The loop recheck covers spurious wakeups and notifications that come before the poll
        // closes.
        while (!isClosed())
            {
            long cWait = cMillis <= 0L ? 0L : ldtEnd - System.currentTimeMillis();
            // When the deadline passes, this returns with the poll possibly still open, so callers
            // must check isClosed.
            if (cMillis > 0L && cWait <= 0L)
                {
                break;
                }
            wait(cWait);
            }
        }

    public String getDescription()
        {
        return "";
        }

    public String toString()
        {
        return "Poll{PollId=" + getPollId() + (isClosed() ? ", closed" : ", active")
                + ", RemainingMemberSet=" + getRemainingMemberSet() + getDescription() + '}';
        }

    // ----- accessors ------------------------------------------------------

    public boolean isClosed()
        {
        return __m_Closed;
        }

    public long getPollId()
        {
        return __m_PollId;
        }

    public void setPollId(long lId)
        {
        __m_PollId = lId;
        }

    public MemberSet getRemainingMemberSet()
        {
        return __m_RemainingMemberSet;
        }

    public void setRemainingMemberSet(MemberSet setMember)
        {
        __m_RemainingMemberSet = setMember;
        }

    public Object getResult()
        {
        return __m_Result;
        }

    public void setResult(Object oResult)
        {
        __m_Result = oResult;
        }

    public Grid getService()
        {
        return __m_Service;
        }

    public void setService(Grid service)
        {
        __m_Service = service;
        }
    }
