package com.tangosol.coherence.component.util.queue.concurrentQueue;

/**
 * The element that a WindowedArray stores in place of a null value.
 */
public class MultiQueue$WindowedArray$PlaceHolder
        extends    com.tangosol.coherence.Component
    {
    // ---- Fields declarations ----
    
    /**
     * Property VirtualOffset
     * 
     * The virtual index of the slot this place holder fills.
     */
    private long __m_VirtualOffset;
    
    // Initializing constructor
    public MultiQueue$WindowedArray$PlaceHolder(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            // The offset is -1 until setVirtualOffset records the virtual index of the slot this
            // place holder fills.
            setVirtualOffset(-1L);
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
    
    public static Class get_CLASS()
        {
        return MultiQueue$WindowedArray$PlaceHolder.class;
        }
    
    //++ getter for autogen property VirtualOffset
    public long getVirtualOffset()
        {
        return __m_VirtualOffset;
        }
    
    //++ setter for autogen property VirtualOffset
    public void setVirtualOffset(long lOffset)
        {
        // Only stores the value; nothing here checks that the offset matches a slot in the owning
        // array.
        __m_VirtualOffset = lOffset;
        }
    }
