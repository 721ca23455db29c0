package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * The heartbeat of a senior member to the discovery group, with the members of
 * its cluster.
 */
public class ClusterService$SeniorMemberHeartbeat
        extends    DiscoveryMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property LastReceivedMillis
     */
    private long __m_LastReceivedMillis;
    
    /**
     * Property MemberSet
     */
    private MemberSet __m_MemberSet;
    
    /**
     * Property WkaEnabled
     */
    private boolean __m_WkaEnabled;
    
    // Default constructor
    public ClusterService$SeniorMemberHeartbeat()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$SeniorMemberHeartbeat(String sName, Component compParent, boolean fInit)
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
            setMessageType(112);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$SeniorMemberHeartbeat".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$SeniorMemberHeartbeat();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ((ClusterService) getService()).validateSeniorBroadcast(this, getMemberSet());
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setLastReceivedMillis(ExternalizableHelper.readLong(input));
        MemberSet setMemberSet = new MemberSet();
        setMemberSet.readExternal(input);
        setMemberSet(setMemberSet);
        setWkaEnabled(input.readBoolean());
        }
    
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
