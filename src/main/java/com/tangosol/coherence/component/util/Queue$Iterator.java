package com.tangosol.coherence.component.util;

/**
 * Iterator over a snapshot of the parent Queue's elements, taken when the
 * iterator is initialised.
 */
public class Queue$Iterator
        extends    com.tangosol.coherence.component.Util
        implements java.util.Iterator
    {
    // ---- Fields declarations ----
    
    /**
     * Property Items
     * 
     * The snapshot of the queued elements.
     */
    private Object[] __m_Items;
    
    /**
     * Property NextIndex
     * 
     * The index in Items of the element that next() returns.
     */
    private int __m_NextIndex;
    
    // Initializing constructor
    public Queue$Iterator(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    
    // Private initializer
    protected void __initPrivate()
        {
        
        
        super.__initPrivate();
        }
    
    public static Class get_CLASS()
        {
        return Queue$Iterator.class;
        }
    
    //++ getter for autogen property Items
    protected Object[] getItems()
        {
        return __m_Items;
        }
    
    //++ getter for autogen property NextIndex
    protected int getNextIndex()
        {
        return __m_NextIndex;
        }
    
    public boolean hasNext()
        {
        // Bounded by the snapshot length, so elements added to the queue later are never seen.
        return getNextIndex() < getItems().length;
        }
    
    public Object next()
        {
        Object[] ao = getItems();
        int      i  = getNextIndex();
        // Follows the Iterator contract of throwing once the snapshot is exhausted.
        if (i >= ao.length)
            {
            throw new java.util.NoSuchElementException();
            }
        setNextIndex(i + 1);
        return ao[i];
        }
    
    /**
     * Take the snapshot of the parent Queue.
     */
    public void onInit()
        {
        // With no parent queue the iterator is empty rather than failing.
        Queue queue = (Queue) get_Parent();
        // Queue.toArray is synchronized on the queue, so the snapshot is consistent with
        // concurrent adds and removes.
        setItems(queue == null ? new Object[0] : queue.toArray());
        // The snapshot is taken before super.onInit, so it is in place once initialisation is
        // done.
        super.onInit();
        }
    
    public void remove()
        {
        // Removal is unsupported because the iterator walks a copy, not the queue itself.
        throw new UnsupportedOperationException();
        }
    
    //++ setter for autogen property Items
    protected void setItems(Object[] ao)
        {
        __m_Items = ao;
        }
    
    //++ setter for autogen property NextIndex
    protected void setNextIndex(int i)
        {
        __m_NextIndex = i;
        }
    }
