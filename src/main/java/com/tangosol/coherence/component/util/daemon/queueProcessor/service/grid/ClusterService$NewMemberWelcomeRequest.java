package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ListMap;
import com.tangosol.util.WrapperException;

import java.io.IOException;

/**
 * Asks a member of the cluster to welcome a member that the senior admitted;
 * it answers with a NewMemberWelcome. The new member has joined once all
 * have answered.
 */
public class ClusterService$NewMemberWelcomeRequest
        extends    DiscoveryMessage
    {
    // ---- Fields declarations ----
    
    /**
     * Property ServiceVersion
     */
    private String __m_ServiceVersion;
    
    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;
    
    static
        {
        __initStatic();
        }
    
    // Default constructor
    public ClusterService$NewMemberWelcomeRequest()
        {
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService$NewMemberWelcomeRequest(String sName, Component compParent, boolean fInit)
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
            setMessageType(108);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // Static initializer: the children classes
    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("Poll", ClusterService$NewMemberWelcomeRequest$Poll.get_CLASS());
        }
    
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService$NewMemberWelcomeRequest".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService$NewMemberWelcomeRequest();
        }
    
    private final Component get_Module()
        {
        return this.get_Parent();
        }
    
    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        if (service.getState() == ClusterService.STATE_JOINED)
            {
            service.ensureMember(getFromMember(), getServiceVersion());
            
            ClusterService$NewMemberWelcome msg = (ClusterService$NewMemberWelcome) service.instantiateMessage("NewMemberWelcome");
            msg.respondTo(this);
            service.populateWelcomeMessage(msg);
            service.send(msg);
            }
        }
    
    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        super.read(input);
        setServiceVersion((String) readObject(input));
        }
    
    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        super.write(output);
        writeObject(output, getServiceVersion());
        }
    
    public String getServiceVersion()
        {
        return __m_ServiceVersion;
        }
    
    public void setServiceVersion(String s)
        {
        __m_ServiceVersion = s;
        }
    }
