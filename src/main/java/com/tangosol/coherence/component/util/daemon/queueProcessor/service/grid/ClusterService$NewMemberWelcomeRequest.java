package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.util.ListMap;

import java.io.IOException;

/**
 * Asks a member of the cluster to welcome a member that the senior admitted;
 * it answers with a NewMemberWelcome. The new member has joined once all
 * have answered.
 */
public class ClusterService$NewMemberWelcomeRequest
        extends    DiscoveryMessage
    {
    private String __m_ServiceVersion;

    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;

    /**
     * Fills the map of child classes when the class loads.
     */
    static
        {
        __initStatic();
        }

    public ClusterService$NewMemberWelcomeRequest(String sName, Component compParent, boolean fInit)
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
        setMessageType(108);
        set_Constructed(true);
        }

    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        // The child Poll is registered under the name "Poll"; get_ChildClasses returns this map.
        __mapChildren.put("Poll", ClusterService$NewMemberWelcomeRequest$Poll.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return ClusterService$NewMemberWelcomeRequest.class;
        }

    protected java.util.Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public void onReceived()
        {
        ClusterService service = (ClusterService) getService();
        // Only a joined member welcomes; a member that is still joining sends no answer.
        if (service.getState() == ClusterService.STATE_JOINED)
            {
            // The new member is recorded with its version before the welcome is built.
            service.ensureMember(getFromMember(), getServiceVersion());
            
            ClusterService$NewMemberWelcome msg = (ClusterService$NewMemberWelcome) service.instantiateMessage("NewMemberWelcome");
            // Marks the welcome as the answer to this request before it is filled and sent.
            msg.respondTo(this);
            service.populateWelcomeMessage(msg);
            service.send(msg);
            }
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // Reads in the order write puts the fields: the superclass fields first, then the version.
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
