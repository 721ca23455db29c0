package com.tangosol.engarde;

import com.tangosol.run.xml.SimpleParser;
import com.tangosol.run.xml.XmlDocument;
import com.tangosol.util.Base;
import com.tangosol.util.SimpleEnumerator;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* The StubManager manages instances of StubRouter and ensures that they are
* invoked prior to the execution of any public methods on servlets and EJBs.
* <p>
* To extend EnGarde to a particular App Server, the StubManagerHookup that
* is constructed at initialization must be provided.
*/
public final class StubManager
        extends Base
    {
    // ----- constructor ----------------------------------------------

    /**
    * The singleton constructor.
    */
    private StubManager()
        {
        // Only one instance may be constructed; a second construction fails this assertion.
        azzert(s_manager == null);
        m_hookup = createHookup();
        m_hookup.registerManager(this);
        }

    /**
    * Obtain the singleton instance of the StubManager.
    *
    * @return the StubManager instance
    */
    static synchronized StubManager getInstance()
        {
        // Created lazily on the first call; later calls return the same instance.
        StubManager manager = s_manager;
        if (manager == null)
            {
            s_manager = manager = new StubManager();
            }
        return manager;
        }

    // ----- initialization -----------------------------------------------

    /**
    * Create the StubManagerHookup to use for this application server.
    *
    * @return the StubManagerHookup
    */
    private StubManagerHookup createHookup()
        {
        StubManagerHookup hookup = null;
        try
            {
            // The descriptor is read from the classpath root. A NullPointerException anywhere in
            // these steps is reported as a missing or invalid descriptor; any other failure, such
            // as an unknown class, a class without a public no-argument constructor or one that is
            // not a StubManagerHookup, is reported as a failed instantiation.
            InputStream stream = this.getClass().
                getResourceAsStream("/tangosol-engarde.xml");
            XmlDocument xml;
            try
                {
                xml = new SimpleParser().parseXml(stream);
                }
            finally
                {
                stream.close();
                }
            String      sClz =
                xml.findElement("stub-manager/hookup-class").getString();
            hookup = (StubManagerHookup) Class.forName(sClz).newInstance();
            }
        catch (NullPointerException e)
            {
            out("StubManager: Missing or invalid descriptor \"tangosol-engarde.xml\"");
            }
        catch (Throwable e)
            {
            out("StubManager: Failed to instantiate the specified hookup: " + e);
            out(this.getClass());
            }

        // Every failure falls back to the debug hookup, so the manager always has a hookup and
        // construction does not fail for configuration reasons.
        if (hookup == null)
            {
            hookup = new DebugStubManagerHookup();
            }

        return hookup;
        }

    // ----- configuration & registration methods -------------------------

    /**
    * Declare that a given resource (a servlet or an ejb current in the
    * classloader context for the current thread) is to be governed by the
    * current stub router.
    * <p>
    * This method is idempotent
    *
    * @param sResourceType  the resource type (e.v. "servlet", or "ejb")
    * @param sResourceId    an identity of the resource
    *
    * @return                the StubRouter to be used by the resource
    */
    public static StubRouter register(String sResourceType,
            String sResourceId)
        {
        // Idempotent per resource id: repeated calls with the same id and type return the same
        // router.
        return getInstance().ensureStubRouter(sResourceType, sResourceId);
        }

    /**
    * Iterate the resources (identified by Strings) that have been registered
    * with this manager.
    *
    * @return an enumerator of the registered resources
    */
    public Iterator iterateResources()
        {
        Map       map = m_mapRouter;
        String[] asId;
        synchronized (map)
            {
            // The keys are copied under the lock, so the returned enumerator is a snapshot that
            // later registrations do not affect.
            asId = (String[]) map.keySet().toArray(new String[map.size()]);
            }

        return new SimpleEnumerator(asId);
        }

    /**
    * Iterate the StubRouter instances that have been registered
    * with this manager.
    *
    * @return an enumerator of the registered routers
    */
    public Iterator iterateRouters()
        {
        Map          map = m_mapRouter;
        StubRouter[] arouter;
        synchronized (map)
            {
            arouter = (StubRouter[]) map.values().toArray(
                new StubRouter[map.size()]);
            }

        return new SimpleEnumerator(arouter);
        }

    /**
    * It this manager already has a StubRouter instance associated with the
    * specified resource identity.
    *
    * @param sResourceId  a String used to identify the resource
    *
    * @return a StubRouter that is associated with the resource identity,
    *         or null if none has been assigned yet
    */
    public StubRouter getStubRouter(String sResourceId)
        {
        StubRouter router = null;

        Map map = m_mapRouter;
        synchronized (map)
            {
            router = (StubRouter) map.get(sResourceId);
            }

        return router;
        }

    /**
    * Register a resource with a resource identity and a type.
    *
    * @param sResourceType  a String identifying the type of the resource
    * @param sResourceId    a String used to identify the resource
    *
    * @return a StubRouter that is associated with this resource
    */
    public StubRouter ensureStubRouter(String sResourceType,
                                       String sResourceId)
        {
        StubRouter router = null;
        boolean    fRegister = false;

        StubManagerHookup hookup = m_hookup;
        Map               map    = m_mapRouter;
        synchronized (map)
            {
            // Lookup, creation and insertion happen under one lock so concurrent registrations of
            // the same id get one router; type and id are set before the router becomes visible in
            // the map.
            router = (StubRouter) map.get(sResourceId);
            if (router == null)
                {
                // If the hookup throws here, for example for an unknown type, nothing is added to
                // the map.
                router = hookup.instantiateRouter(sResourceType);
                router.setResourceType(sResourceType);
                router.setResourceId(sResourceId);
                map.put(sResourceId, router);
                fRegister = true;
                }
            else
                {
                // An id may be registered under one type only; for an already registered id a null
                // type throws NullPointerException here.
                if (!sResourceType.equals(router.getResourceType()))
                    {
                    throw new IllegalStateException("StubManager: Unable to register "
                        + "resource identity \"" + sResourceId + "\" as type \""
                        + sResourceType + "\" because it is already registered as type \""
                        + router.getResourceType() + '\"');

                    }
                }
            }

        // The hookup is notified once per new router, outside the lock, so its callback does not
        // run while other registrations wait.
        if (fRegister)
            {
            hookup.registerRouter(router);
            }

        return router;
        }

    /**
    * Enable or disable the security check for the specified resource.
    *
    * @param router   the StubRouter instance associated with the resource
    * @param fActive  true to enable the security check, false to disable it
    */
    public void setActive(StubRouter router, boolean fActive)
        {
        // The setter on StubRouter is protected; this exposes it to callers outside the package.
        router.setActive(fActive);
        }

    /**
    * Enable or disable honoring of the extra parameter array for the specified
    * resource.
    *
    * @param router      the StubRouter instance associated with the resource
    * @param fUsesExtra  true to honor the extra param array
    */
    public void setUsesExtra(StubRouter router, boolean fUsesExtra)
        {
        router.setUsesExtra(fUsesExtra);
        }


    // ----- data members -------------------------------------------------

    /**
    * A Map from resource identity (storing the registered StubRouter objects)
    */
    private Map m_mapRouter = new HashMap();

    /**
    * The hookup implementation.
    */
    private StubManagerHookup m_hookup;

    /**
    * The singleton instance of this class.
    */
    private static StubManager s_manager;
    }
