package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;
import java.util.Map;

/**
 * A message between the services of the cluster members. The header
 * (service, type, sender and poll ids) travels apart from what read and
 * write carry.
 */
public class Message
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * Property BufferUsageCounter
     */
    private int __m_BufferUsageCounter;

    /**
     * Property FromMember
     */
    private Member __m_FromMember;

    /**
     * Property FromMessageId
     *
     * The id the publisher gives the message; the publisher's window keeps
     * its index here until then.
     */
    private long __m_FromMessageId;

    /**
     * Property FromPollId
     *
     * The id of the poll that this message opens at its sender, or 0.
     */
    private long __m_FromPollId;

    /**
     * Property MessageCounts
     *
     * The place of the message in the order of the messages sent to each
     * addressee, by member id; set as it is sent.
     */
    private transient Map __m_MessageCounts;

    /**
     * Property MessageType
     */
    private int __m_MessageType;

    /**
     * Property NotifySent
     *
     * If true, onSent is called on the service's thread once the message has
     * been sent.
     */
    private boolean __m_NotifySent;

    /**
     * Property Packets
     *
     * The packets that carry the message, set when it is packetized.
     */
    private transient MessagePacket[] __m_Packets;

    /**
     * Property RequestPoll
     */
    private transient Poll __m_RequestPoll;

    /**
     * Property Service
     */
    private transient Grid __m_Service;

    /**
     * Property ToMember
     *
     * A single addressee known by its address only, such as a member that
     * has no id yet.
     */
    private Member __m_ToMember;

    /**
     * Property ToMemberSet
     */
    private MemberSet __m_ToMemberSet;

    /**
     * Property ToPollId
     *
     * The id of the poll at the addressee that this message answers, or 0.
     */
    private long __m_ToPollId;

    // Default constructor
    public Message()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Message(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/Message".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // ----- addressing -----------------------------------------------------

    /**
     * Add a member to the addressees.
     */
    public void addToMember(Member member)
        {
        MemberSet setTo = getToMemberSet();
        if (setTo == null)
            {
            // The addressee set is created on the first addressee, so ToMemberSet stays null until
            // then.
            setToMemberSet(setTo = new MemberSet());
            }
        setTo.add(member);
        }

    /**
     * Address this message as the response to the request.
     */
    public void respondTo(Message msgRequest)
        {
        // The response goes to the request's sender and carries the request's poll id. The sender
        // uses that id to match it to its poll.
        addToMember(msgRequest.getFromMember());
        setToPollId(msgRequest.getFromPollId());
        }

    /**
     * The poll of this message, created on the first call: the child "Poll"
     * if it has one, else an instance of the child class "Poll", else a
     * plain Poll.
     */
    public Poll ensureRequestPoll()
        {
        Poll poll = getRequestPoll();
        if (poll == null)
            {
            // Lookup order is an existing child "Poll", then a declared child class "Poll", then a
            // plain Poll. The result is stored, so later calls return the same poll.
            poll = (Poll) _findChild("Poll");
            if (poll == null)
                {
                poll = get_ChildClasses() != null && get_ChildClasses().containsKey("Poll")
                        ? (Poll) _newChild("Poll") : new Poll("Poll", this, true);
                }
            setRequestPoll(poll);
            }
        return poll;
        }

    // ----- packets --------------------------------------------------------

    public int getMessagePartCount()
        {
        MessagePacket[] aPacket = getPackets();
        // This is 0 before the message is packetized and after releaseOutgoing.
        return aPacket == null ? 0 : aPacket.length;
        }

    public MessagePacket getPacket(int i)
        {
        // Only valid while packets are set. Otherwise getPackets is null and this throws.
        return getPackets()[i];
        }

    /**
     * Release what was held for sending the message.
     */
    public void releaseOutgoing()
        {
        // After this, getMessagePartCount returns 0.
        setPackets(null);
        }

    // ----- events and serialization -----------------------------------------

    /**
     * Called on the service's thread when the message has arrived.
     */
    public void onReceived()
        {
        }

    /**
     * Called on the service's thread after the message has been sent, if
     * NotifySent is set.
     */
    public void onSent()
        {
        }

    /**
     * Read what write wrote.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        }

    /**
     * Write the message's own fields.
     */
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        }

    protected Object readObject(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Objects must be read with the same helper that writeObject used, so the formats match.
        return ExternalizableHelper.readObject(input);
        }

    protected void writeObject(WriteBuffer.BufferOutput output, Object o)
            throws IOException
        {
        ExternalizableHelper.writeObject(output, o);
        }

    /**
     * Read a member written by writeMember.
     */
    protected Member readMember(ReadBuffer.BufferInput input)
            throws IOException
        {
        // A leading boolean tells whether a member follows. False means null, and nothing more is
        // read.
        if (!input.readBoolean())
            {
            return null;
            }
        Member member = new Member();
        member.readExternal(input);
        return member;
        }

    /**
     * Write a member, which may be null.
     */
    protected void writeMember(WriteBuffer.BufferOutput output, Member member)
            throws IOException
        {
        // The flag comes first so readMember knows whether a member follows.
        output.writeBoolean(member != null);
        if (member != null)
            {
            member.writeExternal(output);
            }
        }

    /**
     * Text describing the message's own fields.
     */
    public String getDescription()
        {
        return "";
        }

    public String toString()
        {
        Member member = getFromMember();
        String sDesc  = getDescription();
        // The sender shows as "n/a" when FromMember is unset, and the description is appended only
        // when it is non-empty.
        return get_Name() + "{Type=" + getMessageType()
                + ", FromMember=" + (member == null ? "n/a" : String.valueOf(member.getId()))
                + ", ToMemberSet=" + getToMemberSet()
                + (sDesc == null || sDesc.length() == 0 ? "" : ", " + sDesc) + '}';
        }

    // ----- accessors ------------------------------------------------------

    public int getBufferUsageCounter()
        {
        return __m_BufferUsageCounter;
        }

    public void setBufferUsageCounter(int c)
        {
        __m_BufferUsageCounter = c;
        }

    public Member getFromMember()
        {
        return __m_FromMember;
        }

    public void setFromMember(Member member)
        {
        __m_FromMember = member;
        }

    public long getFromMessageId()
        {
        return __m_FromMessageId;
        }

    public void setFromMessageId(long lId)
        {
        __m_FromMessageId = lId;
        }

    public long getFromPollId()
        {
        return __m_FromPollId;
        }

    public void setFromPollId(long lId)
        {
        __m_FromPollId = lId;
        }

    public Map getMessageCounts()
        {
        return __m_MessageCounts;
        }

    public void setMessageCounts(Map map)
        {
        __m_MessageCounts = map;
        }

    public int getMessageType()
        {
        return __m_MessageType;
        }

    public void setMessageType(int nType)
        {
        __m_MessageType = nType;
        }

    public boolean isNotifySent()
        {
        return __m_NotifySent;
        }

    public void setNotifySent(boolean fNotify)
        {
        __m_NotifySent = fNotify;
        }

    public MessagePacket[] getPackets()
        {
        return __m_Packets;
        }

    public void setPackets(MessagePacket[] aPacket)
        {
        __m_Packets = aPacket;
        }

    public Poll getRequestPoll()
        {
        return __m_RequestPoll;
        }

    public void setRequestPoll(Poll poll)
        {
        __m_RequestPoll = poll;
        }

    public Grid getService()
        {
        return __m_Service;
        }

    public void setService(Grid service)
        {
        __m_Service = service;
        }

    public Member getToMember()
        {
        return __m_ToMember;
        }

    public void setToMember(Member member)
        {
        __m_ToMember = member;
        }

    public MemberSet getToMemberSet()
        {
        return __m_ToMemberSet;
        }

    public void setToMemberSet(MemberSet setMember)
        {
        __m_ToMemberSet = setMember;
        }

    public long getToPollId()
        {
        return __m_ToPollId;
        }

    public void setToPollId(long lId)
        {
        __m_ToPollId = lId;
        }
    }
