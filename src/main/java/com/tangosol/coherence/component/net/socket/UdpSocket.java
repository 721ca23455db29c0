package com.tangosol.coherence.component.net.socket;

import com.tangosol.coherence.Component;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

/**
 * A UDP socket of the cluster.
 */
public abstract class UdpSocket
        extends    Component
    {
    // ---- Fields declarations ----

    /**
     * Property DatagramSocket
     */
    private MulticastSocket __m_DatagramSocket;

    /**
     * Property PacketLength
     *
     * The longest datagram sent on this socket.
     */
    private int __m_PacketLength = 1468;

    // Initializing constructor
    public UdpSocket(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    /**
     * Make the socket send its multicast datagrams through the interface of
     * the address, with the time-to-live.
     */
    protected static void configureMulticast(MulticastSocket socket, InetAddress addrLocal, int nTtl)
            throws IOException
        {
        // Null when no local interface has this address, e.g. the wildcard address. The socket
        // then keeps the system default interface.
        NetworkInterface ni = NetworkInterface.getByInetAddress(addrLocal);
        if (ni != null)
            {
            socket.setNetworkInterface(ni);
            }
        // Applies only to multicast datagrams sent from this socket.
        socket.setTimeToLive(nTtl);
        }

    public void send(byte[] ab, SocketAddress addr)
            throws IOException
        {
        // Sends the whole array as one datagram; the caller keeps it within the PacketLength
        // limit.
        getDatagramSocket().send(new DatagramPacket(ab, ab.length, addr));
        }

    /**
     * Wait for a datagram and return it.
     */
    public DatagramPacket receive()
            throws IOException
        {
        // 65536 bytes is more than the largest UDP payload, so no datagram is truncated. A fresh
        // buffer per call means a returned packet is not overwritten by the next receive.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        getDatagramSocket().receive(packet);
        return packet;
        }

    public void close()
        {
        // Tolerates a socket that was never opened.
        MulticastSocket socket = getDatagramSocket();
        if (socket != null)
            {
            socket.close();
            }
        }

    public MulticastSocket getDatagramSocket()
        {
        return __m_DatagramSocket;
        }

    protected void setDatagramSocket(MulticastSocket socket)
        {
        __m_DatagramSocket = socket;
        }

    public int getPacketLength()
        {
        return __m_PacketLength;
        }

    public int getPort()
        {
        // Requires open() to have set the socket.
        return getDatagramSocket().getLocalPort();
        }

    public String toString()
        {
        return getClass().getSimpleName() + "{" + getDatagramSocket().getLocalSocketAddress() + '}';
        }
    }
