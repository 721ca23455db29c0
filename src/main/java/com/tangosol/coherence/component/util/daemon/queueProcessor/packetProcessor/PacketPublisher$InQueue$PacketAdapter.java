package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.component.net.Message;

/**
 * Queue facade that serves, one at a time, the packets of the Messages held
 * by the parent InQueue.
 */
public class PacketPublisher$InQueue$PacketAdapter
        extends    com.tangosol.coherence.component.util.Queue
    {
    // ---- Fields declarations ----
    
    /**
     * Property LastPacketIndex
     * 
     * The index of the last packet in the NextMessage.
     */
    private transient int __m_LastPacketIndex;
    
    /**
     * Property NextMessage
     * 
     * The next Message from which packets are being served.
     */
    private transient com.tangosol.coherence.component.net.Message __m_NextMessage;
    
    /**
     * Property NextPacketIndex
     * 
     * The index of the next packet in the NextMessage.
     */
    private transient int __m_NextPacketIndex;
    
    /**
     * Property PacketCounter
     * 
     * The total number of packets to process.
     */
    private transient java.util.concurrent.atomic.AtomicLong __m_PacketCounter;
    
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
    public PacketPublisher$InQueue$PacketAdapter()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public PacketPublisher$InQueue$PacketAdapter(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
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
            // No storage list; packets are read from the parent InQueue's Messages and counted by
            // PacketCounter.
            setElementList(null);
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
        __mapChildren.put("Iterator", PacketPublisher$InQueue$PacketAdapter$Iterator.get_CLASS());
        }
    
    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$InQueue$PacketAdapter();
        }
    
    //++ getter for autogen property _Module
    /**
     * This is an auto-generated method that returns the global [design time] parent component.
     * 
     * Note: the class generator will ignore any custom implementation for this behavior.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        // The module is two levels up: this adapter belongs to the InQueue, which belongs to the
        // publisher.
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$InQueue$PacketAdapter".replace('/', '.'));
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
    
    //++ getter for autogen property ElementList
    /**
     * Getter for property ElementList
     * 
     * This property contains the List that is to be used as the internal
     * storage.
     */
    public java.util.List getElementList()
        {
        return super.getElementList();
        }
    
    //++ getter for autogen property LastPacketIndex
    /**
     * Getter for property LastPacketIndex.<p>
    * Property LastPacketIndex
     * 
     * The index of the last packet in the NextMessage.
     */
    public int getLastPacketIndex()
        {
        return __m_LastPacketIndex;
        }
    
    //++ getter for autogen property NextMessage
    /**
     * Getter for property NextMessage.<p>
    * Property NextMessage
     * 
     * The next Message from which packets are being served.
     */
    public com.tangosol.coherence.component.net.Message getNextMessage()
        {
        return __m_NextMessage;
        }
    
    //++ getter for autogen property NextPacketIndex
    /**
     * Getter for property NextPacketIndex.<p>
    * Property NextPacketIndex
     * 
     * The index of the next packet in the NextMessage.
     */
    public int getNextPacketIndex()
        {
        return __m_NextPacketIndex;
        }
    
    //++ getter for autogen property PacketCounter
    /**
     * Getter for property PacketCounter.<p>
    * Property PacketCounter
     * 
     * The total number of packets to process.
     */
    public java.util.concurrent.atomic.AtomicLong getPacketCounter()
        {
        return __m_PacketCounter;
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
        // The counter is created before super.onInit so it exists before any parent code can call
        // size or removeNoWait.
        setPacketCounter(new java.util.concurrent.atomic.AtomicLong());
        super.onInit();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public synchronized boolean add(Object o)
        {
        // Packets enter only through InQueue.add, which raises PacketCounter; direct adds would
        // upset the count.
        throw new UnsupportedOperationException();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public synchronized boolean addHead(Object o)
        {
        throw new UnsupportedOperationException();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public boolean isEmpty()
        {
        // Emptiness follows the packet count, not the Messages held by the parent queue.
        return size() == 0;
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public java.util.Iterator iterator()
        {
        throw new UnsupportedOperationException();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public synchronized Object peekNoWait()
        {
        throw new UnsupportedOperationException();
        }
    
    // Declared at the super level
    /**
     * {@inheritDoc}
     */
    public Object remove(long l)
        {
        throw new UnsupportedOperationException();
        }
    
    // Declared at the super level
    /**
     * Return the next packet, caching the current Message until all of its
     * packets have been served.
     */
    public Object removeNoWait()
        {
        // grab the current message or fetch it from the InQueue
        Message message = getNextMessage();
        int     iPacket;
        int     iPacketLast;
        boolean fNewMessage;
        
        // With no cached Message, the next one is taken from the InQueue, which also assigns its
        // message ids.
        if (message == null)
            {
            // next message or null is returned when the InQueue is empty
            message = (Message) ((com.tangosol.coherence.component.util.Queue) get_Parent()).removeNoWait();
            if (message == null)
                {
                return null;
                }
            
            fNewMessage = true;
            iPacket     = 0;
            iPacketLast = message.getMessagePartCount() - 1;
            }
        else
            {
            fNewMessage = false;
            iPacket     = getNextPacketIndex();
            iPacketLast = getLastPacketIndex();
            }

        // Multi-packet messages are cached with their progress; a one-packet message is served
        // without caching.
        if (iPacket < iPacketLast)
            {
            if (fNewMessage)
                {
                setNextMessage(message);
                setLastPacketIndex(iPacketLast);
                }
            setNextPacketIndex(iPacket + 1);
            }
        else
            {
            // message has been drained
            if (!fNewMessage)
                {
                setNextMessage(null);
                }
            }
        
        // One decrement per served packet balances the part count added in InQueue.add, e.g. a
        // 3-part message is served in 3 calls.
        getPacketCounter().decrementAndGet();
        
        return message.getPacket(iPacket);
        }
    
    //++ setter for autogen property LastPacketIndex
    /**
     * Setter for property LastPacketIndex.<p>
    * Property LastPacketIndex
     * 
     * The index of the last packet in the NextMessage.
     */
    protected void setLastPacketIndex(int i)
        {
        __m_LastPacketIndex = i;
        }
    
    //++ setter for autogen property NextMessage
    /**
     * Setter for property NextMessage.<p>
    * Property NextMessage
     * 
     * The next Message from which packets are being served.
     */
    protected void setNextMessage(com.tangosol.coherence.component.net.Message msg)
        {
        __m_NextMessage = msg;
        }
    
    //++ setter for autogen property NextPacketIndex
    /**
     * Setter for property NextPacketIndex.<p>
    * Property NextPacketIndex
     * 
     * The index of the next packet in the NextMessage.
     */
    protected void setNextPacketIndex(int i)
        {
        __m_NextPacketIndex = i;
        }
    
    //++ setter for autogen property PacketCounter
    /**
     * Setter for property PacketCounter.<p>
    * Property PacketCounter
     * 
     * The total number of packets to process.
     */
    protected void setPacketCounter(java.util.concurrent.atomic.AtomicLong l)
        {
        __m_PacketCounter = l;
        }
    
    // Declared at the super level
    public int size()
        {
        // Narrowed to int; a count above Integer.MAX_VALUE would wrap.
        return (int) getPacketCounter().get();
        }
    
    // Declared at the super level
    /**
     * This method returned string representation of the queue for logging /
     * debugging purposes.
     * 
     * @return String printed representation of the queue
     */
    public String toString()
        {
        return String.valueOf(get_Name())
               + "{size="
               + size()
               + ", NextIndex="
               + getNextPacketIndex()
               + ", LastIndex="
               + getLastPacketIndex()
               + '}';
        }
    }
