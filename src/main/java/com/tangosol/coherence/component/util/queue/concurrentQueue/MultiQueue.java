package com.tangosol.coherence.component.util.queue.concurrentQueue;

/**
 * A queue for many producers that keeps its elements in the WindowedArray
 * child, in the order of their virtual indexes.
 */
public class MultiQueue
        extends    com.tangosol.coherence.component.util.queue.ConcurrentQueue
    {
    // ---- Fields declarations ----
    
    /**
     * Property WindowedArray
     * 
     * The child that holds the queued elements.
     */
    private MultiQueue$WindowedArray __m_WindowedArray;
    
    // Initializing constructor
    public MultiQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            setBatchSize(1);
            setElementList(null);
            }
        catch (java.lang.Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // containment initialization: children
        _addChild(new MultiQueue$WindowedArray("WindowedArray", this, true), "WindowedArray");
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Private initializer
    protected void __initPrivate()
        {
        
        
        super.__initPrivate();
        }
    
    public static Class get_CLASS()
        {
        return MultiQueue.class;
        }
    
    // Declared at the super level
    /**
     * Append the element to the WindowedArray.
     */
    public boolean add(Object oElement)
        {
        // The element is stored before onAddElement is called, so whatever the notification wakes
        // can already see it.
        getWindowedArray().add(oElement);
        onAddElement();
        return true;
        }
    
    // Declared at the super level
    /**
     * Not supported: the WindowedArray only grows at its end.
     */
    public boolean addHead(Object oElement)
        {
        // Indexes only grow at the end, so there is no slot before FirstIndex to add to.
        throw new UnsupportedOperationException();
        }
    
    //++ getter for autogen property WindowedArray
    public MultiQueue$WindowedArray getWindowedArray()
        {
        return __m_WindowedArray;
        }
    
    // Declared at the super level
    public boolean isEmpty()
        {
        return getWindowedArray().isEmpty();
        }
    
    // Declared at the super level
    public void onInit()
        {
        // The child is looked up before super.onInit, so that it is set before the inherited
        // initialization runs.
        setWindowedArray((MultiQueue$WindowedArray) _findChild("WindowedArray"));
        super.onInit();
        }
    
    // Declared at the super level
    public Object peekNoWait()
        {
        MultiQueue$WindowedArray wa = getWindowedArray();
        // Holding the array's monitor keeps FirstIndex, LastIndex and the reads consistent; the
        // array's synchronized methods re-enter the same monitor.
        synchronized (wa)
            {
            // Removed slots and place holders read as null, and they are skipped.
            for (long l = wa.getFirstIndex(), lLast = wa.getLastIndex(); l <= lLast; ++l)
                {
                Object o = wa.get(l);
                if (o != null)
                    {
                    return o;
                    }
                }
            return null;
            }
        }
    
    // Declared at the super level
    /**
     * Remove and return the oldest element (in virtual index order), or null
     * if the queue is empty.
     */
    public Object removeNoWait()
        {
        MultiQueue$WindowedArray wa = getWindowedArray();
        synchronized (wa)
            {
            // Every successful remove lowers the size, including the removal of a place holder, so
            // the loop ends once place holders in front have been discarded.
            while (!wa.isEmpty())
                {
                Object o = wa.remove(wa.getFirstIndex());
                if (o != null)
                    {
                    return o;
                    }
                }
            return null;
            }
        }
    
    //++ setter for autogen property WindowedArray
    protected void setWindowedArray(MultiQueue$WindowedArray wa)
        {
        __m_WindowedArray = wa;
        }
    
    // Declared at the super level
    public int size()
        {
        // This count includes place holders.
        return getWindowedArray().size();
        }
    
    // Declared at the super level
    protected Object[] toArray()
        {
        MultiQueue$WindowedArray wa = getWindowedArray();
        synchronized (wa)
            {
            // The array size is an upper bound, since place holders are not copied.
            java.util.List list = new java.util.ArrayList(wa.size());
            for (long l = wa.getFirstIndex(), lLast = wa.getLastIndex(); l <= lLast; ++l)
                {
                Object o = wa.get(l);
                if (o != null)
                    {
                    list.add(o);
                    }
                }
            return list.toArray();
            }
        }
    }
