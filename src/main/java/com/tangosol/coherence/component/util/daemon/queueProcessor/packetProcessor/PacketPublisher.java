package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.coherence.component.net.packet.notifyPacket.Ack;
import com.tangosol.coherence.component.net.socket.udpSocket.UnicastUdpSocket;
import com.tangosol.coherence.component.util.Queue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.PacketProcessor;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMessageReceipt;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.Base;
import com.tangosol.util.BinaryWriteBuffer;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Sends the packets of the cluster member: it splits the messages that the
 * services put on its queue into packets, sends them to their addressees,
 * resends those that are not acknowledged until the delivery timeout, and
 * sends the acknowledgements of the packets this member received.
 */
public class PacketPublisher
        extends    PacketProcessor
    {
    // ---- Fields declarations ----

    /**
     * The most packets that may wait in the queue before a producer waits.
     */
    public static final int MAX_BACKLOG = 4096;

    /**
     * Property LastMessageId
     */
    private long __m_LastMessageId;

    /**
     * Property ResendMap
     *
     * The packets waiting for acknowledgements, by message id and part.
     */
    private Map __m_ResendMap = new HashMap();

    /**
     * Property ResendMillis
     *
     * How long a packet waits for its acknowledgements before it is resent.
     */
    private int __m_ResendMillis = 200;

    // Default constructor
    public PacketPublisher()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public PacketPublisher(String sName, Component compParent, boolean fInit)
        {
        // The super constructor is passed false, so the children are added only once, by this
        // class's __init.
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

        // containment initialization: children
        _addChild(new PacketPublisher$AckQueue("AckQueue", this, true), "AckQueue");
        _addChild(new PacketPublisher$ConfirmationQueue("ConfirmationQueue", this, true), "ConfirmationQueue");
        // instantiateQueue, getAckQueue and getConfirmationQueue look these children up by these
        // exact names.
        _addChild(new PacketPublisher$InQueue("InQueue", this, true), "InQueue");

        // signal the end of the initialization
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            // The slashes are turned into dots to get the binary class name. A missing class
            // surfaces as NoClassDefFoundError.
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketPublisher".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    protected Queue instantiateQueue()
        {
        // The publisher reuses its InQueue child as its queue instead of creating a "Queue" child.
        return (Queue) _findChild("InQueue");
        }

    public PacketPublisher$AckQueue getAckQueue()
        {
        return (PacketPublisher$AckQueue) _findChild("AckQueue");
        }

    public PacketPublisher$ConfirmationQueue getConfirmationQueue()
        {
        return (PacketPublisher$ConfirmationQueue) _findChild("ConfirmationQueue");
        }

    // ----- producers --------------------------------------------------------

    /**
     * Make a producer wait while too many packets wait to be sent.
     */
    public void drainOverflow(Message msg)
        {
        PacketPublisher$InQueue$PacketAdapter adapter = ((PacketPublisher$InQueue) getQueue()).getPacketAdapter();
        // This never blocks the publisher's own thread, because that thread is the one that drains
        // the queue and would wait forever. It also gives up once the publisher is exiting.
        while (adapter.size() > MAX_BACKLOG && Thread.currentThread() != getThread() && !isExiting())
            {
            // Flush the queue so that its content becomes visible to the publisher, then back off
            // for 1 ms before checking again.
            getQueue().flush();
            sleep(1L);
            }
        }

    /**
     * Write the message and split it into packets of the packet length.
     *
     * @return false if the message could not be written
     */
    public boolean packetizeMessage(Message msg)
        {
        try
            {
            Grid              service = msg.getService();
            BinaryWriteBuffer buf     = new BinaryWriteBuffer(256);
            WriteBuffer.BufferOutput output = buf.getBufferOutput();
            // This header order must match the reads in PacketReceiver.deliver: service id,
            // message type, to-poll id, then from-poll id.
            output.writePackedInt(service.getServiceId());
            output.writePackedInt(msg.getMessageType());
            output.writePackedLong(msg.getToPollId());
            output.writePackedLong(msg.getFromPollId());
            msg.write(output);

            byte[]          ab      = buf.toByteArray();
            // The room for body bytes in each packet is the socket's packet length minus the
            // packet header. It must be positive.
            int             cbPart  = getUnicastSocket().getPacketLength() - MessagePacket.HEADER_LENGTH;
            // This is a ceiling division with at least one part, so an empty body still gets one
            // packet. For example, 3000 bytes with cbPart 1400 gives 3 parts.
            int             cParts  = Math.max(1, (ab.length + cbPart - 1) / cbPart);
            Member          member  = service.getThisMember();
            MessagePacket[] aPacket = new MessagePacket[cParts];
            for (int i = 0; i < cParts; i++)
                {
                int    of     = i * cbPart;
                // Only the last part is shorter. In the example above, part 2 starts at offset
                // 2800 and holds 200 bytes.
                byte[] abPart = new byte[Math.min(cbPart, ab.length - of)];
                System.arraycopy(ab, of, abPart, 0, abPart.length);

                MessagePacket packet = new MessagePacket();
                // 0 is sent while this member is unknown. The receiver treats a from-id of 0 as no
                // member.
                packet.setFromId(member == null ? 0 : member.getId());
                packet.setMessage(msg);
                packet.setPartIndex(i);
                packet.setPartCount(cParts);
                packet.setBody(abPart);
                aPacket[i] = packet;
                }
            msg.setPackets(aPacket);
            return true;
            }
        catch (Exception e)
            {
            // Any failure is logged and reported as false, and the message is given no packets.
            Component._trace("Failed to write " + msg + ": " + e, 1);
            return false;
            }
        }

    /**
     * Give the message, as it leaves the queue, the next message id.
     */
    public void assignMessageIds(Message msg)
        {
        // Ids start at 1 and increase. Every part carries the same id, so the resend map and the
        // receiver keep the parts together.
        long lId = ++__m_LastMessageId;
        msg.setFromMessageId(lId);
        for (int i = 0, c = msg.getMessagePartCount(); i < c; i++)
            {
            msg.getPacket(i).setMessageId(lId);
            }
        }

    // ----- the publisher's thread -------------------------------------------

    /**
     * Wait on the queue until there is something to send.
     */
    protected void onWait()
            throws InterruptedException
        {
        Queue queue = getQueue();
        synchronized (queue)
            {
            // A negative value means do not wait. A value of 0 means no limit from the ack queue,
            // because Object.wait(0) waits until notified.
            long cWait = getAckQueue().getWaitMillis();
            // This checks for work and waits under the queue's lock, so the notifyAll from stop()
            // cannot slip in between the check and the wait.
            if (cWait >= 0L && queue.isEmpty() && getConfirmationQueue().isEmpty() && !isExiting())
                {
                long ldtResend = getNextResendMillis();
                if (ldtResend > 0L)
                    {
                    // The wait is at least 1 ms, because 0 would mean waiting without limit. This
                    // also covers a resend time that is already overdue.
                    long cResend = Math.max(1L, ldtResend - Base.getSafeTimeMillis());
                    // With no ack deadline, the resend time alone bounds the wait.
                    cWait = cWait == 0L ? cResend : Math.min(cWait, cResend);
                    }
                queue.wait(cWait);
                }
            }
        }

    public boolean isNotification()
        {
        // Always true, so onNotify runs after every wait, even a timed-out one.
        return true;
        }

    protected void onNotify()
        {
        // Confirmations are applied first, so acknowledged packets leave the resend map before
        // resendPackets looks at it. New packets are scheduled ResendMillis ahead, so they are not
        // resent in the same pass.
        onConfirmations();
        sendAcks();
        sendPackets();
        resendPackets();
        }

    /**
     * Ask the publisher to exit, waking it from its wait on the queue.
     */
    public void stop()
        {
        // Wakes the publisher from queue.wait so that it sees the exit request without waiting out
        // its timeout.
        super.stop();
        Queue queue = getQueue();
        synchronized (queue)
            {
            queue.notifyAll();
            }
        }

    /**
     * Send what is in the queue before the thread exits.
     */
    protected void onExit()
        {
        try
            {
            // Sends what is still queued. The finally block makes sure the base onExit runs even
            // if sending throws.
            sendPackets();
            }
        finally
            {
            super.onExit();
            }
        }

    /**
     * Stop resending the packets that the acknowledgements confirm.
     */
    protected void onConfirmations()
        {
        Map map = __m_ResendMap;
        for (Ack ack; (ack = (Ack) getConfirmationQueue().removeNoWait()) != null; )
            {
            // Each ack clears only its sender from the pending set. The packet leaves the resend
            // map once no member is pending.
            Integer IFrom = ack.getFromId();
            for (int i = 0, c = ack.getCount(); i < c; i++)
                {
                // This key must match the key used in sendPackets. Parts that are not in the map,
                // because they were already confirmed or timed out, are ignored.
                Long          LKey   = toKey(ack.getMessageId(i), ack.getPartIndex(i));
                MessagePacket packet = (MessagePacket) map.get(LKey);
                if (packet != null)
                    {
                    packet.getPendingMemberIds().remove(IFrom);
                    if (packet.getPendingMemberIds().isEmpty())
                        {
                        map.remove(LKey);
                        }
                    }
                }
            }
        }

    /**
     * Send the acknowledgements that are due.
     */
    protected void sendAcks()
        {
        Member memberThis = getMemberThis();
        for (Ack ack; (ack = (Ack) getAckQueue().removeNoWait()) != null; )
            {
            Member member = getMember(ack.getToId());
            // If the addressee or this member is unknown, the ack is dropped, but it is still
            // stamped as sent.
            if (member != null && memberThis != null)
                {
                ack.setFromId(memberThis.getId());
                send(ack.toByteArray(), member.getSocketAddress());
                }
            ack.setSentMillis(Base.getSafeTimeMillis());
            }
        }

    /**
     * Send the packets in the queue to their addressees.
     */
    protected void sendPackets()
        {
        PacketPublisher$InQueue$PacketAdapter adapter = ((PacketPublisher$InQueue) getQueue()).getPacketAdapter();
        for (MessagePacket packet; (packet = (MessagePacket) adapter.removeNoWait()) != null; )
            {
            Message   msg   = packet.getMessage();
            MemberSet setTo = msg.getToMemberSet();
            // A message to one member is sent once and never tracked. With no member set the
            // message is broadcast. A member set gets per-member sends with resend tracking.
            if (msg.getToMember() != null)
                {
                send(packet.toByteArray(0L), msg.getToMember().getSocketAddress());
                }
            else if (setTo == null)
                {
                broadcast(packet.toByteArray(0L), msg);
                }
            else
                {
                long   ldtNow     = Base.getSafeTimeMillis();
                Member memberThis = getMemberThis();
                for (Iterator iter = setTo.iterator(); iter.hasNext(); )
                    {
                    Member member = (Member) iter.next();
                    // This member is never sent its own packet and never waited on.
                    if (member != memberThis)
                        {
                        packet.getPendingMemberIds().add(member.getId());
                        member.setLastOutgoingMillis(ldtNow);
                        // Each addressee gets its own order count inside its copy of the packet.
                        send(packet.toByteArray(getMessageCount(msg, member.getId())), member.getSocketAddress());
                        }
                    }
                // Tracked only if some other member is addressed. The packet is resent every
                // ResendMillis until its delivery timeout.
                if (!packet.getPendingMemberIds().isEmpty())
                    {
                    int cTimeout = getCluster().getClusterService().getDeliveryTimeoutMillis();
                    packet.setResendScheduled(ldtNow + getResendMillis());
                    packet.setResendTimeout(ldtNow + cTimeout);
                    // The key is the message id and part index, the same key that onConfirmations
                    // looks up.
                    __m_ResendMap.put(toKey(packet.getMessageId(), packet.getPartIndex()), packet);
                    }
                }

            // The message counts as sent once its last part has been sent, without waiting for
            // acks. This relies on the parts leaving the queue in order.
            if (packet.getPartIndex() == packet.getPartCount() - 1)
                {
                onMessageSent(msg);
                }
            }
        }

    /**
     * The message's place in the order of the messages sent to the member,
     * given as its first packet goes to it; 0 for a discovery message or a
     * member not in the cluster, which the receiver does not order.
     */
    protected long getMessageCount(Message msg, int nMemberId)
        {
        // The map is created lazily. Caching the count per member makes every part and every
        // resend carry the same count, so the receiver can drop duplicates.
        Map map = msg.getMessageCounts();
        if (map == null)
            {
            msg.setMessageCounts(map = new HashMap());
            }
        Long LCount = (Long) map.get(nMemberId);
        if (LCount == null)
            {
            Member member = getMember(nMemberId);
            // The first call for a member advances that member's count. For example, with a sent
            // count of 7 this message gets 8, the member now holds 8, and later parts reuse 8.
            LCount = member == null || msg instanceof DiscoveryMessage ? 0L
                   : member.getSentMessageCount() + 1L;
            // A positive count implies that member is not null.
            if (LCount > 0L)
                {
                member.setSentMessageCount(LCount);
                }
            map.put(nMemberId, LCount);
            }
        return LCount;
        }

    /**
     * Send a discovery message to the group and to the addresses that the
     * cluster service broadcasts to.
     */
    protected void broadcast(byte[] ab, Message msg)
        {
        // The multicast group always gets the packet; the cluster service's broadcast addresses
        // follow.
        send(ab, getCluster().getSocketManager().getMulticastUdpSocket().getGroupAddress());

        Set setAddr = ((ClusterService) msg.getService()).getBroadcastAddresses();
        if (setAddr != null)
            {
            Object[] aAddr;
            synchronized (setAddr)
                {
                // The addresses are copied while holding the set's lock, and the sends happen
                // after the lock is released.
                aAddr = setAddr.toArray();
                }
            for (int i = 0; i < aAddr.length; i++)
                {
                send(ab, (SocketAddress) aAddr[i]);
                }
            }
        }

    /**
     * Release the sent message, telling its service if it asked to be.
     */
    protected void onMessageSent(Message msg)
        {
        // The service is told about the receipt before the message is released.
        if (msg.isNotifySent())
            {
            Grid                        service = msg.getService();
            Grid$NotifyMessageReceipt msgNotify = (Grid$NotifyMessageReceipt) service.instantiateMessage("NotifyMessageReceipt");
            msgNotify.setMessage(msg);
            service.post(msgNotify);
            }
        msg.releaseOutgoing();
        }

    /**
     * Resend the packets that are due; report the members that did not
     * acknowledge a packet before its timeout to the cluster service.
     */
    protected void resendPackets()
        {
        long ldtNow = Base.getSafeTimeMillis();
        for (Iterator iter = __m_ResendMap.values().iterator(); iter.hasNext(); )
            {
            MessagePacket packet = (MessagePacket) iter.next();
            // The timeout is checked before the resend schedule, so a packet past its delivery
            // timeout is never resent again.
            if (ldtNow >= packet.getResendTimeout())
                {
                // The entry is removed through the iterator; removing it from the map directly
                // would break the iteration.
                iter.remove();
                MemberSet setLate = new ActualMemberSet();
                for (Iterator iterId = packet.getPendingMemberIds().iterator(); iterId.hasNext(); )
                    {
                    Member member = getMember((Integer) iterId.next());
                    // Pending members that have left the cluster are not reported. If none remain,
                    // nothing is reported.
                    if (member != null)
                        {
                        setLate.add(member);
                        }
                    }
                if (!setLate.isEmpty())
                    {
                    getCluster().getClusterService().doNotifyTcmpTimeout(packet, setLate);
                    }
                }
            else if (ldtNow >= packet.getResendScheduled())
                {
                for (Iterator iterId = packet.getPendingMemberIds().iterator(); iterId.hasNext(); )
                    {
                    Member member = getMember((Integer) iterId.next());
                    if (member != null)
                        {
                        // The resend reuses the cached count, so the receiver sees the same count
                        // again and discards the copy.
                        send(packet.toByteArray(getMessageCount(packet.getMessage(), member.getId())),
                                member.getSocketAddress());
                        }
                    }
                // The next attempt is ResendMillis later, 200 ms by default.
                packet.setResendScheduled(ldtNow + getResendMillis());
                }
            }
        }

    /**
     * The earliest time a packet is due to be resent, or 0.
     */
    protected long getNextResendMillis()
        {
        // 0 means no packet is waiting, which relies on scheduled times being positive.
        long ldtNext = 0L;
        for (Iterator iter = __m_ResendMap.values().iterator(); iter.hasNext(); )
            {
            long ldt = ((MessagePacket) iter.next()).getResendScheduled();
            ldtNext = ldtNext == 0L ? ldt : Math.min(ldtNext, ldt);
            }
        return ldtNext;
        }

    protected void send(byte[] ab, SocketAddress addr)
        {
        try
            {
            getUnicastSocket().send(ab, addr);
            }
        catch (IOException e)
            {
            // Send errors are not logged while exiting. The packet is not retried here, and only
            // tracked packets are sent again by resendPackets.
            if (!isExiting())
                {
                Component._trace("Failed to send a packet to " + addr + ": " + e, 3);
                }
            }
        }

    protected UnicastUdpSocket getUnicastSocket()
        {
        return getCluster().getSocketManager().getPreferredUnicastUdpSocket();
        }

    protected Member getMemberThis()
        {
        return getCluster().getClusterService().getThisMember();
        }

    /**
     * The key of a packet: its message id and part index.
     */
    protected static Long toKey(long lMessageId, int iPart)
        {
        // The part index goes in the low 20 bits. For example, id 3 with part 2 gives 3 * 1048576
        // + 2 = 3145730. Part indexes must be in the range 0 to 1048575, and ids below 2^43, or
        // keys collide.
        return (lMessageId << 20) | iPart;
        }

    public Map getResendMap()
        {
        return __m_ResendMap;
        }

    public int getResendMillis()
        {
        return __m_ResendMillis;
        }

    }
