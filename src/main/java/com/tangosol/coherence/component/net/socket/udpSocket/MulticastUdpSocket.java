package com.tangosol.coherence.component.net.socket.udpSocket;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.socket.UdpSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * The socket that receives what is sent to the discovery group.
 */
public class MulticastUdpSocket
        extends    UdpSocket
    {
    // ---- Fields declarations ----

    /**
     * Property GroupAddress
     */
    private InetSocketAddress __m_GroupAddress;

    // Default constructor
    public MulticastUdpSocket()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public MulticastUdpSocket(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/socket/udpSocket/MulticastUdpSocket".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Join the group on the interface of the local address.
     */
    public void open(InetAddress addrGroup, int nPort, InetAddress addrLocal, int nTtl)
            throws IOException
        {
        // Created unbound so that address reuse can be set before bind; the setting has no defined
        // effect once the socket is bound.
        MulticastSocket socket = new MulticastSocket(null);
        // Reuse lets several sockets on the host bind the same group port and all receive the
        // group's datagrams.
        socket.setReuseAddress(true);
        // Binds the wildcard address, so datagrams sent to the group on this port are delivered
        // whatever their destination address.
        socket.bind(new InetSocketAddress(nPort));
        configureMulticast(socket, addrLocal, nTtl);

        InetSocketAddress addr = new InetSocketAddress(addrGroup, nPort);
        // If no interface has addrLocal, the interface is null and the join uses the one set by
        // configureMulticast, or the system default.
        socket.joinGroup(addr, NetworkInterface.getByInetAddress(addrLocal));
        // Socket and group are stored only after the join succeeds; if it throws, both properties
        // keep their previous values.
        setDatagramSocket(socket);
        setGroupAddress(addr);
        }

    public int getTimeToLive()
        {
        try
            {
            return getDatagramSocket().getTimeToLive();
            }
        catch (IOException e)
            {
            // Wraps the checked exception so callers can read the value like a plain property.
            throw new IllegalStateException(e);
            }
        }

    public InetSocketAddress getGroupAddress()
        {
        return __m_GroupAddress;
        }

    protected void setGroupAddress(InetSocketAddress addr)
        {
        __m_GroupAddress = addr;
        }
    }
