package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.component.net.Message;

/**
 * The queue responsible for packetizing the Messages pending processing.
 */
public class PacketPublisher$InQueue
        extends    com.tangosol.coherence.component.util.queue.concurrentQueue.MultiQueue
    {
    // ---- Fields declarations ----
    
    /**
     * Property PacketAdapter
     * 
     * The Queue over a batch of packets provided by the NextMessage.
     */
    private transient PacketPublisher$InQueue$PacketAdapter __m_PacketAdapter;
    
    /**
     * Property YieldOnFlush
     * 
     * If true, a flush called from outside the publisher's thread group
     * yields the CPU.
     */
    private boolean __m_YieldOnFlush;
    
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
    public PacketPublisher$InQueue()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$InQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            // Messages live in the WindowedArray child, not a plain list.
            setElementList(null);
            }
        catch (java.lang.Exception e)
            {
            // re-throw as a runtime exception
            throw new com.tangosol.util.WrapperException(e);
            }
        
        // containment initialization: children
        _addChild(new PacketPublisher$InQueue$PacketAdapter("PacketAdapter", this, true), "PacketAdapter");
        // Both children are added during __init, so onInit can find PacketAdapter by name.
        _addChild(new PacketPublisher$InQueue$WindowedArray("WindowedArray", this, true), "WindowedArray");
        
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
        __mapChildren.put("Iterator", PacketPublisher$InQueue$Iterator.get_CLASS());
        }
    
    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$InQueue();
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$InQueue".replace('/', '.'));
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
    
    //++ getter for autogen property PacketAdapter
    /**
     * Getter for property PacketAdapter.<p>
    * Property PacketAdapter
     * 
     * The Queue over a batch of packets provided by the NextMessage.
     */
    public PacketPublisher$InQueue$PacketAdapter getPacketAdapter()
        {
        return __m_PacketAdapter;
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
        setPacketAdapter((PacketPublisher$InQueue$PacketAdapter) _findChild("PacketAdapter"));
        // A non-numeric value here makes parseInt throw and stops initialization; the default is
        // 4.
        setBatchSize(Integer.parseInt(System.getProperty("tangosol.coherence.publisher.batch", "4")));
        // Any value other than "true", ignoring case, turns yielding off.
        setYieldOnFlush(Boolean.valueOf(System.getProperty("tangosol.coherence.publisher.yieldonflush", "true")));
        super.onInit();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public boolean add(Object oElement)
        {
        // grab the publisher
        PacketPublisher publisher = (PacketPublisher) get_Module();
        
        // cast, if necessary, Object onto Component.Net.Message
        Message message = (Message) oElement;
        
        // Overflow is dealt with before the new message is packetized.
        publisher.drainOverflow(message);
        // the message could not be packetized; release it
        if (!publisher.packetizeMessage(message))
            {
            // A message that cannot be packetized is released here and never enters the window.
            message.releaseOutgoing();
            return false;
            }
        
        try
            {
            getWindowedArray().add(message);
            // The packet count rises only after the message is in the window, so the adapter never
            // counts packets it cannot reach.
            getPacketAdapter().getPacketCounter().addAndGet(message.getMessagePartCount());
            
            onAddElement();
            }
        catch (Throwable e)
            {
            // The publisher is told of the failure before it is rethrown unchecked to the caller.
            publisher.onException(e);
            throw com.tangosol.util.Base.ensureRuntimeException(e);
            }
        
        return true;
        }
    
    /**
     * {@inheritDoc}
     */
    public void flush()
        {
        super.flush();
        // Only callers outside the publisher's thread group yield, giving the publisher a chance
        // to run; the publisher's own threads never yield here.
        if (isYieldOnFlush()
            && Thread.currentThread().getThreadGroup() != ((PacketPublisher) get_Module()).getThreadGroup())
            {
            Thread.yield();
            }
        }
    
    //++ getter for autogen property YieldOnFlush
    /**
     * Getter for property YieldOnFlush.<p>
    * Property YieldOnFlush
     * 
     * If true, a flush called from outside the publisher's thread group
     * yields the CPU.
     */
    public boolean isYieldOnFlush()
        {
        return __m_YieldOnFlush;
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public Object removeNoWait()
        {
        Message msg = (Message) super.removeNoWait();
        if (msg != null)
            {
            ((PacketPublisher) get_Module()).assignMessageIds(msg);
            }
        
        return msg;
        }
    
    //++ setter for autogen property PacketAdapter
    /**
     * Setter for property PacketAdapter.<p>
    * Property PacketAdapter
     * 
     * The Queue over a batch of packets provided by the NextMessage.
     */
    protected void setPacketAdapter(PacketPublisher$InQueue$PacketAdapter queue)
        {
        __m_PacketAdapter = queue;
        }
    
    //++ setter for autogen property YieldOnFlush
    /**
     * Setter for property YieldOnFlush.<p>
    * Property YieldOnFlush
     * 
     * If true, a flush called from outside the publisher's thread group
     * yields the CPU.
     */
    protected void setYieldOnFlush(boolean b)
        {
        __m_YieldOnFlush = b;
        }
    }
