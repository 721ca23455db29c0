package com.tangosol.coherence.component.net.packet.notifyPacket;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.packet.NotifyPacket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The acknowledgement of message packets received from one member: a list
 * of message id and part index pairs. Packets are added until it is closed
 * for sending.
 */
public class Ack
        extends    NotifyPacket
    {
    // ---- Fields declarations ----

    /**
     * Property Closed
     */
    private boolean __m_Closed;

    /**
     * Property Count
     */
    private int __m_Count;

    /**
     * Property MessageId
     *
     * The message id of each acknowledged part.
     */
    private long[] __m_MessageId = new long[8];

    /**
     * Property PartIndex
     *
     * The index of each acknowledged part.
     */
    private int[] __m_PartIndex = new int[8];

    // Default constructor
    public Ack()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Ack(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/packet/notifyPacket/Ack".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Add a received part; return false if the ack is closed already.
     */
    public synchronized boolean addPart(long lMessageId, int iPart)
        {
        // Checked under the same lock as close(), so once close() has returned no part can be
        // added.
        if (__m_Closed)
            {
            return false;
            }
        int c = __m_Count;
        // Both arrays grow together and are doubled when full, e.g. 8 to 16 to 32. Index i in one
        // array always pairs with index i in the other.
        if (c == __m_MessageId.length)
            {
            long[] al = new long[c * 2];
            int[]  an = new int[c * 2];
            System.arraycopy(__m_MessageId, 0, al, 0, c);
            System.arraycopy(__m_PartIndex, 0, an, 0, c);
            __m_MessageId = al;
            __m_PartIndex = an;
            }
        __m_MessageId[c] = lMessageId;
        __m_PartIndex[c] = iPart;
        // Count is advanced only after both slots are written.
        __m_Count = c + 1;
        return true;
        }

    /**
     * Close the ack for sending: no more parts are added, and the member
     * stops collecting into it.
     */
    public synchronized void close(Member member)
        {
        // Closing is one-way; no method here reopens the ack.
        __m_Closed = true;
        // Cleared only if the member still points at this ack, so a newer ack the member has
        // started collecting into is left in place.
        if (member != null && member.getPacketAck() == this)
            {
            member.setPacketAck(null);
            }
        }

    public synchronized int getCount()
        {
        return __m_Count;
        }

    public synchronized long getMessageId(int i)
        {
        // i must be below getCount(). Slots past the count but within the array read as 0 rather
        // than throwing.
        return __m_MessageId[i];
        }

    public synchronized int getPartIndex(int i)
        {
        return __m_PartIndex[i];
        }

    /**
     * The datagram of this ack.
     */
    public synchronized byte[] toByteArray()
        {
        try
            {
            ByteArrayOutputStream buf    = new ByteArrayOutputStream();
            DataOutputStream      stream = new DataOutputStream(buf);
            // Layout: magic, type, from id, to id, count, then count pairs of (long message id,
            // int part index). That is a 17-byte header plus 12 bytes per part, e.g. 3 parts = 53
            // bytes.
            stream.writeInt(MAGIC);
            stream.writeByte(TYPE_ACK);
            stream.writeInt(getFromId());
            stream.writeInt(getToId());
            stream.writeInt(__m_Count);
            for (int i = 0; i < __m_Count; i++)
                {
                stream.writeLong(__m_MessageId[i]);
                stream.writeInt(__m_PartIndex[i]);
                }
            return buf.toByteArray();
            }
        catch (IOException e)
            {
            // ByteArrayOutputStream does not do I/O, so this only wraps the checked exception of
            // the DataOutputStream API.
            throw new IllegalStateException(e);
            }
        }

    /**
     * Read the rest of an ack datagram after its common header.
     */
    public void readBody(DataInputStream stream)
            throws IOException
        {
        // Must read the fields in the order toByteArray writes them after the from id.
        setToId(stream.readInt());
        for (int i = 0, c = stream.readInt(); i < c; i++)
            {
            // Parts go through addPart, so on an ack that is already closed they are dropped
            // silently.
            addPart(stream.readLong(), stream.readInt());
            }
        }

    public String toString()
        {
        return "Ack{ToId=" + getToId() + ", Parts=" + getCount() + '}';
        }
    }
