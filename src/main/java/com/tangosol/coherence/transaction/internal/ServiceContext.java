package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.component.util.Daemon;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LockManager;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.ValueBackingMap;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.net.CacheService;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.MemberEvent;
import com.tangosol.net.MemberListener;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ObservableHashMap;
import com.tangosol.util.ObservableMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
* The transactional state of a cache service in this JVM, registered by the
* service's name: its schema, locks, member state, transaction ids, thread
* pool and the endpoints that carry out the operations. It travels as its
* name alone.
*/
public class ServiceContext
        implements ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct a context to be read with readExternal.
    */
    public ServiceContext()
        {
        }

    /**
    * Construct the context of the service's name.
    */
    private ServiceContext(String sService)
        {
        m_sServiceName = sService;
        m_schema       = new Schema(sService);
        m_lockManager  = new LockManager();
        m_xidManager   = new XidManager();
        // A cached pool makes threads on demand; they are daemons so that they never keep the JVM
        // alive, and they are named after the service.
        m_threadPool   = Executors.newCachedThreadPool(new ThreadFactory()
            {
            public Thread newThread(Runnable task)
                {
                Thread thread = new Thread(task, "Transaction:" + m_sServiceName);
                thread.setDaemon(true);
                return thread;
                }
            });
        m_composition  = new CompositionManager(this);
        }

    // ----- registry -------------------------------------------------------

    /**
    * Return the context registered for the service's name, or null.
    */
    public static ServiceContext getContext(String sService)
        {
        // Not synchronized; the map is only written inside the synchronized ensureContext.
        return (ServiceContext) s_mapContext.get(sService);
        }

    /**
    * Return the context of the service, creating it if there is none; a
    * service of this JVM that the context does not know yet gets the
    * backing map manager of the transactional tables, and a listener that
    * recovers the transactions of the members that leave it.
    */
    public static synchronized ServiceContext ensureContext(CacheService service)
        {
        String         sService = service.getInfo().getServiceName();
        ServiceContext ctx      = getContext(sService);
        if (ctx == null)
            {
            ctx = new ServiceContext(sService);
            s_mapContext.put(sService, ctx);
            }
        // A service instance is set up only once: a second call for the same instance adds neither
        // a backing map manager nor a listener.
        if (!ctx.m_listServices.contains(service))
            {
            final RecoveryManager recovery = ctx.m_recovery;
            ((DistributedCacheService) service).setBackingMapManager(new TableBackingMapManager());
            service.addMemberListener(new MemberListener()
                {
                public void memberJoined(MemberEvent evt)
                    {
                    }

                public void memberLeaving(MemberEvent evt)
                    {
                    }

                public void memberLeft(MemberEvent evt)
                    {
                    // Only departures start recovery; joins and leaving notices are ignored.
                    recovery.initiateRecovery(evt);
                    }
                });
            ctx.m_listServices.add(service);
            }
        return ctx;
        }

    // ----- accessors ------------------------------------------------------

    public String getServiceName()
        {
        return m_sServiceName;
        }

    /**
    * Return this JVM's member of the service whose thread calls, or else the
    * first running one known.
    */
    public CacheService getService()
        {
        CacheService serviceRunning = null;
        // The list is copy-on-write, so this iteration needs no lock while ensureContext adds
        // services.
        for (Iterator iter = m_listServices.iterator(); iter.hasNext(); )
            {
            CacheService service = (CacheService) iter.next();
            if (service instanceof Daemon && ((Daemon) service).getThread() == Thread.currentThread())
                {
                return service;
                }
            if (serviceRunning == null && service.isRunning())
                {
                serviceRunning = service;
                }
            }
        // With no service registered, get(0) throws IndexOutOfBoundsException.
        return serviceRunning == null ? (CacheService) m_listServices.get(0) : serviceRunning;
        }

    public Schema getSchema()
        {
        return m_schema;
        }

    public LockManager getLockManager()
        {
        return m_lockManager;
        }

    public LocalMemberState getMemberState()
        {
        return LocalMemberState.getMemberState(m_sServiceName);
        }

    public XidManager getXidManager()
        {
        return m_xidManager;
        }

    /**
    * The threads that run the work the service must not wait for.
    */
    public ExecutorService getThreadPool()
        {
        return m_threadPool;
        }

    public CompositionManager getCompositionManager()
        {
        return m_composition;
        }

    /**
    * Check whether a member holds the service's data: every running member
    * does.
    */
    public boolean hasOwnershipEnabledMembers()
        {
        // Depends on which service getService picks: the calling thread's own, else the first
        // running one.
        return getService().isRunning();
        }

    // ----- ExternalizableLite interface -------------------------------------

    /**
    * Read the name, and take the state of the context registered for it.
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        // Only the name travels; every other field comes from the context registered under that
        // name in the reading JVM.
        m_sServiceName = (String) ExternalizableHelper.readObject(in);

        ServiceContext ctx = getContext(m_sServiceName);
        // With no context registered for the name, the fields other than the name stay as the
        // no-argument constructor left them.
        if (ctx != null)
            {
            m_listServices = ctx.m_listServices;
            m_schema       = ctx.m_schema;
            m_lockManager  = ctx.m_lockManager;
            m_xidManager   = ctx.m_xidManager;
            m_threadPool   = ctx.m_threadPool;
            m_composition  = ctx.m_composition;
            }
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_sServiceName);
        }

    // ----- inner class: CompositionManager ------------------------------------

    /**
    * The endpoints of the context, by name.
    */
    public static class CompositionManager
        {
        /**
        * Construct the endpoints of the context: the "local-director".
        */
        public CompositionManager(ServiceContext ctx)
            {
            // The map is filled only here, and only read afterwards; getEndpoint returns null for
            // any other name.
            m_mapEndpoint.put("local-director", new LocalDirector(ctx));
            }

        public Endpoint getEndpoint(String sName)
            {
            return (Endpoint) m_mapEndpoint.get(sName);
            }

        /**
        * The endpoints by name.
        */
        private final Map m_mapEndpoint = new HashMap();
        }

    // ----- inner class: TableBackingMapManager --------------------------------

    /**
    * Creates the backing maps of a service's caches: a ValueBackingMap for
    * each values table, a plain map for the others.
    */
    public static class TableBackingMapManager
            implements BackingMapManager
        {
        public void init(BackingMapManagerContext context)
            {
            m_context = context;
            }

        public BackingMapManagerContext getContext()
            {
            return m_context;
            }

        /**
        * The high units of a values table come from the setting
        * "tangosol.coherence.transaction.highunits" (default "10M").
        */
        public ObservableMap instantiateBackingMap(String sName)
            {
            // The property is read each time a map is made, so a change affects only values tables
            // created afterwards.
            return sName.startsWith(Schema.getPhysicalValuesTableName(""))
                    ? new ValueBackingMap(sName, m_context,
                            System.getProperty("tangosol.coherence.transaction.highunits", "10M"))
                    : new ObservableHashMap();
            }

        /**
        * The context of the service.
        */
        private BackingMapManagerContext m_context;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The contexts by service name.
    */
    private static final Map s_mapContext = new HashMap();

    /**
    * The service's name.
    */
    private String m_sServiceName;

    /**
    * This JVM's members of the service that use the context.
    */
    private List m_listServices = new CopyOnWriteArrayList();

    /**
    * Resolves the transactions of departed members.
    */
    private final RecoveryManager m_recovery = new RecoveryManager();

    private Schema m_schema;

    private LockManager m_lockManager;

    private XidManager m_xidManager;

    private ExecutorService m_threadPool;

    private CompositionManager m_composition;
    }
