package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

/**
 * Iterator over a snapshot of the ConfirmationQueue's elements.
 */
public class PacketPublisher$ConfirmationQueue$Iterator
        extends    com.tangosol.coherence.component.util.Queue$Iterator
    {
    // Initializing constructor
    public PacketPublisher$ConfirmationQueue$Iterator(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The super constructor is passed false so that it does not initialize. This class then
        // runs its own __init once, and only when fInit is true.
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
        
        
        // This class adds nothing of its own; the whole private initialization comes from the
        // Queue iterator.
        super.__initPrivate();
        }
    
    public static Class get_CLASS()
        {
        // This returns the class literal directly, without a lookup by name.
        return PacketPublisher$ConfirmationQueue$Iterator.class;
        }
    }
