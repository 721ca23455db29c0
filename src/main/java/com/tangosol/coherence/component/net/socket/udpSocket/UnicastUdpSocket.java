package com.tangosol.coherence.component.net.socket.udpSocket;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.socket.UdpSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * The socket on which a member receives what is sent to it, and from which
 * it sends everything.
 */
public class UnicastUdpSocket
        extends    UdpSocket
    {
    // Default constructor
    public UnicastUdpSocket()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public UnicastUdpSocket(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/socket/udpSocket/UnicastUdpSocket".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Bind to the address and port (0 for a free one); multicast datagrams
     * leave with the time-to-live.
     */
    public void open(InetAddress addr, int nPort, int nTtl)
            throws IOException
        {
        // Created unbound so the reuse setting below takes effect before bind.
        MulticastSocket socket = new MulticastSocket(null);
        // No reuse, so no other socket on the host can bind the same address and port at the same
        // time.
        socket.setReuseAddress(false);
        // With nPort 0 the system picks a free port. getSocketAddress and getPort report the port
        // actually bound.
        socket.bind(new InetSocketAddress(addr, nPort));
        // Multicasts sent from this socket leave through the interface of the bound address.
        configureMulticast(socket, addr, nTtl);
        setDatagramSocket(socket);
        }

    /**
     * The address and port this socket is bound to.
     */
    public InetSocketAddress getSocketAddress()
        {
        // Valid only after open(); before that the socket is null.
        return (InetSocketAddress) getDatagramSocket().getLocalSocketAddress();
        }
    }
