package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * The refusal of the senior to admit a member, with the reason.
 */
public class ClusterService$NewMemberRequestIdReject
        extends    DiscoveryMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property Reason
     */
    private int __m_Reason;
    
    // Default constructor
    public ClusterService$NewMemberRequestIdReject()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NewMemberRequestIdReject(String sName, Component compParent, boolean fInit)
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
            setMessageType(105);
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
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberRequestIdReject".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NewMemberRequestIdReject();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        if (service.getState() == ClusterService.STATE_JOINING)
            {
            service.onMemberRejected(getReason(), getFromMember());
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setReason(ExternalizableHelper.readInt(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        ExternalizableHelper.writeInt(output, getReason());
        }
    
    public int getReason()
        {
        return __m_Reason;
        }
    
    public void setReason(int n)
        {
        __m_Reason = n;
        }
    }
