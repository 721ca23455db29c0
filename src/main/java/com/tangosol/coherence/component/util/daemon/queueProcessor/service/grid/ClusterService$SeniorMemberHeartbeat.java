package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;

import java.io.IOException;

/**
 * The heartbeat of a senior member to the discovery group, with the members of
 * its cluster.
 */
public class ClusterService$SeniorMemberHeartbeat
        extends    DiscoveryMessage
    {
    private long __m_LastReceivedMillis;

    private MemberSet __m_MemberSet;

    private boolean __m_WkaEnabled;

    public ClusterService$SeniorMemberHeartbeat(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(112);
        set_Constructed(true);
        }

    public static Class get_CLASS()
        {
        return ClusterService$SeniorMemberHeartbeat.class;
        }

    /**
     * Hands the sender's member set to the cluster service, which checks the heartbeat against
     * this cluster.
     */
    public void onReceived()
        {
        ((ClusterService) getService()).validateSeniorBroadcast(this, getMemberSet());
        }

    /**
     * Fields are read in the same order write puts them: base fields, last-received millis, member
     * set, WKA flag. Changing one side without the other breaks the stream.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setLastReceivedMillis(ExternalizableHelper.readLong(input));
        // A new set is built on each read, so this message holds its own member set rather than
        // one from the receiver.
        MemberSet setMemberSet = new MemberSet();
        setMemberSet.readExternal(input);
        setMemberSet(setMemberSet);
        setWkaEnabled(input.readBoolean());
        }

    /**
     * Same order as read. The member set must be set before writing, or
     * getMemberSet().writeExternal throws a NullPointerException.
     */
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeLong(output, getLastReceivedMillis());
        getMemberSet().writeExternal(output);
        output.writeBoolean(isWkaEnabled());
        }

    public long getLastReceivedMillis()
        {
        return __m_LastReceivedMillis;
        }

    public void setLastReceivedMillis(long l)
        {
        __m_LastReceivedMillis = l;
        }

    public MemberSet getMemberSet()
        {
        return __m_MemberSet;
        }

    public void setMemberSet(MemberSet setMember)
        {
        __m_MemberSet = setMember;
        }

    public boolean isWkaEnabled()
        {
        return __m_WkaEnabled;
        }

    public void setWkaEnabled(boolean f)
        {
        __m_WkaEnabled = f;
        }
    }
