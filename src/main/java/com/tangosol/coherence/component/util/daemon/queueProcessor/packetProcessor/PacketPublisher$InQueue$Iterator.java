package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

/**
 * Iterator over a snapshot of the InQueue's elements.
 */
public class PacketPublisher$InQueue$Iterator
        extends    com.tangosol.coherence.component.util.Queue$Iterator
    {
    // Initializing constructor
    public PacketPublisher$InQueue$Iterator()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$InQueue$Iterator(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    
    //++ getter for static property _Instance
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$InQueue$Iterator();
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$InQueue$Iterator".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    }
