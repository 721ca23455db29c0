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
    public MultiQueue$WindowedArray$PlaceHolder()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public MultiQueue$WindowedArray$PlaceHolder(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    
    //++ getter for static property _Instance
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new MultiQueue$WindowedArray$PlaceHolder();
        }
    
    //++ getter for autogen property _Module
    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent().get_Parent();
        }
    
    //++ getter for autogen property _CLASS
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/queue/concurrentQueue/MultiQueue$WindowedArray$PlaceHolder".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    //++ getter for autogen property VirtualOffset
    public long getVirtualOffset()
        {
        return __m_VirtualOffset;
        }
    
    //++ setter for autogen property VirtualOffset
    public void setVirtualOffset(long lOffset)
        {
        __m_VirtualOffset = lOffset;
        }
    }
