package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

/**
 * Queue of confirmation packets; the publisher's queue is notified when
 * packets are added.
 */
public class PacketPublisher$ConfirmationQueue
        extends    com.tangosol.coherence.component.util.queue.concurrentQueue.DualQueue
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
    public PacketPublisher$ConfirmationQueue()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$ConfirmationQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The superclass __init is suppressed; the __init below runs once when fInit is true.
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
            // A batch size of 1 lets every added confirmation reach the notifier without batching.
            setBatchSize(1);
            setElementList(new com.tangosol.util.RecyclingLinkedList());
            setHeadElementList(new com.tangosol.util.RecyclingLinkedList());
            setHeadLock(new Object());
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
        __mapChildren.put("Iterator", PacketPublisher$ConfirmationQueue$Iterator.get_CLASS());
        }
    
    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$ConfirmationQueue();
        }
    
    //++ getter for autogen property _Module
    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent();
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$ConfirmationQueue".replace('/', '.'));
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
     * This is an auto-generated event that occurs when this class is initialized AND after the _Parent property has been set.
     * 
     * Note: There is no guarantee that a component will be connected to a parent when this method is called. In fact, it is
     * very likely that the parent will be attached _after_ initialization.
     * 
     * Note: the class generator will ignore any custom implementation for this event, but the concrete class
     * must call super.onInit().
     * 
     * It is recommended that any component initialization is placed in this method rather than the __init() method.
     */
    public void onInit()
        {
        super.onInit();
        // Adding to this queue wakes the publisher's main queue, so confirmations are picked up on
        // the next wake-up.
        this.setNotifier(((PacketPublisher) get_Module()).getQueue());
        }
    }
