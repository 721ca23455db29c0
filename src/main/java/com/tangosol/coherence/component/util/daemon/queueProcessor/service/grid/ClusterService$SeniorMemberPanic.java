package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Reports the senior of another cluster island; the receiver asks that senior
 * to stop.
 */
public class ClusterService$SeniorMemberPanic
        extends    Message
    {
    // ---- Fields declarations ----
    
    /**
     * Property CulpritMember
     */
    private Member __m_CulpritMember;
    
    // Default constructor
    public ClusterService$SeniorMemberPanic()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$SeniorMemberPanic(String sName, Component compParent, boolean fInit)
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
            setMessageType(117);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$SeniorMemberPanic".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$SeniorMemberPanic();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService                   service = (ClusterService) getService();
        ClusterService$SeniorMemberKill msg     = (ClusterService$SeniorMemberKill) service.instantiateMessage("SeniorMemberKill");
        msg.setToMember(getCulpritMember());
        service.send(msg);
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        setCulpritMember(readMember(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        writeMember(output, getCulpritMember());
        }
    
    public Member getCulpritMember()
        {
        return __m_CulpritMember;
        }
    
    public void setCulpritMember(Member member)
        {
        __m_CulpritMember = member;
        }
    }
