package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.socket.udpSocket.MulticastUdpSocket;
import com.tangosol.coherence.component.net.socket.udpSocket.UnicastUdpSocket;
import com.tangosol.internal.net.cluster.ClusterDependencies;

import java.io.IOException;

/**
 * The sockets of a cluster member: the unicast socket it is reached at and
 * the socket of the discovery group.
 */
public class SocketManager
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * Property MulticastUdpSocket
     */
    private MulticastUdpSocket __m_MulticastUdpSocket;

    /**
     * Property PreferredUnicastUdpSocket
     */
    private UnicastUdpSocket __m_PreferredUnicastUdpSocket;

    // Default constructor
    public SocketManager()
        {
        // With no name and no parent the manager is built and initialized at once, so open() can
        // be called right after.
        this(null, null, true);
        }

    // Initializing constructor
    public SocketManager(String sName, Component compParent, boolean fInit)
        {
        // The superclass is built with fInit false and __init runs here instead, so it runs
        // exactly once and only after this class is constructed.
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
            // The name is written with slashes and turned into the dotted binary name that
            // Class.forName takes.
            clz = Class.forName("com/tangosol/coherence/component/net/SocketManager".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    /**
     * Open the sockets as the settings say.
     */
    public void open(ClusterDependencies deps)
            throws IOException
        {
        // The unicast socket is opened and stored first. If opening the multicast socket then
        // throws, the unicast socket stays open and set, and close() still closes it.
        UnicastUdpSocket socketUnicast = new UnicastUdpSocket();
        socketUnicast.open(deps.getLocalAddress(), deps.getLocalPort(), deps.getGroupTimeToLive());
        setPreferredUnicastUdpSocket(socketUnicast);

        MulticastUdpSocket socketMulticast = new MulticastUdpSocket();
        // The multicast socket also gets the local address, and both sockets share the group
        // time-to-live.
        socketMulticast.open(deps.getGroupAddress(), deps.getGroupPort(), deps.getLocalAddress(),
                deps.getGroupTimeToLive());
        setMulticastUdpSocket(socketMulticast);
        }

    /**
     * Either socket may be null if open() was never called or failed part way. The fields are not
     * cleared, so the getters still return the closed sockets.
     */
    public void close()
        {
        if (getPreferredUnicastUdpSocket() != null)
            {
            getPreferredUnicastUdpSocket().close();
            }
        if (getMulticastUdpSocket() != null)
            {
            getMulticastUdpSocket().close();
            }
        }

    public MulticastUdpSocket getMulticastUdpSocket()
        {
        return __m_MulticastUdpSocket;
        }

    protected void setMulticastUdpSocket(MulticastUdpSocket socket)
        {
        __m_MulticastUdpSocket = socket;
        }

    public UnicastUdpSocket getPreferredUnicastUdpSocket()
        {
        return __m_PreferredUnicastUdpSocket;
        }

    protected void setPreferredUnicastUdpSocket(UnicastUdpSocket socket)
        {
        __m_PreferredUnicastUdpSocket = socket;
        }
    }
