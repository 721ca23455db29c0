package com.tangosol.coherence.component.net;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.net.socket.UdpSocket;
import com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor.PacketPublisher;
import com.tangosol.coherence.component.util.daemon.queueProcessor.packetProcessor.PacketReceiver;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService.PartitionedCache;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.net.Service;
import com.tangosol.net.management.Registry;
import com.tangosol.util.Base;
import com.tangosol.util.Disposable;
import com.tangosol.util.SafeHashMap;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A member of the cluster as this process runs it: its sockets, its packet
 * publisher and receivers, its cluster service and the other services.
 */
public class Cluster
        extends    Component
        implements com.tangosol.net.Cluster
    {
    // ---- Fields declarations ----

    public static final int STATE_INITIAL  = 0;
    /**
     * States only move forward. Start goes STARTING then RUNNING, or LEAVING then STOPPED on
     * failure; stop goes LEAVING then STOPPED. Nothing returns to INITIAL, so a stopped cluster
     * cannot start again.
     */
    public static final int STATE_STARTING = 1;
    public static final int STATE_RUNNING  = 2;
    public static final int STATE_LEAVING  = 3;
    public static final int STATE_STOPPED  = 4;

    private ClusterService      __m_ClusterService;
    private ClusterDependencies __m_Dependencies;
    private Registry            __m_Management;
    private PacketReceiver      __m_MulticastReceiver;
    private PacketPublisher     __m_Publisher;
    /**
     * The resource methods are not synchronized on the cluster and rely on this map alone.
     */
    private Map                 __m_ResourceMap = new SafeHashMap();
    private SocketManager       __m_SocketManager;
    /**
     * Volatile, because isRunning and toString read the state without the lock.
     */
    private volatile int        __m_State;
    private PacketReceiver      __m_UnicastReceiver;

    // Default constructor
    public Cluster()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public Cluster(String sName, Component compParent, boolean fInit)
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
            clz = Class.forName("com/tangosol/coherence/component/net/Cluster".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }

    // ----- life cycle -----------------------------------------------------

    /**
     * Open the sockets, start the transport and the cluster service, and
     * wait until this member has joined a cluster; throw if it does not.
     */
    public synchronized void start()
        {
        if (getState() == STATE_RUNNING)
            {
            return;
            }
        // Any other state, including after a failed start, is refused.
        if (getState() != STATE_INITIAL)
            {
            throw new IllegalStateException("The cluster has been stopped");
            }
        setState(STATE_STARTING);

        try
            {
            // Settings given through setDependencies before start are used; otherwise defaults are
            // created and kept for getClusterName.
            ClusterDependencies deps = getDependencies();
            if (deps == null)
                {
                setDependencies(deps = new ClusterDependencies());
                }

            SocketManager mgr = new SocketManager();
            mgr.open(deps);
            // This is set only after open succeeds, so a failed open leaves stopTransport nothing
            // to close.
            setSocketManager(mgr);

            ClusterService service = new ClusterService();
            service.setCluster(this);
            setClusterService(service);

            PacketPublisher publisher = new PacketPublisher();
            publisher.setCluster(this);
            publisher.setThreadName("PacketPublisher");
            publisher.getAckQueue().setDelayMillis(deps.getPublisherAckDelayMillis());
            setPublisher(publisher);

            // The unicast receiver acknowledges packets; the multicast one does not.
            setUnicastReceiver(instantiateReceiver("PacketListenerN", mgr.getPreferredUnicastUdpSocket(), true));
            setMulticastReceiver(instantiateReceiver("PacketListener1", mgr.getMulticastUdpSocket(), false));

            Member member = service.instantiateMember();
            // The member's port is the preferred unicast socket's port, and its timestamp is the
            // safe time at start.
            member.configure(deps.getLocalAddress(), mgr.getPreferredUnicastUdpSocket().getPort(),
                    Base.getSafeTimeMillis(), deps.getEdition());
            service.setAnnounceMember(member);
            service.setBroadcastAddresses(new HashSet());
            service.setBroadcastTimeoutMillis(deps.getBroadcastTimeoutMillis());
            service.setDeliveryTimeoutMillis(deps.getDeliveryTimeoutMillis());
            service.setHeartbeatDelay(deps.getHeartbeatMillis());
            service.setMaximumPacketLength(mgr.getPreferredUnicastUdpSocket().getPacketLength());

            // All parts are built and wired before any thread starts; the cluster service starts
            // last.
            publisher.start();
            getUnicastReceiver().start();
            getMulticastReceiver().start();
            service.start();
            setState(STATE_RUNNING);
            }
        catch (Throwable e)
            {
            // LEAVING first; stopTransport then ends in STOPPED, so a failed start cannot be
            // retried.
            setState(STATE_LEAVING);
            stopTransport();
            throw Base.ensureRuntimeException(e, "Failed to start the cluster: " + e.getMessage());
            }
        }

    private PacketReceiver instantiateReceiver(String sName, UdpSocket socket, boolean fAck)
        {
        PacketReceiver receiver = new PacketReceiver();
        receiver.setCluster(this);
        receiver.setThreadName(sName);
        receiver.setSocket(socket);
        receiver.setAcknowledging(fAck);
        return receiver;
        }

    /**
     * Leave the cluster: the cluster service takes this member through
     * leaving to left, then the threads end and the sockets close.
     */
    public void stop()
        {
        synchronized (this)
            {
            // Only a STARTING or RUNNING cluster is stopped. Because the check and the change
            // happen under the lock, repeated or concurrent calls return. A stop during start
            // waits for start to release the lock.
            if (getState() >= STATE_LEAVING || getState() == STATE_INITIAL)
                {
                return;
                }
            setState(STATE_LEAVING);
            }

        // The wait for the service below runs without holding this lock.
        ClusterService service = getClusterService();
        if (service.isRunning())
            {
            Message msg = service.instantiateMessage("NotifyShutdown");
            // On the service's own thread, the message is handled directly. Posting it and joining
            // from that thread would wait on itself for the whole delivery timeout.
            if (Thread.currentThread() == service.getThread())
                {
                msg.onReceived();
                }
            else
                {
                service.post(msg);
                // This waits at most the delivery timeout for the service to finish leaving.
                service.join(service.getDeliveryTimeoutMillis());
                }
            }
        // The transport is stopped even when the service was no longer running.
        stopTransport();
        }

    /**
     * Stop the services, the publisher and the receivers, and close the
     * sockets.
     */
    protected void stopTransport()
        {
        ClusterService service = getClusterService();
        if (service != null)
            {
            // Services are stopped in reverse index order; null slots and the cluster service
            // itself are skipped, and the cluster service is stopped after the others.
            for (int i = service.getServiceCount() - 1; i >= 0; i--)
                {
                Grid grid = service.getService(i);
                if (grid != null && grid != service)
                    {
                    grid.stop();
                    }
                }
            service.stop();
            // Each join waits at most 1000 ms, which bounds how long stop takes.
            service.join(1000L);
            }

        PacketPublisher publisher = getPublisher();
        if (publisher != null)
            {
            publisher.stop();
            publisher.join(1000L);
            }

        if (getUnicastReceiver() != null)
            {
            getUnicastReceiver().stop();
            getMulticastReceiver().stop();
            }

        // Keep this order: receivers told to stop, sockets closed, then receivers joined. A
        // receiver waiting on its socket can then end within its 1000 ms join.
        if (getSocketManager() != null)
            {
            getSocketManager().close();
            }

        if (getUnicastReceiver() != null)
            {
            getUnicastReceiver().join(1000L);
            getMulticastReceiver().join(1000L);
            }
        // STOPPED is reached after a failed start too.
        setState(STATE_STOPPED);
        }

    public boolean isRunning()
        {
        return getState() == STATE_RUNNING;
        }

    // ----- callbacks from the cluster service -------------------------------

    /**
     * A member joined: count the join as contact with it.
     */
    public void onMemberJoined(Member member)
        {
        // Zero means never heard from; an earlier contact time is kept.
        if (member.getLastIncomingMillis() == 0L)
            {
            member.setLastIncomingMillis(Base.getSafeTimeMillis());
            }
        }

    /**
     * A member left: nothing more is sent to it.
     */
    public void onMemberLeft(Member member)
        {
        member.setDead(true);
        }

    /**
     * Check whether this member sends to the member without hearing from it
     * for longer than the heuristic timeout.
     */
    public boolean isCommEndangered(Member member)
        {
        long ldtIn = member.getLastIncomingMillis();
        // Endangered only if the last send is later than the last receipt and that receipt is
        // older than the heuristic timeout. For example, with receipt at 1000, send at 5000, now
        // 12000 and a timeout of 10000: 11000 > 10000, so it is endangered.
        return member.getLastOutgoingMillis() > ldtIn
                && Base.getSafeTimeMillis() - ldtIn > getClusterService().getHeuristicTimeoutMillis();
        }

    // ----- com.tangosol.net.Cluster -----------------------------------------

    public Enumeration getServiceNames()
        {
        Vector         vect    = new Vector();
        ClusterService service = getClusterService();
        // Null slots are skipped. The enumeration is over a fresh Vector, so later service changes
        // do not show in it.
        for (int i = 0, c = service.getServiceInfoCount(); i < c; i++)
            {
            ServiceInfo info = service.getServiceInfo(i);
            if (info != null)
                {
                vect.add(info.getServiceName());
                }
            }
        return vect.elements();
        }

    public com.tangosol.net.ServiceInfo getServiceInfo(String sName)
        {
        return getClusterService().getServiceInfo(sName);
        }

    public Service getService(String sName)
        {
        return getClusterService().getService(sName);
        }

    /**
     * The running service of the name, started if there is none; the type
     * "DistributedCache" starts a partitioned cache service.
     */
    public synchronized Service ensureService(String sName, String sType)
        {
        // Synchronized, so two callers asking for the same name do not both start a cache.
        Service service = getService(sName);
        if (service == null)
            {
            // An existing service is returned whatever its type; only a missing one needs
            // "DistributedCache".
            if (!"DistributedCache".equals(sType))
                {
                throw new IllegalArgumentException("Unknown service type: " + sType);
                }
            PartitionedCache cache = new PartitionedCache();
            cache.setServiceName(sName);
            cache.setCluster(this);
            cache.start();
            service = cache;
            }
        return service;
        }

    public Set getMemberSet()
        {
        // The returned set is a copy; changing it does not change the service's member set.
        MemberSet setMember = new ActualMemberSet();
        setMember.addAll(getClusterService().getClusterMemberSet());
        return setMember;
        }

    public com.tangosol.net.Member getLocalMember()
        {
        return getClusterService().getThisMember();
        }

    public long getTimeMillis()
        {
        return getClusterService().getTimestamp();
        }

    public com.tangosol.net.Member getOldestMember()
        {
        return getClusterService().getClusterOldestMember();
        }

    public Registry getManagement()
        {
        return __m_Management;
        }

    public void setManagement(Registry registry)
        {
        __m_Management = registry;
        }

    public String getClusterName()
        {
        // This requires settings, from setDependencies or from start.
        return getDependencies().getClusterName();
        }

    public Disposable getResource(String sKey)
        {
        return (Disposable) __m_ResourceMap.get(sKey);
        }

    public void registerResource(String sKey, Disposable resource)
        {
        // The same key replaces the earlier resource; the earlier one is not disposed here.
        __m_ResourceMap.put(sKey, resource);
        }

    public Disposable unregisterResource(String sKey)
        {
        return (Disposable) __m_ResourceMap.remove(sKey);
        }

    // ----- accessors ------------------------------------------------------

    public ClusterService getClusterService()
        {
        return __m_ClusterService;
        }

    protected void setClusterService(ClusterService service)
        {
        __m_ClusterService = service;
        }

    public ClusterDependencies getDependencies()
        {
        return __m_Dependencies;
        }

    /**
     * Set the settings to start with, in place of the system properties.
     */
    public void setDependencies(ClusterDependencies deps)
        {
        // This only takes effect before start, which keeps whatever it finds.
        __m_Dependencies = deps;
        }

    public PacketReceiver getMulticastReceiver()
        {
        return __m_MulticastReceiver;
        }

    protected void setMulticastReceiver(PacketReceiver receiver)
        {
        __m_MulticastReceiver = receiver;
        }

    public PacketPublisher getPublisher()
        {
        return __m_Publisher;
        }

    protected void setPublisher(PacketPublisher publisher)
        {
        __m_Publisher = publisher;
        }

    public SocketManager getSocketManager()
        {
        return __m_SocketManager;
        }

    protected void setSocketManager(SocketManager mgr)
        {
        __m_SocketManager = mgr;
        }

    public int getState()
        {
        return __m_State;
        }

    protected void setState(int nState)
        {
        __m_State = nState;
        }

    public PacketReceiver getUnicastReceiver()
        {
        return __m_UnicastReceiver;
        }

    protected void setUnicastReceiver(PacketReceiver receiver)
        {
        __m_UnicastReceiver = receiver;
        }

    public String toString()
        {
        ClusterService service = getClusterService();
        // This works before start: the name is empty without settings, and the member set is left
        // out without a service.
        return "Cluster{Name=" + (getDependencies() == null ? "" : getClusterName())
                + ", State=" + getState() + (service == null ? "" : ", " + service.getClusterMemberSet()) + '}';
        }
    }
