package com.tangosol.coherence.transaction.internal;

import com.tangosol.net.BackingMapManager;
import com.tangosol.net.CacheService;
import com.tangosol.net.Cluster;
import com.tangosol.net.MemberListener;
import com.tangosol.net.NamedCache;
import com.tangosol.net.ServiceInfo;

/**
* The cache service of a context, as a transactional cache shows it.
*/
public class ServiceWrapper
        implements CacheService
    {
    public ServiceWrapper(ServiceContext context)
        {
        // Holds no service of its own; each call asks the context anew, so calls follow whichever
        // member getService picks at that moment.
        m_context = context;
        }

    public NamedCache ensureCache(String sName, ClassLoader loader)
        {
        return getService().ensureCache(sName, loader);
        }

    public void destroyCache(NamedCache cache)
        {
        getService().destroyCache(cache);
        }

    public BackingMapManager getBackingMapManager()
        {
        return getService().getBackingMapManager();
        }

    public ServiceInfo getInfo()
        {
        return getService().getInfo();
        }

    public Cluster getCluster()
        {
        return getService().getCluster();
        }

    public boolean isRunning()
        {
        return getService().isRunning();
        }

    public void addMemberListener(MemberListener listener)
        {
        getService().addMemberListener(listener);
        }

    protected CacheService getService()
        {
        // Every method above goes through this, so overriding it redirects them all.
        return m_context.getService();
        }

    /**
    * The context whose service this is.
    */
    private final ServiceContext m_context;
    }
