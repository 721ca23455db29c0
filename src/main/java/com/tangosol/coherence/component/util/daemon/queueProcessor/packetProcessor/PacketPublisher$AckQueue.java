package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.component.net.packet.notifyPacket.Ack;

import java.util.List;

/**
 * Queue of Ack packets ordered by their scheduled time. A packet can only be
 * removed once its scheduled time has been reached.
 */
public class PacketPublisher$AckQueue
        extends com.tangosol.coherence.component.util.queue.concurrentQueue.DualQueue
{
    // ---- Fields declarations ----

    /**
     * Property DelayMillis
     * 
     * This value defines the minimum delay after which a record could be
     * removed from a queue.
     * 
     * See getWaitMillis()
     */
    private int __m_DelayMillis;

    /**
     * Property LastKnownReadyIndex
     * 
     * Index of the most recently inserted packet whose scheduled time had
     * already been reached, or -1 if none is known; decremented on each
     * removal.
     */
    private int __m_LastKnownReadyIndex;

    /**
     * Property UPDATE_ONLY_FLAG
     * 
     * Flag combined with the index returned by orderedInsert() when the
     * packet was already present in the list.
     */
    public static final long UPDATE_ONLY_FLAG = 1L << 32;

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
    public PacketPublisher$AckQueue()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public PacketPublisher$AckQueue(String sName, com.tangosol.coherence.Component compParent, boolean fInit)
        {
        // The component is built with fInit false so the superclass does not run its own __init;
        // this class's __init is run once below instead.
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
            // Ten milliseconds is only the default; setDelayMillis clamps any value to at least 1,
            // so the test in add always passes.
            setDelayMillis(10);
            setElementList(new com.tangosol.util.RecyclingLinkedList());
            setHeadElementList(new com.tangosol.util.RecyclingLinkedList());
            setHeadLock(new Object());
            // -1 means no packet is yet known to be due, so the first addHead search starts at
            // index 0.
            setLastKnownReadyIndex(-1);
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
        __mapChildren.put("Iterator", PacketPublisher$AckQueue$Iterator.get_CLASS());
        }

    //++ getter for static property _Instance
    /**
     * Getter for property _Instance.<p>
    * Auto generated
     */
    public static com.tangosol.coherence.Component get_Instance()
        {
        return new PacketPublisher$AckQueue();
        }

    //++ getter for autogen property _Module
    /**
     * This is an auto-generated method that returns the global [design time]
     * parent component.
     * 
     * Note: the class generator will ignore any custom implementation for this
     * behavior.
     */
    private final com.tangosol.coherence.Component get_Module()
        {
        return this.get_Parent();
        }

    //++ getter for autogen property _CLASS
    /**
     * This is an auto-generated method that returns the Class of this
     * component.
     * 
     * Note: the class generator will ignore any custom implementation for this
     * behavior.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher$AckQueue".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    //++ getter for autogen property DelayMillis
    /**
     * Getter for property DelayMillis.<p>
    * Property DelayMillis
     * 
     * This value defines the minimum delay after which a record could be
     * removed from a queue.
     * 
     * See getWaitMillis()
     */
    public int getDelayMillis()
        {
        return __m_DelayMillis;
        }

    //++ getter for autogen property LastKnownReadyIndex
    /**
     * Getter for property LastKnownReadyIndex.<p>
    * Property LastKnownReadyIndex
     * 
     * Index of the most recently inserted packet whose scheduled time had
     * already been reached, or -1 if none is known; decremented on each
     * removal.
     */
    protected int getLastKnownReadyIndex()
        {
        return __m_LastKnownReadyIndex;
        }

    //++ getter for autogen property Children
    /**
     * This is an auto-generated method that returns the map of design time
     * [static] children.
     * 
     * Note: the class generator will ignore any custom implementation for this
     * behavior.
     */
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /**
     * This is an auto-generated event that occurs when this class is
     * initialized AND after the _Parent property has been set.
     * 
     * Note: There is no guarantee that a component will be connected to a
     * parent when this method is called. In fact, it is very likely that the
     * parent will be attached _after_ initialization.
     * 
     * Note: the class generator will ignore any custom implementation for this
     * event, but the concrete class must call super.onInit().
     * 
     * It is recommended that any component initialization is placed in this
     * method rather than the __init() method.
     */
    public void onInit()
        {
        super.onInit();
        // Adding to this queue wakes the publisher's main queue, so the publisher thread sees new
        // Acks without polling this queue.
        this.setNotifier(((PacketPublisher) get_Module()).getQueue());
        }

    // Declared at the super level
    /**
     * Schedule the packet DelayMillis from now and add it to the tail of the
     * queue.
     */
    public boolean add(Object oElement)
        {
        // cast, if necessary, Object onto Component.Net.Packet.NotifyPacket.Ack
        Ack packet = (Ack) oElement;

        int cDelayMillis = getDelayMillis();
        // Given the clamp in setDelayMillis this is always true; with a delay of 10 a packet added
        // at time 1000 becomes due at 1010.
        if (cDelayMillis > 0)
            {
            packet.setScheduledMillis(
                    com.tangosol.util.Base.getSafeTimeMillis()
                            + cDelayMillis);
            }

        PacketPublisher publisher = (PacketPublisher) get_Module();
        com.tangosol.coherence.component.net.MemberSet memberset = publisher
                .getMemberSet();
        com.tangosol.coherence.component.net.Member member = memberset
                .getMember(packet.getToId());

        // The recipient may be absent from the member set; the packet is still queued, just not
        // recorded against a member.
        if (member != null)
            {
            // record the pending Ack with its recipient
            member.setPacketAck(packet);
            }

        // Entries are appended at the tail regardless of scheduled time; with one fixed delay,
        // append order already matches schedule order.
        return super.add(packet);
        }

    /**
     * {@inheritDoc}
     */
    public boolean addHead(Object oElement)
        {
        Ack packet = (Ack) oElement;

        com.tangosol.coherence.component.net.Member member = 
                ((PacketPublisher) get_Module()).getMember(packet.getToId());
        // Read before the lock is taken; the same value later decides whether the inserted packet
        // counts as already due.
        long ldtNow = com.tangosol.util.Base.getSafeTimeMillis();
        
        if (member != null)
            {
            // record the pending Ack with its recipient
            member.setPacketAck(packet); 
            }

        boolean fAdded  = false;
        int     iIndex  = 0;

        synchronized (getHeadLock())
            {
            List  listHead = getHeadElementList();
            int   cHeadSize = listHead.size();
            int   iLast = getLastKnownReadyIndex();
            
            // The last due packet lies in the tail list, or the head list is empty; combined
            // indexes count head entries first, then tail entries.
            boolean fTail = iLast >= cHeadSize || cHeadSize == 0;
            if (fTail)
                {
                // Converts the combined index to a tail index, e.g. iLast 7 with 3 head entries
                // starts the tail search at 4.
                int iStart = iLast < 0 ? 0 : iLast - cHeadSize;
                List listTail = getElementList();

                long lResult = orderedInsert(listTail, iStart, packet);
                if (lResult < 0)
                    {
                    // wasn't added, simply add to the end of the list
                    iIndex = listTail.size();
                    listTail.add(iIndex, packet);

                    fAdded = true;
                    }
                else
                    {
                    iIndex = (int) lResult;
                    fAdded = (lResult & UPDATE_ONLY_FLAG) == 0;
                    }

                // Converts back to a combined index over head then tail.
                iIndex += cHeadSize;
                }
            else
                {
                int iStart = iLast < 0 ? 0 : iLast;

                long lResult = orderedInsert(listHead, iStart, packet);
                if (lResult < 0)
                    {
                    // not placed in the head; try the tail
                    List listTail = getElementList();
                    // The hint is a head index, so the tail is searched from its start.
                    lResult = orderedInsert(listTail, 0, packet);

                    if (lResult < 0)
                        {
                        iIndex = listTail.size();
                        listTail.add(iIndex, packet);
                        fAdded = true;
                        }
                    else
                        {
                        iIndex = (int) lResult;
                        fAdded = (lResult & UPDATE_ONLY_FLAG) == 0;
                        }

                    // Tail indexes are shifted by the head size, e.g. tail index 2 behind 3 head
                    // entries gives 5.
                    iIndex += cHeadSize;
                    }
                else
                    {
                    iIndex = (int) lResult;
                    fAdded = (lResult & UPDATE_ONLY_FLAG) == 0;
                    }
                }

            // Recorded only for a packet already due, so later inserts can skip past entries known
            // to be due.
            if (packet.getScheduledMillis() <= ldtNow)
                {
                setLastKnownReadyIndex(iIndex);
                }
            }

        if (fAdded)
            {
            onAddElement();
            }

        // A packet at the front of the queue is flushed right away instead of waiting for a batch.
        if (iIndex == 0)
            {
            // the packet is now at the front of the queue; flush right away
            updateFlushState(FLUSH_PENDING);
            flush();
            }

        return true;
        }

    /**
     * Flush only when called from a thread other than the publisher's.
     */
    protected void flush(boolean fAuto)
        {
        // On the publisher's own thread the flush is skipped; the publisher reads its own queues
        // and needs no wake-up.
        if (((PacketPublisher) get_Module()).getThread() != Thread.currentThread())
            {
            super.flush(fAuto);
            }
        }

    /**
     * Return the time (in millis) to wait before the oldest packet in this
     * ack-queue is due.
     * 
     * @return 0 if the queue is empty, -1 if the oldest packet is not
     *         scheduled or is already due, otherwise the millis to wait
     */
    public long getWaitMillis()
        {
        Ack packet = (Ack) peekNoWait();

        // empty => until #add
        if (packet == null)
            {
            return 0L;
            }

        // not scheduled
        long ldtScheduled = packet.getScheduledMillis();
        if (ldtScheduled < 0L)
            {
            return -1L;
            }

        long cMillisWait = ldtScheduled - com.tangosol.util.Base.getSafeTimeMillis();
        // An overdue packet returns -1, the same as an unscheduled one, never 0, since 0 means the
        // queue is empty.
        return cMillisWait <= 0L ? -1L : cMillisWait;
        }

    /**
     * Insert the packet into the specified list, starting the search at
     * iStart, in front of the first packet that is scheduled later.
     * 
     *  @return the index the packet was inserted at; the index of the same
     *          packet combined with the UPDATE_ONLY_FLAG if it was already in
     *          the list; or -1 if no later scheduled packet was found and the
     *          packet was not inserted
     */
    protected long orderedInsert(List list, int iStart, Ack packet)
        {
        long ldtScheduled = packet.getScheduledMillis();
        int  c = list.size();

        // Linear scan from iStart; packets before iStart are not checked, so a duplicate there is
        // not found.
        for (int i = iStart; i < c; ++i)
            {
            Ack pktCur = (Ack) list.get(i);
            if (pktCur == packet)
                {
                // The flag is bit 32, above any int index, so casting the result to int recovers
                // the plain index.
                return UPDATE_ONLY_FLAG | i;
                }

            // Strictly later only, so a packet with an equal time goes behind existing ones and
            // equal times keep FIFO order.
            if (pktCur.getScheduledMillis() > ldtScheduled)
                {
                list.add(i, packet);
                return i;
                }
            }

        return -1;
        }

    /**
     * {@inheritDoc}
     */
    public Object remove(long cMillis)
        {
        throw new UnsupportedOperationException();
        }

    public void setDelayMillis(int cMillis)
        {
        // A value of 0 or below becomes 1, so every added packet receives a scheduled time.
        __m_DelayMillis = Math.max(1, cMillis);
        }

    protected void setLastKnownReadyIndex(int i)
        {
        __m_LastKnownReadyIndex = i;
        }

    /**
     * {@inheritDoc}
     */
    public Object removeNoWait()
        {
        PacketPublisher publisher = (PacketPublisher) get_Module();
        Object headLock = getHeadLock();
        Ack packet;
        long ldtNow = 0;

        synchronized (headLock)
            {
            do
                {
                packet = (Ack) peekNoWait();
                if (packet == null)
                    {
                    // queue is empty
                    return null;
                    }

                long ldtSchedule = packet.getScheduledMillis();

                // The clock is read once per call, so every packet drained in one loop is judged
                // against the same time.
                if (ldtNow == 0L)
                    {
                    ldtNow = com.tangosol.util.Base.getSafeTimeMillis();
                    }

                // the oldest packet is not due yet
                if (ldtSchedule > ldtNow)
                    {
                    return null;
                    }

                // The head lock is held, so the removed element must be the one just peeked; any
                // other result means the queue changed underneath.
                if (packet == super.removeNoWait())
                    {
                    // Every removal shifts remaining entries forward by one, so the known due
                    // index moves with them; it can drop below -1.
                    setLastKnownReadyIndex(getLastKnownReadyIndex() - 1);
                    }
                else
                    {
                    throw new IllegalStateException();
                    }

                // skip packets that have already been sent
                }
            while (packet.getSentMillis() > 0L);
            }

        // Only the packet actually returned is closed; skipped, already sent packets are dropped
        // without closing.
        packet.close(publisher.getMember(packet.getToId()));   
        return packet;
        }
    }
