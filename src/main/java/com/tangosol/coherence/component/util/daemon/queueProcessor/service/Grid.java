package com.tangosol.coherence.component.util.daemon.queueProcessor.service;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Cluster;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.Message;
import com.tangosol.coherence.component.net.Poll;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.ServiceMemberSet;
import com.tangosol.coherence.component.net.memberSet.actualMemberSet.serviceMemberSet.MasterMemberSet;
import com.tangosol.coherence.component.net.message.DiscoveryMessage;
import com.tangosol.coherence.component.net.message.RequestMessage;
import com.tangosol.coherence.component.util.Queue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.Service;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService;
import com.tangosol.io.ReadBuffer;
import com.tangosol.net.ActionPolicy;
import com.tangosol.net.GuardSupport;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.run.component.EventDeathException;
import com.tangosol.util.SafeHashMap;

import java.lang.reflect.Modifier;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service that runs on the members of the cluster and talks to its peers
 * with messages: it sends them through the publisher, delivers those to
 * this member locally, and opens polls for the responses it waits for.
 */
public abstract class Grid
        extends    Service
        implements com.tangosol.net.Service
    {
    // ---- Fields declarations ----

    private boolean          __m_AcceptingOthers;
    private ActionPolicy     __m_ActionPolicy;
    private com.tangosol.net.Cluster __m_Cluster;
    private MasterMemberSet  __m_ClusterMemberSet;
    private float            __m_DefaultGuardRecovery;
    private long             __m_DefaultGuardTimeout;

    /**
     * Property GuardSupport
     *
     * Set when this service guards other parts; null otherwise.
     */
    private GuardSupport     __m_GuardSupport;

    /**
     * Property MemberListeners
     */
    private List             __m_MemberListeners;

    /**
     * Property MessageClassMap
     *
     * The name of the child message class of each message type.
     */
    private Map              __m_MessageClassMap;

    /**
     * Property SendQueue
     *
     * Where messages to other members are put: the publisher's queue.
     */
    private Queue            __m_SendQueue;

    private Map              __m_SerializerMap;
    private int              __m_ServiceId;
    private ServiceMemberSet __m_ServiceMemberSet;

    /**
     * Property ThisMemberConfigMap
     *
     * The configuration that this member announces when it joins the
     * service.
     */
    private Map              __m_ThisMemberConfigMap;

    // Initializing constructor
    public Grid(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, fInit);
        }

    // Private initializer
    protected void __initPrivate()
        {
        super.__initPrivate();
        // Copy-on-write, so listeners can be added while dispatchMemberEvent takes its snapshot,
        // without a lock.
        __m_MemberListeners     = new CopyOnWriteArrayList();
        __m_ThisMemberConfigMap = new SafeHashMap();
        }

    // ----- messages -------------------------------------------------------

    /**
     * Create the message registered under the name.
     */
    public Message instantiateMessage(String sName)
        {
        Message msg = (Message) _newChild(sName);
        // Set before the message is used, so getService() in its onReceived resolves to this
        // service.
        msg.setService(this);
        return msg;
        }

    /**
     * Create the message of the type, or null if the type is unknown.
     */
    public Message instantiateMessage(int nType)
        {
        String sName;
        // The map is built lazily and may be first needed by several threads at once; the lock
        // makes it be built once.
        synchronized (this)
            {
            Map map = getMessageClassMap();
            if (map == null)
                {
                setMessageClassMap(map = new HashMap());
                }
            // Each concrete message child is instantiated once just to read its type.
            if (map.isEmpty())
                {
                for (Iterator iter = get_ChildClasses().entrySet().iterator(); iter.hasNext(); )
                    {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Class     clz   = (Class) entry.getValue();
                    if (Message.class.isAssignableFrom(clz) && !Modifier.isAbstract(clz.getModifiers()))
                        {
                        String sChild = (String) entry.getKey();
                        int    nChild = instantiateMessage(sChild).getMessageType();
                        // Type 0 means no type: such a message is never registered and can only be
                        // created by name.
                        if (nChild != 0)
                            {
                            // Two message classes with the same type would make received messages
                            // ambiguous, so a duplicate fails here.
                            Component._assert(map.put(nChild, sChild) == null);
                            }
                        }
                    }
                }
            sName = (String) map.get(nType);
            }
        // An unknown type gives null; receiveMessage logs and drops such a message.
        return sName == null ? null : instantiateMessage(sName);
        }

    /**
     * Route the message: to this member's own queue, to the publisher for
     * other members, or to the discovery group for an unaddressed discovery
     * message. A message addressed to an empty set goes nowhere. A request
     * opens its poll first.
     */
    public void post(Message msg)
        {
        Member memberThis = getThisMember();
        if (msg.getFromMember() == null)
            {
            msg.setFromMember(memberThis);
            }

        // Only a request that has no poll yet opens one. poll() opens it before calling send, and
        // the id it gets is at least 1, so it is not opened twice. A request with no addressee
        // left is closed at once and sent nowhere.
        if (msg instanceof RequestMessage && msg.getFromPollId() == 0L
                && openPoll(msg).getRemainingMemberSet().isEmpty())
            {
            msg.getRequestPoll().close();
            return;
            }

        MemberSet setTo = msg.getToMemberSet();
        // A single addressee, even this member, always goes through the publisher, as does a
        // discovery message with no addressee set.
        if (msg.getToMember() != null || (setTo == null && msg instanceof DiscoveryMessage))
            {
            getSendQueue().add(msg);
            }
        else if (setTo == null)
            {
            // No addressee at all means the message is for this member.
            getQueue().add(msg);
            }
        else
            {
            // For {this, A} the size 2 is more than 1, so the message goes both to the publisher
            // and locally; {this} goes only locally; an empty set goes nowhere.
            boolean fLocal = memberThis != null && setTo.contains(memberThis);
            if (setTo.size() > (fLocal ? 1 : 0))
                {
                getSendQueue().add(msg);
                }
            if (fLocal)
                {
                getQueue().add(msg);
                }
            }
        }

    /**
     * Post the message and flush the send queue.
     */
    public void send(Message msg)
        {
        post(msg);
        flushSend();
        }

    public void flushSend()
        {
        Queue queue = getSendQueue();
        if (queue != null)
            {
            queue.flush();
            }
        }

    /**
     * Send the request and wait for its poll to close, at most the request
     * timeout; return the poll's result. On the service's own thread it does
     * not wait.
     */
    public Object poll(Message msg)
        {
        Poll poll = openPoll(msg);
        // With no addressees nothing is sent and the poll closes at once.
        if (poll.getRemainingMemberSet().isEmpty())
            {
            poll.close();
            }
        else
            {
            send(msg);
            }

        // On the service's own thread, waiting would block the thread that processes the
        // responses, so the result is returned as it stands.
        if (Thread.currentThread() != getThread())
            {
            try
                {
                poll.waitCompletion(getRequestTimeout());
                }
            catch (InterruptedException e)
                {
                // Restores the interrupt flag that the catch cleared, so the caller still sees the
                // interrupt.
                Thread.currentThread().interrupt();
                }
            // Closed whether the poll completed, timed out or was interrupted.
            poll.close();
            }
        return poll.getResult();
        }

    /**
     * Register the poll of the request, waiting for the request's addressees.
     */
    protected Poll openPoll(Message msg)
        {
        Poll      poll      = msg.ensureRequestPoll();
        MemberSet setTo     = msg.getToMemberSet();
        // A copy, so the poll's remaining set can shrink without changing the message's
        // addressees. A null addressee set leaves it empty, which closes the poll at once.
        MemberSet setRemain = new ActualMemberSet();
        if (setTo != null)
            {
            setRemain.addAll(setTo);
            }
        poll.setService(this);
        poll.setRemainingMemberSet(setRemain);
        // The id is assigned before the message is sent, so responses can name this poll.
        msg.setFromPollId(getPollArray().add(poll));
        return poll;
        }

    /**
     * Forget the closed poll.
     */
    public void unregisterPoll(Poll poll)
        {
        getPollArray().remove(poll.getPollId());
        }

    /**
     * Tell the open polls that the member has gone.
     */
    public void closePolls(Member member)
        {
        // A snapshot, so polls may close and unregister while being told.
        Poll[] aPoll = getPollArray().toArray();
        for (int i = 0; i < aPoll.length; i++)
            {
            aPoll[i].onLeft(member);
            }
        }

    public Grid$PollArray getPollArray()
        {
        return (Grid$PollArray) _findChild("PollArray");
        }

    /**
     * Read a message that came from the network and queue it for this
     * service.
     */
    public void receiveMessage(int nType, ReadBuffer.BufferInput input, Member memberFrom,
            long lToPoll, long lFromPoll, SocketAddress addrFrom)
        {
        Message msg = instantiateMessage(nType);
        if (msg == null)
            {
            Component._trace("Unknown message type " + nType + " for " + getServiceName(), 3);
            return;
            }

        msg.setFromMember(memberFrom);
        // A nonzero poll id marks a response to one of this member's polls; onMessage routes it.
        msg.setToPollId(lToPoll);
        msg.setFromPollId(lFromPoll);
        if (msg instanceof DiscoveryMessage)
            {
            ((DiscoveryMessage) msg).setSourceAddress(addrFrom);
            }

        try
            {
            msg.read(input);
            }
        catch (Throwable e)
            {
            // A message that failed to read is dropped unless the hook returns true.
            if (!onMessageReadException(e, msg))
                {
                return;
                }
            }

        // A message whose sender is still unknown after reading is not queued.
        if (msg.getFromMember() != null)
            {
            getQueue().add(msg);
            }
        }

    /**
     * Called when a message could not be read: return true to deliver it
     * anyway.
     */
    protected boolean onMessageReadException(Throwable e, Message msg)
        {
        Component._trace("Failed to read " + msg.get_Name() + ": " + e, 2);
        return false;
        }

    /**
     * Process the messages in the queue.
     */
    protected void onNotify()
        {
        Queue queue = getQueue();
        // Drains the queue without blocking and returns once it is empty.
        for (Message msg; (msg = (Message) queue.removeNoWait()) != null; )
            {
            onMessage(msg);
            }
        }

    /**
     * A response goes to its poll, then every message to its onReceived.
     */
    protected void onMessage(Message msg)
        {
        try
            {
            long lPoll = msg.getToPollId();
            if (lPoll != 0L)
                {
                Poll poll = getPollArray().get(lPoll);
                // The poll may already be closed and removed; the response then only reaches
                // onReceived.
                if (poll != null)
                    {
                    poll.onResponse(msg);
                    }
                }
            // Runs for responses too, after their poll has seen them.
            msg.onReceived();
            }
        catch (EventDeathException e)
            {
            // Stops only this message; the rest of the queue is still processed.
            Component._trace("Stopped processing " + msg.get_Name() + ": " + e.getMessage(), 6);
            }
        }

    // ----- life cycle -----------------------------------------------------

    protected void onEnter()
        {
        super.onEnter();
        // The event dispatcher and the send queue are in place before register, so events and
        // messages raised while joining have somewhere to go.
        getEventDispatcher().start();
        initializeTransport();
        register();
        }

    /**
     * A service that has joined leaves through the cluster service.
     */
    protected void onExit()
        {
        ClusterService service = ((Cluster) getCluster()).getClusterService();
        // Only a service that got an id, accepts clients, and still has a running cluster service
        // announces that it leaves: first leaving, then left.
        if (getServiceId() > 0 && isAcceptingClients() && service.isRunning())
            {
            service.doServiceLeaving(this);
            service.doServiceLeft(this);
            }
        getEventDispatcher().stop();
        super.onExit();
        }

    protected void onWait()
            throws InterruptedException
        {
        // Messages posted rather than sent are flushed here, before the service waits.
        flushSend();
        heartbeat();
        super.onWait();
        }

    /**
     * Use the publisher's queue as the send queue.
     */
    public void initializeTransport()
        {
        setSendQueue(((Cluster) getCluster()).getPublisher().getQueue());
        }

    /**
     * Register the service with the cluster, join it and accept clients.
     */
    protected void register()
        {
        ClusterService service = ((Cluster) getCluster()).getClusterService();
        // Set first, so getThisMember() works during the rest of the join.
        setClusterMemberSet(service.getClusterMemberSet());
        setServiceId(service.ensureService(getServiceName(), getServiceType()));
        service.doServiceJoining(this);
        notifyServiceJoined();
        onServiceStarted();
        // Last, so clients are accepted only after the service has joined and started.
        setAcceptingClients(true);
        }

    /**
     * Tell the other members that this member has joined the service.
     */
    protected void notifyServiceJoined()
        {
        ((Cluster) getCluster()).getClusterService().doServiceJoined(this);
        }

    /**
     * Called once the service has joined, before it accepts clients.
     */
    public void onServiceStarted()
        {
        }

    /**
     * Check the guarded parts; done on every wait of the service.
     */
    protected void heartbeat()
        {
        checkGuardables();
        }

    protected void checkGuardables()
        {
        }

    public boolean isGuardian()
        {
        return getGuardSupport() != null;
        }

    /**
     * Prepare the ids that this service gives out once it has joined.
     */
    public void initializeSUID()
        {
        }

    public void updateServiceThreadName()
        {
        Thread thread = getThread();
        if (thread != null)
            {
            thread.setName(getDecoratedThreadName());
            }
        }

    public String getDecoratedThreadName()
        {
        return getServiceName();
        }

    public Member instantiateMember()
        {
        return new Member();
        }

    /**
     * How long a poll waits for its responses; 0 for no limit.
     */
    public long getRequestTimeout()
        {
        return 0L;
        }

    /**
     * How long the service may take to start; 0 for no limit.
     */
    public long getStartupTimeout()
        {
        return 0L;
        }

    // ----- membership -----------------------------------------------------

    public Member getThisMember()
        {
        MasterMemberSet setMember = getClusterMemberSet();
        // Null until register has set the cluster member set.
        return setMember == null ? null : setMember.getThisMember();
        }

    public Member getClusterOldestMember()
        {
        return getClusterMemberSet().getOldestMember();
        }

    public Member getServiceOldestMember()
        {
        ServiceMemberSet setMember = getServiceMemberSet();
        return setMember == null ? null : setMember.getOldestMember();
        }

    /**
     * The members of the service other than this one.
     */
    public MemberSet getOthersMemberSet()
        {
        // A fresh set on every call; callers may change it.
        MemberSet        setOthers = new ActualMemberSet();
        ServiceMemberSet setMember = getServiceMemberSet();
        if (setMember != null)
            {
            setOthers.addAll(setMember);
            }
        Member memberThis = getThisMember();
        if (memberThis != null)
            {
            setOthers.remove(memberThis);
            }
        return setOthers;
        }

    /**
     * Compare how much this member matters to the service against another;
     * positive if this one matters more.
     */
    public int compareImportance(Member member)
        {
        // 0 means equal importance.
        return 0;
        }

    public void addMemberListener(MemberListener listener)
        {
        getMemberListeners().add(listener);
        }

    /**
     * Hand the event to the member listeners on the event dispatcher.
     */
    public void dispatchMemberEvent(Member member, int nEvent)
        {
        // A snapshot of the listeners; with none, no task is made. Listeners run on the event
        // dispatcher, not on the service thread.
        Object[] aListener = getMemberListeners().toArray();
        if (aListener.length > 0)
            {
            Grid$DispatchEvent task = (Grid$DispatchEvent) _newChild("DispatchEvent");
            task.setEvent(new MemberEvent(this, nEvent, member));
            task.setListeners(aListener);
            getEventDispatcher().getQueue().add(task);
            }
        }

    /**
     * Log a management notification.
     */
    public void dispatchNotification(String sType, String sName, String sMessage, Object oUserData)
        {
        Component._trace("Notification " + sType + " " + sName + ": " + sMessage, 6);
        }

    public Grid$EventDispatcher getEventDispatcher()
        {
        return (Grid$EventDispatcher) _findChild("EventDispatcher");
        }

    // ----- notifications from the cluster service ---------------------------

    public void onNotifyMemberLeft(Member member)
        {
        closePolls(member);
        }

    /**
     * A member joins the service: the senior sends it the configuration,
     * then the join proceeds.
     */
    public void onNotifyServiceJoining(Grid$NotifyServiceJoining msg)
        {
        // Members are compared by reference.
        if (getServiceOldestMember() == getThisMember())
            {
            // the joining member starts from the configuration as this senior knows it
            Grid$ConfigUpdate msgSync = (Grid$ConfigUpdate) instantiateMessage("ConfigUpdate");
            // A copy, so later changes to the configuration do not alter the message.
            msgSync.setConfigMap(new HashMap(getServiceConfig().getMap()));
            msgSync.addToMember(msg.getNotifyMember());
            send(msgSync);
            }
        Message msgContinue = msg.getContinuationMessage();
        if (msgContinue != null)
            {
            // Posted after the configuration was sent, so the join proceeds only once the update
            // is on its way.
            msgContinue.getService().post(msgContinue);
            }
        }

    public void onNotifyServiceJoined(Member member)
        {
        dispatchMemberEvent(member, MemberEvent.MEMBER_JOINED);
        }

    public void onNotifyServiceLeaving(Member member)
        {
        dispatchMemberEvent(member, MemberEvent.MEMBER_LEAVING);
        }

    public void onNotifyServiceLeft(Member member)
        {
        // Pending requests stop waiting for the member before listeners hear that it left.
        closePolls(member);
        dispatchMemberEvent(member, MemberEvent.MEMBER_LEFT);
        }

    // ----- the shared configuration -----------------------------------------

    public Grid$ServiceConfig getServiceConfig()
        {
        return (Grid$ServiceConfig) _findChild("ServiceConfig");
        }

    /**
     * Ask the senior member to apply the changes to the configuration; off
     * the service's thread, wait for and return the changes as it applied
     * them (null if it did not answer, or if no senior is known).
     */
    public Map updateServiceConfig(Map mapUpdate)
        {
        Member memberSenior = getServiceOldestMember();
        if (memberSenior == null)
            {
            return null;
            }
        Grid$ConfigRequest msg = (Grid$ConfigRequest) instantiateMessage("ConfigRequest");
        msg.setConfigMap(mapUpdate);
        msg.addToMember(memberSenior);
        // On the service thread poll() does not wait, so a null here may only mean no answer yet.
        Grid$ConfigUpdate msgResponse = (Grid$ConfigUpdate) poll(msg);
        return msgResponse == null ? null : msgResponse.getConfigMap();
        }

    /**
     * On the senior member: apply the requested changes, send them to the
     * other members and answer the requester with them.
     */
    public void onConfigRequest(Grid$ConfigRequest msgRequest)
        {
        // The senior applies the changes itself before telling anyone.
        Map mapUpdate = resolveServiceConfig(msgRequest.getConfigMap());
        onServiceConfigUpdate(mapUpdate);

        MemberSet setOthers = getOthersMemberSet();
        // The requester gets the changes as the response, so it is left out of the update to the
        // others.
        setOthers.remove(msgRequest.getFromMember());
        if (!setOthers.isEmpty())
            {
            Grid$ConfigUpdate msgUpdate = (Grid$ConfigUpdate) instantiateMessage("ConfigUpdate");
            msgUpdate.setConfigMap(mapUpdate);
            msgUpdate.setToMemberSet(setOthers);
            // Posted, not sent: it goes out at the next flush.
            post(msgUpdate);
            }

        Grid$ConfigUpdate msgResponse = (Grid$ConfigUpdate) instantiateMessage("ConfigUpdate");
        msgResponse.setConfigMap(mapUpdate);
        msgResponse.respondTo(msgRequest);
        post(msgResponse);
        }

    /**
     * Return the requested changes as the senior member applies them.
     */
    protected Map resolveServiceConfig(Map mapRequest)
        {
        return mapRequest;
        }

    /**
     * Apply changes of the configuration that the senior member sent; a null
     * value removes the key.
     */
    public void onServiceConfigUpdate(Map mapUpdate)
        {
        Map mapConfig = getServiceConfig().getMap();
        for (Iterator iter = mapUpdate.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            // A null value removes the key: {a=1, b=null} applied to {b=2} gives {a=1}.
            if (entry.getValue() == null)
                {
                mapConfig.remove(entry.getKey());
                }
            else
                {
                mapConfig.put(entry.getKey(), entry.getValue());
                }
            }
        }

    // ----- service description --------------------------------------------

    public com.tangosol.net.ServiceInfo getInfo()
        {
        return getCluster().getServiceInfo(getServiceName());
        }

    public abstract String getServiceType();

    public String getServiceVersion()
        {
        return "1";
        }

    /**
     * The name of the end point this member serves the service at.
     */
    public String getEndPointName()
        {
        return "";
        }

    // ----- accessors ------------------------------------------------------

    public boolean isAcceptingOthers()
        {
        return __m_AcceptingOthers;
        }

    public void setAcceptingOthers(boolean fAccepting)
        {
        __m_AcceptingOthers = fAccepting;
        }

    public ActionPolicy getActionPolicy()
        {
        return __m_ActionPolicy;
        }

    public void setActionPolicy(ActionPolicy policy)
        {
        __m_ActionPolicy = policy;
        }

    public com.tangosol.net.Cluster getCluster()
        {
        return __m_Cluster;
        }

    public void setCluster(com.tangosol.net.Cluster cluster)
        {
        __m_Cluster = cluster;
        }

    public MasterMemberSet getClusterMemberSet()
        {
        return __m_ClusterMemberSet;
        }

    public void setClusterMemberSet(MasterMemberSet setMember)
        {
        __m_ClusterMemberSet = setMember;
        }

    public float getDefaultGuardRecovery()
        {
        return __m_DefaultGuardRecovery;
        }

    public void setDefaultGuardRecovery(float flRecovery)
        {
        __m_DefaultGuardRecovery = flRecovery;
        }

    public long getDefaultGuardTimeout()
        {
        return __m_DefaultGuardTimeout;
        }

    public void setDefaultGuardTimeout(long cMillis)
        {
        __m_DefaultGuardTimeout = cMillis;
        }

    public GuardSupport getGuardSupport()
        {
        return __m_GuardSupport;
        }

    public List getMemberListeners()
        {
        return __m_MemberListeners;
        }

    public Map getMessageClassMap()
        {
        return __m_MessageClassMap;
        }

    public void setMessageClassMap(Map map)
        {
        __m_MessageClassMap = map;
        }

    public Queue getSendQueue()
        {
        return __m_SendQueue;
        }

    public void setSendQueue(Queue queue)
        {
        __m_SendQueue = queue;
        }

    public Map getSerializerMap()
        {
        return __m_SerializerMap;
        }

    public void setSerializerMap(Map map)
        {
        __m_SerializerMap = map;
        }

    public int getServiceId()
        {
        return __m_ServiceId;
        }

    public void setServiceId(int nId)
        {
        __m_ServiceId = nId;
        }

    public ServiceMemberSet getServiceMemberSet()
        {
        return __m_ServiceMemberSet;
        }

    public void setServiceMemberSet(ServiceMemberSet setMember)
        {
        __m_ServiceMemberSet = setMember;
        }

    public Map getThisMemberConfigMap()
        {
        return __m_ThisMemberConfigMap;
        }
    }
