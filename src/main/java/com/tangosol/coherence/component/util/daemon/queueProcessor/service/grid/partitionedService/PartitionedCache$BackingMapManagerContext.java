package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.net.CacheService;
import com.tangosol.util.Binary;
import com.tangosol.util.Converter;
import com.tangosol.util.ExternalizableHelper;

import java.util.Map;

/**
 * The context of the service's backing map manager: the storages of this
 * member, and keys and values in their internal (binary) form.
 */
public class PartitionedCache$BackingMapManagerContext
        extends    Util
        implements com.tangosol.net.BackingMapManagerContext
    {
    /**
     * Converts an object to its binary form.
     */
    private static final Converter TO_INTERNAL = new Converter()
        {
        // Keys and values share this converter, so both take the same binary form.
        public Object convert(Object o)
            {
            return ExternalizableHelper.toBinary(o);
            }
        };

    /**
     * Converts a binary (or null) back to the object.
     */
    private static final Converter FROM_INTERNAL = new Converter()
        {
        public Object convert(Object o)
            {
            // Any input that is not a Binary fails the cast with a ClassCastException.
            return ExternalizableHelper.fromBinary((Binary) o);
            }
        };

    // Initializing constructor
    public PartitionedCache$BackingMapManagerContext(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$BackingMapManagerContext.class;
        }

    public CacheService getCacheService()
        {
        return (CacheService) get_Parent();
        }

    /**
     * The key must already be a Binary. When the partition has no primary owner, the result is
     * false, because the owner is compared by identity with this member.
     */
    public boolean isKeyOwned(Object oKey)
        {
        PartitionedCache service = (PartitionedCache) get_Parent();
        return service.getPrimaryOwner(service.getKeyPartition((Binary) oKey)) == service.getThisMember();
        }

    /**
     * The key must already be a Binary, or the cast fails.
     */
    public int getKeyPartition(Object oKey)
        {
        return ((PartitionedCache) get_Parent()).getKeyPartition((Binary) oKey);
        }

    /**
     * Values that are not Binary have no decorations and give null.
     */
    public Object getInternalValueDecoration(Object oValue, int nId)
        {
        return oValue instanceof Binary ? ExternalizableHelper.getDecoration((Binary) oValue, nId) : null;
        }

    /**
     * An unknown cache name gives null and creates no storage. A known name gets its storage
     * created if this member does not hold it yet.
     */
    public Map getBackingMap(String sCacheName)
        {
        PartitionedCache service = (PartitionedCache) get_Parent();
        Long             LId     = (Long) service.getServiceConfig().getMap().get(sCacheName);
        return LId == null ? null : service.ensureStorage(LId.longValue(), sCacheName).getBackingMap();
        }

    public Converter getKeyToInternalConverter()
        {
        return TO_INTERNAL;
        }

    public Converter getKeyFromInternalConverter()
        {
        return FROM_INTERNAL;
        }

    public Converter getValueToInternalConverter()
        {
        return TO_INTERNAL;
        }

    public Converter getValueFromInternalConverter()
        {
        return FROM_INTERNAL;
        }
    }
