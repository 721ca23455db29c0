package com.tangosol.coherence.component.util.queue;

/**
 * A queue that wakes its consumers (and the Notifier) in batches: on an
 * explicit flush, or automatically once BatchSize elements have been added
 * since the last flush.
 */
public class ConcurrentQueue
        extends    com.tangosol.coherence.component.util.Queue
    {
    // ---- Fields declarations ----
    
    /**
     * Property BatchSize
     * 
     * The number of added elements that triggers an automatic flush.
     */
    private int __m_BatchSize;
    
    /**
     * Property FlushState
     * 
     * One of the FLUSH_* values.
     */
    private java.util.concurrent.atomic.AtomicInteger __m_FlushState;
    
    /**
     * Property Notifier
     * 
     * An object to notify (besides the queue itself) on each flush, or null.
     */
    private Object __m_Notifier;
    
    /**
     * Property PendingCount
     * 
     * The number of elements added since the last flush.
     */
    private java.util.concurrent.atomic.AtomicInteger __m_PendingCount;
    
    /**
     * Property FLUSH_PENDING
     * 
     * Elements were added (or a flush was requested) since the last flush.
     */
    public static final int FLUSH_PENDING = 0;
    
    /**
     * Property FLUSH_AUTO
     * 
     * The last flush was triggered by BatchSize; nothing was added since.
     */
    public static final int FLUSH_AUTO = 1;
    
    /**
     * Property FLUSH_EXPLICIT
     * 
     * The last flush was explicit; nothing was added since.
     */
    public static final int FLUSH_EXPLICIT = 2;
    
    // Initializing constructor
    public ConcurrentQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // Passes false so the superclass skips its own initialization; this class's __init runs
        // once, and only when fInit is true.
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
            // A batch size of 1 makes every add trigger an automatic flush, so consumers are woken
            // on each element until this is raised.
            setBatchSize(1);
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
        
        // Starting in FLUSH_EXPLICIT rather than FLUSH_PENDING means a flush before any add wakes
        // nobody.
        __m_FlushState   = new java.util.concurrent.atomic.AtomicInteger(FLUSH_EXPLICIT);
        __m_PendingCount = new java.util.concurrent.atomic.AtomicInteger();
        
        super.__initPrivate();
        }
    
    public static Class get_CLASS()
        {
        return ConcurrentQueue.class;
        }
    
    // Declared at the super level
    public boolean add(Object oElement)
        {
        // The monitor is released before onAddElement, so the element is already in the list when
        // flush takes the monitor again to wake consumers.
        synchronized (this)
            {
            getElementList().add(oElement);
            }
        onAddElement();
        return true;
        }
    
    // Declared at the super level
    public boolean addHead(Object oElement)
        {
        synchronized (this)
            {
            getElementList().add(0, oElement);
            }
        onAddElement();
        return true;
        }
    
    // Declared at the super level
    public void flush()
        {
        flush(false);
        }
    
    /**
     * Reset the pending count and, if a flush is pending, wake the consumers
     * waiting on this queue and the Notifier.
     */
    protected void flush(boolean fAuto)
        {
        // The count is reset before the state swap, so adds racing with this flush start counting
        // toward the next batch.
        __m_PendingCount.set(0);
        
        // getAndSet lets only the one caller that sees FLUSH_PENDING notify; repeated flushes with
        // no add in between wake nobody.
        if (updateFlushState(fAuto ? FLUSH_AUTO : FLUSH_EXPLICIT) == FLUSH_PENDING)
            {
            synchronized (this)
                {
                // notifyAll must be called while holding the object's monitor, or it throws
                // IllegalMonitorStateException.
                notifyAll();
                }
            
            Object oNotifier = getNotifier();
            if (oNotifier != null)
                {
                synchronized (oNotifier)
                    {
                    oNotifier.notifyAll();
                    }
                }
            }
        }
    
    //++ getter for autogen property BatchSize
    public int getBatchSize()
        {
        return __m_BatchSize;
        }
    
    //++ getter for autogen property Notifier
    public Object getNotifier()
        {
        return __m_Notifier;
        }
    
    /**
     * Mark a flush as pending and flush automatically once BatchSize elements
     * have been added since the last flush; called after each add.
     */
    protected void onAddElement()
        {
        // The state is marked pending before counting, so the flush triggered below sees
        // FLUSH_PENDING and notifies.
        updateFlushState(FLUSH_PENDING);
        
        // With BatchSize 3, the third add since the last flush brings the count to 3, flushes and
        // resets it to 0; a BatchSize of 0 or 1 flushes on every add.
        if (__m_PendingCount.incrementAndGet() >= getBatchSize())
            {
            flush(true);
            }
        }
    
    //++ setter for autogen property BatchSize
    public void setBatchSize(int cElements)
        {
        __m_BatchSize = cElements;
        }
    
    //++ setter for autogen property Notifier
    public void setNotifier(Object oNotifier)
        {
        __m_Notifier = oNotifier;
        }
    
    /**
     * Set the FlushState and return the previous one.
     */
    protected int updateFlushState(int nState)
        {
        return __m_FlushState.getAndSet(nState);
        }
    }
