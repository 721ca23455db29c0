package com.tangosol.coherence.component.net.packet;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Packet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;

import java.util.HashSet;
import java.util.Set;

/**
 * One part of a message. Its datagram holds, after the common header, the
 * message id, the part index, the part count, the message's place in the
 * order of those sent to the addressee (0 for none) and the part's bytes.
 */
public class MessagePacket
        extends    Packet
    {
    // ---- Fields declarations ----

    /**
     * The length of a message packet's header.
     */
    public static final int HEADER_LENGTH = Packet.HEADER_LENGTH + 24;

    /**
     * Property Body
     *
     * The bytes of the part.
     */
    private byte[] __m_Body;

    /**
     * Property Message
     */
    private transient Message __m_Message;

    /**
     * Property MessageId
     */
    private long __m_MessageId;

    /**
     * Property PartCount
     */
    private int __m_PartCount;

    /**
     * Property PartIndex
     */
    private int __m_PartIndex;

    /**
     * Property PendingMemberIds
     *
     * The ids of the members that have not acknowledged the packet.
     */
    private transient Set __m_PendingMemberIds = new HashSet();

    /**
     * Property ResendScheduled
     */
    private transient long __m_ResendScheduled;

    /**
     * Property ResendTimeout
     *
     * When resending stops and the pending members are timed out.
     */
    private transient long __m_ResendTimeout;

    // Default constructor
    public MessagePacket()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public MessagePacket(String sName, Component compParent, boolean fInit)
        {
        // The pending member id set is created after super() returns, so __init is called here,
        // where it already exists.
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
            clz = Class.forName("com/tangosol/coherence/component/net/packet/MessagePacket".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * How many members a cluster may have with the packet length: one bit of
     * a packet for each.
     */
    public static int calcMaxMembers(int cbPacket)
        {
        // One bit per member in the packet body, capped at MAX_MEMBERS. With a 33-byte header, a
        // 545-byte packet gives 512 * 8 = 4096, capped to 4095, and a 100-byte packet gives 67 * 8
        // = 536. A packet shorter than the header gives a negative result.
        return Math.min(MasterMemberSet.MAX_MEMBERS, (cbPacket - HEADER_LENGTH) * 8);
        }

    /**
     * The length of the packet's datagram.
     */
    public int getLength()
        {
        // Equals the length of the array toByteArray() returns.
        return HEADER_LENGTH + getBody().length;
        }

    /**
     * The datagram of this packet to an addressee, with the message's place in
     * the order of the messages sent to it.
     */
    public byte[] toByteArray(long lCount)
        {
        byte[] abBody = getBody();
        // ByteBuffer.allocate is big-endian, so every field goes out in network byte order.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(HEADER_LENGTH + abBody.length);
        // The common part written here is 9 bytes (int, byte, int), and the 24 added are 8 + 4 + 4
        // + 8. The buffer is filled exactly, with no trailing zeros, only when
        // Packet.HEADER_LENGTH is 9.
        buf.putInt(MAGIC).put((byte) TYPE_MESSAGE).putInt(getFromId())
           .putLong(getMessageId()).putInt(getPartIndex()).putInt(getPartCount())
           .putLong(lCount).put(abBody);
        return buf.array();
        }

    public String toString()
        {
        return "MessagePacket{MessageId=" + getMessageId() + ", Part=" + getPartIndex()
                + '/' + getPartCount() + ", Length=" + getLength() + '}';
        }

    // ----- accessors ------------------------------------------------------

    public byte[] getBody()
        {
        return __m_Body;
        }

    public void setBody(byte[] ab)
        {
        __m_Body = ab;
        }

    public Message getMessage()
        {
        return __m_Message;
        }

    public void setMessage(Message msg)
        {
        __m_Message = msg;
        }

    public long getMessageId()
        {
        return __m_MessageId;
        }

    public void setMessageId(long lId)
        {
        __m_MessageId = lId;
        }

    public int getPartCount()
        {
        return __m_PartCount;
        }

    public void setPartCount(int c)
        {
        __m_PartCount = c;
        }

    public int getPartIndex()
        {
        return __m_PartIndex;
        }

    public void setPartIndex(int i)
        {
        __m_PartIndex = i;
        }

    public Set getPendingMemberIds()
        {
        // The live set is returned with no copy and there is no setter, so changes made through it
        // are the packet's own.
        return __m_PendingMemberIds;
        }

    public long getResendScheduled()
        {
        return __m_ResendScheduled;
        }

    public void setResendScheduled(long ldt)
        {
        __m_ResendScheduled = ldt;
        }

    public long getResendTimeout()
        {
        return __m_ResendTimeout;
        }

    public void setResendTimeout(long ldt)
        {
        __m_ResendTimeout = ldt;
        }
    }
