/*
 * Runs the cluster membership protocol for this process and acts as service 0 of the grid. A timer
 * in onNotify drives a state machine: it announces itself (STATE_ANNOUNCE), then requests an id
 * (STATE_JOINING), and either joins an existing cluster or founds one as member 1 (STATE_JOINED),
 * and it later goes through STATE_LEAVING and STATE_LEFT. While joined it sends heartbeats, checks
 * suspect or slow members with witnesses, and settles split-brain conflicts between seniors. It
 * also registers services by id in two parallel arrays. It tells each registered Grid about member
 * and service changes by sending it notification messages. Many methods assert that they run on
 * the service thread, because the member sets, the service arrays and the pending-join table are
 * shared with message handlers.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.application.console.Coherence;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.net.Security;
import com.tangosol.coherence.component.net.ServiceInfo;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.net.memberSet.SingleMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.packet.MessagePacket;
import com.tangosol.coherence.component.net.socket.udpSocket.MulticastUdpSocket;
import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.coherence.component.util.Queue;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.Logger;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Acknowledgement;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigRequest;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigResponse;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigSync;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigUpdate;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$DaemonPool;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$DispatchEvent;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$DispatchNotification;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$EventDispatcher;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Guard;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$MemberConfigListener;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$MemberConfigUpdate;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$MemberWelcome;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberJoined;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeaving;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeft;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMessageReceipt;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyPollClosed;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceAnnounced;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceJoined;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceJoining;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceLeaving;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceLeft;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyStartup;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$PollArray;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ProtocolContext;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ReceiveQueue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$Response;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ServiceConfig;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$WrapperGuardable;
import com.tangosol.internal.net.cluster.ClusterDependencies;
import com.tangosol.io.ReadBuffer;
import com.tangosol.io.WriteBuffer;
import com.tangosol.net.ActionPolicy;
import com.tangosol.net.GuardSupport;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.internal.ClusterJoinException;
import com.tangosol.net.management.Registry;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.run.xml.XmlElement;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryWriteBuffer;
import com.tangosol.util.ClassHelper;
import com.tangosol.util.Continuation;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.ListMap;
import com.tangosol.util.LongArray;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.SparseArray;
import com.tangosol.util.UID;
import com.tangosol.util.UUID;
import com.tangosol.util.WrapperException;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The ClusterService component monitors and manages Member objects
 * for a corresponding Cluster object.
 */
