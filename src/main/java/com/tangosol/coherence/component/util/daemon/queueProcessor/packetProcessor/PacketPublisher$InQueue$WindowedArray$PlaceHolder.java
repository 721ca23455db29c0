package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

/**
 * Place holder element of the InQueue's WindowedArray.
 */
public class PacketPublisher$InQueue$WindowedArray$PlaceHolder
        extends    com.tangosol.coherence.component.util.queue.concurrentQueue.MultiQueue$WindowedArray$PlaceHolder
    {
    // Initializing constructor
    public PacketPublisher$InQueue$WindowedArray$PlaceHolder()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$InQueue$WindowedArray$PlaceHolder(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            // -1 marks the place holder as having no virtual index yet.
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
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$InQueue$WindowedArray$PlaceHolder();
        }
    
    //++ getter for autogen property _Module
    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        // The publisher is three levels up: place holder, WindowedArray, InQueue.
        return this.get_Parent().get_Parent().get_Parent();
        }
    
    //++ getter for autogen property _CLASS
    /**
     * This is an auto-generated method that returns the Class of this component.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$InQueue$WindowedArray$PlaceHolder".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    }
