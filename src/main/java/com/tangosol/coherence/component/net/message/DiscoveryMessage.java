package com.tangosol.coherence.component.net.message;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * A message of the cluster service that members exchange before they know
 * each other: it carries its sender and cluster name, and goes to the
 * discovery group unless it is addressed.
 */
public class DiscoveryMessage
        extends    Message
    {
    // ---- Fields declarations ----

    /**
     * Property ClusterName
     */
    private String __m_ClusterName;

    /**
     * Property ReadError
     *
     * Set when the message could not be read.
     */
    private boolean __m_ReadError;

    /**
     * Property SourceAddress
     */
    private transient SocketAddress __m_SourceAddress;

    // Initializing constructor
    public DiscoveryMessage(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/message/DiscoveryMessage".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    public void read(ReadBuffer.BufferInput input)
            throws IOException
        {
        // The cluster name comes first, in the same order write() puts it.
        setClusterName(input.readUTF());

        // keep the known instance of a member that the header named
        Member member = readMember(input);
        // A null member from the body leaves the sender from the header in place.
        if (member != null && !member.equals(getFromMember()))
            {
            setFromMember(member);
            }
        }

    public void write(WriteBuffer.BufferOutput output)
            throws IOException
        {
        // An unset name falls back to the service's cluster name, and null to the empty string, so
        // writeUTF always gets a string.
        String sName = getClusterName();
        if (sName == null)
            {
            sName = ((ClusterService) getService()).getClusterName();
            }
        // A message written with no name is read back with an empty name, not null.
        output.writeUTF(sName == null ? "" : sName);
        writeMember(output, getFromMember());
        }

    // ----- accessors ------------------------------------------------------

    public String getClusterName()
        {
        return __m_ClusterName;
        }

    public void setClusterName(String sName)
        {
        __m_ClusterName = sName;
        }

    public boolean isReadError()
        {
        return __m_ReadError;
        }

    /**
     * read() does not set this flag.
     */
    public void setReadError(boolean fError)
        {
        __m_ReadError = fError;
        }

    public SocketAddress getSourceAddress()
        {
        return __m_SourceAddress;
        }

    /**
     * Not part of the written form; read() and write() leave it alone.
     */
    public void setSourceAddress(SocketAddress addr)
        {
        __m_SourceAddress = addr;
        }
    }
