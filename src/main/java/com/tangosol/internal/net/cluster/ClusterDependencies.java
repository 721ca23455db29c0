package com.tangosol.internal.net.cluster;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
* The settings of a cluster member, read from the system properties
* "tangosol.coherence.*" when it is constructed.
*/
public class ClusterDependencies
    {
    /**
    * Read the settings from the system properties.
    */
    public ClusterDependencies()
        {
        // With the property unset the default is null, so the loopback address is used.
        m_addrLocal         = getAddress("localhost", null);
        // Each setting is read once, here; later changes to the system properties are not seen. A
        // value that is not an integer throws NumberFormatException.
        m_nLocalPort        = getInt("localport", 0);
        m_addrGroup         = getAddress("clusteraddress", "239.255.90.1");
        m_nGroupPort        = getInt("clusterport", 35463);
        m_nGroupTtl         = getInt("ttl", 0);
        m_sClusterName      = System.getProperty(PREFIX + "cluster", "");
        m_cBroadcastTimeout = getInt("broadcast.timeout", 32768);
        m_cDeliveryTimeout  = getInt("delivery.timeout", 300000);
        m_cHeartbeat        = getInt("heartbeat", 1000);
        m_cAckDelay         = getInt("publisher.ackdelay", 16);
        }

    // ----- accessors ------------------------------------------------------

    /**
    * The edition this member runs as.
    */
    public int getEdition()
        {
        // Never set in the constructor, so this is always 0.
        return m_nEdition;
        }

    /**
    * The licence mode this member runs in.
    */
    public int getMode()
        {
        // Never set in the constructor, so this is always 0.
        return m_nMode;
        }

    /**
    * The address that this member binds to.
    */
    public InetAddress getLocalAddress()
        {
        return m_addrLocal;
        }

    /**
    * The port that this member binds to; 0 for a free one.
    */
    public int getLocalPort()
        {
        return m_nLocalPort;
        }

    /**
    * The multicast group on which members discover each other.
    */
    public InetAddress getGroupAddress()
        {
        return m_addrGroup;
        }

    public int getGroupPort()
        {
        return m_nGroupPort;
        }

    public int getGroupTimeToLive()
        {
        return m_nGroupTtl;
        }

    public String getClusterName()
        {
        return m_sClusterName;
        }

    /**
    * How long a member looks for a cluster before it forms one.
    */
    public int getBroadcastTimeoutMillis()
        {
        return m_cBroadcastTimeout;
        }

    /**
    * How long a packet is resent before its addressee is timed out.
    */
    public int getDeliveryTimeoutMillis()
        {
        return m_cDeliveryTimeout;
        }

    public int getHeartbeatMillis()
        {
        return m_cHeartbeat;
        }

    /**
    * How long the receipt of a packet waits to be acknowledged.
    */
    public int getPublisherAckDelayMillis()
        {
        return m_cAckDelay;
        }

    // ----- helpers --------------------------------------------------------

    private static int getInt(String sName, int nDefault)
        {
        // Throws NumberFormatException when the property is not a decimal int.
        return Integer.parseInt(System.getProperty(PREFIX + sName, String.valueOf(nDefault)));
        }

    private static InetAddress getAddress(String sName, String sDefault)
        {
        String sAddr = System.getProperty(PREFIX + sName, sDefault);
        try
            {
            // A null value means the property was unset and had no default.
            return sAddr == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(sAddr);
            }
        catch (UnknownHostException e)
            {
            // The message names the full property and its value, to show which setting is at
            // fault.
            throw new IllegalArgumentException("Invalid address " + PREFIX + sName + "=" + sAddr);
            }
        }

    // ----- data members ---------------------------------------------------

    private static final String PREFIX = "tangosol.coherence.";

    private int         m_nEdition;
    private int         m_nMode;
    private InetAddress m_addrLocal;
    private int         m_nLocalPort;
    private InetAddress m_addrGroup;
    private int         m_nGroupPort;
    private int         m_nGroupTtl;
    private String      m_sClusterName;
    private int         m_cBroadcastTimeout;
    private int         m_cDeliveryTimeout;
    private int         m_cHeartbeat;
    private int         m_cAckDelay;
    }
