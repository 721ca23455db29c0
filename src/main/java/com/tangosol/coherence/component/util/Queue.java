package com.tangosol.coherence.component.util;

import java.util.List;

/**
 * A thread-safe FIFO queue; all access is synchronized on the queue itself.
 */
public class Queue
        extends    com.tangosol.coherence.component.Util
    {
    // ---- Fields declarations ----
    
    /**
     * Property ElementList
     * 
     * The List that holds the queued elements.
     */
    private java.util.List __m_ElementList;
    
    /**
     * Property Children
     *
     */
    private static com.tangosol.util.ListMap __mapChildren;
    
    static
        {
        __initStatic();
        }
    
    // Initializing constructor
    public Queue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
        
        // state initialization: protected and private properties
        try
            {
            // Any failure creating the list is rethrown unchecked, since __init cannot throw
            // checked exceptions.
            setElementList(new com.tangosol.util.RecyclingLinkedList());
            }
        catch (java.lang.Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        
        
        super.__initPrivate();
        }
    
    // Static initializer: design time children
    private static void __initStatic()
        {
        __mapChildren = new com.tangosol.util.ListMap();
        // Registers the "Iterator" child class that iterator() creates through _newChild. Without
        // this entry iterator() cannot build its iterator.
        __mapChildren.put("Iterator", Queue$Iterator.get_CLASS());
        }
    
    public static Class get_CLASS()
        {
        return Queue.class;
        }
    
    //++ getter for autogen property Children
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    /**
     * Append the element to the end of the queue and wake the waiting
     * consumers.
     */
    public synchronized boolean add(Object oElement)
        {
        getElementList().add(oElement);
        // notifyAll rather than notify: every consumer in remove() rechecks the list, and only one
        // gets the element.
        notifyAll();
        return true;
        }
    
    /**
     * Insert the element at the front of the queue and wake the waiting
     * consumers.
     */
    public synchronized boolean addHead(Object oElement)
        {
        // Inserted at the front, so it is the next element removeNoWait returns.
        getElementList().add(0, oElement);
        notifyAll();
        return true;
        }
    
    /**
     * Wake the consumers waiting for elements added since the last flush.
     */
    public void flush()
        {
        }
    
    //++ getter for autogen property ElementList
    /**
     * The List that holds the queued elements.
     */
    public java.util.List getElementList()
        {
        return __m_ElementList;
        }
    
    public synchronized boolean isEmpty()
        {
        return getElementList().isEmpty();
        }
    
    /**
     * Return an iterator over a snapshot of the queued elements.
     */
    public java.util.Iterator iterator()
        {
        // Each call creates a new child whose onInit snapshots the queue at that moment.
        return (java.util.Iterator) _newChild("Iterator");
        }
    
    /**
     * Return the element at the front of the queue without removing it, or
     * null if the queue is empty.
     */
    public synchronized Object peekNoWait()
        {
        List list = getElementList();
        return list.isEmpty() ? null : list.get(0);
        }
    
    /**
     * Remove and return the element at the front of the queue, waiting up to
     * cMillis (0 = forever) for one to arrive; return null on time-out.
     */
    public synchronized Object remove(long cMillis)
        {
        Object oElement = removeNoWait();
        // A negative time never waits: it returns the head or null at once.
        if (oElement != null || cMillis < 0L)
            {
            return oElement;
            }
        
        // 0 means wait forever, marked by Long.MAX_VALUE. Otherwise it is an absolute deadline,
        // e.g. cMillis 500 at time 1000 gives 1500.
        long ldtTimeout = cMillis == 0L
                ? Long.MAX_VALUE
                : com.tangosol.util.Base.getSafeTimeMillis() + cMillis;
        try
            {
            // Rechecked after every wake-up, since another consumer may have taken the element
            // first.
            while ((oElement = removeNoWait()) == null)
                {
                long cWait = 0L;
                if (ldtTimeout != Long.MAX_VALUE)
                    {
                    // Only the time left is waited, e.g. woken at 1200 with a 1500 deadline waits
                    // 300 more.
                    cWait = ldtTimeout - com.tangosol.util.Base.getSafeTimeMillis();
                    if (cWait <= 0L)
                        {
                        return null;
                        }
                    }
                // cWait is 0 only in the no-limit case, where wait(0) waits until notified.
                wait(cWait);
                }
            }
        catch (InterruptedException e)
            {
            // Restores the interrupt status before rethrowing unchecked, so callers up the stack
            // can still see it.
            Thread.currentThread().interrupt();
            throw new com.tangosol.util.WrapperException(e);
            }
        
        return oElement;
        }
    
    /**
     * Remove and return the element at the front of the queue, or null if the
     * queue is empty.
     */
    public synchronized Object removeNoWait()
        {
        List list = getElementList();
        // Takes from the head, so elements leave in the order add appended them.
        return list.isEmpty() ? null : list.remove(0);
        }
    
    //++ setter for autogen property ElementList
    /**
     * The List that holds the queued elements (may be null for queues that
     * keep their elements elsewhere).
     */
    protected void setElementList(java.util.List list)
        {
        __m_ElementList = list;
        }
    
    public synchronized int size()
        {
        return getElementList().size();
        }
    
    /**
     * Return the queued elements in queue order.
     */
    protected synchronized Object[] toArray()
        {
        // A copy; later changes to the queue do not affect the returned array.
        return getElementList().toArray();
        }
    
    public String toString()
        {
        return super.toString() + "{size=" + size() + '}';
        }
    }