public class ClusterService
        extends    Grid
    {
    // ---- Fields declarations ----
    
    /**
     * Rejection code indicating an unauthorized host.
     */
    public static final int REJECT_AUTHORIZE = 1;
    
    /**
     * Rejection code indicating a cluster name mismatch.
     */
    public static final int REJECT_CLUSTER_NAME = 7;
    
    /**
     * Rejection code indicating a cluster edition mismatch.
     */
    public static final int REJECT_EDITION = 8;
    
    /**
     * Rejection code indicating an expired license.
     */
    public static final int REJECT_LICENSE_EXPIRED = 4;
    
    /**
     * Rejection code indicating a licensed mode mismatch.
     */
    public static final int REJECT_LICENSE_TYPE = 9;
    
    /**
     * Rejection code indicating a packet size mismatch.
     */
    public static final int REJECT_PACKET_MAX = 3;
    
    /**
     * Rejection code indicating an unlicensed senior node.
     */
    public static final int REJECT_SENIOR = 5;
    
    /**
     * Rejection code indicating an exceeded maximum number of nodes.
     */
    public static final int REJECT_SIZE = 0;
    
    /**
     * Rejection code indicating a version mismatch.
     */
    public static final int REJECT_VERSION = 2;
    
    /**
     * Rejection code indicating a wka mismatch.
     */
    public static final int REJECT_WKA = 6;
    
    /**
     * The ClusterService is sending NewMemberAnnounce broadcasts.
     */
    public static final int STATE_ANNOUNCE = 0;
    
    /**
     * The ClusterService is running as a normal cluster member.
     */
    public static final int STATE_JOINED = 2;
    
    /**
     * The ClusterService is requesting a member ID from the cluster.
     */
    public static final int STATE_JOINING = 1;
    
    /**
     * The ClusterService is leaving the cluster.
     */
    public static final int STATE_LEAVING = 3;
    
    /**
     * The ClusterService has left the cluster.
     */
    public static final int STATE_LEFT = 4;
    
    /**
     * Property AnnounceMember
     *
     * The Member representing this member during the initial
     * announcement process.
     */
    private Member __m_AnnounceMember;
    
    /**
     * Property BroadcastAddresses
     *
     * A Set of the well-known addresses to send broadcast messges to, possibly
     * in addition to broadcasting directly to the mulitcast group. Updates to
     * this set do not need to be synchronized, however its contents must be.
     */
    private transient Set __m_BroadcastAddresses;
    
    /**
     * Property BroadcastCounter
     *
     * The number of times the discovery portion of the protocol has been
     * unsuccessfully repeated.
     */
    private int __m_BroadcastCounter;
    
    /**
     * Property BroadcastLimit
     *
     * The maximum number of times the discovery portion of the protocol has
     * to be repeated.
     */
    private int __m_BroadcastLimit;
    
    /**
     * Property BroadcastMode
     */
    private int __m_BroadcastMode;
    
    /**
     * Property BroadcastNextMillis
     *
     * The safe-time millisecond at which the next broadcast should
     * occur.
     */
    private long __m_BroadcastNextMillis;
    
    /**
     * Property BroadcastRepeatMillis
     *
     * The number of milliseconds between repetitions of the discovery process.
     */
    private int __m_BroadcastRepeatMillis;
    
    /**
     * Property BroadcastTimeoutMillis
     *
     * The number of milliseconds the discovery broadcasts are repeated
     * before giving up.
     */
    private int __m_BroadcastTimeoutMillis;
    
    /**
     * Property BroadcastTimestamp
     *
     * Optional timestamp describing current known nodes.
     */
    private Binary __m_BroadcastTimestamp;
    
    /**
     * Property DeliveryTimeoutMillis
     *
     * The number of milliseconds after which a delivery for a message shall
     * time out if not all parties responded.
     */
    private transient int __m_DeliveryTimeoutMillis;
    
    /**
     * Property HeartbeatDelay
     *
     * The frequency in milliseconds to broadcast heartbeats in order to
     * maintain cluster membership and integrity.
     */
    private int __m_HeartbeatDelay;
    
    /**
     * Property HeartbeatMemberSet
     *
     * The MemberSet of members to receive heartbeats for this member. This
     * list continuously changes based on the latest connectivity
     * measurements.
     */
    private transient MemberSet __m_HeartbeatMemberSet;
    
    /**
     * Property LastInterminableWarningMillis
     *
     * The time in safe millis of when we issued last warning message for a
     * condition that is impossible to resolve otherwise than by restarting
     * Coherence.
     */
    private transient long __m_LastInterminableWarningMillis;
    
    /**
     * Property LastPanicUid
     *
     * Most recent Senior UID that was involved in a panic process.
     */
    private UUID __m_LastPanicUid;
    
    /**
     * Property MaximumPacketLength
     *
     * The maximum packet length in bytes.
     */
    private transient int __m_MaximumPacketLength;
    
    /**
     * Property MembershipReopen
     */
    private long __m_MembershipReopen;
    
    /**
     * Property PendingServiceJoining
     */
    private transient LongArray __m_PendingServiceJoining;
    
    /**
     * Property QuorumControl
     *
     * The QuorumControl component monitors and manages the cluster
     * membership quorum.
     */
    private ClusterService$QuorumControl __m_QuorumControl;
    
    /**
     * Property RequestMember
     *
     * The Member representing this member during the request ID portion of
     * the join process.
     */
    private Member __m_RequestMember;
    
    /**
     * Property Service
     *
     * An array of named services, indexed by service ID.
     */
    private Grid[] __m_Service;
    
    /**
     * Property ServiceInfo
     *
     * An array of information about each service ID.
     */
    private ServiceInfo[] __m_ServiceInfo;
    
    /**
     * Property State
     *
     * The current state of the ClusterService.
     */
    private int __m_State;
    
    /**
     * Property StatsMembersDepartureCount
     *
     * The total number of departures of other members from the cluster.
     */
    private transient long __m_StatsMembersDepartureCount;
    
    /**
     * Property TcpRing
     *
     * The TcpRing component.
     */
    private transient ClusterService$TcpRing __m_TcpRing;
    
    /**
     * Property TimestampAdjustment
     *
     * A timestamp adjustment representing a variance in this older Member's
     * clock from that of the Cluster senior Member's clock.
     */
    private transient long __m_TimestampAdjustment;
    
    /**
     * Property TimestampMaxVariance
     *
     * The maximum permitted timestamp variance between this older member's
     * clock and that of the cluster senior member's clock.
     */
    private transient int __m_TimestampMaxVariance;
    
    /**
     * Property WellKnownAddresses
     *
     * A set of well-known socket addresses. A null value indicates default
     * behaviour - auto-detection through multicast discovery. If configured,
     * these addresses will be used instead of multicast discovery.
     */
    private Set __m_WellKnownAddresses;
    
    /**
     * Property WkaMap
     *
     * Map of int[] descriptors keyed by UID.
     */
    private Map __m_WkaMap;
    
    /**
     * The Component's children classes keyed by name.
     */
    private static ListMap __mapChildren;
    
    // lazily resolved class literals
    private static Class s_clzBase;
    /**
     * Cached result of getParamClass, resolved on first use and then reused for the reflective
     * method lookups in setBroadcastLimit.
     */
    private static Class s_clzParam;
    
    /**
     * Builds the name-to-class table of child components once per class load, before any instance
     * can look up a message or child class by name.
     */
    static
        {
        __initStatic();
        }
    
    // Default constructor
    public ClusterService()
        {
        // Delegates with fInit true, so a component made through the no-argument constructor, for
        // example by get_Instance, is fully initialized.
        this(null, null, true);
        }
    
    // Initializing constructor
    public ClusterService(String sName, Component compParent, boolean fInit)
        {
        // Passes false so the superclass does not run its own initializer; this class calls __init
        // itself once super returns, and only when fInit is true.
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
        
        // state initialization: protected and public properties
        try
            {
            // The service starts out refusing client requests but accepting other members'
            // messages; setAcceptingClients(true) is called only once a cluster has been joined or
            // formed.
            setAcceptingClients(false);
            setAcceptingOthers(true);
            // With these defaults onEnter computes a broadcast limit of 32768 / 256 + 1 = 129
            // timer ticks, so about 33 seconds of announcing pass before this member forms its own
            // cluster.
            setBroadcastRepeatMillis(256);
            setBroadcastTimeoutMillis(32768);
            // Daemon state 0 is set before any child exists; a failure in any setter here is
            // rethrown as a WrapperException so construction never half-succeeds silently.
            setDaemonState(0);
            setDefaultGuardRecovery(0.9F);
            setDefaultGuardTimeout(60000L);
            setMessageClassMap(new HashMap());
            setSerializerMap(new WeakHashMap());
            // Id 0 is reserved for this service: onInit places it in slot 0 of both service
            // arrays, and most loops over other services start at index 1 so they skip it.
            setServiceId(0);
            setServiceName("Cluster");
            setTimestampMaxVariance(10);
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        
        // containment initialization: children
        _addChild(new Grid$DaemonPool("DaemonPool", this, true), "DaemonPool");
        // Children are registered under fixed names, and getQuorumControl, getTcpRing,
        // instantiateQueue and setState find them again with _findChild by those same strings, so
        // a child renamed here must also be renamed there.
        _addChild(new Grid$EventDispatcher("EventDispatcher", this, true), "EventDispatcher");
        _addChild(new Grid$Guard("Guard", this, true), "Guard");
        _addChild(new ClusterService$InQueue("InQueue", this, true), "InQueue");
        _addChild(new Grid$MemberConfigListener("MemberConfigListener", this, true), "MemberConfigListener");
        _addChild(new Grid$PollArray("PollArray", this, true), "PollArray");
        _addChild(new ClusterService$QuorumControl("QuorumControl", this, true), "QuorumControl");
        _addChild(new Grid$ServiceConfig("ServiceConfig", this, true), "ServiceConfig");
        _addChild(new ClusterService$TcpRing("TcpRing", this, true), "TcpRing");
        
        // signal the end of the initialization
        set_Constructed(true);
        }
    
    // private initializer
    protected void __initPrivate()
        {
        
        // The superclass initializer runs first so inherited private state exists before this
        // class adds its own.
        super.__initPrivate();
        
        // state initialization: private properties
        try
            {
            // The pending-join table is keyed by registration time in safe milliseconds, so its
            // first index is always the oldest entry that checkPendingJoinPolls examines; the WKA
            // map holds int[] descriptors keyed by UID.
            __m_PendingServiceJoining = new SparseArray();
            __m_WkaMap = new SafeHashMap();
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }
        }
    
    // Static initializer: the children classes
    private static void __initStatic()
        {
        // Message and child names given to instantiateMessage in this class, such as
        // NewMemberInduct or MemberLeft, are keys of this map, which get_ChildClasses returns; a
        // name missing here cannot be instantiated.
        __mapChildren = new ListMap();
        __mapChildren.put("Acknowledgement", Grid$Acknowledgement.get_CLASS());
        __mapChildren.put("ConfigRequest", Grid$ConfigRequest.get_CLASS());
        __mapChildren.put("ConfigResponse", Grid$ConfigResponse.get_CLASS());
        __mapChildren.put("ConfigSync", Grid$ConfigSync.get_CLASS());
        __mapChildren.put("ConfigUpdate", Grid$ConfigUpdate.get_CLASS());
        __mapChildren.put("DispatchEvent", Grid$DispatchEvent.get_CLASS());
        __mapChildren.put("DispatchNotification", Grid$DispatchNotification.get_CLASS());
        __mapChildren.put("MemberConfigUpdate", Grid$MemberConfigUpdate.get_CLASS());
        __mapChildren.put("MemberHeartbeat", ClusterService$MemberHeartbeat.get_CLASS());
        __mapChildren.put("MemberJoined", ClusterService$MemberJoined.get_CLASS());
        __mapChildren.put("MemberLeaving", ClusterService$MemberLeaving.get_CLASS());
        __mapChildren.put("MemberLeft", ClusterService$MemberLeft.get_CLASS());
        __mapChildren.put("MemberWelcome", Grid$MemberWelcome.get_CLASS());
        __mapChildren.put("MemberWelcomeRequest", ClusterService$MemberWelcomeRequest.get_CLASS());
        __mapChildren.put("NewMemberAnnounce", ClusterService$NewMemberAnnounce.get_CLASS());
        __mapChildren.put("NewMemberAnnounceReply", ClusterService$NewMemberAnnounceReply.get_CLASS());
        __mapChildren.put("NewMemberAnnounceWait", ClusterService$NewMemberAnnounceWait.get_CLASS());
        __mapChildren.put("NewMemberInduct", ClusterService$NewMemberInduct.get_CLASS());
        __mapChildren.put("NewMemberRequestId", ClusterService$NewMemberRequestId.get_CLASS());
        __mapChildren.put("NewMemberRequestIdReject", ClusterService$NewMemberRequestIdReject.get_CLASS());
        __mapChildren.put("NewMemberRequestIdReply", ClusterService$NewMemberRequestIdReply.get_CLASS());
        __mapChildren.put("NewMemberRequestIdWait", ClusterService$NewMemberRequestIdWait.get_CLASS());
        __mapChildren.put("NewMemberTimestampRequest", ClusterService$NewMemberTimestampRequest.get_CLASS());
        __mapChildren.put("NewMemberTimestampResponse", ClusterService$NewMemberTimestampResponse.get_CLASS());
        __mapChildren.put("NewMemberWelcome", ClusterService$NewMemberWelcome.get_CLASS());
        __mapChildren.put("NewMemberWelcomeAnnounce", ClusterService$NewMemberWelcomeAnnounce.get_CLASS());
        __mapChildren.put("NewMemberWelcomeRequest", ClusterService$NewMemberWelcomeRequest.get_CLASS());
        __mapChildren.put("NotifyIpTimeout", ClusterService$NotifyIpTimeout.get_CLASS());
        __mapChildren.put("NotifyMemberJoined", ClusterService$NotifyMemberJoined.get_CLASS());
        __mapChildren.put("NotifyMemberLeaving", Grid$NotifyMemberLeaving.get_CLASS());
        __mapChildren.put("NotifyMemberLeft", ClusterService$NotifyMemberLeft.get_CLASS());
        __mapChildren.put("NotifyMessageReceipt", Grid$NotifyMessageReceipt.get_CLASS());
        __mapChildren.put("NotifyPollClosed", Grid$NotifyPollClosed.get_CLASS());
        __mapChildren.put("NotifyResponse", ClusterService$NotifyResponse.get_CLASS());
        __mapChildren.put("NotifyServiceAnnounced", Grid$NotifyServiceAnnounced.get_CLASS());
        __mapChildren.put("NotifyServiceJoined", Grid$NotifyServiceJoined.get_CLASS());
        __mapChildren.put("NotifyServiceJoining", Grid$NotifyServiceJoining.get_CLASS());
        __mapChildren.put("NotifyServiceLeaving", Grid$NotifyServiceLeaving.get_CLASS());
        __mapChildren.put("NotifyServiceLeft", Grid$NotifyServiceLeft.get_CLASS());
        __mapChildren.put("NotifyShutdown", ClusterService$NotifyShutdown.get_CLASS());
        __mapChildren.put("NotifyStartup", Grid$NotifyStartup.get_CLASS());
        __mapChildren.put("NotifyTcmpTimeout", ClusterService$NotifyTcmpTimeout.get_CLASS());
        __mapChildren.put("ProtocolContext", Grid$ProtocolContext.get_CLASS());
        __mapChildren.put("Queue", QueueProcessor$Queue.get_CLASS());
        __mapChildren.put("QuorumRollCall", ClusterService$QuorumRollCall.get_CLASS());
        __mapChildren.put("ReceiveQueue", Grid$ReceiveQueue.get_CLASS());
        __mapChildren.put("Response", Grid$Response.get_CLASS());
        __mapChildren.put("SeniorMemberHeartbeat", ClusterService$SeniorMemberHeartbeat.get_CLASS());
        __mapChildren.put("SeniorMemberKill", ClusterService$SeniorMemberKill.get_CLASS());
        __mapChildren.put("SeniorMemberPanic", ClusterService$SeniorMemberPanic.get_CLASS());
        __mapChildren.put("ServiceJoined", ClusterService$ServiceJoined.get_CLASS());
        __mapChildren.put("ServiceJoining", ClusterService$ServiceJoining.get_CLASS());
        __mapChildren.put("ServiceJoinRequest", ClusterService$ServiceJoinRequest.get_CLASS());
        __mapChildren.put("ServiceLeaving", ClusterService$ServiceLeaving.get_CLASS());
        __mapChildren.put("ServiceLeft", ClusterService$ServiceLeft.get_CLASS());
        __mapChildren.put("ServiceRegister", ClusterService$ServiceRegister.get_CLASS());
        __mapChildren.put("ServiceRegisterRequest", ClusterService$ServiceRegisterRequest.get_CLASS());
        __mapChildren.put("ServiceSecureRequest", ClusterService$ServiceSecureRequest.get_CLASS());
        __mapChildren.put("ServiceUpdateResponse", ClusterService$ServiceUpdateResponse.get_CLASS());
        __mapChildren.put("WrapperGuardable", Grid$WrapperGuardable.get_CLASS());
        }
    
    /**
     * Resolves the utility Base class lazily and caches it; two threads racing here would both
     * load the same Class, so the last assignment is harmless.
     */
    private static Class getBaseClass()
        {
        Class clz = s_clzBase;
        if (clz == null)
            {
            try
                {
                clz = Class.forName("com.tangosol.util.Base");
                s_clzBase = clz;
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        return clz;
        }
    
    /**
     * Follows the same lazy resolve-and-cache pattern as getBaseClass, turning
     * ClassNotFoundException into NoClassDefFoundError.
     */
    private static Class getParamClass()
        {
        Class clz = s_clzParam;
        if (clz == null)
            {
            try
                {
                clz = Class.forName("");
                s_clzParam = clz;
                }
            catch (ClassNotFoundException e)
                {
                throw new NoClassDefFoundError(e.getMessage());
                }
            }
        return clz;
        }
    
    /**
     * Adds a discovered member's socket address to the broadcast set so later broadcasts reach it
     * directly. Well-known members are skipped because they are already targets. isWellKnown is
     * true for every member when WKA is off, so then nothing is ever added. The set is locked
     * while its contents change, as the field's rule requires.
     */
    public void addDynamicBroadcast(Member member)
        {
        if (member != null && !isWellKnown(member))
            {
            Set setBroadcast = getBroadcastAddresses();
            if (setBroadcast != null)
                {
                synchronized (setBroadcast)
                    {
                    setBroadcast.add(member.getSocketAddress());
                    }
                }
            }
        }
    
    /**
     * Counts distinct machine ids rather than members; for example members on machines 7, 7 and 9
     * give 2. An empty set gives 0.
     */
    public static int calcMachines(Set setMembers)
        {
        HashSet setMachines = new HashSet();
        for (Iterator iter = setMembers.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            setMachines.add(Base.makeInteger(member.getMachineId()));
            }
        return setMachines.size();
        }
    
    /**
     * Converts a local safe time to cluster time by adding the offset from the senior's clock. A
     * value of 0 passes through unchanged, so a zero meaning never-happened stays zero after
     * conversion.
     */
    public long calcTimestamp(long lLocalhostMillis)
        {
        if (lLocalhostMillis != 0)
            {
            lLocalhostMillis += getTimestampAdjustment();
            }
        return lLocalhostMillis;
        }
    
    /**
     * When this service is a guardian it checks its guarded threads. A positive result is how late
     * the check ran, which is logged because it points to a stalled JVM rather than to a stuck
     * guardable.
     */
    protected void checkGuardables()
        {
        if (isGuardian())
            {
            long cLateMillis = getGuardSupport().check();
            if (cLateMillis > 0L)
                {
                Component._trace("Service guardian is " + cLateMillis
                        + "ms late, indicating that this JVM may be "
                        + "running slowly or experienced a long GC", 5);
                }
            }
        }
    
    /**
     * Used by the senior on each running timer tick, it looks only at the oldest pending
     * ServiceJoining poll. The entry counts as overdue once it is older than three quarters of the
     * delivery timeout. For example, with a 60000 ms timeout the cutoff is now minus 45000, and
     * the give-up point is the entry's time plus 75000. Only one entry is handled per call, so a
     * backlog clears one tick at a time.
     */
    protected void checkPendingJoinPolls()
        {
        Component._assert(Thread.currentThread() == getThread());
        
        LongArray laPending = getPendingServiceJoining();
        if (!laPending.isEmpty())
            {
            long ldtNow    = Base.getSafeTimeMillis();
            long cTimeout  = getDeliveryTimeoutMillis();
            long ldtCutoff = ldtNow - (cTimeout - (cTimeout >> 2));
            long ldtOldest = laPending.getFirstIndex();
            
            if (ldtOldest < ldtCutoff)
                {
                // The index is the registration time, so getFirstIndex returns the oldest message;
                // registerServiceJoining keeps keys unique by bumping collisions.
                ClusterService$ServiceJoining msg = (ClusterService$ServiceJoining) laPending.get(ldtOldest);
                String sMsg = "ServiceJoining";
                try
                    {
                    // The message's toString is only used for logging, so a failure there falls
                    // back to a generic label instead of stopping the check.
                    sMsg = String.valueOf(msg);
                    }
                catch (Exception e) {}
                
                Poll poll = msg.getRequestPoll();
                // A message without a poll can never complete, so its entry is dropped to keep it
                // from blocking every later check.
                if (poll == null)
                    {
                    laPending.remove(ldtOldest);
                    Component._trace("validatePolls: "
                            + "This senior encountered a null pending poll for message: " + sMsg, 1);
                    return;
                    }
                
                MemberSet setRemain = poll.getRemainingMemberSet();
                // No member is left to answer, so the poll is closed and dropped; the trace notes
                // whether it had already been closed before.
                if (setRemain.isEmpty())
                    {
                    boolean fWasClosed = poll.isClosed();
                    poll.close();
                    laPending.remove(ldtOldest);
                    Component._trace("validatePolls: "
                            + "This senior encountered an empty " + (fWasClosed ? "closed " : "")
                            + "pending poll for message: " + sMsg, 1);
                    return;
                    }
                
                String sPoll = "Poll";
                try
                    {
                    sPoll = poll.toString();
                    }
                catch (Exception e) {}
                
                Component._trace("validatePolls: "
                        + "This senior encountered an overdue poll, indicating a dead "
                        + "member, a significant network issue or an Operating "
                        + "System threading library bug (e.g. Linux NPTL): " + sPoll
                        + "\nfor message: " + sMsg, 2);
                // Collects the members the poll still waits for that are still in the cluster,
                // together with their distinct machines, to decide whether to evict them.
                try
                    {
                    List      listOverdue = new ArrayList();
                    Set       setMachines = new HashSet();
                    MemberSet setAll      = getClusterMemberSet();
                    Member[]  aMember     = (Member[]) setAll.toArray(new Member[setAll.size()]);
                    for (int i = 0, c = aMember.length; i < c; i++)
                        {
                        Member member = aMember[i];
                        if (member != null && setRemain.contains(member))
                            {
                            listOverdue.add(member);
                            setMachines.add(new Integer(member.getMachineId()));
                            }
                        }
                    
                    long ldtGiveUp = ldtOldest + (cTimeout + (cTimeout >> 2));
                    // Eviction happens at once when all the laggards share one machine, or none
                    // are known. Otherwise the code waits until the give-up time, so that a
                    // spread-out network problem is not treated as many dead members. Until then
                    // the entry stays and is checked again on a later tick.
                    if (setMachines.size() <= 1 || ldtNow > ldtGiveUp)
                        {
                        for (Iterator iter = listOverdue.iterator(); iter.hasNext(); )
                            {
                            Member member = (Member) iter.next();
                            Component._trace("Removing unresponsive member: " + member, 2);
                            doMemberLeft(member);
                            }
                        poll.close();
                        
                        // An empty list here means the poll waited only on members no longer in
                        // the cluster; closing it was the only action taken.
                        if (listOverdue.isEmpty())
                            {
                            Component._trace("validatePolls: "
                                    + "This senior encountered and closed an overdue poll "
                                    + "that did not contain any known members, indicating "
                                    + "a likely JVM or Operating System threading library "
                                    + "" + sPoll, 1);
                            }
                        }
                    }
                catch (Throwable e)
                    {
                    Component._trace("validatePolls: "
                            + "Non-fatal exception detected during processing:", 1);
                    Component._trace(e);
                    Component._trace("validatePolls: "
                            + "Exception has been logged; continuing processing.", 1);
                    }
                }
            }
        }
    
    /**
     * A positive result means this member outranks memberThat. Each side's weight is its priority
     * plus one if it is well known. Then every registered service from id 1 up adds its own
     * comparison. For example, this priority 5 and well known gives 6, that priority 5 and not
     * well known gives 5, so the base result is 1 before the services add theirs.
     */
    public int compareImportance(Member memberThat)
        {
        Member memberThis  = getThisMember();
        int    nThisWeight = memberThis.getPriority();
        if (isWellKnown(memberThis))
            {
            nThisWeight++;
            }
        
        int nThatWeight = memberThat.getPriority();
        if (isWellKnown(memberThat))
            {
            nThatWeight++;
            }
        
        int iResult = nThisWeight - nThatWeight;
        for (int i = 1, c = getServiceCount(); i < c; i++)
            {
            Grid service = getService(i);
            if (service != null)
                {
                iResult += service.compareImportance(memberThat);
                }
            }
        return iResult;
        }
    
    /**
     * Sends the new member, addressed only to it, a positional snapshot of every current member
     * with its cluster-service version, plus every entry of the service info array. Index i in the
     * message matches index i of the snapshot, not a member or service id. Must run on the service
     * thread so the member set does not change while it is copied.
     */
    public void doMemberInduct(Member memberNew)
        {
        Component._assert(Thread.currentThread() == getThread());
        
        ClusterService$NewMemberInduct msg = (ClusterService$NewMemberInduct) instantiateMessage("NewMemberInduct");
        msg.addToMember(memberNew);
        
        MasterMemberSet setMember = getClusterMemberSet();
        Object[]        aoMember  = setMember.toArray();
        int             cMembers  = aoMember.length;
        msg.setMemberCount(cMembers);
        for (int i = 0; i < cMembers; i++)
            {
            Member member = (Member) aoMember[i];
            msg.setMember(i, member);
            msg.setServiceVersion(i, setMember.getServiceVersion(member.getId()));
            }
        
        int cServices = getServiceInfoCount();
        msg.setServiceCount(cServices);
        for (int i = 0; i < cServices; i++)
            {
            ServiceInfo info = getServiceInfo(i);
            msg.setServiceId(i, info.getServiceId());
            msg.setServiceName(i, info.getServiceName());
            msg.setServiceType(i, info.getServiceType());
            }
        
        send(msg);
        }
    
    /**
     * Changes the state first, so thread names and state checks reflect leaving before the
     * MemberLeaving broadcast goes out; nothing is sent if this member never got an identity.
     */
    public void doMemberLeaving()
        {
        setState(STATE_LEAVING);
        
        Member memberThis = getThisMember();
        if (memberThis != null)
            {
            ClusterService$MemberLeaving msg = (ClusterService$MemberLeaving) instantiateMessage("MemberLeaving");
            msg.setToMemberSet(getOthersMemberSet());
            msg.setMemberId(memberThis.getId());
            msg.setMemberUid(memberThis.getUid32());
            send(msg);
            }
        }
    
    /**
     * Without the TCP ring, this member removes itself, which sends MemberLeft to the others, and
     * then pauses for the publisher's acknowledgement delay before marking itself left. With the
     * ring enabled no MemberLeft is sent from here. Either way the state ends as STATE_LEFT.
     */
    public void doMemberLeft()
        {
        if (!getTcpRing().isEnabled())
            {
            Member memberThis = getThisMember();
            if (memberThis != null)
                {
                doMemberLeft(memberThis);
                Daemon.sleep(((Cluster) getCluster()).getDependencies().getPublisherAckDelayMillis());
                }
            }
        setState(STATE_LEFT);
        }
    
    /**
     * Removes the member locally, then reports the departure. A senior tells all remaining
     * members, and a junior tells only the senior. The senior is looked up after removal, so if
     * the departed member was the senior the message goes to the next oldest. That may be this
     * member, which then tells everyone. Unknown members are only logged.
     */
    public void doMemberLeft(Member member)
        {
        MasterMemberSet setMember  = getClusterMemberSet();
        Member          memberThis = setMember.getThisMember();
        
        if (setMember.contains(member))
            {
            removeMember(member);
            
            Member    memberSenior = setMember.getOldestMember();
            MemberSet setTo        = memberThis == memberSenior
                    ? getOthersMemberSet()
                    : SingleMemberSet.instantiate(memberSenior);
            if (!setTo.isEmpty())
                {
                ClusterService$MemberLeft msg = (ClusterService$MemberLeft) instantiateMessage("MemberLeft");
                msg.setToMemberSet(setTo);
                msg.setMemberId(member.getId());
                msg.setMemberUID(member.getUid32());
                send(msg);
                }
            }
        else
            {
            Component._trace("ClusterService.doMemberLeft: " + "Unknown " + member, 4);
            }
        }
    
    /**
     * Queues the timeout as a message addressed to this member, so onNotifyIpTimeout later runs on
     * the service thread rather than on the caller's thread.
     */
    public void doNotifyIpTimeout(InetAddress address)
        {
        ClusterService$NotifyIpTimeout msg = (ClusterService$NotifyIpTimeout) instantiateMessage("NotifyIpTimeout");
        msg.addToMember(getThisMember());
        msg.setTimedOutAddress(address);
        send(msg);
        }
    
    /**
     * Like doNotifyIpTimeout, it hands the undeliverable packet and its late members to the
     * service thread through a self-addressed message handled by onNotifyTcmpTimeout.
     */
    public void doNotifyTcmpTimeout(MessagePacket packet, MemberSet setTimedOut)
        {
        ClusterService$NotifyTcmpTimeout msg = (ClusterService$NotifyTcmpTimeout) instantiateMessage("NotifyTcmpTimeout");
        msg.addToMember(getThisMember());
        msg.setUndeliverablePacket(packet);
        msg.setTimedOutMembers(setTimedOut);
        send(msg);
        }
    
    /**
     * Marks this member joined in the service's member set. It then sends ServiceJoined to every
     * other member whose cluster-service entry is joined. The join time is read before the state
     * change, so the message carries the time recorded while joining. Service 0 is ignored.
     */
    public void doServiceJoined(Grid service)
        {
        int nId = service.getServiceId();
        if (nId > 0)
            {
            ServiceMemberSet setMember  = getServiceInfo(nId).getMemberSet();
            Member           memberThis = getThisMember();
            int              nMemberId  = memberThis.getId();
            long             ldtJoined  = setMember.getServiceJoinTime(nMemberId);
            MemberSet        setJoined  = new MemberSet();
            
            setMember.setServiceJoined(nMemberId);
            
            MasterMemberSet setClusterMember = getClusterMemberSet();
            for (Iterator iter = setClusterMember.iterator(); iter.hasNext(); )
                {
                Member member = (Member) iter.next();
                if (setClusterMember.isServiceJoined(member.getId()) && member != memberThis)
                    {
                    setJoined.add(member);
                    }
                }
            
            ClusterService$ServiceJoined msg = (ClusterService$ServiceJoined) instantiateMessage("ServiceJoined");
            msg.setToMemberSet(setJoined);
            msg.setServiceId(nId);
            msg.setServiceJoinTime(ldtJoined);
            send(msg);
            }
        }
    
    /**
     * Registers the service in its slot with a join time of 0, then polls the senior with a
     * ServiceJoinRequest. A reply that gives the service a member set means success. If none
     * arrives, ensureService registers the name again. The same id means retry, and a different id
     * means the info changed and the join fails. Any failure clears the slot again. A second call
     * with the same instance does nothing, and a different instance in the slot throws.
     */
    public void doServiceJoining(Grid service)
        {
        int nServiceId = service.getServiceId();
        if (nServiceId > 0 && getService(nServiceId) == null)
            {
            getServiceInfo(nServiceId).setServiceJoinTime(getThisMember().getId(), 0L);
            setService(nServiceId, service);
            do
                {
                ClusterService$ServiceJoinRequest msg = (ClusterService$ServiceJoinRequest) instantiateMessage("ServiceJoinRequest");
                msg.addToMember(getClusterOldestMember());
                msg.setServiceId(nServiceId);
                msg.setServiceVersion(service.getServiceVersion());
                msg.setServiceEndPointName(service.getEndPointName());
                // The config map is copied so later local edits are not shared with the outgoing
                // request.
                msg.setMemberConfigMap(new HashMap(service.getThisMemberConfigMap()));
                try
                    {
                    poll(msg);
                    }
                catch (RuntimeException e)
                    {
                    setService(nServiceId, null);
                    throw e;
                    }
                
                if (service.getServiceMemberSet() != null)
                    {
                    return;
                    }
                }
            while (nServiceId == ensureService(service.getServiceName(), service.getServiceType()));
            
            setService(nServiceId, null);
            throw new RuntimeException("Service info mismatch; service has to be restarted");
            }
        
        if (getService(nServiceId) != service)
            {
            throw new IllegalStateException("Attempt to replace existing service: "
                    + getService(nServiceId) + "\nwith a different instance: " + service);
            }
        }
    
    /**
     * Marks this member leaving in the service's member set and tells all other cluster members,
     * sending the join time recorded for it. A service that is not the registered instance for its
     * id is only logged.
     */
    public void doServiceLeaving(Grid service)
        {
        int nId = service.getServiceId();
        if (nId > 0)
            {
            if (getService(nId) == service)
                {
                ServiceMemberSet setMember  = getServiceInfo(nId).getMemberSet();
                Member           memberThis = getThisMember();
                int              nMemberId  = memberThis.getId();
                long             ldtJoined  = setMember.getServiceJoinTime(nMemberId);
                
                setMember.setServiceLeaving(nMemberId);
                
                ClusterService$ServiceLeaving msg = (ClusterService$ServiceLeaving) instantiateMessage("ServiceLeaving");
                msg.setToMemberSet(getOthersMemberSet());
                msg.setServiceId(nId);
                msg.setServiceJoinTime(ldtJoined);
                send(msg);
                }
            else
                {
                Component._trace("ClusterService.doServiceLeaving: " + "Unknown Service " + service, 1);
                }
            }
        }
    
    /**
     * Removes this member from the service's member set and empties the slot before telling the
     * others, so no more notifications are routed to the departing instance.
     */
    public void doServiceLeft(Grid service)
        {
        int nId = service.getServiceId();
        if (nId > 0)
            {
            if (getService(nId) == service)
                {
                ServiceMemberSet setMember  = getServiceInfo(nId).getMemberSet();
                Member           memberThis = getThisMember();
                long             ldtJoined  = setMember.getServiceJoinTime(memberThis.getId());
                
                setMember.remove(memberThis);
                setService(nId, null);
                
                ClusterService$ServiceLeft msg = (ClusterService$ServiceLeft) instantiateMessage("ServiceLeft");
                msg.setToMemberSet(getOthersMemberSet());
                msg.setServiceId(nId);
                msg.setServiceJoinTime(ldtJoined);
                send(msg);
                }
            else
                {
                Component._trace("ClusterService.doServiceLeft: " + "Unknown Service " + service, 1);
                }
            }
        }
    
    /**
     * Adds a member only if its id is new. It records the given version, its own timestamp as join
     * time, an empty endpoint name and a cleared config map, marks it joining, and fires
     * onMemberJoined. If the id already exists, the existing member is returned unchanged, even
     * when memberNew is a different object.
     */
    public Member ensureMember(Member memberNew, String sVersion)
        {
        MasterMemberSet setMember = getClusterMemberSet();
        int             nId       = memberNew.getId();
        Member          member    = setMember.getMember(nId);
        
        if (member == null)
            {
            member = memberNew;
            setMember.add(member);
            setMember.setServiceVersion(nId, sVersion);
            setMember.setServiceJoinTime(nId, member.getTimestamp());
            setMember.setServiceEndPointName(nId, "");
            setMember.ensureMemberConfigMap(nId).clear();
            setMember.setServiceJoining(nId);
            
            onMemberJoined(member);
            }
        return member;
        }
    
    /**
     * Polls the senior until a registration reply arrives, so a null result, such as a poll closed
     * by a senior change, is simply retried. A name registered under another type throws. When a
     * Security instance exists, it then polls the service's oldest member until it gets a reply. A
     * returned Exception is rethrown wrapped, and the step is skipped when there is no oldest
     * member or this member is the oldest.
     */
    public int ensureService(String sName, String sType)
        {
        Object oResult;
        do
            {
            ClusterService$ServiceRegisterRequest msg = (ClusterService$ServiceRegisterRequest) instantiateMessage("ServiceRegisterRequest");
            msg.addToMember(getClusterOldestMember());
            msg.setServiceName(sName);
            msg.setServiceType(sType);
            oResult = poll(msg);
            }
        while (oResult == null);
        
        int         nId      = (Integer) oResult;
        ServiceInfo info     = getServiceInfo(nId);
        String      sTypeReg = info.getServiceType();
        if (!sType.equals(sTypeReg))
            {
            throw new IllegalArgumentException("Invalid service type: requested="
                    + sType + ", registered=" + sTypeReg);
            }
        
        while (Security.getInstance() != null)
            {
            Member memberSenior = (Member) info.getOldestMember();
            if (memberSenior == null || memberSenior.equals(getThisMember()))
                {
                break;
                }
            
            Object oResponse = pollSecure(memberSenior, null);
            if (oResponse == null)
                {
                continue;
                }
            if (oResponse instanceof Exception)
                {
                throw new WrapperException((Exception) oResponse);
                }
            break;
            }
        return nId;
        }
    
    /**
     * Clears any entry that conflicts with the requested id before it creates or returns one. At
     * the target slot that is a different name, or a different type when sType is non-null. At any
     * other slot it is the same name. A new entry for id 0 shares the cluster's member set, while
     * other ids get their own set. Creating an entry notifies the other services through
     * onServiceAnnounced.
     */
    public ServiceInfo ensureServiceInfo(int nService, String sName, String sType)
        {
        ServiceInfo[] ainfo = getServiceInfo();
        for (int i = 0, c = ainfo == null ? 0 : ainfo.length; i < c; i++)
            {
            ServiceInfo info = ainfo[i];
            if (info != null)
                {
                boolean fObsolete = false;
                if (i == nService)
                    {
                    fObsolete = !info.getServiceName().equals(sName)
                            || (sType != null && !sType.equals(info.getServiceType()));
                    }
                else
                    {
                    fObsolete = info.getServiceName().equals(sName);
                    }
                
                if (fObsolete)
                    {
                    Component._trace("Removing the obsolete service info: " + info, 3);
                    ainfo[i] = null;
                    }
                }
            }
        
        ServiceInfo info = getServiceInfo(nService);
        if (info == null)
            {
            info = new ServiceInfo();
            info.setMemberSet(nService == 0 ? getServiceMemberSet() : new ServiceMemberSet());
            info.setServiceId(nService);
            info.setServiceName(sName);
            info.setServiceType(sType);
            setServiceInfo(nService, info);
            onServiceAnnounced(info);
            }
        else
            {
            Component._assert(sName.equals(info.getServiceName()));
            Component._assert(sType == null || sType.equals(info.getServiceType()));
            }
        return info;
        }
    
    /**
     * Checks whether memberNew fits the limits stored in the WKA map for its edition. Entries are
     * {edition, kind, count}. Per kind the counts are summed, each counting at least 1. Any kind-0
     * entry returns 0 at once. Integer.MAX_VALUE means no entry matched the edition. A result of 0
     * or below means the member fits. A positive result packs kind << 29, limit << 12 and excess,
     * which onMemberRejected decodes again.
     */
    public int ensureWkaMember(Member memberNew)
        {
        int[] acMax = new int[4];
        int   nType = memberNew.getEdition();
        for (Iterator iter = getWkaMap().values().iterator(); iter.hasNext(); )
            {
            int[] an = (int[]) iter.next();
            if (an[0] == nType && an[1] < 4)
                {
                acMax[an[1]] = acMax[an[1]] + Math.max(an[2], 1);
                }
            }
        
        if (acMax[0] > 0)
            {
            return 0;
            }
        
        Map map = new HashMap();
        // The new member's machine is seeded first, so a member on a new machine counts toward the
        // machine total even before it joins.
        map.put(new Integer(memberNew.getMachineId()), memberNew.getStatsCount());
        for (Iterator iter = getClusterMemberSet().iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member.getEdition() == nType)
                {
                Integer IKey  = new Integer(member.getMachineId());
                int[]   anNew = member.getStatsCount();
                // Members on the same machine are merged by taking the element-wise maximum of
                // their stats arrays, so each machine counts once with its largest figures.
                int[]   anOld = (int[]) map.put(IKey, anNew);
                if (anOld != null)
                    {
                    for (int i = 0, c = anNew.length; i < c; i++)
                        {
                        anNew[i] = Math.max(anOld[i], anNew[i]);
                        }
                    }
                }
            }
        
        int[] acCur = new int[4];
        // Current usage per kind: kind 1 counts machines, kind 2 sums element 1 of each machine's
        // stats, and kind 3 sums element 0.
        for (Iterator iter = map.values().iterator(); iter.hasNext(); )
            {
            int[] an = (int[]) iter.next();
            acCur[1]++;
            acCur[2] += an[1];
            acCur[3] += an[0];
            }
        
        for (int i = 1, c = acMax.length; i < c; i++)
            {
            int cMax = acMax[i];
            if (cMax > 0)
                {
                int nResult = acCur[i] - cMax;
                // Only the first kind with a limit is checked. For example, kind 2 with limit 4
                // and usage 5 gives 0x40000000 | 0x4000 | 1. The limit field holds 16 bits and the
                // excess 12 bits, so larger values do not decode back intact.
                return nResult <= 0 ? nResult : i << 29 | cMax << 12 | nResult;
                }
            }
        return Integer.MAX_VALUE;
        }
    
    /**
     * Used in log lines: a cluster named prod gives cluster "prod", and a null or empty name gives
     * just cluster.
     */
    public String formatClusterString()
        {
        String       sClusterName = getClusterName();
        StringBuffer sb           = new StringBuffer("cluster");
        if (sClusterName != null && sClusterName.length() > 0)
            {
            sb.append(" \"").append(sClusterName).append('"');
            }
        return sb.toString();
        }
    
    public static String formatStateName(int nState)
        {
        switch (nState)
            {
            case STATE_ANNOUNCE:
                return "STATE_ANNOUNCE";
            case STATE_JOINING:
                return "STATE_JOINING";
            case STATE_JOINED:
                return "STATE_JOINED";
            case STATE_LEAVING:
                return "STATE_LEAVING";
            case STATE_LEFT:
                return "STATE_LEFT";
            default:
                return "<unknown>";
            }
        }
    
    /**
     * Maps a string to a small int code, or -1 when nothing matches; a null string or one shorter
     * than two characters always gives -1. Three checks run in order: a space-separated form with
     * at least four long enough parts, a fixed-length form checked at set character positions, and
     * finally the first character together with the second. Callers clamp the result with
     * Math.max(0, ...).
     */
    public int fromString(String s)
        {
        if (s != null && s.length() >= 2)
            {
            int ch1 = s.charAt(0);
            int ch2 = s.charAt(1);
            
            if (s.indexOf(' ') > 0)
                {
                String[] asPart = Base.parseDelimitedString(s, ' ');
                if (asPart.length > 3 && asPart[0].length() > 5 && asPart[1].length() > 5
                        && asPart[2].length() > 3 && asPart[3].length() > 3)
                    {
                    int n = 0;
                    for (int i = 1; i < 4; i++)
                        {
                        // Packs one character from each of parts 1 to 3, taking character i of
                        // part i, into the low three bytes of n; the switch below matches the
                        // packed value.
                        n = n << 8 | asPart[i].charAt(i);
                        }
                    
                    switch (n)
                        {
                        case 7103333:
                        case 7304293:
                            return 0;
                        case 7299429:
                        case 7302501:
                            return 1;
                        case 7299444:
                        case 7304564:
                            return 3;
                        case 7299956:
                            if (asPart[2].charAt(0) == 'L')
                                {
                                return 0;
                                }
                            return 3;
                        case 7303284:
                        case 7304308:
                            if (asPart[2].charAt(0) != 'D')
                                {
                                return 4;
                                }
                            // fall through
                        case 7301492:
                            return 5;
                        default:
                            break;
                        }
                    }
                }
            
            if (s.length() >= 30 && s.charAt(13) == 'l' && s.charAt(28) == 'c')
                {
                // In this branch ch2 is reused as the string's length and ch1 as its last
                // character; when no case returns, both are reloaded from other positions for the
                // final switch.
                ch2 = s.length();
                ch1 = s.charAt(ch2 - 1);
                switch (ch1)
                    {
                    case 'e':
                        return 5 - (ch2 < 33 ? 2 : 1);
                    case 'l':
                    case 's':
                        return 0;
                    default:
                        ch2 = s.charAt(ch2 - (ch1 == 'n' ? 1 : 0) - 6);
                        ch1 = s.charAt(30);
                        break;
                    }
                }
            
            switch (ch1)
                {
                case 'C':
                case 'R':
                    return 1;
                case 'D':
                case 'd':
                    return ch2 == 'e' ? 1 : 0;
                case 'E':
                case 'e':
                    return ch2 == ch1 ? 4 : 0;
                case 'G':
                    return 5;
                case 'P':
                case 'p':
                    return 2;
                case 'S':
                    return 3;
                default:
                    break;
                }
            }
        return -1;
        }
    
    public Member getAnnounceMember()
        {
        return __m_AnnounceMember;
        }
    
    public Set getBroadcastAddresses()
        {
        return __m_BroadcastAddresses;
        }
    
    public int getBroadcastCounter()
        {
        return __m_BroadcastCounter;
        }
    
    public int getBroadcastLimit()
        {
        return __m_BroadcastLimit;
        }
    
    private int getBroadcastMode()
        {
        return __m_BroadcastMode;
        }
    
    public long getBroadcastNextMillis()
        {
        return __m_BroadcastNextMillis;
        }
    
    public int getBroadcastRepeatMillis()
        {
        return __m_BroadcastRepeatMillis;
        }
    
    public int getBroadcastTimeoutMillis()
        {
        return __m_BroadcastTimeoutMillis;
        }
    
    public Binary getBroadcastTimestamp()
        {
        return __m_BroadcastTimestamp;
        }
    
    /**
     * Fixed seed that setBroadcastLimit combines with resource checksums the first time it runs.
     */
    public int getBroadcastVariance()
        {
        return 212343923;
        }
    
    /**
     * With WKA the id is the hash of the well-known address set; otherwise it is the hash of the
     * multicast socket, so members agree only if they share that configuration.
     */
    public int getClusterId()
        {
        return isWkaEnabled()
                ? getWkaHashCode()
                : ((Cluster) getCluster()).getSocketManager().getMulticastUdpSocket().hashCode();
        }
    
    public String getClusterName()
        {
        return ((Cluster) getCluster()).getClusterName();
        }
    
    /**
     * Appends the state name unless joined, and the best known identity: this member, or else the
     * member used for the id request, or else the announce member. For example, while joining the
     * thread name ends with the delimiter, STATE_JOINING, and the request member.
     */
    public String getDecoratedThreadName()
        {
        int    nState = getState();
        String sState = nState == STATE_JOINED
                ? ""
                : Logger.THREAD_NAME_DELIM + formatStateName(nState);
        
        Member member = getThisMember();
        if (member == null)
            {
            member = getRequestMember();
            if (member == null)
                {
                member = getAnnounceMember();
                }
            }
        
        String sMember = member == null
                ? ""
                : Logger.THREAD_NAME_DELIM + member.toString();
        
        return super.getDecoratedThreadName() + sState + sMember;
        }
    
    public int getDeliveryTimeoutMillis()
        {
        return __m_DeliveryTimeoutMillis;
        }
    
    public int getHeartbeatDelay()
        {
        return __m_HeartbeatDelay;
        }
    
    /**
     * Returns one shared set that is cleared and refilled on every call, so callers must not keep
     * it across calls. Members with an acknowledgement pending are skipped, unless the cluster
     * reports their connection as endangered. The rest are chosen when silent past the danger
     * mark, or past the eligible mark while the quota lasts. For example, a 60000 ms delivery
     * timeout and a 1000 ms delay give cTimeout 29000, an eligible gap of 7250 ms and a danger gap
     * of 21750 ms.
     */
    public MemberSet getHeartbeatMemberSet()
        {
        MemberSet setTo = __m_HeartbeatMemberSet;
        if (setTo == null)
            {
            setTo = new ActualMemberSet();
            setHeartbeatMemberSet(setTo);
            }
        setTo.clear();
        
        MasterMemberSet setMembers = getClusterMemberSet();
        int             cMembers   = setMembers.size();
        if (cMembers > 1)
            {
            Cluster  cluster     = (Cluster) getCluster();
            Member   memberThis  = setMembers.getThisMember();
            int      cDelay      = getHeartbeatDelay();
            int      cTimeout    = getHeuristicTimeoutMillis() - cDelay;
            // The quota scales with cluster size. For example, 10 members, a 1000 ms delay and
            // 29000 ms give 0, raised to the minimum of 1. cDesired drops for every candidate
            // visited, so only the first candidates from the random start can be chosen for being
            // merely eligible.
            int      cDesired    = Math.max(cMembers * cDelay / cTimeout, 1);
            long     ldtNow      = Base.getSafeTimeMillis();
            long     ldtEligible = ldtNow - (cTimeout >> 2);
            long     ldtDanger   = ldtEligible - (cTimeout >> 1);
            Member[] aMember     = (Member[]) setMembers.toArray(new Member[cMembers]);
            
            cMembers = aMember.length;
            
            // start at a random position to spread the heartbeats
            int iFirst = (int) (Math.random() * cMembers);
            int iLast  = iFirst + cMembers;
            for (int i = iFirst; i < iLast; i++)
                {
                Member member = aMember[i >= cMembers ? i - cMembers : i];
                if (member != null && member != memberThis && !member.isDeaf())
                    {
                    long    ldtLastOut   = member.getLastOutgoingMillis();
                    long    ldtLastIn    = member.getLastIncomingMillis();
                    boolean fAckPending  = ldtLastOut > ldtLastIn;
                    boolean fDanger      = !fAckPending && ldtLastIn < ldtDanger;
                    boolean fEligible    = !fAckPending && ldtLastIn < ldtEligible;
                    boolean fTrintDanger = cluster.isCommEndangered(member);
                    
                    if ((fEligible && cDesired > 0) || fDanger || fTrintDanger)
                        {
                        setTo.add(member);
                        }
                    cDesired--;
                    }
                }
            }
        return setTo;
        }
    
    /**
     * Half the delivery timeout, for example 30000 ms for 60000; isHeuristicallyDead and the
     * heartbeat timing both build on this value.
     */
    public int getHeuristicTimeoutMillis()
        {
        return getDeliveryTimeoutMillis() >> 1;
        }
    
    public long getLastInterminableWarningMillis()
        {
        return __m_LastInterminableWarningMillis;
        }
    
    public UUID getLastPanicUid()
        {
        return __m_LastPanicUid;
        }
    
    public int getMaximumPacketLength()
        {
        return __m_MaximumPacketLength;
        }
    
    public long getMembershipReopen()
        {
        return __m_MembershipReopen;
        }
    
    /**
     * Returns 0 when there is no multicast socket, as in a WKA-only setup.
     */
    public int getMulticastTimeToLive()
        {
        MulticastUdpSocket socket = ((Cluster) getCluster()).getSocketManager().getMulticastUdpSocket();
        return socket == null ? 0 : socket.getTimeToLive();
        }
    
    public LongArray getPendingServiceJoining()
        {
        return __m_PendingServiceJoining;
        }
    
    /**
     * Resolved on first use from the child registered in __init and cached, so later calls skip
     * the name lookup.
     */
    public ClusterService$QuorumControl getQuorumControl()
        {
        ClusterService$QuorumControl control = __m_QuorumControl;
        if (control == null)
            {
            control = (ClusterService$QuorumControl) _findChild("QuorumControl");
            setQuorumControl(control);
            }
        return control;
        }
    
    public Member getRequestMember()
        {
        return __m_RequestMember;
        }
    
    public long getRequestTimeout()
        {
        return getDeliveryTimeoutMillis();
        }
    
    protected Grid[] getService()
        {
        return __m_Service;
        }
    
    /**
     * Gives null for a missing array or an index past its end; a negative index is not checked and
     * throws.
     */
    public Grid getService(int i)
        {
        Grid[] aService = getService();
        return aService == null || i >= aService.length ? null : aService[i];
        }
    
    /**
     * Linear search, so it returns the lowest id whose running service has that name; slot 0 holds
     * this service.
     */
    public Grid getService(String sName)
        {
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            Grid service = getService(i);
            if (service != null && sName.equals(service.getServiceName()))
                {
                return service;
                }
            }
        return null;
        }
    
    public int getServiceCount()
        {
        Grid[] aService = getService();
        return aService == null ? 0 : aService.length;
        }
    
    protected ServiceInfo[] getServiceInfo()
        {
        return __m_ServiceInfo;
        }
    
    public ServiceInfo getServiceInfo(int i)
        {
        ServiceInfo[] ainfo = getServiceInfo();
        return ainfo == null || i >= ainfo.length ? null : ainfo[i];
        }
    
    public ServiceInfo getServiceInfo(String sName)
        {
        for (int i = 0, c = getServiceInfoCount(); i < c; i++)
            {
            ServiceInfo info = getServiceInfo(i);
            if (info != null && sName.equals(info.getServiceName()))
                {
                return info;
                }
            }
        return null;
        }
    
    public int getServiceInfoCount()
        {
        ServiceInfo[] ainfo = getServiceInfo();
        return ainfo == null ? 0 : ainfo.length;
        }
    
    public Member getServiceOldestMember()
        {
        return getClusterOldestMember();
        }
    
    public String getServiceStateName()
        {
        return super.getServiceStateName() + ", " + formatStateName(getState());
        }
    
    public String getServiceType()
        {
        return "Cluster";
        }
    
    public String getServiceVersion()
        {
        return "3.7.1";
        }
    
    /**
     * Returns null rather than an empty set when no member is slow, and verifyMemberLeft checks
     * for that null.
     */
    public Set getSlowMembers()
        {
        Set setMembers = null;
        for (Iterator iter = getClusterMemberSet().iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (isSlow(member))
                {
                if (setMembers == null)
                    {
                    setMembers = new HashSet();
                    }
                setMembers.add(member);
                }
            }
        return setMembers;
        }
    
    public long getStartupTimeout()
        {
        return getDeliveryTimeoutMillis();
        }
    
    public int getState()
        {
        return __m_State;
        }
    
    public long getStatsMembersDepartureCount()
        {
        return __m_StatsMembersDepartureCount;
        }
    
    public ClusterService$TcpRing getTcpRing()
        {
        ClusterService$TcpRing ring = __m_TcpRing;
        if (ring == null)
            {
            ring = (ClusterService$TcpRing) _findChild("TcpRing");
            setTcpRing(ring);
            }
        return ring;
        }
    
    /**
     * Current safe time converted to cluster time, used as the join timestamp and for the date
     * check in setBroadcastLimit.
     */
    public long getTimestamp()
        {
        return calcTimestamp(Base.getSafeTimeMillis());
        }
    
    public long getTimestampAdjustment()
        {
        return __m_TimestampAdjustment;
        }
    
    public int getTimestampMaxVariance()
        {
        return __m_TimestampMaxVariance;
        }
    
    /**
     * Waits no longer than the time left until the next broadcast, and at least 1 ms. When the
     * inherited wait is 0 or less, only the broadcast bound is used. For example, an inherited
     * wait of 500 ms with a broadcast due in 200 ms gives 200 ms.
     */
    public long getWaitMillis()
        {
        long cWait1 = super.getWaitMillis();
        long cWait2 = Math.max(1L, getBroadcastNextMillis() - Base.getSafeTimeMillis());
        return cWait1 <= 0L ? cWait2 : Math.min(cWait1, cWait2);
        }
    
    public Set getWellKnownAddresses()
        {
        return __m_WellKnownAddresses;
        }
    
    /**
     * Chooses up to two members to confirm a suspect's departure. Candidates are shuffled and put
     * into four buckets: more important, equal, or less important than this member, or weak. Weak
     * means sharing a machine with this member or the suspect, or being slow. Pass 0 takes at most
     * one member from each of the first three buckets, and passes 1 and 2 also use the weak
     * bucket. The method returns as soon as two are chosen, and null when none are.
     */
    protected MemberSet getWitnessMemberSet(Member memberSuspect)
        {
        List listMembers = new ArrayList(new ImmutableArrayList(getClusterMemberSet().toArray()));
        Collections.shuffle(listMembers, Base.getRandom());
        
        Member memberThis      = getThisMember();
        int    nMachineThis    = memberThis.getMachineId();
        int    nMachineSuspect = memberSuspect.getMachineId();
        
        List[] aListWitness = new LinkedList[4];
        for (int i = 0, c = aListWitness.length; i < c; i++)
            {
            aListWitness[i] = new LinkedList();
            }
        
        int GREATER = 0;
        int EQUAL   = 1;
        int LESSER  = 2;
        int WEAK    = 3;
        
        for (Iterator iter = listMembers.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member != memberThis && member != memberSuspect && !member.isDeaf())
                {
                int nMachineThat = member.getMachineId();
                int iComp        = compareImportance(member);
                // compareImportance above 0 means this member outranks the candidate, so the
                // candidate is LESSER; weakness takes precedence over the comparison.
                int iCategory    =
                        nMachineThat == nMachineThis || nMachineThat == nMachineSuspect || isSlow(member)
                        ? WEAK
                        : iComp > 0 ? LESSER : iComp == 0 ? EQUAL : GREATER;
                aListWitness[iCategory].add(member);
                }
            }
        
        ActualMemberSet setWitness = new ActualMemberSet();
        for (int iPass = 0; iPass < 3; iPass++)
            {
            int iMaxCategory = iPass == 0 ? LESSER : WEAK;
            for (int i = 0; i <= iMaxCategory; i++)
                {
                List listWitness = aListWitness[i];
                if (!listWitness.isEmpty()
                        && setWitness.add((Member) listWitness.remove(0))
                        && setWitness.size() == 2)
                    {
                    return setWitness;
                    }
                }
            }
        return setWitness.isEmpty() ? null : setWitness;
        }
    
    /**
     * Returns 0 when WKA is disabled; otherwise the set's hash, which getClusterId uses as the
     * cluster id.
     */
    public int getWkaHashCode()
        {
        return isWkaEnabled() ? getWellKnownAddresses().hashCode() : 0;
        }
    
    public Map getWkaMap()
        {
        return __m_WkaMap;
        }
    
    /**
     * Resolves this class by name each time rather than caching it.
     */
    public static Class get_CLASS()
        {
        Class clz;
        try
            {
            clz = Class.forName("com/tangosol/coherence/component/util/daemon/queueProcessor/service/grid/ClusterService".replace('/', '.'));
            }
        catch (ClassNotFoundException e)
            {
            throw new NoClassDefFoundError(e.getMessage());
            }
        return clz;
        }
    
    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }
    
    public static Component get_Instance()
        {
        return new ClusterService();
        }
    
    private final Component get_Module()
        {
        return this;
        }
    
    /**
     * Expects the info array to exist, which onInit ensures by registering service 0; returns the
     * first matching slot or -1.
     */
    public int indexOfService(String sName)
        {
        Component._assert(sName != null);
        
        ServiceInfo[] ainfo = getServiceInfo();
        for (int i = 0, c = ainfo.length; i < c; i++)
            {
            ServiceInfo info = ainfo[i];
            if (info != null && info.getServiceName().equals(sName))
                {
                return i;
                }
            }
        return -1;
        }
    
    /**
     * Outgoing messages of this service go straight onto the cluster publisher's queue rather than
     * onto a queue of its own.
     */
    public void initializeTransport()
        {
        setSendQueue(((Cluster) getCluster()).getPublisher().getQueue());
        }
    
    public Member instantiateMember()
        {
        return new Member();
        }
    
    /**
     * Reuses the InQueue child created in __init as the service's incoming queue, instead of
     * building a new one.
     */
    protected Queue instantiateQueue()
        {
        return (Queue) _findChild("InQueue");
        }
    
    /**
     * A null or deaf member always counts as dead. Otherwise a member is dead when nothing has
     * arrived from it within the heuristic timeout; for example, with 30000 ms, last heard 31000
     * ms ago means dead.
     */
    public boolean isHeuristicallyDead(Member member)
        {
        if (member == null || member.isDeaf())
            {
            return true;
            }
        
        long lCurrentMillis = Base.getSafeTimeMillis();
        long lCutoffMillis  = lCurrentMillis - getHeuristicTimeoutMillis();
        long lLastInMillis  = member.getLastIncomingMillis();
        return lLastInMillis < lCutoffMillis;
        }
    
    /**
     * Membership stays closed until the reopen time set by validateSeniorBroadcast has passed, or
     * while quorum control reports the cluster suspended.
     */
    public boolean isMembershipSuspended()
        {
        return Base.getSafeTimeMillis() <= getMembershipReopen()
                || getQuorumControl().isClusterSuspended();
        }
    
    /**
     * Reports a pending notification once a broadcast is due, so the daemon wakes up and onNotify
     * runs the state timer even when no message has arrived.
     */
    public boolean isNotification()
        {
        if (getBroadcastNextMillis() <= Base.getSafeTimeMillis())
            {
            return true;
            }
        return super.isNotification();
        }
    
    /**
     * Slow means marked slow by verifyMemberSlow within the last delivery timeout; for example,
     * with 60000 ms a mark 59 seconds old still counts.
     */
    public boolean isSlow(Member member)
        {
        long lCurrentMillis  = Base.getSafeTimeMillis();
        long lLastSlowMillis = member.getLastSlowMillis();
        int  cTimeoutMillis  = getDeliveryTimeoutMillis();
        return lLastSlowMillis > lCurrentMillis - cTimeoutMillis;
        }
    
    /**
     * With WKA disabled every member counts as well known, which lets any member found a cluster
     * and raises every weight equally in compareImportance.
     */
    public boolean isWellKnown(Member member)
        {
        return !isWkaEnabled() || getWellKnownAddresses().contains(member.getSocketAddress());
        }
    
    public boolean isWkaEnabled()
        {
        return getWellKnownAddresses() != null;
        }
    
    /**
     * Does nothing for the cluster service.
     */
    protected void notifyServiceJoined()
        {
        }
    
    /**
     * With WKA configured, an edition value below 4 other than 1 makes startup fail here. The
     * broadcast limit is computed from timeout and repeat, and setBroadcastLimit also does its
     * one-time setup on this first call. The first broadcast is then made due immediately.
     */
    protected void onEnter()
        {
        if (isWkaEnabled())
            {
            int n = ((Cluster) getCluster()).getDependencies().getEdition();
            if (n < 4 && n != 1)
                {
                throw Base.ensureRuntimeException(null, toString(""));
                }
            }
        
        setBroadcastLimit(getBroadcastTimeoutMillis() / getBroadcastRepeatMillis() + 1);
        setBroadcastNextMillis(Base.getSafeTimeMillis());
        
        super.onEnter();
        }
    
    /**
     * A failure while joining ends the join. ClusterJoinException is kept as the start exception
     * for the starter instead of being logged. A failure while joined stops the running service.
     * In the other states the inherited handling applies.
     */
    public void onException(Throwable e)
        {
        switch (getState())
            {
            case STATE_JOINING:
                if (e instanceof ClusterJoinException)
                    {
                    setStartException(e);
                    }
                else
                    {
                    Component._trace("StopJoining " + toString() + " due to unhandled exception: ", 1);
                    Component._trace(e);
                    }
                onStopJoining();
                break;
            
            case STATE_JOINED:
                Component._trace("StopRunning " + toString() + " due to unhandled exception: ", 1);
                Component._trace(e);
                onStopRunning();
                break;
            
            default:
                super.onException(e);
                break;
            }
        }
    
    /**
     * The TCP ring is closed before the inherited exit runs, so its sockets do not outlive the
     * service thread.
     */
    protected void onExit()
        {
        getTcpRing().close();
        super.onExit();
        }
    
    /**
     * One MasterMemberSet serves as both the cluster member set and this service's member set.
     * Service 0's info and slot are filled before the inherited init runs, so lookups by id 0 work
     * from the start.
     */
    public void onInit()
        {
        MasterMemberSet setMember = new MasterMemberSet();
        setClusterMemberSet(setMember);
        setServiceMemberSet(setMember);
        
        ensureServiceInfo(0, getServiceName(), getServiceType());
        setService(0, this);
        
        super.onInit();
        }
    
    /**
     * Joins of other members are fanned out only after this member has an identity. The cluster,
     * the ring (only once this member is joined), every registered service including this one, and
     * quorum control are told. Member events and the management notification go out whenever
     * clients are accepted, including for this member's own join.
     */
    public void onMemberJoined(Member member)
        {
        Member memberThis = getThisMember();
        if (memberThis != null && member != memberThis)
            {
            Component._trace(member + " joined Cluster with senior member "
                    + getClusterOldestMember().getId(), 5);
            
            Cluster cluster = (Cluster) getCluster();
            cluster.onMemberJoined(member);
            
            if (getClusterMemberSet().isServiceJoined(memberThis.getId()))
                {
                getTcpRing().onMemberJoined(member);
                }
            
            for (int i = 0, c = getServiceCount(); i < c; i++)
                {
                Grid service = getService(i);
                if (service != null)
                    {
                    Grid$NotifyMemberJoined msg = (Grid$NotifyMemberJoined) service.instantiateMessage("NotifyMemberJoined");
                    msg.setNotifyMember(member);
                    service.send(msg);
                    }
                }
            
            getQuorumControl().onMemberJoined(member);
            }
        
        if (isAcceptingClients())
            {
            dispatchMemberEvent(member, MemberEvent.MEMBER_JOINED);
            dispatchNotification(Registry.CLUSTER_TYPE, "member.joined",
                    "Member " + member.getId() + " joined", member.toString());
            }
        }
    
    /**
     * Notifies every registered service, slot 0 included, by message rather than a direct call, so
     * each handles it on its own thread, then dispatches the event.
     */
    public void onMemberLeaving(Member member)
        {
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            Grid service = getService(i);
            if (service != null)
                {
                Grid$NotifyMemberLeaving msg = (Grid$NotifyMemberLeaving) service.instantiateMessage("NotifyMemberLeaving");
                msg.setNotifyMember(member);
                service.send(msg);
                }
            }
        dispatchMemberEvent(member, MemberEvent.MEMBER_LEAVING);
        }
    
    /**
     * Called only after the member has left the cluster set. Quorum, the broadcast set, the
     * cluster and the ring are updated before services are notified, so service handlers see the
     * member already gone from those structures. The departure count goes up last.
     */
    protected void onMemberLeft(Member member)
        {
        Member memberSenior = getClusterOldestMember();
        Component._trace(member + " left Cluster with senior member " + memberSenior.getId(), 5);
        
        getQuorumControl().onMemberLeft(member);
        removeDynamicBroadcast(member);
        
        Cluster cluster = (Cluster) getCluster();
        cluster.onMemberLeft(member);
        
        getTcpRing().onMemberLeft(member);
        
        for (int i = 0, c = getServiceCount(); i < c; i++)
            {
            Grid service = getService(i);
            if (service != null)
                {
                Grid$NotifyMemberLeft msg = (Grid$NotifyMemberLeft) service.instantiateMessage("NotifyMemberLeft");
                msg.setNotifyMember(member);
                service.send(msg);
                }
            }
        
        dispatchMemberEvent(member, MemberEvent.MEMBER_LEFT);
        dispatchNotification(Registry.CLUSTER_TYPE, "member.left",
                "Member " + member.getId() + " left", member.toString());
        
        setStatsMembersDepartureCount(getStatsMembersDepartureCount() + 1);
        }
    
    /**
     * Turns a rejection code into a log message and always ends the join attempt. Local callers
     * pass a negated code, and other non-negative values are taken as offset by
     * MasterMemberSet.MAX_MEMBERS. Unknown codes are restored and decoded as a packed limit result
     * from ensureWkaMember.
     */
    public void onMemberRejected(int nReason, Member rejecter)
        {
        if (nReason < 0)
            {
            nReason = -nReason;
            }
        else
            {
            // Example: MAX_MEMBERS + 2 becomes REJECT_VERSION.
            nReason -= MasterMemberSet.MAX_MEMBERS;
            }
        
        String sError = null;
        switch (nReason)
            {
            case REJECT_SIZE:
                {
                int cbMax = getMaximumPacketLength();
                sError = "The cluster has exceeded its maximum size.  This limit is "
                        + "based on the configured maximum packet length, with the "
                        + "current value of " + cbMax + " bytes the cluster size limit "
                        + "is approximately " + MessagePacket.calcMaxMembers(cbMax) + " members.";
                break;
                }
            
            case REJECT_AUTHORIZE:
                sError = "This member is not authorized to join the cluster.";
                break;
            
            case REJECT_VERSION:
                sError = "This member could not join the cluster because of "
                        + "an incompatibility between the cluster protocol used by this "
                        + "member and the one being used by the rest of the cluster.  This "
                        + "is most likely caused by a Coherence version mismatch, or by "
                        + "mismatched protocol filters (e.g. compression, or encryption).";
                break;
            
            case REJECT_PACKET_MAX:
                sError = "This member could not join the cluster because of "
                        + "a configuration mismatch between this member "
                        + "and the configuration being used by the rest of the cluster. "
                        + "The maximum packet size (" + getMaximumPacketLength()
                        + ") for this member does not match the maximum packet size that "
                        + "the running cluster is using.";
                break;
            
            case REJECT_LICENSE_EXPIRED:
                sError = "This member could not join the cluster because the "
                        + "senior member's license has expired.";
                break;
            
            case REJECT_SENIOR:
                sError = "This member will not join the cluster because the "
                        + "senior member's IP address is not an authorized host.";
                break;
            
            case REJECT_WKA:
                {
                boolean fWka = isWkaEnabled();
                sError = "This member could not join the cluster because of "
                        + "a configuration mismatch between this member "
                        + "and the configuration being used by the rest of the cluster. "
                        + "This member is" + (fWka ? " " : " not ")
                        + "configured to use WKA, but the running cluster is"
                        + (fWka
                            ? " not. This is caused by one of the addresses on this "
                              + "member's WKA list being in use on a non-WKA cluster."
                            : ". This is caused by this member's address being "
                              + "a part of the running cluster's WKA list.");
                break;
                }
            
            case REJECT_CLUSTER_NAME:
                sError = "This member could not join the cluster because of "
                        + "a configuration mismatch between this member "
                        + "and the configuration being used by the rest of the cluster. "
                        + "This member specified a cluster name of \"" + getClusterName() + "\" "
                        + "which did not match the name of the running cluster. This indicates that "
                        + "there are multiple clusters on this network attempting to use overlapping "
                        + "network configurations.";
                break;
            
            case REJECT_EDITION:
                {
                ClusterDependencies cfg          = ((Cluster) getCluster()).getDependencies();
                String              sEditionName = Coherence.EDITION_NAMES[cfg.getEdition()];
                sError = "This member could not join the cluster because of "
                        + "a mismatch between Coherence product editions. This "
                        + "member was attempting to run as a " + Coherence.TITLE + " "
                        + sEditionName + " edition cluster.";
                break;
                }
            
            case REJECT_LICENSE_TYPE:
                {
                ClusterDependencies cfg      = ((Cluster) getCluster()).getDependencies();
                String              modeName = Coherence.MODE_NAMES[cfg.getMode()];
                sError = "This member could not join the cluster because of "
                        + "a mismatch between Coherence license types. This "
                        + "member was attempting to run in " + modeName + " mode.";
                break;
                }
            
            default:
                {
                // Undoes the offset so the packed value from ensureWkaMember is intact again;
                // Integer.MAX_VALUE is its marker for no matching edition.
                nReason += MasterMemberSet.MAX_MEMBERS;
                if (nReason == Integer.MAX_VALUE)
                    {
                    sError = "No cluster edition available.";
                    break;
                    }
                
                // the reason encodes the limit type, the limit and the excess
                String sLimiter = (new String[] {"site", "server", "socket", "CPU"})[nReason << 1 >>> 30];
                sError = "This member could not join the cluster because the "
                        + sLimiter + " license limit of " + (nReason << 4 >>> 16)
                        + " would be exceeded by " + (nReason & 0xfff) + ".";
                break;
                }
            }
        
        if (sError != null)
            {
            if (rejecter != null)
                {
                sError = sError + " Rejected by " + rejecter + ".";
                }
            Component._trace(sError, 1);
            }
        
        // Every rejection, including codes that produced no message, stops the join.
        onStopJoining();
        }
    
    /**
     * Quorum control decides what to do with members found timed out; this service only collects
     * them.
     */
    public void onMembersTimedOut(Set setTimedOut)
        {
        getQuorumControl().onMembersTimedOut(setTimedOut);
        }
    
    /**
     * A discovery message that cannot be read is flagged instead of failing, so
     * validateSeniorBroadcast can still report a protocol mismatch from another cluster; other
     * messages use the inherited handling.
     */
    protected boolean onMessageReadException(Throwable e, Message msg)
        {
        if (msg instanceof DiscoveryMessage)
            {
            if (e instanceof SecurityException)
                {
                Component._trace("SecurityException received while reading message "
                        + msg.get_Name() + "\n" + e, 2);
                }
            ((DiscoveryMessage) msg).setReadError(true);
            return true;
            }
        return super.onMessageReadException(e, msg);
        }
    
    /**
     * Runs the timer for the current state once a broadcast is due. The next due time is measured
     * from before the handler ran, so a slow handler does not push the schedule back. The leaving
     * and left states run no handler but are still rescheduled.
     */
    protected void onNotify()
        {
        super.onNotify();
        
        long lTime = Base.getSafeTimeMillis();
        if (lTime >= getBroadcastNextMillis())
            {
            switch (getState())
                {
                case STATE_ANNOUNCE:
                    onTimerAnnouncing();
                    break;
                case STATE_JOINING:
                    onTimerJoining();
                    break;
                case STATE_JOINED:
                    onTimerRunning();
                    break;
                default:
                    break;
                }
            setBroadcastNextMillis(lTime + getBroadcastRepeatMillis());
            }
        }
    
    /**
     * Every member at the unreachable address is treated as timed out. The warning is logged only
     * if at least one of them was not already timed out, so repeated reports stay quiet.
     */
    public void onNotifyIpTimeout(InetAddress address)
        {
        Set setTimedOut = new HashSet();
        for (Iterator iter = getClusterMemberSet().iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (address.equals(member.getAddress()))
                {
                setTimedOut.add(member);
                }
            }
        
        if (!setTimedOut.isEmpty())
            {
            for (Iterator iter = setTimedOut.iterator(); iter.hasNext(); )
                {
                if (!((Member) iter.next()).isTimedOut())
                    {
                    Component._trace("Failed to reach address " + address
                            + " within the " + "IpMonitor timeout. Members " + setTimedOut
                            + " are suspect.", 2);
                    break;
                    }
                }
            onMembersTimedOut(setTimedOut);
            }
        }
    
    /**
     * Closes the polls still waiting on the departed member, so requests do not hang on a reply
     * that cannot come.
     */
    public void onNotifyMemberLeft(Member member)
        {
        closePolls(member);
        }
    
    /**
     * A late member counts as timed out if it already is, if this member itself is timed out, or
     * if verifyMemberLeft confirms it; otherwise verifyMemberLeft may only start witness checks or
     * mark it slow.
     */
    public void onNotifyTcmpTimeout(MessagePacket packet, MemberSet setLate)
        {
        Set    setTimedOut = new HashSet();
        Member memberThis  = getThisMember();
        for (Iterator iter = setLate.iterator(); iter.hasNext(); )
            {
            Member memberLate = (Member) iter.next();
            if (memberLate.isTimedOut() || memberThis.isTimedOut() || verifyMemberLeft(memberLate, packet))
                {
                setTimedOut.add(memberLate);
                }
            }
        
        if (!setTimedOut.isEmpty())
            {
            onMembersTimedOut(setTimedOut);
            }
        }
    
    /**
     * Ignores departures of members no longer in the set, so a repeated TCP report does not
     * trigger a second removal.
     */
    public void onNotifyTcpDeparture(Member member)
        {
        if (getClusterMemberSet().contains(member))
            {
            doMemberLeft(member);
            }
        }
    
    /**
     * Starts at 1, so every service except this one is told about the new service name.
     */
    public void onServiceAnnounced(ServiceInfo info)
        {
        String sServiceName = info.getServiceName();
        for (int i = 1, c = getServiceCount(); i < c; i++)
            {
            Grid service = getService(i);
            if (service != null)
                {
                Grid$NotifyServiceAnnounced msg = (Grid$NotifyServiceAnnounced) service.instantiateMessage("NotifyServiceAnnounced");
                msg.setNotifyServiceName(sServiceName);
                service.send(msg);
                }
            }
        }
    
    /**
     * Only joins of other members to real services (id above 0) are reported, and only to a local
     * instance of that service.
     */
    public void onServiceJoined(ServiceInfo info, Member member)
        {
        Component._assert(info != null && member != null);
        
        if (member != getThisMember())
            {
            ServiceMemberSet setMember  = info.getMemberSet();
            int              nServiceId = info.getServiceId();
            
            Component._assert(setMember.contains(member));
            
            if (nServiceId > 0)
                {
                Member memberOldest = setMember.getOldestMember();
                Component._trace("Member " + member.getId()
                        + " joined Service " + info.getServiceName() + " with senior member "
                        + (memberOldest == null ? "" : String.valueOf(memberOldest.getId())), 5);
                
                Grid service = getService(nServiceId);
                if (service != null)
                    {
                    Grid$NotifyServiceJoined msg = (Grid$NotifyServiceJoined) service.instantiateMessage("NotifyServiceJoined");
                    msg.setNotifyMember(member);
                    service.send(msg);
                    }
                }
            }
        }
    
    /**
     * Only logs, and only when another member's join turns out to be an existing registration
     * rather than a new one.
     */
    public void onServiceJoining(ServiceInfo info, Member member, boolean fNew)
        {
        Component._assert(info != null && member != null);
        
        if (member != getThisMember() && !fNew)
            {
            Member memberOldest = info.getMemberSet().getOldestMember();
            Component._trace("Member " + member.getId()
                    + " already registered as running Service " + info.getServiceName()
                    + " with senior member "
                    + (memberOldest == null ? "" : String.valueOf(memberOldest.getId())), 3);
            }
        }
    
    /**
     * Guarded by the leaving flag, so a repeated leaving notice is not forwarded again to the
     * local service.
     */
    public void onServiceLeaving(ServiceInfo info, Member member)
        {
        Component._assert(info != null && member != null);
        Component._assert(info.getMemberSet().contains(member));
        
        if (member != getThisMember())
            {
            ServiceMemberSet setMember = info.getMemberSet();
            int              nMember   = member.getId();
            if (!setMember.isServiceLeaving(nMember))
                {
                setMember.setServiceLeaving(nMember);
                
                int nServiceId = info.getServiceId();
                if (nServiceId > 0)
                    {
                    Grid service = getService(nServiceId);
                    if (service != null)
                        {
                        Grid$NotifyServiceLeaving msg = (Grid$NotifyServiceLeaving) service.instantiateMessage("NotifyServiceLeaving");
                        msg.setNotifyMember(member);
                        service.send(msg);
                        }
                    }
                }
            }
        }
    
    /**
     * Ignores this member's own departure; the local service learns of it elsewhere.
     */
    public void onServiceLeft(ServiceInfo info, Member member)
        {
        Component._assert(info != null && member != null);
        
        if (member != getThisMember())
            {
            int nServiceId = info.getServiceId();
            Component._assert(nServiceId > 0);
            
            Member memberOldest = info.getMemberSet().getOldestMember();
            Component._trace("Member " + member.getId() + " left service "
                    + info.getServiceName() + " with senior member "
                    + (memberOldest == null ? "" : String.valueOf(memberOldest.getId())), 5);
            
            Grid service = getService(nServiceId);
            if (service != null)
                {
                Grid$NotifyServiceLeft msg = (Grid$NotifyServiceLeft) service.instantiateMessage("NotifyServiceLeft");
                msg.setNotifyMember(member);
                service.send(msg);
                }
            }
        }
    
    /**
     * Does nothing for the cluster service.
     */
    public void onServiceStarted()
        {
        }
    
    /**
     * Once clients are accepted, failing to join means stopping the whole cluster; before that,
     * only this service stops.
     */
    public void onStopJoining()
        {
        if (isAcceptingClients())
            {
            getCluster().stop();
            }
        else
            {
            stop();
            }
        }
    
    /**
     * Same choice as onStopJoining, but when only this service stops, the TCP ring is first told
     * this member left.
     */
    public void onStopRunning()
        {
        if (isAcceptingClients())
            {
            getCluster().stop();
            }
        else
            {
            getTcpRing().onLeft();
            stop();
            }
        }
    
    /**
     * Each tick sends another NewMemberAnnounce with the attempt number and limit. After the
     * limit, a well-known member founds a new cluster as member 1, and a positive induct result
     * means rejection. A member that is not well known keeps waiting instead. For example, with a
     * limit of 129, attempts 1 to 129 are announced and the next tick acts.
     */
    public void onTimerAnnouncing()
        {
        Member memberThis = getAnnounceMember();
        int    cAttempts  = getBroadcastCounter() + 1;
        int    cLimit     = getBroadcastLimit();
        
        if (cAttempts > cLimit)
            {
            if (isWellKnown(memberThis))
                {
                // no one answered; form a new cluster
                Cluster         cluster   = (Cluster) getCluster();
                MasterMemberSet setMember = getClusterMemberSet();
                
                memberThis.setId(1);
                memberThis.setPreferredPacketLength(cluster.getSocketManager().getPreferredUnicastUdpSocket()
                        .getPacketLength());
                memberThis.setPreferredPort(cluster.getSocketManager().getPreferredUnicastUdpSocket().getPort());
                setMember.add(memberThis);
                setMember.setThisMember(memberThis);
                
                // A positive limit keeps the member's own UID; a non-positive one builds a UID
                // from the member's address and the current time.
                UID uid = cLimit > 0
                        ? memberThis.getUid()
                        : new UID((int) UID.toLong(memberThis.getAddress()), System.currentTimeMillis() | 3338, cLimit);
                
                // cLimit is reused to hold the induct result: 0 or below means admitted, above 0
                // is the rejection code passed to onMemberRejected.
                cLimit = setMember.induct(memberThis, this);
                if (cLimit > 0)
                    {
                    Component._trace(memberThis.toString(Member.SHOW_LICENSE)
                            + " UID=" + uid + " is unable to join the cluster.", 1);
                    onMemberRejected(cLimit, null);
                    }
                else
                    {
                    Component._trace("Created a new " + formatClusterString()
                            + " with " + memberThis.toString(Member.SHOW_LICENSE) + " UID="
                            + uid, 3);
                    setState(STATE_JOINED);
                    setMember.setServiceJoined(memberThis.getId());
                    setAcceptingClients(true);
                    }
                }
            else
                {
                // Restarts the attempt count, so discovery goes on; resetBroadcastCounter stops
                // joining once the startup timeout has passed.
                resetBroadcastCounter("waiting for well-known nodes to respond", null);
                }
            }
        else
            {
            ClusterService$NewMemberAnnounce msg = (ClusterService$NewMemberAnnounce) instantiateMessage("NewMemberAnnounce");
            msg.setFromMember(memberThis);
            msg.setAttemptCounter(cAttempts);
            msg.setAttemptLimit(cLimit);
            send(msg);
            
            setBroadcastCounter(cAttempts);
            }
        }
    
    /**
     * Repeats NewMemberRequestId each tick with this member's version, packet size and WKA flag.
     * After the limit, throws ClusterJoinException if an id was already assigned, which
     * onException records as the start exception. Otherwise it returns to announcing with a
     * cleared clock offset and request member.
     */
    public void onTimerJoining()
        {
        int cAttempts = getBroadcastCounter() + 1;
        int cLimit    = getBroadcastLimit();
        
        if (cAttempts > cLimit)
            {
            if (getThisMember() != null)
                {
                throw new ClusterJoinException();
                }
            
            resetBroadcastCounter("AnnounceReply was not followed by RequestIdReply", null);
            setTimestampAdjustment(0);
            setRequestMember(null);
            setState(STATE_ANNOUNCE);
            }
        else
            {
            ClusterService$NewMemberRequestId msg = (ClusterService$NewMemberRequestId) instantiateMessage("NewMemberRequestId");
            msg.setFromMember(getRequestMember());
            msg.setAttemptCounter(cAttempts);
            msg.setAttemptLimit(cLimit);
            msg.setServiceVersion(getServiceVersion());
            msg.setMaxPacketSize(getMaximumPacketLength());
            msg.setWkaEnabled(isWkaEnabled());
            send(msg);
            
            setBroadcastCounter(cAttempts);
            }
        }
    
    /**
     * The running tick. It heartbeats the members picked by getHeartbeatMemberSet, one message per
     * member. The senior sends its own heartbeat and checks overdue join polls once clients are
     * accepted. Before that, the senior starts accepting clients and a junior keeps sending
     * NewMemberWelcomeAnnounce. TCP ring buddies are heartbeated on every tick.
     */
    public void onTimerRunning()
        {
        MasterMemberSet setMember    = getClusterMemberSet();
        Member          memberThis   = setMember.getThisMember();
        Member          memberOldest = setMember.getOldestMember();
        // Stamped in cluster time so receivers can compare it with their own adjusted clocks.
        long            ldtLastRecv  = calcTimestamp(memberThis.getLastIncomingMillis());
        
        MemberSet setTo = getHeartbeatMemberSet();
        if (setTo != null && !setTo.isEmpty())
            {
            for (Iterator iter = setTo.iterator(); iter.hasNext(); )
                {
                ClusterService$MemberHeartbeat msg = (ClusterService$MemberHeartbeat) instantiateMessage("MemberHeartbeat");
                msg.setToMemberSet(SingleMemberSet.instantiate((Member) iter.next()));
                msg.setLastReceivedMillis(ldtLastRecv);
                post(msg);
                }
            }
        
        if (isAcceptingClients())
            {
            if (memberThis == memberOldest)
                {
                ClusterService$SeniorMemberHeartbeat msg = (ClusterService$SeniorMemberHeartbeat) instantiateMessage("SeniorMemberHeartbeat");
                msg.setLastReceivedMillis(ldtLastRecv);
                msg.setMemberSet(setMember);
                msg.setWkaEnabled(isWkaEnabled());
                send(msg);
                
                checkPendingJoinPolls();
                }
            }
        else if (memberThis == memberOldest)
            {
            setAcceptingClients(true);
            }
        else
            {
            ClusterService$NewMemberWelcomeAnnounce msg = (ClusterService$NewMemberWelcomeAnnounce) instantiateMessage("NewMemberWelcomeAnnounce");
            msg.setSeniorMember(memberOldest);
            msg.setServiceVersion(getServiceVersion());
            send(msg);
            }
        
        getTcpRing().heartbeatBuddies();
        }
    
    /**
     * Waits on the TCP ring's selector instead of a plain wait, so ring traffic and the wakeup
     * from setNotification both end the wait early; pending sends are flushed first.
     */
    protected void onWait()
            throws InterruptedException
        {
        flushSend();
        heartbeat();
        getTcpRing().select(getWaitMillis());
        }
    
    /**
     * Sends one ServiceSecureRequest to the given member and returns whatever the poll yields,
     * null included; ensureService retries on null.
     */
    public Object pollSecure(Member memberSenior, Object oRequestInfo)
        {
        ClusterService$ServiceSecureRequest msgRequest = (ClusterService$ServiceSecureRequest) instantiateMessage("ServiceSecureRequest");
        msgRequest.setRequestInfo(oRequestInfo);
        msgRequest.addToMember(memberSenior);
        return poll(msgRequest);
        }
    
    /**
     * Lists only locally registered services whose recorded join time for this member is positive,
     * so services still joining are left out. Entries are packed densely, so message index i is
     * not a service id. Expects an info entry for every non-null service slot.
     */
    public void populateWelcomeMessage(ClusterService$NewMemberWelcome msg)
        {
        Member memberThis  = getThisMember();
        int    nMemberThis = memberThis.getId();
        
        msg.setFromMemberUid(memberThis.getUid32());
        msg.setPreferredPacketLength(memberThis.getPreferredPacketLength());
        msg.setPreferredPort(memberThis.getPreferredPort());
        
        Grid[]        aService  = getService();
        int           cServices = aService.length;
        ServiceInfo[] aInfo     = new ServiceInfo[cServices];
        int           cInfo     = 0;
        for (int iService = 0; iService < cServices; iService++)
            {
            Grid service = aService[iService];
            if (service != null)
                {
                ServiceInfo info = getServiceInfo(iService);
                if (info.getMemberSet().getServiceJoinTime(nMemberThis) > 0L)
                    {
                    aInfo[cInfo++] = info;
                    }
                }
            }
        
        msg.setServiceCount(cInfo);
        for (int i = 0; i < cInfo; i++)
            {
            ServiceInfo      info      = aInfo[i];
            ServiceMemberSet setMember = info.getMemberSet();
            
            msg.setServiceId(i, info.getServiceId());
            msg.setServiceName(i, info.getServiceName());
            msg.setServiceType(i, info.getServiceType());
            msg.setServiceVersion(i, setMember.getServiceVersion(nMemberThis));
            msg.setServiceEndPointName(i, setMember.getServiceEndPointName(nMemberThis));
            msg.setServiceJoinTime(i, setMember.getServiceJoinTime(nMemberThis));
            msg.setServiceState(i, setMember.getState(nMemberThis));
            }
        }
    
    protected void register()
        {
        }
    
    /**
     * Must run on the service thread, since the table is not locked. Two registrations in the same
     * millisecond 1000 get keys 1000 and 1001.
     */
    public void registerServiceJoining(ClusterService$ServiceJoining msg)
        {
        Component._assert(Thread.currentThread() == getThread());
        
        // index by the registration time, using the next free slot
        LongArray laPending = getPendingServiceJoining();
        long      lIndex    = Base.getSafeTimeMillis();
        while (laPending.get(lIndex) != null)
            {
            lIndex += 1L;
            }
        laPending.set(lIndex, msg);
        }
    
    /**
     * Mirror of addDynamicBroadcast; well-known addresses are never removed because they were
     * never added.
     */
    public void removeDynamicBroadcast(Member member)
        {
        if (member != null && !isWellKnown(member))
            {
            Set setBroadcast = getBroadcastAddresses();
            if (setBroadcast != null)
                {
                synchronized (setBroadcast)
                    {
                    setBroadcast.remove(member.getSocketAddress());
                    }
                }
            }
        }
    
    public void removeMember(Member member)
        {
        member.getId();
        
        // Starts at 1 because service 0 shares the cluster member set and is handled by the
        // removal below. Each service the member belonged to gets onServiceLeft before the
        // cluster-level departure.
        for (int i = 1, c = getServiceInfoCount(); i < c; i++)
            {
            ServiceInfo info = getServiceInfo(i);
            if (info != null && info.getMemberSet().remove(member))
                {
                onServiceLeft(info, member);
                }
            }
        
        if (getClusterMemberSet().remove(member))
            {
            onMemberLeft(member);
            }
        }
    
    /**
     * Merges a stream of {UID, edition, kind, count} records into the WKA map. Only a call with
     * fSelf, or a running senior with membership open, may change it. The two leading codes must
     * match the local ones, with edition codes 1 and 5 treated as matching. Records are read to
     * the false terminator even when invalid, so the stream always ends past the list.
     * setBroadcastLimit writes this format, and setBroadcastMode feeds it here.
     */
    public void resetBroadcastCounter(DataInput stream, boolean fSelf)
            throws IOException
        {
        Coherence       app       = (Coherence) Coherence.get_Instance();
        XmlElement      xmlAll    = Coherence.getServiceConfig(toString(""));
        MasterMemberSet setMember = getClusterMemberSet();
        
        boolean fValid = fSelf
                || (getState() == STATE_JOINED
                    && setMember.getThisMember() == setMember.getOldestMember()
                    && !isMembershipSuspended());
        
        int nEThis = Math.max(0, fromString(xmlAll.getSafeElement(toString("")).getString()));
        int nMThis = Math.max(0, fromString(xmlAll.getSafeElement(toString("")).getString()));
        Map map    = getWkaMap();
        int nEThat = ExternalizableHelper.readInt(stream);
        int nMThat = ExternalizableHelper.readInt(stream);
        
        if (!(nEThis == nEThat
                || (nEThis == 1 && nEThat == 5)
                || (nEThis == 5 && nEThat == 1)))
            {
            fValid = false;
            }
        if (nMThis != nMThat)
            {
            fValid = false;
            }
        
        // anType[e] holds the kind already recorded for edition e, or -1 if none.
        int[] anType = new int[6];
        for (int i = 0, c = anType.length; i < c; i++)
            {
            anType[i] = -1;
            }
        for (Iterator iter = map.values().iterator(); iter.hasNext(); )
            {
            int[] an = (int[]) iter.next();
            anType[an[0]] = an[1];
            }
        
        while (stream.readBoolean())
            {
            UID   id = new UID(stream);
            int[] an = new int[3];
            for (int i = 0; i < 3; i++)
                {
                an[i] = ExternalizableHelper.readInt(stream);
                }
            
            if (fValid)
                {
                // A record whose kind conflicts with the one recorded for its edition is skipped
                // when its count is non-negative; a negative count instead removes every entry of
                // that edition, so the new kind replaces it.
                if (anType[an[0]] >= 0 && an[1] != anType[an[0]])
                    {
                    if (an[2] >= 0)
                        {
                        continue;
                        }
                    
                    for (Iterator iter = map.values().iterator(); iter.hasNext(); )
                        {
                        if (((int[]) iter.next())[0] == an[0])
                            {
                            iter.remove();
                            }
                        }
                    }
                
                int[] anOld = (int[]) map.put(id, an);
                // For a repeated UID with the same edition and kind, the larger count is kept.
                if (anOld != null && anOld[0] == an[0] && anOld[1] == an[1])
                    {
                    an[2] = Math.max(an[2], anOld[2]);
                    }
                anType[an[0]] = an[1];
                }
            }
        }
    
    /**
     * Sets the attempt count back to 0, which delays forming a new cluster while the reason holds.
     * The warning threshold is min(30000, (startup + join timeout) / 2). For example, 300000 and
     * 32768 give 30000. A detailed setup hint is logged once. After that, the reason is logged at
     * level 2 at most every 5 seconds and at level 6 in between. Past the startup timeout the join
     * is stopped.
     */
    public void resetBroadcastCounter(String sReason, DiscoveryMessage msg)
        {
        setBroadcastCounter(0);
        
        Member memberThis   = getAnnounceMember();
        long   ldtNow       = Base.getSafeTimeMillis();
        long   cMillisDelay = ldtNow - memberThis.getTimestamp();
        long   cMillisMax   = getStartupTimeout();
        long   cMillisJoin  = getBroadcastTimeoutMillis();
        long   cMillisWarn  = Math.min(30000L, (cMillisMax + cMillisJoin) / 2);
        
        if (sReason != null && cMillisDelay > cMillisWarn)
            {
            long ldtLastWarning = getLastInterminableWarningMillis();
            if (ldtLastWarning == 0L)
                {
                Set setWka = getBroadcastAddresses();
                if (setWka == null || setWka.size() == 0)
                    {
                    ClusterDependencies config = ((Cluster) getCluster()).getDependencies();
                    Component._trace("This " + memberThis
                            + " has been attempting to join the cluster at address "
                            + config.getGroupAddress().toString() + ":" + config.getGroupPort()
                            + " with TTL " + config.getGroupTimeToLive() + " for "
                            + cMillisDelay / 1000 + " seconds without success;"
                            + " this could indicate a mis-configured TTL value, or it may"
                            + " simply be the result of a busy cluster or active failover.", 2);
                    }
                else
                    {
                    Component._trace("This " + memberThis
                            + " has been attempting to join the cluster using WKA list " + setWka
                            + " for " + cMillisDelay / 1000 + " seconds without success;"
                            + " this could indicate a mis-configured WKA, or it may"
                            + " simply be the result of a busy cluster or active failover.", 2);
                    }
                }
            
            int iLevel = 6;
            if (ldtNow > ldtLastWarning + 5000L)
                {
                iLevel = 2;
                setLastInterminableWarningMillis(ldtNow);
                }
            
            String sMsg = msg == null
                    ? "Delaying formation of a new cluster; " + sReason
                    : "Received a discovery message that indicates " + sReason + ":\n" + msg;
            Component._trace(sMsg, iLevel);
            
            if (cMillisDelay > cMillisMax)
                {
                Component._trace("Failure to join a cluster for "
                        + cMillisDelay / 1000 + " seconds" + "; stopping cluster service.", 1);
                onStopJoining();
                }
            }
        }
    
    /**
     * On the change to accepting clients, the timer switches from discovery pace to heartbeat
     * pace. With no heartbeat delay configured, it uses max(repeat, timeout / 8); for example
     * max(256, 4096) = 4096 ms.
     */
    public synchronized void setAcceptingClients(boolean fAccepting)
        {
        boolean fPrev = isAcceptingClients();
        
        super.setAcceptingClients(fAccepting);
        
        if (fAccepting && !fPrev)
            {
            int cMillis = getHeartbeatDelay();
            if (cMillis == 0)
                {
                cMillis = Math.max(getBroadcastRepeatMillis(), getBroadcastTimeoutMillis() >>> 3);
                }
            setBroadcastRepeatMillis(cMillis);
            }
        }
    
    public void setActionPolicy(ActionPolicy policy)
        {
        super.setActionPolicy(policy);
        }
    
    public void setAnnounceMember(Member member)
        {
        __m_AnnounceMember = member;
        }
    
    public void setBroadcastAddresses(Set setAddresses)
        {
        __m_BroadcastAddresses = setAddresses;
        }
    
    public void setBroadcastCounter(int c)
        {
        __m_BroadcastCounter = c;
        }
    
    /**
     * Stores the limit. The first positive call also runs a one-time setup while the mode is still
     * below 1. That setup folds resource checksums into n and collects UIDs keyed by packed ints
     * from the resource at index 8. It also writes the broadcast timestamp record list and sets
     * the mode. A read failure takes the repeat interval off n. Because the mode is never left
     * below 1, later calls only store the limit.
     */
    public void setBroadcastLimit(int c)
        {
        if (c > 0)
            {
            int n    = getBroadcastMode();
            int iInv = Integer.MIN_VALUE;
            if (n < 1)
                {
                Coherence app = (Coherence) Coherence.get_Instance();
                
                n = getBroadcastVariance();
                
                ClassLoader cl = getBaseClass().getClassLoader();
                if (cl == null)
                    {
                    cl = Base.getContextClassLoader();
                    }
                
                String[] asName = {"",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "", "", ""};
                SparseArray sa = new SparseArray();
                byte[]      ab = null;
                if (cl != null)
                    {
                    for (int i = 0, cNames = asName.length; i < cNames; i++)
                        {
                        try
                            {
                            InputStream in = cl.getResourceAsStream(toString(asName[i]));
                            if (in != null)
                                {
                                ab = Base.read(in);
                                n ^= Base.toCrc(ab);
                                if (i == 8)
                                    {
                                    ReadBuffer.BufferInput bufin = new Binary(ab).getBufferInput();
                                    while (bufin.available() > 0)
                                        {
                                        sa.set(bufin.readPackedInt(), new UID(bufin));
                                        }
                                    }
                                }
                            }
                        catch (Throwable e)
                            {
                            n -= getBroadcastRepeatMillis();
                            iInv |= 1;
                            }
                        }
                    }
                
                XmlElement xmlAll = Coherence.getServiceConfig(toString(""));
                int nEN = Math.max(0, fromString(xmlAll.getSafeElement(toString("")).getString()));
                int nLM = Math.max(0, fromString(xmlAll.getSafeElement(toString("")).getString()));
                
                // The buffer starts with the two local codes as packed ints, then one record per
                // configured element that passes every check, in the format resetBroadcastCounter
                // reads.
                BinaryWriteBuffer buf = new BinaryWriteBuffer(100);
                try
                    {
                    WriteBuffer.BufferOutput out = buf.getBufferOutput();
                    out.writePackedInt(nEN);
                    out.writePackedInt(nLM);
                    
                    if (nEN >= 2 && xmlAll != null)
                        {
                        Class  cfc = Class.forName(toString(""));
                        Object cf  = ClassHelper.invokeStatic(cfc, toString(""),
                                new Object[] {toString("")});
                        Object ct  = ClassHelper.invoke(cf, toString(""),
                                new Object[] {new Binary(ab).getInputStream()});
                        Object pb  = ClassHelper.invoke(ct, toString(""), ClassHelper.VOID);
                        Object sg  = null;
                        Method mUp;
                        Method mVf;
                        try
                            {
                            String[] aSgClass = {"", "",
                                    ""};
                            int i  = 0;
                            int cc = aSgClass.length;
                            while (i < cc)
                                {
                                try
                                    {
                                    Class       dsc      = Class.forName(toString(aSgClass[i]));
                                    Constructor classDsc = dsc.getDeclaredConstructor(null);
                                    if (classDsc.isAccessible())
                                        {
                                        sg = classDsc.newInstance(null);
                                        }
                                    else
                                        {
                                        classDsc.setAccessible(true);
                                        sg = classDsc.newInstance(null);
                                        }
                                    }
                                catch (ClassNotFoundException e)
                                    {
                                    if (i == cc)
                                        {
                                        throw e;
                                        }
                                    i++;
                                    continue;
                                    }
                                break;
                                }
                            
                            Class  sgpc = Class.forName(toString(""));
                            Method mIt  = sgpc.getDeclaredMethod(toString(""),
                                    Class.forName(toString("")));
                            mIt.setAccessible(true);
                            mUp = sgpc.getDeclaredMethod(toString(""), getParamClass(), int.class, int.class);
                            mUp.setAccessible(true);
                            mVf = sgpc.getDeclaredMethod(toString(""), getParamClass());
                            mVf.setAccessible(true);
                            mIt.invoke(sg, pb);
                            }
                        catch (Throwable e)
                            {
                            Class sgc = Class.forName(toString(""));
                            sg  = ClassHelper.invokeStatic(sgc, toString(""),
                                    new String[] {toString("")});
                            mUp = sgc.getMethod(toString(""), getParamClass(), int.class, int.class);
                            mVf = sgc.getMethod(toString(""), getParamClass());
                            ClassHelper.invoke(sg, toString(""), new Object[] {pb});
                            }
                        
                        // Each element is given a bit from position 15 upward, set while the
                        // element is checked and cleared once its record is written; the lower
                        // bits mark which check failed.
                        int      iLc  = 15;
                        Iterator iter = xmlAll.getSafeElement(toString("")).getElements(toString(""));
                        while (iter.hasNext())
                            {
                            XmlElement xml   = (XmlElement) iter.next();
                            UID        id    = null;
                            int        nId   = 0;
                            int        nType = 0;
                            int        cStop = 0;
                            String     sP    = xml.getSafeElement(toString("")).getString();
                            String     sL    = xml.getSafeElement(toString("")).getString();
                            String     sA    = xml.getSafeElement(toString("")).getString();
                            String     sM    = xml.getSafeElement(toString("")).getString();
                            String     sF    = xml.getSafeElement(toString("")).getString();
                            String     sT    = xml.getSafeElement(toString("")).getString();
                            String     sR    = xml.getSafeElement(toString("")).getString();
                            int        cI    = xml.getSafeElement(toString("")).getInt();
                            int        cU    = xml.getSafeElement(toString("")).getInt();
                            String     sS    = xml.getSafeElement(toString("")).getString();
                            int        cS    = xml.getSafeElement(toString("")).getInt();
                            int        cP    = xml.getSafeElement(toString("")).getInt();
                            int        cC    = xml.getSafeElement(toString("")).getInt();
                            String     sI    = xml.getSafeElement(toString("")).getString();
                            String     sK    = xml.getSafeElement(toString("")).getString();
                            String     sE    = xml.getSafeElement(toString("")).getString();
                            
                            iInv |= 1 << iLc;
                            validate:
                                {
                                // An element is accepted only if it passes every check in turn:
                                // required fields present, a code from fromString of at least 1
                                // that is compatible with the local edition, an end date not yet
                                // reached, and a well-formed UID. It must also carry either a
                                // CRC-checked key matching a stored UID or a verified signature.
                                if (sP.length() == 0 || sL.length() == 0 || sM.length() == 0 || sI.length() == 0)
                                    {
                                    iInv |= 2;
                                    break validate;
                                    }
                                
                                int nP = fromString(sP);
                                int nM = fromString(sM);
                                if (nP < 1)
                                    {
                                    iInv |= 4;
                                    break validate;
                                    }
                                if (!(nP == nEN
                                        || ((nEN == 1 || nEN == 5) && (nP == 1 || nP == 5))))
                                    {
                                    iInv |= 8;
                                    break validate;
                                    }
                                
                                if (sT.length() > 0)
                                    {
                                    long ldt = 0L;
                                    if (sT.length() >= 8 && sT.length() <= 10)
                                        {
                                        // The end date gets four times Base.UNIT_D of grace, and
                                        // an end-date field that is not 8 to 10 characters long
                                        // leaves ldt at 0, so any current timestamp fails the
                                        // check.
                                        ldt = Coherence.parseDate(sT) + (Base.UNIT_D << 2);
                                        }
                                    if (getTimestamp() > ldt)
                                        {
                                        iInv |= 0x10;
                                        break validate;
                                        }
                                    }
                                
                                if (sI.length() == 32 || sI.length() == 34)
                                    {
                                    try
                                        {
                                        id = new UID(sI);
                                        }
                                    catch (Throwable e)
                                        {
                                        iInv |= 0x20;
                                        break validate;
                                        }
                                    
                                    if (sE.length() == 0)
                                        {
                                        if (sK.length() == 0)
                                            {
                                            iInv |= 0x80;
                                            break validate;
                                            }
                                        
                                        int    nC;
                                        String sC;
                                        try
                                            {
                                            // Characters 1 to 8 of the key are read as a hex CRC,
                                            // and the rest, minus the final character, as a
                                            // hex-encoded UTF string whose code must equal the
                                            // element's.
                                            nC = (int) Long.parseLong(sK.substring(1, 9), 16);
                                            sC = new Binary(Base.parseHex(sK.substring(9, sK.length() - 1)))
                                                    .getBufferInput().readUTF();
                                            }
                                        catch (Exception e)
                                            {
                                            iInv |= 0x100;
                                            break validate;
                                            }
                                        
                                        nId = fromString(sC);
                                        if (nP != nId)
                                            {
                                            iInv |= 0x200;
                                            break validate;
                                            }
                                        
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(sP.length() == 0 ? null : sP)
                                          .append(sL.length() == 0 ? null : sL).append(nM)
                                          .append(sC.length() == 0 ? null : sC)
                                          .append(Coherence.parseDate(sF)).append(Coherence.parseDate(sT))
                                          .append(cU).append("00")
                                          .append(sS.length() == 0 ? null : sS).append(cS)
                                          .append('0').append(cC).append(id);
                                        
                                        BinaryWriteBuffer bufTemp = new BinaryWriteBuffer(sb.length() + 10);
                                        bufTemp.getBufferOutput().writeUTF(sb.toString());
                                        if (nC != Base.toCrc(bufTemp.toByteArray()))
                                            {
                                            iInv |= 0x400;
                                            break validate;
                                            }
                                        if (!Base.equals(sa.get(nC), id))
                                            {
                                            iInv |= 0x800;
                                            break validate;
                                            }
                                        }
                                    else
                                        {
                                        nId = fromString(sP);
                                        
                                        StringBuffer sb = new StringBuffer();
                                        sb.append(sP.length() == 0 ? null : sP)
                                          .append(sL.length() == 0 ? null : sL).append(sA)
                                          .append(nM).append(Coherence.parseDate(sF))
                                          .append(Coherence.parseDate(sT)).append(Coherence.parseDate(sR))
                                          .append(cI).append(cU)
                                          .append(sS.length() == 0 ? null : sS).append(cS)
                                          .append(cP).append(cC).append(id);
                                        
                                        ByteArrayOutputStream streamRaw = new ByteArrayOutputStream();
                                        DataOutputStream      stream    = new DataOutputStream(streamRaw);
                                        stream.writeUTF(sb.toString());
                                        
                                        byte[] abRaw = streamRaw.toByteArray();
                                        byte[] abSg  = Base.parseHex(sE);
                                        mUp.invoke(sg, abRaw, Base.makeInteger(0),
                                                Base.makeInteger(abRaw.length));
                                        if (!(Boolean) mVf.invoke(sg, new Object[] {abSg}))
                                            {
                                            iInv |= 0x1000;
                                            break validate;
                                            }
                                        }
                                    
                                    // The record's kind is the first positive count in order: cS
                                    // as 1, cP as 2, cC as 3, cI as 4, cU as 5; with none
                                    // positive, kind and count stay 0.
                                    if (cS > 0)
                                        {
                                        nType = 1;
                                        cStop = cS;
                                        }
                                    else if (cP > 0)
                                        {
                                        nType = 2;
                                        cStop = cP;
                                        }
                                    else if (cC > 0)
                                        {
                                        nType = 3;
                                        cStop = cC;
                                        }
                                    else if (cI > 0)
                                        {
                                        nType = 4;
                                        cStop = cI;
                                        }
                                    else if (cU > 0)
                                        {
                                        nType = 5;
                                        cStop = cU;
                                        }
                                    
                                    out.writeBoolean(true);
                                    out.write(id.toByteArray());
                                    ExternalizableHelper.writeInt(out, nId);
                                    ExternalizableHelper.writeInt(out, nType);
                                    ExternalizableHelper.writeInt(out, cStop);
                                    
                                    iInv &= ~(1 << iLc);
                                    }
                                else
                                    {
                                    iInv |= 0x40;
                                    }
                                }
                            iLc++;
                            }
                        }
                    }
                catch (Throwable e)
                    {
                    // On any failure the records are dropped, and only the first two bytes are
                    // kept. These are the two codes, each a single packed byte because fromString
                    // results clamped at 0 are at most 5. The finally block always appends the
                    // false terminator, so the stored list is well formed even when empty.
                    if (buf.length() > 2)
                        {
                        buf.retain(0, 2);
                        }
                    iInv |= 0x2000;
                    }
                finally
                    {
                    try
                        {
                        buf.getAppendingBufferOutput().writeBoolean(false);
                        }
                    catch (Throwable e) {}
                    }
                
                setBroadcastTimestamp(buf.toBinary());
                
                // The mode becomes 1 only when n ended at exactly 2, and 2 otherwise; either way
                // it is at least 1, so this setup never runs twice.
                n = n == 2 ? 1 : 2;
                setBroadcastMode(n);
                }
            
            if (n > 1)
                {
                iInv |= 0x4000;
                }
            }
        __m_BroadcastLimit = c;
        }
    
    /**
     * Storing the mode also merges the freshly built timestamp records into the WKA map as a self
     * update, and any failure there is ignored.
     */
    private void setBroadcastMode(int n)
        {
        __m_BroadcastMode = n;
        try
            {
            resetBroadcastCounter(getBroadcastTimestamp().getBufferInput(), true);
            }
        catch (Throwable e) {}
        }
    
    public void setBroadcastNextMillis(long cMillis)
        {
        __m_BroadcastNextMillis = cMillis;
        }
    
    public void setBroadcastRepeatMillis(int cMillis)
        {
        __m_BroadcastRepeatMillis = cMillis;
        }
    
    public void setBroadcastTimeoutMillis(int cMillis)
        {
        __m_BroadcastTimeoutMillis = cMillis;
        }
    
    private void setBroadcastTimestamp(Binary bin)
        {
        __m_BroadcastTimestamp = bin;
        }
    
    public void setDeliveryTimeoutMillis(int cMillis)
        {
        __m_DeliveryTimeoutMillis = cMillis;
        }
    
    public void setHeartbeatDelay(int cMillis)
        {
        __m_HeartbeatDelay = cMillis;
        }
    
    protected void setHeartbeatMemberSet(MemberSet setMember)
        {
        __m_HeartbeatMemberSet = setMember;
        }
    
    protected void setLastInterminableWarningMillis(long cMillis)
        {
        __m_LastInterminableWarningMillis = cMillis;
        }
    
    protected void setLastPanicUid(UUID uid)
        {
        __m_LastPanicUid = uid;
        }
    
    public void setMaximumPacketLength(int cbPacket)
        {
        __m_MaximumPacketLength = cbPacket;
        }
    
    protected void setMembershipReopen(long ldtMillis)
        {
        __m_MembershipReopen = ldtMillis;
        }
    
    /**
     * Waking the TCP ring ends the selector wait in onWait, so a notification is processed without
     * waiting out the full timeout.
     */
    public void setNotification(boolean fNotify)
        {
        super.setNotification(fNotify);
        if (fNotify)
            {
            getTcpRing().wakeup();
            }
        }
    
    private void setPendingServiceJoining(LongArray la)
        {
        __m_PendingServiceJoining = la;
        }
    
    protected void setQuorumControl(ClusterService$QuorumControl control)
        {
        __m_QuorumControl = control;
        }
    
    public void setRequestMember(Member member)
        {
        __m_RequestMember = member;
        }
    
    /**
     * Grows the array to exactly i + 1 slots when a service is placed past its end, and ignores a
     * null placed past its end. It is synchronized because validateNewService reads slots under
     * the same lock from another thread. For example, placing id 5 into a 3-slot array gives 6
     * slots.
     */
    protected synchronized void setService(int i, Grid service)
        {
        Grid[]  aService      = getService();
        boolean fBeyondBounds = aService == null || i >= aService.length;
        if (fBeyondBounds && service != null)
            {
            // grow the array
            int    cNew         = i + 1;
            Grid[] aServiceNew = new Grid[cNew];
            if (aService != null)
                {
                System.arraycopy(aService, 0, aServiceNew, 0, aService.length);
                }
            aService = aServiceNew;
            setService(aServiceNew);
            fBeyondBounds = false;
            }
        
        if (!fBeyondBounds)
            {
            aService[i] = service;
            }
        }
    
    protected void setService(Grid[] aService)
        {
        __m_Service = aService;
        }
    
    /**
     * Same growth rule as setService, for the parallel info array.
     */
    public synchronized void setServiceInfo(int i, ServiceInfo info)
        {
        ServiceInfo[] ainfo         = getServiceInfo();
        boolean       fBeyondBounds = ainfo == null || i >= ainfo.length;
        if (fBeyondBounds && info != null)
            {
            // grow the array
            int           cNew     = i + 1;
            ServiceInfo[] ainfoNew = new ServiceInfo[cNew];
            if (ainfo != null)
                {
                System.arraycopy(ainfo, 0, ainfoNew, 0, ainfo.length);
                }
            ainfo = ainfoNew;
            setServiceInfo(ainfoNew);
            fBeyondBounds = false;
            }
        
        if (!fBeyondBounds)
            {
            ainfo[i] = info;
            }
        }
    
    protected void setServiceInfo(ServiceInfo[] aInfo)
        {
        __m_ServiceInfo = aInfo;
        }
    
    /**
     * Entering STATE_JOINED requires this member to be known. It records the version, cluster-time
     * join time and empty endpoint for this member, hooks the config listener and asks the others
     * for welcomes. notifyAll runs even when the state is unchanged, waking any thread waiting on
     * this service's monitor.
     */
    public synchronized void setState(int nState)
        {
        if (nState != getState())
            {
            switch (nState)
                {
                case STATE_JOINED:
                    {
                    int             nMemberId = getThisMember().getId();
                    MasterMemberSet setMember = getClusterMemberSet();
                    
                    setMember.setServiceVersion(nMemberId, getServiceVersion());
                    setMember.setServiceJoinTime(nMemberId, getTimestamp());
                    setMember.setServiceEndPointName(nMemberId, "");
                    
                    ObservableMap mapMemberConfig = setMember.ensureMemberConfigMap(nMemberId);
                    mapMemberConfig.addMapListener((Grid$MemberConfigListener) _findChild("MemberConfigListener"));
                    
                    ClusterService$MemberWelcomeRequest msg = (ClusterService$MemberWelcomeRequest) instantiateMessage("MemberWelcomeRequest");
                    msg.setToMemberSet(getOthersMemberSet());
                    send(msg);
                    
                    initializeSUID();
                    break;
                    }
                default:
                    break;
                }
            
            __m_State = nState;
            updateServiceThreadName();
            }
        notifyAll();
        }
    
    protected void setStatsMembersDepartureCount(long c)
        {
        __m_StatsMembersDepartureCount = c;
        }
    
    protected void setTcpRing(ClusterService$TcpRing ring)
        {
        __m_TcpRing = ring;
        }
    
    public void setTimestampAdjustment(long cMillis)
        {
        __m_TimestampAdjustment = cMillis;
        }
    
    public void setTimestampMaxVariance(int cMillis)
        {
        __m_TimestampMaxVariance = cMillis;
        }
    
    public void setWellKnownAddresses(Set setWka)
        {
        __m_WellKnownAddresses = setWka;
        }
    
    private void setWkaMap(Map map)
        {
        __m_WkaMap = map;
        }
    
    /**
     * Refuses to shut down unless the cluster is already leaving, since this service carries the
     * cluster's own membership.
     */
    public void shutdown()
        {
        Cluster cluster = (Cluster) getCluster();
        if (cluster.getState() < Cluster.STATE_LEAVING)
            {
            throw new IllegalStateException("Cannot shutdown ClusterService"
                    + " without shutting down the Cluster");
            }
        super.shutdown();
        }
    
    /**
     * While serving clients in a cluster that is not yet leaving, a stop request is passed to the
     * cluster; otherwise only this service stops.
     */
    public void stop()
        {
        Cluster cluster = (Cluster) getCluster();
        if (isAcceptingClients() && cluster.getState() < Cluster.STATE_LEAVING)
            {
            Component._trace("Requested to stop cluster service.", 1);
            cluster.stop();
            }
        else
            {
            super.stop();
            }
        }
    
    /**
     * Must run on the service thread. It finds the message by equals with a linear scan and
     * asserts that it was registered.
     */
    public void unregisterServiceJoining(ClusterService$ServiceJoining msg)
        {
        Component._assert(Thread.currentThread() == getThread());
        
        boolean   fRemoved  = false;
        LongArray laPending = getPendingServiceJoining();
        for (Iterator iter = laPending.iterator(); iter.hasNext(); )
            {
            if (msg.equals(iter.next()))
                {
                iter.remove();
                fRemoved = true;
                break;
                }
            }
        Component._assert(fRemoved);
        }
    
    /**
     * A new member on the same address and port as an existing member with a different UID is
     * taken as its restart. The old member is removed and false is returned, so the new member is
     * not accepted by this call. Any other new member returns true.
     */
    public boolean validateNewMember(Member memberNew)
        {
        InetAddress addrNew   = memberNew.getAddress();
        int         nPortNew  = memberNew.getPort();
        MemberSet   setMember = getClusterMemberSet();
        
        for (Iterator iter = setMember.iterator(); iter.hasNext(); )
            {
            Member member = (Member) iter.next();
            if (member.getPort() == nPortNew && member.getAddress().equals(addrNew)
                    && !member.getUid32().equals(memberNew.getUid32()))
                {
                Component._trace("New member uses existing address/port; "
                        + "killing the old member: " + member, 4);
                doMemberLeft(member);
                return false;
                }
            }
        return true;
        }
    
    /**
     * Handles another member joining a service that runs here. The senior, when Security is
     * present, verifies the joiner and evicts it on failure without calling the continuation. If
     * the local service is already set up, it is sent NotifyServiceJoining carrying the
     * continuation. Otherwise the continuation proceeds at once, so it runs exactly once on either
     * path.
     */
    public void validateNewService(ServiceInfo info, Member member, Continuation continuation)
        {
        Component._assert(info != null && member != null);
        
        int nServiceId = info.getServiceId();
        Component._assert(nServiceId > 0);
        
        Member memberThis = getThisMember();
        if (member != memberThis)
            {
            Grid serviceJoining;
            synchronized (this)
                {
                serviceJoining = getService(nServiceId);
                }
            
            ServiceMemberSet setMember = info.getMemberSet();
            if (serviceJoining != null)
                {
                Member   memberOldest = setMember.getOldestMember();
                Security security     = Security.getInstance();
                if (security != null && memberThis == memberOldest)
                    {
                    String sServiceName = info.getServiceName();
                    try
                        {
                        security.verifySecureContext(this, sServiceName, member);
                        }
                    catch (RuntimeException e)
                        {
                        Component._trace("Member " + member
                                + " attempted to join Service " + sServiceName
                                + " bypassing the security checkpoint; evicting the node", 1);
                        doMemberLeft(member);
                        return;
                        }
                    }
                
                if (serviceJoining.getServiceMemberSet() != null)
                    {
                    int nMember = member.getId();
                    
                    Grid$NotifyServiceJoining msg = (Grid$NotifyServiceJoining) serviceJoining.instantiateMessage("NotifyServiceJoining");
                    msg.setNotifyMember(member);
                    msg.setNotifyServiceVersion(setMember.getServiceVersion(nMember));
                    msg.setNotifyServiceJoinTime(setMember.getServiceJoinTime(nMember));
                    msg.setNotifyServiceEndPointName(setMember.getServiceEndPointName(nMember));
                    msg.setNotifyMemberConfigMap(setMember.getMemberConfigMap(nMember));
                    msg.addToMember(memberThis);
                    
                    if (continuation != null)
                        {
                        // the joining service proceeds the continuation once notified
                        ClusterService$NotifyResponse msgContinue = (ClusterService$NotifyResponse) instantiateMessage("NotifyResponse");
                        msgContinue.setService(this);
                        msgContinue.setContinuation(continuation);
                        continuation = null;
                        msg.setContinuationMessage(msgContinue);
                        }
                    
                    serviceJoining.send(msg);
                    }
                }
            }
        
        if (continuation != null)
            {
            continuation.proceed(null);
            }
        }
    
    /**
     * Returns true only for a heartbeat from the current senior while this member is joined. Other
     * results are false, or the method throws to reject the join. An unreadable message in a
     * one-member cluster means a version mismatch, and while discovering, a WKA mismatch does too.
     * Otherwise a foreign senior's heartbeat delays forming a cluster. While joined, it leads to a
     * reply, shunning a dead member, stopping this service, or the panic protocol.
     */
    public boolean validateSeniorBroadcast(DiscoveryMessage message, MemberSet setFrom)
        {
        if (!isRunning())
            {
            return false;
            }
        
        Member memberFrom = message.getFromMember();
        if (message.isReadError())
            {
            if (getClusterMemberSet().size() <= 1)
                {
                onMemberRejected(-REJECT_VERSION, memberFrom);
                throw new EventDeathException("Version mismatch");
                }
            
            Component._trace("Detected another cluster senior, running on an incompatible "
                    + "protocol at " + message.getSourceAddress()
                    + " manual intervention may be required", 1);
            return false;
            }
        
        // WKA heartbeats carrying a different cluster name belong to another cluster and are
        // ignored before any state is touched.
        if (message instanceof ClusterService$SeniorMemberHeartbeat
                && ((ClusterService$SeniorMemberHeartbeat) message).isWkaEnabled()
                && !Base.equals(getClusterName(), message.getClusterName()))
            {
            return false;
            }
        
        switch (getState())
            {
            case STATE_ANNOUNCE:
            case STATE_JOINING:
                if (message instanceof ClusterService$SeniorMemberHeartbeat
                        && (isWkaEnabled() ^ ((ClusterService$SeniorMemberHeartbeat) message).isWkaEnabled()))
                    {
                    onMemberRejected(-REJECT_WKA, memberFrom);
                    throw new EventDeathException("WKA mismatch");
                    }
                
                resetBroadcastCounter("the presence of an existing cluster"
                        + " that does not respond to join requests;"
                        + " this is usually caused by a network layer failure", message);
                addDynamicBroadcast(memberFrom);
                break;
            
            case STATE_JOINED:
                {
                MasterMemberSet setMember    = getClusterMemberSet();
                Member          memberThis   = setMember.getThisMember();
                Member          memberOldest = setMember.getOldestMember();
                
                if (memberThis == null || memberOldest == null)
                    {
                    return false;
                    }
                
                if (memberFrom.equals(memberOldest))
                    {
                    return true;
                    }
                
                UUID uidFrom = memberFrom.getUid32();
                UUID uidThis = memberThis.getUid32();
                Component._assert(!uidFrom.equals(uidThis));
                
                // A senior answers a foreign senior that is not well known, or that uses WKA, with
                // its own heartbeat, so the other side can run this same check.
                if (memberThis == memberOldest
                        && (!isWellKnown(memberFrom)
                            || (message instanceof ClusterService$SeniorMemberHeartbeat
                                && ((ClusterService$SeniorMemberHeartbeat) message).isWkaEnabled())))
                    {
                    ClusterService$SeniorMemberHeartbeat msg = (ClusterService$SeniorMemberHeartbeat) instantiateMessage("SeniorMemberHeartbeat");
                    msg.setToMember(memberFrom);
                    msg.setLastReceivedMillis(calcTimestamp(memberThis.getLastIncomingMillis()));
                    msg.setMemberSet(setMember);
                    msg.setWkaEnabled(isWkaEnabled());
                    send(msg);
                    }
                
                long   ldtCurrent = Base.getSafeTimeMillis();
                long   cTimeout   = getDeliveryTimeoutMillis();
                long   cHeartbeat = getHeartbeatDelay();
                Member memberDead = setMember.findDeadMember(memberFrom);
                if (memberDead != null)
                    {
                    Component._assert(memberDead.isDead());
                    
                    // Any heartbeat from a dead member holds membership closed for a quarter of
                    // the delivery timeout. The first such heartbeat turns it into a zombie and is
                    // ignored. After that it is handled as a live senior only once the timeout has
                    // passed since its timestamp, and only by the senior or when it is not well
                    // known.
                    setMembershipReopen(ldtCurrent + cTimeout / 4);
                    
                    if (!memberDead.isZombie())
                        {
                        Component._trace("The member formerly known as " + memberDead
                                + " has been forcefully evicted from the cluster, but continues"
                                + " to emit a cluster heartbeat; henceforth, the member will be"
                                + " shunned and its messages will be ignored.", 2);
                        memberDead.declareZombie();
                        return false;
                        }
                    
                    if (!(ldtCurrent > memberDead.getTimestamp() + cTimeout
                            && (memberThis == memberOldest || !isWellKnown(memberDead))))
                        {
                        return false;
                        }
                    
                    memberDead.declareZombie();
                    setLastPanicUid(null);
                    }
                
                boolean fPanicActivated = uidFrom.equals(getLastPanicUid());
                if (memberThis == memberOldest)
                    {
                    if (setFrom == null)
                        {
                        return false;
                        }
                    
                    int cSizeThis = setMember.size();
                    int cSizeFrom = setFrom.size();
                    // This senior stops if the sender is in our own set and already holds most of
                    // it. For example, with 5 here and 3 there, all 3 are ours and 5 - 3 = 2 < 3,
                    // so we are the cut-off remnant.
                    if (setMember.getMember(uidFrom) != null
                            && cSizeThis - cSizeFrom < cSizeFrom
                            && setMember.containsAll(setFrom))
                        {
                        Component._trace("This senior " + memberThis
                                + " appears to have been disconnected from other nodes due to a long"
                                + " period of inactivity and the seniority has been assumed by the "
                                + memberFrom + "; stopping cluster service.", 1);
                        GuardSupport.logStackTraces();
                        onStopRunning();
                        return false;
                        }
                    
                    if (!fPanicActivated)
                        {
                        setMembershipReopen(ldtCurrent + 4 * cHeartbeat);
                        }
                    
                    // If either side is alone, a larger side never stops and a lone side facing a
                    // larger one stops. With both alone, the member whose UID compares higher
                    // stops. A survivor that cannot stop the other logs an escalation at most once
                    // per delivery timeout.
                    if (cSizeThis == 1 || cSizeFrom == 1)
                        {
                        boolean fStop;
                        if (cSizeThis > 1)
                            {
                            fStop = false;
                            }
                        else if (cSizeFrom > 1)
                            {
                            fStop = true;
                            }
                        else
                            {
                            fStop = uidThis.compareTo(uidFrom) > 0;
                            }
                        
                        if (fStop)
                            {
                            Component._trace("This senior " + memberThis
                                    + " appears to have been disconnected from another senior "
                                    + memberFrom + "; stopping cluster service.", 1);
                            GuardSupport.logStackTraces();
                            onStopRunning();
                            }
                        else
                            {
                            long ldtWarning = getLastInterminableWarningMillis();
                            if (ldtCurrent > ldtWarning + cTimeout)
                                {
                                if (ldtWarning > 0L)
                                    {
                                    String sCause = cSizeThis == 1
                                            ? "younger that this member"
                                            : "the only member of its cluster";
                                    Component._trace("This senior " + memberThis
                                            + " appears to have been disconnected from another senior "
                                            + memberFrom + ", which is " + sCause
                                            + ", but did not respond to any of the termination requests"
                                            + "; manual intervention may be necessary to stop that process.", 2);
                                    setLastPanicUid(uidFrom);
                                    }
                                setLastInterminableWarningMillis(ldtCurrent);
                                }
                            }
                        return false;
                        }
                    
                    // The smaller island yields, and with equal sizes so does the one whose UID
                    // compares higher; only the winner starts the panic, once per culprit UID.
                    if (cSizeThis < cSizeFrom
                            || (cSizeThis == cSizeFrom && uidThis.compareTo(uidFrom) > 0))
                        {
                        return false;
                        }
                    
                    if (!fPanicActivated)
                        {
                        Component._trace("An existence of a cluster island with senior "
                                + memberFrom + " containing " + cSizeFrom
                                + " nodes have been detected." + " Since this " + memberThis
                                + " is the senior of "
                                + (cSizeThis > cSizeFrom ? "a larger" : "an older")
                                + " cluster island, the panic protocol is being activated to stop the"
                                + " other island's senior and all junior nodes that belong to it.", 2);
                        setLastPanicUid(uidFrom);
                        
                        ClusterService$SeniorMemberPanic msg = (ClusterService$SeniorMemberPanic) instantiateMessage("SeniorMemberPanic");
                        MemberSet setTo = new MemberSet();
                        setTo.addAll(setMember);
                        setTo.remove(memberThis);
                        msg.setCulpritMember(memberFrom);
                        msg.setToMemberSet(setTo);
                        send(msg);
                        }
                    }
                else if (!fPanicActivated)
                    {
                    setLastPanicUid(uidFrom);
                    Component._trace("Notifying the senior " + memberOldest
                            + " of an unexpected cluster" + " heartbeat from "
                            + (memberDead == null ? "" : "departed ") + memberFrom, 2);
                    
                    ClusterService$SeniorMemberPanic msg = (ClusterService$SeniorMemberPanic) instantiateMessage("SeniorMemberPanic");
                    msg.setCulpritMember(memberFrom);
                    msg.addToMember(memberOldest);
                    send(msg);
                    }
                return false;
                }
            
            default:
                break;
            }
        return false;
        }
    
    /**
     * Returns true when the suspect should be treated as timed out. A responsive member that is
     * not slow is only checked for slowness. A slow one is condemned if this member outranks it,
     * or ties and is the only slow member. Otherwise two witnesses are asked. With no witness,
     * this member is the one cut off and marks itself timed out. A live suspect is marked deaf
     * before the confirmation request, so the request goes out only once.
     */
    protected boolean verifyMemberLeft(Member memberSuspect, MessagePacket packet)
        {
        if (!isRunning())
            {
            return false;
            }
        
        if (memberSuspect == null)
            {
            return true;
            }
        
        MemberSet setMembers = getClusterMemberSet();
        int       cMembers   = setMembers.size();
        
        if (!isHeuristicallyDead(memberSuspect))
            {
            Set setSlow = getSlowMembers();
            if (setSlow == null || !setSlow.contains(memberSuspect))
                {
                verifyMemberSlow(memberSuspect, packet);
                return false;
                }
            
            int cSlow = setSlow.size();
            int iVote = compareImportance(memberSuspect);
            if (iVote > 0 || (iVote == 0 && cSlow == 1))
                {
                String sReason;
                if (cSlow == 1)
                    {
                    sReason = "; the member appears to be alive, "
                            + "but exhibits long periods of unresponsiveness; ";
                    }
                else
                    {
                    sReason = " to a lower priority member; ";
                    }
                
                if (!memberSuspect.isTimedOut())
                    {
                    Component._trace("Timeout while delivering a packet"
                            + sReason + "" + memberSuspect + ". Marking Member "
                            + memberSuspect.getId() + " as suspect.", 2);
                    }
                return true;
                }
            }
        
        MemberSet setWitness = getWitnessMemberSet(memberSuspect);
        if (setWitness == null)
            {
            if (!getThisMember().isTimedOut())
                {
                StringBuffer sb = new StringBuffer();
                sb.append("This node appears to have become disconnected from the rest of the cluster containing ")
                  .append(cMembers - 1).append(" nodes. All departure confirmation requests went unanswered.");
                Component._trace(sb.toString(), 1);
                }
            onMembersTimedOut(Collections.singleton(getThisMember()));
            return false;
            }
        
        if (!memberSuspect.isDeaf())
            {
            if (memberSuspect.isDead())
                {
                return true;
                }
            
            memberSuspect.setDeaf(true);
            
            StringBuffer sb = new StringBuffer();
            sb.append("Timeout while delivering a packet");
            if (Component._isTraceEnabled(6))
                {
                sb.append(' ').append(packet);
                }
            sb.append("; requesting time-out confirmation for ").append(memberSuspect.toString(Member.SHOW_STATS))
              .append("").append(setWitness);
            Component._trace(sb.toString(), 2);
            
            ClusterService$MemberLeft msg = (ClusterService$MemberLeft) instantiateMessage("MemberLeft");
            msg.setToMemberSet(setWitness);
            msg.setMemberId(memberSuspect.getId());
            msg.setMemberUID(memberSuspect.getUid32());
            msg.setRequest(true);
            send(msg);
            }
        return false;
        }
    
    /**
     * Runs only when something arrived from the member within half the delivery timeout, meaning
     * it is alive but missed this packet. A warning is logged only if it was not already slow, and
     * the slow mark is always refreshed. For example, now 100000, resend timeout 110000 and
     * timeout 60000 give a first send at 50000, reported as 50 seconds.
     */
    public void verifyMemberSlow(Member memberSlow, MessagePacket packet)
        {
        if (!isRunning() || memberSlow == null)
            {
            return;
            }
        
        long lCurrentMillis = Base.getSafeTimeMillis();
        long lLastInMillis  = memberSlow.getLastIncomingMillis();
        int  cTimeoutMillis = getDeliveryTimeoutMillis();
        
        if (lCurrentMillis - lLastInMillis < cTimeoutMillis >> 1)
            {
            if (!isSlow(memberSlow))
                {
                long lFirstSentMillis    = packet.getResendTimeout() - cTimeoutMillis;
                long lFailedAckMillis    = lCurrentMillis - lFirstSentMillis;
                long cRecentMillis       = lCurrentMillis - lLastInMillis;
                int  cApproxPacketLength = packet.getLength();
                
                StringBuffer sb = new StringBuffer();
                sb.append("A potential communication problem has been detected. ")
                  .append("A packet has failed to be delivered (or acknowledged) after ")
                  .append(lFailedAckMillis / 1000).append(" seconds, although other packets were acknowledged by")
                  .append(" the same cluster member (").append(memberSlow).append(") to this member (")
                  .append(getThisMember()).append(") as recently as ").append(cRecentMillis / 1000)
                  .append(" seconds ago. ");
                
                // Packets longer than 1400 bytes get an extra hint about network equipment limits
                // on packet size before the general causes.
                if (cApproxPacketLength > 1400)
                    {
                    sb.append("It is possible that the packet size greater than ").append(cApproxPacketLength)
                      .append(" is responsible; for example, some network ")
                      .append("equipment cannot handle packets larger than 1472 bytes (IPv4) or ")
                      .append("1468 bytes (IPv6). ")
                      .append("Use the 'ping' command with the <size> option to verify successful")
                      .append(" delivery of specifically sized packets. Other possible causes include ");
                    }
                else
                    {
                    sb.append("Possible causes include ");
                    }
                
                sb.append("network failure, poor thread scheduling (see FAQ if running on Windows), ")
                  .append("an extremely overloaded server, a server that is attempting to run its ")
                  .append("processes using swap space, and unreasonably lengthy GC times.");
                
                Component._trace(sb.toString(), 2);
                }
            memberSlow.setLastSlowMillis(lCurrentMillis);
            }
        }
    }
