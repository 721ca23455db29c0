package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.packet.notifyPacket.Ack;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.UID;
import com.tangosol.util.UUID;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A member of the cluster: its identity, its address and what this member
 * knows of its health.
 */
public class Member
        extends    Component
        implements com.tangosol.net.Member, ExternalizableLite
    {
    // ---- Fields declarations ----

    /**
     * toString option: show the edition.
     */
    public static final int SHOW_LICENSE = 1;

    /**
     * toString option: show the CPU and socket counts.
     */
    public static final int SHOW_STATS = 2;

    private InetAddress __m_Address;
    private boolean     __m_Dead;
    private boolean     __m_Deaf;

    /**
     * Property DeliveredMessageCount
     *
     * How many of the ordered messages from this member have been delivered
     * here.
     */
    private transient long __m_DeliveredMessageCount;

    private int         __m_Edition;

    /**
     * Property HeldMessages
     *
     * The whole messages from this member that wait for earlier ones, by
     * their place in its order.
     */
    private transient Map __m_HeldMessages = new HashMap();

    private int         __m_Id;
    /**
     * Volatile, because isCommEndangered reads these without a lock.
     */
    private volatile long __m_LastIncomingMillis;
    private volatile long __m_LastOutgoingMillis;
    private long        __m_LastSlowMillis;
    private int         __m_MachineId;

    /**
     * Property PacketAck
     *
     * The Ack to this member that is being filled and not sent yet.
     */
    private transient Ack __m_PacketAck;

    private int         __m_Port;
    private int         __m_PreferredPacketLength;
    private int         __m_PreferredPort;
    private int         __m_Priority;

    /**
     * Property SentMessageCount
     *
     * How many ordered messages have been sent to this member.
     */
    private transient long __m_SentMessageCount;

    /**
     * Property StatsCount
     *
     * [0] the number of CPUs, [1] the number of sockets.
     */
    private int[]       __m_StatsCount;

    private boolean     __m_TimedOut;
    private long        __m_Timestamp;
    private UUID        __m_Uid32;
    private boolean     __m_Zombie;

    // Default constructor
    public Member()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Member(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/Member".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Configure a new member of this process at the address and port.
     */
    public void configure(InetAddress addr, int nPort, long ldtTimestamp, int nEdition)
        {
        setAddress(addr);
        setPort(nPort);
        setTimestamp(ldtTimestamp);
        setEdition(nEdition);
        // Only the address hash's low 16 bits are kept, so the id is 0 to 65535 and hosts can
        // share one. For example, 0x12345 gives 0x2345, or 9029.
        setMachineId(addr.hashCode() & 0xFFFF);
        // The CPU count comes from the runtime; the socket count is always 1.
        setStatsCount(new int[] {Runtime.getRuntime().availableProcessors(), 1});
        // Masking to 31 bits keeps the int non-negative.
        setUid32(new UUID(ldtTimestamp, addr, nPort, (int) (System.nanoTime() & 0x7FFFFFFF)));
        }

    /**
     * Declare the member dead and shunned.
     */
    public void declareZombie()
        {
        // A zombie is always dead as well; nothing here clears the zombie flag.
        setDead(true);
        __m_Zombie = true;
        }

    public UID getUid()
        {
        // The cast keeps only the low 32 bits of the address value.
        return new UID((int) UID.toLong(getAddress()), getTimestamp(), getPort());
        }

    public InetSocketAddress getSocketAddress()
        {
        return new InetSocketAddress(getAddress(), getPort());
        }

    // ----- serialization --------------------------------------------------

    public void readExternal(DataInput input)
            throws IOException
        {
        // Fields are read in exactly the order writeExternal writes them. Transient fields, the
        // health flags and the last contact times are not carried.
        setId(ExternalizableHelper.readInt(input));
        setUid32(new UUID(input));
        // The length is one unsigned byte, 0 to 255. getByAddress accepts only 4 or 16 bytes and
        // otherwise throws an IOException.
        byte[] abAddr = new byte[input.readUnsignedByte()];
        input.readFully(abAddr);
        setAddress(InetAddress.getByAddress(abAddr));
        setPort(ExternalizableHelper.readInt(input));
        setTimestamp(ExternalizableHelper.readLong(input));
        setMachineId(ExternalizableHelper.readInt(input));
        setEdition(ExternalizableHelper.readInt(input));
        setPriority(ExternalizableHelper.readInt(input));
        setPreferredPacketLength(ExternalizableHelper.readInt(input));
        setPreferredPort(ExternalizableHelper.readInt(input));
        // Array initialisers evaluate left to right, so the CPU count is read before the socket
        // count.
        setStatsCount(new int[] {ExternalizableHelper.readInt(input), ExternalizableHelper.readInt(input)});
        }

    public void writeExternal(DataOutput output)
            throws IOException
        {
        // The address and stats must already be set, by configure or readExternal.
        byte[] abAddr = getAddress().getAddress();
        int[]  anStat = getStatsCount();
        ExternalizableHelper.writeInt(output, getId());
        getUid32().writeExternal(output);
        output.writeByte(abAddr.length);
        output.write(abAddr);
        ExternalizableHelper.writeInt(output, getPort());
        ExternalizableHelper.writeLong(output, getTimestamp());
        ExternalizableHelper.writeInt(output, getMachineId());
        ExternalizableHelper.writeInt(output, getEdition());
        ExternalizableHelper.writeInt(output, getPriority());
        ExternalizableHelper.writeInt(output, getPreferredPacketLength());
        ExternalizableHelper.writeInt(output, getPreferredPort());
        ExternalizableHelper.writeInt(output, anStat[0]);
        ExternalizableHelper.writeInt(output, anStat[1]);
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        if (o == this)
            {
            return true;
            }
        UUID uid = getUid32();
        // Equality rests on Uid32 alone. Without one, a member equals only itself, matching the
        // identity hash below. Setting Uid32 changes the hash, so set it before the member goes
        // into hash-based collections.
        return o instanceof Member && uid != null && uid.equals(((Member) o).getUid32());
        }

    public int hashCode()
        {
        UUID uid = getUid32();
        return uid == null ? System.identityHashCode(this) : uid.hashCode();
        }

    public String toString()
        {
        return toString(0);
        }

    /**
     * Describe the member, with the parts that the options add.
     */
    public String toString(int nShow)
        {
        StringBuilder sb = new StringBuilder("Member(Id=").append(getId())
                .append(", Timestamp=").append(getTimestamp())
                .append(", Address=").append(getAddress() == null ? "n/a" : getAddress().getHostAddress())
                .append(':').append(getPort())
                .append(", MachineId=").append(getMachineId());
        // The options are bit flags; SHOW_LICENSE | SHOW_STATS, that is 3, shows both.
        if ((nShow & SHOW_LICENSE) != 0)
            {
            sb.append(", Edition=").append(getEdition());
            }
        // Stats are left out when absent, even if asked for.
        if ((nShow & SHOW_STATS) != 0 && getStatsCount() != null)
            {
            sb.append(", CpuCount=").append(getStatsCount()[0])
              .append(", SocketCount=").append(getStatsCount()[1]);
            }
        return sb.append(')').toString();
        }

    // ----- accessors ------------------------------------------------------

    public InetAddress getAddress()
        {
        return __m_Address;
        }

    public void setAddress(InetAddress addr)
        {
        __m_Address = addr;
        }

    public boolean isDead()
        {
        return __m_Dead;
        }

    public void setDead(boolean fDead)
        {
        __m_Dead = fDead;
        }

    public boolean isDeaf()
        {
        return __m_Deaf;
        }

    public void setDeaf(boolean fDeaf)
        {
        __m_Deaf = fDeaf;
        }

    public long getDeliveredMessageCount()
        {
        return __m_DeliveredMessageCount;
        }

    public void setDeliveredMessageCount(long c)
        {
        __m_DeliveredMessageCount = c;
        }

    public Map getHeldMessages()
        {
        return __m_HeldMessages;
        }

    public int getEdition()
        {
        return __m_Edition;
        }

    public void setEdition(int nEdition)
        {
        __m_Edition = nEdition;
        }

    public int getId()
        {
        return __m_Id;
        }

    public void setId(int nId)
        {
        __m_Id = nId;
        }

    public long getLastIncomingMillis()
        {
        return __m_LastIncomingMillis;
        }

    public void setLastIncomingMillis(long ldt)
        {
        __m_LastIncomingMillis = ldt;
        }

    public long getLastOutgoingMillis()
        {
        return __m_LastOutgoingMillis;
        }

    public void setLastOutgoingMillis(long ldt)
        {
        __m_LastOutgoingMillis = ldt;
        }

    public long getLastSlowMillis()
        {
        return __m_LastSlowMillis;
        }

    public void setLastSlowMillis(long ldt)
        {
        __m_LastSlowMillis = ldt;
        }

    public int getMachineId()
        {
        return __m_MachineId;
        }

    public void setMachineId(int nId)
        {
        __m_MachineId = nId;
        }

    public Ack getPacketAck()
        {
        return __m_PacketAck;
        }

    public void setPacketAck(Ack packet)
        {
        __m_PacketAck = packet;
        }

    public long getSentMessageCount()
        {
        return __m_SentMessageCount;
        }

    public void setSentMessageCount(long c)
        {
        __m_SentMessageCount = c;
        }

    public int getPort()
        {
        return __m_Port;
        }

    public void setPort(int nPort)
        {
        __m_Port = nPort;
        }

    public int getPreferredPacketLength()
        {
        return __m_PreferredPacketLength;
        }

    public void setPreferredPacketLength(int cb)
        {
        __m_PreferredPacketLength = cb;
        }

    public int getPreferredPort()
        {
        return __m_PreferredPort;
        }

    public void setPreferredPort(int nPort)
        {
        __m_PreferredPort = nPort;
        }

    public int getPriority()
        {
        return __m_Priority;
        }

    public void setPriority(int nPriority)
        {
        __m_Priority = nPriority;
        }

    public int[] getStatsCount()
        {
        return __m_StatsCount;
        }

    public void setStatsCount(int[] anCount)
        {
        __m_StatsCount = anCount;
        }

    public boolean isTimedOut()
        {
        return __m_TimedOut;
        }

    public void setTimedOut(boolean fTimedOut)
        {
        __m_TimedOut = fTimedOut;
        }

    public long getTimestamp()
        {
        return __m_Timestamp;
        }

    public void setTimestamp(long ldt)
        {
        __m_Timestamp = ldt;
        }

    public UUID getUid32()
        {
        return __m_Uid32;
        }

    public void setUid32(UUID uid)
        {
        __m_Uid32 = uid;
        }

    public boolean isZombie()
        {
        return __m_Zombie;
        }
    }
