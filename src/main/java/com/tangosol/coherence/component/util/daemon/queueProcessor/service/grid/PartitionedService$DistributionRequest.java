package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ListMap;

import java.io.IOException;
import java.util.Map;

/**
 * Asks a member for some of its primary partitions; the transfers that it
 * sends answer the request, or a Response when it sends none.
 */
public class PartitionedService$DistributionRequest
        extends    RequestMessage
    {
    // ---- Fields declarations ----

    /**
     * Property PartitionCount
     *
     * How many partitions are asked for.
     */
    private int __m_PartitionCount;

    /**
     * Property Partitions
     *
     * The partitions that may be given; every one, so it is not sent.
     */
    private transient PartitionSet __m_Partitions;

    /**
     * Property SourceMember
     *
     * The member asked.
     */
    private transient Member __m_SourceMember;

    /**
     * Maps the child name "Poll" to the class made for this request's poll. That poll casts its
     * parent to DistributionRequest, so it must be created as a child of this request.
     */
    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    // Initializing constructor
    public PartitionedService$DistributionRequest(String sName, Component compParent, boolean fInit)
        {
        // The superclass does not initialize; __init runs here only when fInit is set.
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public void __init()
        {
        __initPrivate();
        setMessageType(32);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", PartitionedService$DistributionRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedService$DistributionRequest.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    /**
     * The strategy decides which partitions to send. It answers with transfers, or with a Response
     * when it sends none.
     */
    public void onReceived()
        {
        ((PartitionedService) getService()).getDistributionStrategy().onDistributionRequest(this);
        }

    /**
     * Only PartitionCount travels. Partitions and SourceMember are transient, so on the receiving
     * member they keep whatever was set there locally, and are null if nothing was.
     */
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setPartitionCount(ExternalizableHelper.readInt(input));
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // Must match read: one int and nothing else.
        ExternalizableHelper.writeInt(output, getPartitionCount());
        }

    public String getDescription()
        {
        return "PartitionCount=" + getPartitionCount();
        }

    public int getPartitionCount()
        {
        return __m_PartitionCount;
        }

    public void setPartitionCount(int cPartitions)
        {
        __m_PartitionCount = cPartitions;
        }

    public PartitionSet getPartitions()
        {
        return __m_Partitions;
        }

    public void setPartitions(PartitionSet parts)
        {
        __m_Partitions = parts;
        }

    public Member getSourceMember()
        {
        return __m_SourceMember;
        }

    public void setSourceMember(Member member)
        {
        __m_SourceMember = member;
        }
    }
