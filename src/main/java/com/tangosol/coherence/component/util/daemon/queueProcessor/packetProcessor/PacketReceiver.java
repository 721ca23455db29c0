package com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Packet;
import com.tangosol.coherence.component.net.packet.notifyPacket.Ack;
import com.tangosol.coherence.component.net.socket.UdpSocket;
import com.tangosol.coherence.component.util.Queue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.PacketProcessor;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.io.ReadBuffer;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the packets that arrive on one socket: it acknowledges the message
 * packets that members send to this member, hands the acknowledgements it
 * gets to the publisher, and puts the parts of each message together and
 * gives the message to its service.
 */
public class PacketReceiver
        extends    PacketProcessor
    {
    // ---- Fields declarations ----

    /**
     * How many messages are remembered as delivered, and how many may be
     * incomplete at once.
     */
    public static final int MAX_TRACKED = 4096;

    /**
     * Property Acknowledging
     *
     * Whether the message packets that arrive here are acknowledged.
     */
    private boolean __m_Acknowledging;

    /**
     * Property DeliveredMap
     *
     * The keys of the messages that have been delivered, the oldest first.
     */
    private Map __m_DeliveredMap = new LinkedHashMap();

    /**
     * Property PartMap
     *
     * The parts of the incomplete messages, by message key.
     */
    private Map __m_PartMap = new LinkedHashMap();

    /**
     * Property Received
     *
     * The datagram that onWait received and onNotify processes.
     */
    private transient DatagramPacket __m_Received;

    /**
     * Property Socket
     */
    private UdpSocket __m_Socket;

    // Default constructor
    public PacketReceiver()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public PacketReceiver(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/packetProcessor/PacketReceiver".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * The receiver reads its socket, not a queue.
     */
    protected Queue instantiateQueue()
        {
        // Returns null, so getQueue() stays null for a receiver; it reads its socket instead.
        return null;
        }

    // ----- the receiver's thread --------------------------------------------

    /**
     * Wait for the next datagram.
     */
    protected void onWait()
        {
        try
            {
            // Blocks until a datagram arrives.
            __m_Received = getSocket().receive();
            }
        catch (IOException e)
            {
            // A receive failure outside of exiting is logged and stops this receiver. __m_Received
            // stays null, so nothing is processed.
            if (!isExiting())
                {
                Component._trace("Failed to receive on " + getSocket() + ": " + e, 2);
                stop();
                }
            }
        }

    public boolean isNotification()
        {
        // onNotify runs only after a datagram arrived.
        return __m_Received != null;
        }

    protected void onNotify()
        {
        DatagramPacket packet = __m_Received;
        // Cleared before processing, so a datagram that fails is not processed twice.
        __m_Received = null;
        try
            {
            onPacket(packet.getData(), packet.getLength(), packet.getSocketAddress());
            }
        catch (IOException e)
            {
            // Only IOException is caught here: the packet is dropped and the receiver keeps
            // running.
            Component._trace("Dropped a malformed packet from " + packet.getSocketAddress() + ": " + e, 5);
            }
        }

    /**
     * Process one datagram.
     */
    public void onPacket(byte[] ab, int cb, SocketAddress addrFrom)
            throws IOException
        {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ab, 0, cb));
        // The length is checked before the magic is read. Datagrams from this member's own unicast
        // socket are ignored, which covers this member's own multicasts coming back.
        if (cb < Packet.HEADER_LENGTH || stream.readInt() != Packet.MAGIC
                || addrFrom.equals(getCluster().getSocketManager().getPreferredUnicastUdpSocket().getSocketAddress()))
            {
            return;
            }

        int    nType      = stream.readByte();
        int    nFromId    = stream.readInt();
        // Id 0 comes from a sender that is not a member yet.
        Member memberFrom = nFromId > 0 ? getMember(nFromId) : null;
        // A known id arriving from a different address than that member's is treated as coming
        // from no member.
        if (memberFrom != null && !memberFrom.getSocketAddress().equals(addrFrom))
            {
            memberFrom = null;
            }
        if (memberFrom != null)
            {
            memberFrom.setLastIncomingMillis(Base.getSafeTimeMillis());
            }

        if (nType == Packet.TYPE_ACK)
            {
            Ack ack = new Ack();
            ack.setFromId(nFromId);
            // The body is read even when the ack is then dropped. Acks from unknown senders are
            // discarded.
            ack.readBody(stream);
            if (memberFrom != null)
                {
                getPublisher().getConfirmationQueue().add(ack);
                }
            }
        else if (nType == Packet.TYPE_MESSAGE)
            {
            long   lMessageId = stream.readLong();
            int    iPart      = stream.readInt();
            int    cParts     = stream.readInt();
            long   lCount     = stream.readLong();
            byte[] abPart     = new byte[stream.available()];
            stream.readFully(abPart);

            // This message is dropped and not acknowledged, so the sender keeps resending it until
            // it is known here.
            if (memberFrom == null && lCount > 0L)
                {
                // not acknowledged: the sender sends it again once it is known here
                return;
                }
            // The ack is scheduled before the duplicate check, so a resent duplicate is
            // acknowledged again in case the first ack was lost.
            if (memberFrom != null && isAcknowledging())
                {
                scheduleAck(memberFrom, lMessageId, iPart);
                }
            // The key joins the sender's address and message id, because ids are only unique per
            // sender.
            onMessagePart(addrFrom + "#" + lMessageId, lCount, iPart, cParts, abPart, memberFrom, addrFrom);
            }
        }

    /**
     * Add the part to the acknowledgement that the member is owed.
     */
    protected void scheduleAck(Member member, long lMessageId, int iPart)
        {
        Ack ack = member.getPacketAck();
        // A new ack is queued when the member has none or its current ack takes no more parts.
        if (ack == null || !ack.addPart(lMessageId, iPart))
            {
            ack = new Ack();
            ack.setToId(member.getId());
            ack.addPart(lMessageId, iPart);
            getPublisher().getAckQueue().add(ack);
            }
        }

    /**
     * Keep the part; once the message is whole, deliver it once, after the
     * messages that its sender sent here before it (lCount is its place in
     * that order, 0 for a message outside it).
     */
    protected void onMessagePart(String sKey, long lCount, int iPart, int cParts, byte[] abPart,
            Member memberFrom, SocketAddress addrFrom)
            throws IOException
        {
        Map mapDelivered = __m_DeliveredMap;
        Map mapHeld      = memberFrom == null ? null : memberFrom.getHeldMessages();
        // This drops out-of-range parts, including any part when cParts is 0 or less. Ordered
        // messages are dropped if already delivered or already held, and unordered ones if
        // remembered as delivered.
        if (iPart < 0 || iPart >= cParts || (lCount > 0L
                ? lCount <= memberFrom.getDeliveredMessageCount() || mapHeld.containsKey(lCount)
                : mapDelivered.containsKey(sKey)))
            {
            return;
            }

        Map      mapPart = __m_PartMap;
        byte[][] aabPart = (byte[][]) mapPart.get(sKey);
        if (aabPart == null)
            {
            aabPart = new byte[cParts][];
            mapPart.put(sKey, aabPart);
            // At most MAX_TRACKED incomplete messages are kept. The oldest loses its parts.
            trim(mapPart);
            }
        aabPart[iPart] = abPart;

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The message is assembled only when every part is present; the first gap ends the
        // attempt.
        for (int i = 0; i < aabPart.length; i++)
            {
            if (aabPart[i] == null)
                {
                return;
                }
            buf.write(aabPart[i]);
            }

        mapPart.remove(sKey);
        if (lCount == 0L)
            {
            // Remembered so that repeats are dropped. Only the last MAX_TRACKED unordered messages
            // are remembered.
            mapDelivered.put(sKey, Boolean.TRUE);
            trim(mapDelivered);
            deliver(buf.toByteArray(), memberFrom, addrFrom);
            return;
            }

        // The message is held until its predecessors arrive. For example, with 5 delivered, 7 is
        // held; when 6 arrives, 6 and then 7 are delivered and the count becomes 7.
        mapHeld.put(lCount, buf.toByteArray());
        for (byte[] ab; (ab = (byte[]) mapHeld.remove(memberFrom.getDeliveredMessageCount() + 1L)) != null; )
            {
            memberFrom.setDeliveredMessageCount(memberFrom.getDeliveredMessageCount() + 1L);
            deliver(ab, memberFrom, addrFrom);
            }
        }

    /**
     * Give the whole message to its service.
     */
    protected void deliver(byte[] ab, Member memberFrom, SocketAddress addrFrom)
            throws IOException
        {
        ReadBuffer.BufferInput input   = new Binary(ab).getBufferInput();
        // These reads follow the order in which PacketPublisher.packetizeMessage wrote the header.
        int                    nId     = input.readPackedInt();
        int                    nType   = input.readPackedInt();
        long                   lToPoll = input.readPackedLong();
        long                   lPoll   = input.readPackedLong();
        Grid                   service = getCluster().getClusterService().getService(nId);
        // A message for a service id that is not known here is dropped.
        if (service != null)
            {
            service.receiveMessage(nType, input, memberFrom, lToPoll, lPoll, addrFrom);
            }
        }

    /**
     * Drop the oldest entries of the map beyond the limit.
     */
    private static void trim(Map map)
        {
        // LinkedHashMap iterates in insertion order, so the oldest entries go first until the size
        // is MAX_TRACKED.
        for (Iterator iter = map.keySet().iterator(); map.size() > MAX_TRACKED; )
            {
            iter.next();
            iter.remove();
            }
        }

    protected PacketPublisher getPublisher()
        {
        return getCluster().getPublisher();
        }

    public boolean isAcknowledging()
        {
        return __m_Acknowledging;
        }

    public void setAcknowledging(boolean fAcknowledging)
        {
        __m_Acknowledging = fAcknowledging;
        }

    public UdpSocket getSocket()
        {
        return __m_Socket;
        }

    public void setSocket(UdpSocket socket)
        {
        __m_Socket = socket;
        }
    }
