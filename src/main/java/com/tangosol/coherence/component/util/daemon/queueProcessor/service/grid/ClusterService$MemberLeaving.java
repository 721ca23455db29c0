package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.UUID;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Tells the members that a member is leaving the cluster.
 */
public class ClusterService$MemberLeaving
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property MemberId
     */
    private int __m_MemberId;
    
    /**
     * Property MemberUid
     */
    private UUID __m_MemberUid;
    
    // Default constructor
    public ClusterService$MemberLeaving()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$MemberLeaving(String sName, Component compParent, boolean fInit)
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
        
        // state initialization: public and protected properties
        try
            {
            setMessageType(115);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$MemberLeaving".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$MemberLeaving();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        Member         member  = service.getClusterMemberSet().getMember(getMemberId());
        if (member != null && member != service.getThisMember() && member.getUid32().equals(getMemberUid()))
            {
            service.onMemberLeaving(member);
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setMemberId(ExternalizableHelper.readInt(input));
        setMemberUid(new UUID(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        ExternalizableHelper.writeInt(output, getMemberId());
        getMemberUid().writeExternal(output);
        }
    
    public int getMemberId()
        {
        return __m_MemberId;
        }
    
    public void setMemberId(int n)
        {
        __m_MemberId = n;
        }
    
    public UUID getMemberUid()
        {
        return __m_MemberUid;
        }
    
    public void setMemberUid(UUID uid)
        {
        __m_MemberUid = uid;
        }
    }
