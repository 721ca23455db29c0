package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.component.net.Message;

/**
 * Windowed array holding the InQueue's Messages; the virtual index of each
 * Message is kept as its FromMessageId.
 */
public class PacketPublisher$InQueue$WindowedArray
        extends    com.tangosol.coherence.component.util.queue.concurrentQueue.MultiQueue$WindowedArray
    {
    // ---- Fields declarations ----
    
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
    public PacketPublisher$InQueue$WindowedArray()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$InQueue$WindowedArray(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
    
    // Static initializer: design time children
    private static void __initStatic()
        {
        __mapChildren = new com.tangosol.util.ListMap();
        __mapChildren.put("PlaceHolder", PacketPublisher$InQueue$WindowedArray$PlaceHolder.get_CLASS());
        }
    
    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$InQueue$WindowedArray();
        }
    
    //++ getter for autogen property _Module
    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent().get_Parent();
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$InQueue$WindowedArray".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    //++ getter for autogen property Children
    /**
     * This is an auto-generated method that returns the map of design time [static] children.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    /**
     * Add and immediately remove an empty element after the standard
     * initialization.
     */
    public void onInit()
        {
        super.onInit();
        // One empty slot is added and removed at once, so the window is ready before the first
        // real Message arrives.
        remove(add(null));
        }
    
    // Declared at the super level
    /**
     * Assign the index "lVirtual" to the Message "o".
     */
    protected void assignIndexToValue(long lVirtual, Object o)
        {
        Message msgIn = (Message) o;
        
        // The window index is kept in the Message's FromMessageId field; retrieveIndexFromValue
        // reads it back, so the two must use the same field.
        msgIn.setFromMessageId(lVirtual);
        }
    
    // Declared at the super level
    /**
     * Retrieve the index of the Message "o".
     */
    protected long retrieveIndexFromValue(Object o)
        {
        Message msgIn = (Message) o;
        
        return msgIn.getFromMessageId();
        }
    }
