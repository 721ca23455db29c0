package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.net.Member;
import com.tangosol.coherence.component.net.MemberSet;
import com.tangosol.coherence.component.net.memberSet.ActualMemberSet;
import com.tangosol.coherence.component.util.daemon.QueueProcessor$Queue;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigRequest;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ConfigUpdate;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$DispatchEvent;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$EventDispatcher;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberJoined;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeaving;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMemberLeft;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyMessageReceipt;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceAnnounced;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceJoined;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceJoining;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceLeaving;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$NotifyServiceLeft;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$PollArray;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.Grid$ServiceConfig;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.ClusterService$NotifyResponse;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$AutonomousDistribution;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$BackupAssignment;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$Continuations;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$DistributionRequest;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$PartitionControl;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$TransferControl;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$TransferRequest;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$TransferResponse;
import com.tangosol.coherence.transaction.internal.storage.PartitionIdentity;
import com.tangosol.net.BackingMapManager;
import com.tangosol.net.DistributedCacheService;
import com.tangosol.net.NamedCache;
import com.tangosol.net.partition.Ownership;
import com.tangosol.net.partition.PartitionSet;
import com.tangosol.util.Base;
import com.tangosol.util.Binary;
import com.tangosol.util.Continuation;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.ListMap;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapEventTransformer;
import com.tangosol.util.NullImplementation;
import com.tangosol.util.ObservableHashMap;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.SafeHashMap;
import com.tangosol.util.WrapperException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The partitioned cache service: each cache's entries live in the storage of
 * the primary owner of each key's partition, which runs the requests about
 * them.
 */
public class PartitionedCache
        extends    PartitionedService
        implements DistributedCacheService
    {
    // ---- Fields declarations ----

    /**
     * Property BackingMapManager
     *
     * Creates the maps of the storages; none means plain maps.
     */
    private BackingMapManager __m_BackingMapManager;

    /**
     * Property PendingBackups
     *
     * While a request is carried out, the changes of the primary maps by
     * cache id: each changed key's new value, null if removed.
     */
    private Map __m_PendingBackups;

    /**
     * Property CacheViews
     *
     * The caches that this member's clients use, by name.
     */
    private Map __m_CacheViews = new SafeHashMap();

    /**
     * Property Storages
     *
     * The storage of each cache on this member, by cache id.
     */
    private Map __m_Storages = new SafeHashMap();

    private static ListMap __mapChildren;

    static
        {
        __initStatic();
        }

    // Default constructor
    public PartitionedCache()
        {
        this(null, null, true);
        }

    // Initializing constructor
    public PartitionedCache(String sName, Component compParent, boolean fInit)
        {
        // The same pattern as the other constructors: the base does not initialize, and __init
        // runs here once when fInit is set.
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
            // The default comes from a system property and is 0 when the property is unset.
            setBackupCount(Integer.getInteger("tangosol.coherence.distributed.backupcount", 0).intValue());
            setDistributionNextMillis(Long.MAX_VALUE);
            setDistributionRepeatMillis(1000);
            // The default is 257 when the property is unset; getKeyPartition takes hashes modulo
            // this count.
            setPartitionCount(Integer.getInteger("tangosol.coherence.distributed.partitioncount", 257).intValue());
            }
        catch (Exception e)
            {
            // re-throw as a runtime exception
            throw new WrapperException(e);
            }

        // containment initialization: children
        _addChild(new PartitionedCache$BackingMapManagerContext("BackingMapManagerContext", this, true), "BackingMapManagerContext");
        _addChild(new PartitionedService$Continuations("Continuations", this, true), "Continuations");
        _addChild(new PartitionedService$AutonomousDistribution("DistributionStrategy", this, true), "DistributionStrategy");
        _addChild(new Grid$EventDispatcher("EventDispatcher", this, true), "EventDispatcher");
        _addChild(new PartitionedCache$EventsHelper("EventsHelper", this, true), "EventsHelper");
        _addChild(new Grid$PollArray("PollArray", this, true), "PollArray");
        _addChild(new Grid$ServiceConfig("ServiceConfig", this, true), "ServiceConfig");
        _addChild(new PartitionedService$TransferControl("TransferControl", this, true), "TransferControl");

        // signal the end of the initialization
        set_Constructed(true);
        }

    // Static initializer: the children classes
    private static void __initStatic()
        {
        __mapChildren = new ListMap();
        __mapChildren.put("BackupAssignment", PartitionedService$BackupAssignment.get_CLASS());
        __mapChildren.put("BackupRequest", PartitionedCache$BackupRequest.get_CLASS());
        __mapChildren.put("ConfigRequest", Grid$ConfigRequest.get_CLASS());
        __mapChildren.put("ConfigUpdate", Grid$ConfigUpdate.get_CLASS());
        __mapChildren.put("DestroyCacheRequest", PartitionedCache$DestroyCacheRequest.get_CLASS());
        __mapChildren.put("DispatchEvent", Grid$DispatchEvent.get_CLASS());
        __mapChildren.put("DistributionRequest", PartitionedService$DistributionRequest.get_CLASS());
        __mapChildren.put("GetAllRequest", PartitionedCache$GetAllRequest.get_CLASS());
        __mapChildren.put("GetRequest", PartitionedCache$GetRequest.get_CLASS());
        __mapChildren.put("InvokeAllRequest", PartitionedCache$InvokeAllRequest.get_CLASS());
        __mapChildren.put("InvokeRequest", PartitionedCache$InvokeRequest.get_CLASS());
        __mapChildren.put("MapEventMessage", PartitionedCache$MapEventMessage.get_CLASS());
        __mapChildren.put("NotifyMemberJoined", Grid$NotifyMemberJoined.get_CLASS());
        __mapChildren.put("NotifyMemberLeaving", Grid$NotifyMemberLeaving.get_CLASS());
        __mapChildren.put("NotifyMemberLeft", Grid$NotifyMemberLeft.get_CLASS());
        __mapChildren.put("NotifyMessageReceipt", Grid$NotifyMessageReceipt.get_CLASS());
        __mapChildren.put("NotifyResponse", ClusterService$NotifyResponse.get_CLASS());
        __mapChildren.put("NotifyServiceAnnounced", Grid$NotifyServiceAnnounced.get_CLASS());
        __mapChildren.put("NotifyServiceJoined", Grid$NotifyServiceJoined.get_CLASS());
        __mapChildren.put("NotifyServiceJoining", Grid$NotifyServiceJoining.get_CLASS());
        __mapChildren.put("NotifyServiceLeaving", Grid$NotifyServiceLeaving.get_CLASS());
        __mapChildren.put("NotifyServiceLeft", Grid$NotifyServiceLeft.get_CLASS());
        __mapChildren.put("Queue", QueueProcessor$Queue.get_CLASS());
        __mapChildren.put("Response", PartitionedCache$Response.get_CLASS());
        __mapChildren.put("TransferRequest", PartitionedCache$TransferRequest.get_CLASS());
        __mapChildren.put("TransferResponse", PartitionedService$TransferResponse.get_CLASS());
        }

    public static Class get_CLASS()
        {
        return PartitionedCache.class;
        }

    protected Map get_ChildClasses()
        {
        return __mapChildren;
        }

    public String getServiceType()
        {
        return "DistributedCache";
        }

    public void onServiceStarted()
        {
        getEventsHelper().registerServiceDispatcher();
        super.onServiceStarted();
        }

    // ----- caches ---------------------------------------------------------

    /**
     * Return the cache of the name; a new name gets its id from the senior
     * member.
     */
    public NamedCache ensureCache(String sName, ClassLoader loader)
        {
        Map mapView = getCacheViews();
        // Holding the lock makes concurrent callers with the same new name share one view and one
        // id request.
        synchronized (mapView)
            {
            PartitionedCache$CacheView view = (PartitionedCache$CacheView) mapView.get(sName);
            if (view == null)
                {
                Long LId = (Long) getServiceConfig().getMap().get(sName);
                if (LId == null)
                    {
                    // A name that is not in the config goes in with a null value, which
                    // resolveServiceConfig replaces with a fresh id.
                    LId = (Long) updateServiceConfig(Collections.singletonMap(sName, null)).get(sName);
                    }
                view = new PartitionedCache$CacheView("CacheView", this, true);
                view.setCacheName(sName);
                view.setCacheId(LId.longValue());
                mapView.put(sName, view);
                }
            return view;
            }
        }

    /**
     * Give each new cache name of the request the next cache id.
     */
    protected Map resolveServiceConfig(Map mapRequest)
        {
        Map  mapConfig = getServiceConfig().getMap();
        Map  mapUpdate = new HashMap(mapRequest);
        // Ids start after the largest Long in the config, so an empty config gives 1 first and 0
        // is never a cache id. Example: ids 1 and 3 present, two new names get 4 and 5.
        long lIdMax    = 0L;
        for (Iterator iter = mapConfig.values().iterator(); iter.hasNext(); )
            {
            Object oValue = iter.next();
            // The config also holds listener registrations as Object[] values (see
            // raiseMapEvents), and those are skipped here.
            if (oValue instanceof Long)
                {
                lIdMax = Math.max(lIdMax, (Long) oValue);
                }
            }
        for (Iterator iter = mapUpdate.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            // Only String keys with null values are resolved. A name already in the config keeps
            // its id, so a repeated request takes no new one.
            if (entry.getKey() instanceof String && entry.getValue() == null)
                {
                Long LId = (Long) mapConfig.get(entry.getKey());
                // New ids follow HashMap iteration order, not request order.
                entry.setValue(LId == null ? Long.valueOf(++lIdMax) : LId);
                }
            }
        return mapUpdate;
        }

    /**
     * The name of the cache of the id, or null if this member does not know
     * it yet.
     */
    public String getCacheName(long lCacheId)
        {
        for (Iterator iter = getServiceConfig().getMap().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            // Boxing the id lets a listener's Object[] value never match.
            if (Long.valueOf(lCacheId).equals(entry.getValue()))
                {
                return (String) entry.getKey();
                }
            }
        return null;
        }

    public PartitionedCache$Storage getStorage(long lCacheId)
        {
        return (PartitionedCache$Storage) getStorages().get(Long.valueOf(lCacheId));
        }

    /**
     * Return the storage of the cache, creating it and its event dispatcher
     * if there is none.
     */
    public PartitionedCache$Storage ensureStorage(long lCacheId, String sName)
        {
        PartitionedCache$Storage storage = getStorage(lCacheId);
        if (storage == null)
            {
            storage = new PartitionedCache$Storage("Storage", this, true);
            storage.setCacheId(lCacheId);
            storage.setCacheName(sName);
            // The primary and backup maps are two separate instances from the same source.
            storage.setBackingMap(instantiateBackingMap(sName));
            storage.setBackupMap(instantiateBackingMap(sName));
            // Only the primary map is listened to, so backup changes are neither recorded as
            // pending backups nor raised as events.
            storage.getBackingMap().addMapListener(storage);
            getStorages().put(Long.valueOf(lCacheId), storage);
            getEventsHelper().registerStorageDispatcher(storage);
            }
        return storage;
        }

    /**
     * A map for entries of the cache, from the backing map manager if there
     * is one.
     */
    protected ObservableMap instantiateBackingMap(String sName)
        {
        BackingMapManager mgr = getBackingMapManager();
        return mgr == null ? new ObservableHashMap() : mgr.instantiateBackingMap(sName);
        }

    /**
     * The partition of the key: the one that a key naming its partition
     * names, else the one of its hash.
     */
    public int getKeyPartition(Binary binKey)
        {
        Object oKey = ExternalizableHelper.fromBinary(binKey);
        // Deserializing the key is needed to check its type. The mask clears the sign bit so the
        // remainder is never negative. Example with a hash of -5: -5 & MAX_VALUE is 2147483643,
        // and 2147483643 % 257 is 124. Without the mask, -5 % 257 would be -5, an invalid index.
        return oKey instanceof PartitionIdentity ? ((PartitionIdentity) oKey).getPartition()
                : (binKey.hashCode() & Integer.MAX_VALUE) % getPartitionCount();
        }

    /**
     * The primary owner of the partition, or null if it has none.
     */
    public Member getPrimaryOwner(int iPartition)
        {
        // Slot 0 of a partition's assignment is the primary owner.
        return getServiceMemberSet().getMember(getPartitionAssignments()[iPartition][0]);
        }

    /**
     * Check whether this member serves the keys of the partition: it is the
     * primary owner and is not transferring the partition.
     */
    protected boolean isPartitionServed(int iPartition)
        {
        // A partition being transferred is not served even by its primary owner, so requests for
        // it are answered with RETRY.
        return getPartitionAssignments()[iPartition][0] == getThisMember().getId()
                && getPartitionControl(iPartition).getTransferState() == PartitionedService$PartitionControl.XFER_NONE;
        }

    // ----- requests -------------------------------------------------------

    public void onGetRequest(PartitionedCache$GetRequest msgRequest)
        {
        PartitionedCache$Response msgResponse = instantiateResponse(msgRequest);
        Binary                    binKey      = msgRequest.getKey();
        if (isPartitionServed(getKeyPartition(binKey)))
            {
            PartitionedCache$Storage storage = getStorage(msgRequest.getCacheId());
            // With no storage yet, the cache has no entries here, so the answer is null rather
            // than RETRY.
            msgResponse.setResult(storage == null ? null : storage.getBackingMap().get(binKey));
            }
        else
            {
            msgResponse.setResultCode(PartitionedCache$Response.RESULT_RETRY);
            }
        post(msgResponse);
        }

    /**
     * Answer the entries of the keys that are present, or RETRY if this
     * member does not serve all of the keys.
     */
    public void onGetAllRequest(PartitionedCache$GetAllRequest msgRequest)
        {
        PartitionedCache$Response msgResponse = instantiateResponse(msgRequest);
        PartitionedCache$Storage  storage     = getStorage(msgRequest.getCacheId());
        Map                       mapResult   = new HashMap();
        for (Iterator iter = msgRequest.getKeySet().iterator(); iter.hasNext(); )
            {
            Binary binKey = (Binary) iter.next();
            // One unserved key makes the whole answer RETRY with a null result. No partial result
            // is sent.
            if (!isPartitionServed(getKeyPartition(binKey)))
                {
                msgResponse.setResultCode(PartitionedCache$Response.RESULT_RETRY);
                mapResult = null;
                break;
                }
            Object oValue = storage == null ? null : storage.getBackingMap().get(binKey);
            // Absent keys are left out, so a key whose value is null looks the same as a missing
            // one.
            if (oValue != null)
                {
                mapResult.put(binKey, oValue);
                }
            }
        msgResponse.setResult(mapResult);
        post(msgResponse);
        }

    /**
     * Run the request's processor in the storage and answer its result, or
     * the exception that stopped it.
     */
    public void onInvokeRequest(PartitionedCache$InvokeRequest msgRequest)
        {
        PartitionedCache$Response msgResponse = instantiateResponse(msgRequest);
        Binary                    binKey      = msgRequest.getKey();
        String                    sName       = getCacheName(msgRequest.getCacheId());
        // This is set before any branch because respond reads the map unconditionally; a null
        // there would throw.
        setPendingBackups(new HashMap());
        if (sName == null || !isPartitionServed(getKeyPartition(binKey)))
            {
            msgResponse.setResultCode(PartitionedCache$Response.RESULT_RETRY);
            }
        else
            {
            // The first invoke of a cache on this member creates its storage.
            PartitionedCache$Storage             storage = ensureStorage(msgRequest.getCacheId(), sName);
            // The entry starts with the current value, or null if the key is absent.
            PartitionedCache$Storage$BinaryEntry entry   = storage.instantiateBinaryEntry(binKey,
                    (Binary) storage.getBackingMap().get(binKey));
            try
                {
                Map mapResult = storage.invoke(Collections.singleton(entry), msgRequest.getProcessor());
                msgResponse.setResult(ExternalizableHelper.toBinary(mapResult.get(entry.getKey())));
                }
            catch (RuntimeException e)
                {
                // Changes the processor made before it threw are still in PendingBackups, and
                // respond sends them to the backups.
                msgResponse.setResultCode(PartitionedCache$Response.RESULT_FAILURE);
                msgResponse.setResult(e);
                }
            }
        respond(msgResponse);
        }

    /**
     * Run the request's processor, one call per partition, against the
     * entries of its keys, or those that its filter selects, in the requested
     * partitions that this member serves; answer the results by key and the
     * partitions served.
     */
    public void onInvokeAllRequest(PartitionedCache$InvokeAllRequest msgRequest)
        {
        PartitionedCache$Response msgResponse = instantiateResponse(msgRequest);
        String                    sName       = getCacheName(msgRequest.getCacheId());
        PartitionSet              partsServed = new PartitionSet(getPartitionCount());
        Map                       mapResult   = new HashMap();
        // For a cache name unknown here, storage is null and the loop never runs: the result is
        // empty and no partitions are served.
        PartitionedCache$Storage  storage     = sName == null ? null : ensureStorage(msgRequest.getCacheId(), sName);
        PartitionSet              parts       = msgRequest.getPartitions();
        setPendingBackups(new HashMap());
        try
            {
            // next returns a negative index once no partition is left.
            for (int iPartition = parts.next(0); storage != null && iPartition >= 0; iPartition = parts.next(iPartition + 1))
                {
                if (isPartitionServed(iPartition))
                    {
                    // A partition counts as served even when no entry matches, so the caller knows
                    // it was covered.
                    partsServed.add(iPartition);
                    Set setEntries = storage.collectEntries(iPartition, msgRequest.getKeySet(), msgRequest.getFilter());
                    if (!setEntries.isEmpty())
                        {
                        Map mapPart = storage.invoke(setEntries, msgRequest.getProcessor());
                        for (Iterator iter = mapPart.entrySet().iterator(); iter.hasNext(); )
                            {
                            Map.Entry entry = (Map.Entry) iter.next();
                            mapResult.put(ExternalizableHelper.toBinary(entry.getKey()),
                                    ExternalizableHelper.toBinary(entry.getValue()));
                            }
                        }
                    }
                }
            msgResponse.setResult(mapResult);
            msgResponse.setPartitions(partsServed);
            }
        catch (RuntimeException e)
            {
            // Results of partitions already run are dropped, but their changes still go to the
            // backups through respond.
            msgResponse.setResultCode(PartitionedCache$Response.RESULT_FAILURE);
            msgResponse.setResult(e);
            }
        respond(msgResponse);
        }

    /**
     * Record a change of a primary map while a request is carried out.
     */
    public void onBackingMapChange(PartitionedCache$Storage storage, Binary binKey, Binary binValue)
        {
        Map mapPending = getPendingBackups();
        // Outside a request the map is null, so changes made by transfers or restores are not
        // recorded.
        if (mapPending != null)
            {
            Long LId        = Long.valueOf(storage.getCacheId());
            Map  mapChanges = (Map) mapPending.get(LId);
            if (mapChanges == null)
                {
                mapPending.put(LId, mapChanges = new HashMap());
                }
            // A later change of the same key overwrites the earlier one, so only the final value
            // is backed up.
            mapChanges.put(binKey, binValue);
            }
        }

    /**
     * Send the answer once the backup owners of the partitions that the
     * request changed have taken the changes.
     */
    protected void respond(PartitionedCache$Response msgResponse)
        {
        Map       mapPending = getPendingBackups();
        MemberSet setBackup  = new ActualMemberSet();
        // This is cleared before sending, so changes after this point are not recorded until the
        // next request sets a map.
        setPendingBackups(null);
        for (Iterator iter = mapPending.values().iterator(); iter.hasNext(); )
            {
            for (Iterator iterKey = ((Map) iter.next()).keySet().iterator(); iterKey.hasNext(); )
                {
                // The member set holds the union of backup owners over all changed keys, each
                // member once.
                setBackup.addAll(getBackupOwners(getKeyPartition((Binary) iterKey.next())));
                }
            }
        if (setBackup.isEmpty())
            {
            // With no live backup owner, for example when the backup count is 0, the answer goes
            // out at once.
            post(msgResponse);
            }
        else
            {
            PartitionedCache$BackupRequest msgBackup = (PartitionedCache$BackupRequest) instantiateMessage("BackupRequest");
            msgBackup.setChanges(mapPending);
            // The client's answer is not posted here; it travels with the backup request.
            msgBackup.setClientResponse(msgResponse);
            // Every backup member gets all the changes, even for partitions it does not back up;
            // onBackupRequest filters them.
            msgBackup.setToMemberSet(setBackup);
            post(msgBackup);
            }
        }

    /**
     * Apply the primary owners' changes to the backup copies of the
     * partitions that this member backs up.
     */
    public void onBackupRequest(PartitionedCache$BackupRequest msgRequest)
        {
        int nThis = getThisMember().getId();
        for (Iterator iter = msgRequest.getChanges().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry    = (Map.Entry) iter.next();
            long      lCacheId = ((Long) entry.getKey()).longValue();
            String    sName    = getCacheName(lCacheId);
            // Changes of a cache whose name is unknown here are skipped, because a null map ends
            // the inner loop.
            Map       mapBackup = sName == null ? null : ensureStorage(lCacheId, sName).getBackupMap();
            for (Iterator iterChange = ((Map) entry.getValue()).entrySet().iterator(); mapBackup != null && iterChange.hasNext(); )
                {
                Map.Entry change = (Map.Entry) iterChange.next();
                Binary    binKey = (Binary) change.getKey();
                if (isBackupOwner(getKeyPartition(binKey), nThis))
                    {
                    // A null value records a removal (see PendingBackups).
                    if (change.getValue() == null)
                        {
                        mapBackup.remove(binKey);
                        }
                    else
                        {
                        mapBackup.put(binKey, change.getValue());
                        }
                    }
                }
            }
        // The answer is sent even when no change applied to this member.
        post(instantiateResponse(msgRequest));
        }

    /**
     * The live backup owners of the partition other than this member.
     */
    protected MemberSet getBackupOwners(int iPartition)
        {
        int[]     aiOwner   = getPartitionAssignments()[iPartition];
        MemberSet setBackup = new ActualMemberSet();
        // Slot 0 is the primary, so backups start at slot 1. Slots without a live member are
        // skipped.
        for (int iStore = 1; iStore < aiOwner.length; iStore++)
            {
            Member member = getServiceMemberSet().getMember(aiOwner[iStore]);
            if (member != null && member != getThisMember())
                {
                setBackup.add(member);
                }
            }
        return setBackup;
        }

    // ----- listeners --------------------------------------------------------

    /**
     * Send the change of the entry to the members whose listeners of the
     * cache select it; a filter that is a MapEventTransformer changes the
     * event first.
     */
    public void raiseMapEvents(PartitionedCache$Storage storage, Binary binKey, Binary binOld, Binary binNew)
        {
        MapEvent event = null;
        for (Iterator iter = getServiceConfig().getMap().entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            // In the service config a registration id maps to an Object[] of member id, cache id
            // and filter; plain Long values are cache ids and are skipped.
            Object[]  ao    = entry.getValue() instanceof Object[] ? (Object[]) entry.getValue() : null;
            // A registration whose member is no longer in the service gives null and is skipped.
            Member    member = ao == null || !ao[1].equals(Long.valueOf(storage.getCacheId()))
                    ? null : getServiceMemberSet().getMember((Integer) ao[0]);
            if (member != null)
                {
                // The event is built at most once and shared. Nothing is deserialized when no
                // registration matches.
                if (event == null)
                    {
                    // A null old value means inserted and a null new value means deleted; if both
                    // are null, the event counts as inserted.
                    event = new MapEvent(NullImplementation.getObservableMap(),
                            binOld == null ? MapEvent.ENTRY_INSERTED : binNew == null ? MapEvent.ENTRY_DELETED : MapEvent.ENTRY_UPDATED,
                            ExternalizableHelper.fromBinary(binKey), ExternalizableHelper.fromBinary(binOld),
                            ExternalizableHelper.fromBinary(binNew));
                    }
                Filter   filter = (Filter) ao[2];
                // A null filter accepts every event.
                MapEvent evt    = filter == null || filter.evaluate(event) ? event : null;
                if (evt != null && filter instanceof MapEventTransformer)
                    {
                    // Each transformer starts from the shared untransformed event. A null result
                    // drops the event for this registration only.
                    evt = ((MapEventTransformer) filter).transform(evt);
                    }
                if (evt != null)
                    {
                    PartitionedCache$MapEventMessage msg = (PartitionedCache$MapEventMessage) instantiateMessage("MapEventMessage");
                    msg.setCacheId(storage.getCacheId());
                    msg.setRegistrationId((Long) entry.getKey());
                    msg.setEventId(evt.getId());
                    msg.setKey(evt.getKey());
                    msg.setOldValue(evt.getOldValue());
                    msg.setNewValue(evt.getNewValue());
                    msg.addToMember(member);
                    post(msg);
                    }
                }
            }
        }

    /**
     * Hand the event to the listener of this member that it was sent for.
     */
    public void onMapEvent(PartitionedCache$MapEventMessage msg)
        {
        String                     sName = getCacheName(msg.getCacheId());
        PartitionedCache$CacheView view  = sName == null ? null : (PartitionedCache$CacheView) getCacheViews().get(sName);
        // Events for a cache unknown here, or one with no view, are dropped.
        if (view != null)
            {
            view.dispatchEvent(msg.getRegistrationId(), msg.getEventId(), msg.getKey(), msg.getOldValue(), msg.getNewValue());
            }
        }

    protected PartitionedCache$Response instantiateResponse(com.tangosol.coherence.component.net.Message msgRequest)
        {
        PartitionedCache$Response msgResponse = (PartitionedCache$Response) instantiateMessage("Response");
        msgResponse.respondTo(msgRequest);
        return msgResponse;
        }

    // ----- transfers ------------------------------------------------------

    public int transferPrimary(Member member, PartitionedService$DistributionRequest msgRequest,
            PartitionSet parts, int cRequest)
        {
        getTransferControl().preparePrimaryTransfer(msgRequest, Long.MAX_VALUE);
        // Store 0 is the primary copy.
        return transfer(parts, 0, cRequest);
        }

    public int transferBackup(Member member, PartitionSet parts, int iBackup, int cLimit)
        {
        getTransferControl().prepareBackupTransfer(member, Long.MAX_VALUE, cLimit);
        return transfer(parts, iBackup, cLimit);
        }

    /**
     * Send the store of up to cLimit of the partitions to the member that the
     * transfer control was prepared for, one TransferRequest per partition
     * and cache; return the number of partitions sent.
     */
    protected int transfer(PartitionSet parts, int iStore, int cLimit)
        {
        PartitionedService$TransferControl ctrl        = getTransferControl();
        int[][]                            aaiOwner    = getPartitionAssignments();
        List                               listStorage = new ArrayList(getStorages().values());
        List                               listMsg     = new ArrayList();
        int                                cSent       = 0;
        boolean                            fFull       = false;
        for (int iPartition = parts.next(0); iPartition >= 0 && cSent < cLimit && !fFull;
                iPartition = parts.next(iPartition + 1))
            {
            PartitionedService$PartitionControl ctrlPartition = getPartitionControl(iPartition);
            // && binds tighter than ||: a partition already in transfer is skipped for any store,
            // and a primary transfer is also skipped when transfer is disabled.
            if (iStore == 0 && !ctrlPartition.isTransferEnabled()
                    || ctrlPartition.getTransferState() != PartitionedService$PartitionControl.XFER_NONE)
                {
                continue;
                }

            int   nTo     = ctrl.getToMember().getId();
            // The clone leaves the live assignment unchanged; it is only replaced in
            // onTransferRequestCompleted once the answer arrives.
            int[] aiOwner = aaiOwner[iPartition].clone();
            for (int i = 0; i < aiOwner.length; i++)
                {
                // The target is cleared from any other slot so it never holds two copies; 0 marks
                // an empty slot. Example: owners {5, 7}, target 7, store 0 gives {7, 0}.
                if (aiOwner[i] == nTo)
                    {
                    aiOwner[i] = 0;
                    }
                }
            aiOwner[iStore] = nTo;
            Ownership owners = new Ownership(aiOwner);
            // At least one message goes per partition even with no storages; it carries cache id 0
            // and an empty resource, so ownership still moves.
            for (int i = 0, c = Math.max(1, listStorage.size()); i < c; i++)
                {
                PartitionedCache$TransferRequest msg = (PartitionedCache$TransferRequest) instantiateMessage("TransferRequest");
                msg.setPartition(iPartition);
                msg.setStore(iStore);
                msg.setOwners(owners);
                // The empty default keeps write from ever seeing a null resource.
                msg.setResource(new Object[0]);
                if (i < listStorage.size())
                    {
                    PartitionedCache$Storage storage = (PartitionedCache$Storage) listStorage.get(i);
                    msg.setCacheId(storage.getCacheId());
                    msg.setCacheName(storage.getCacheName());
                    msg.setResource(storage.extractPartition(iPartition, false));
                    }
                // The receiver answers RELEASE only for the last message of a partition, and the
                // sender acts only on that one.
                msg.setLastInPartition(i == c - 1);
                // The full flag is only checked by the outer loop, so a partition's messages are
                // never split across transfers.
                fFull = ctrl.recordTransfer(msg, 0L);
                listMsg.add(msg);
                }
            // This counts partitions, not messages.
            cSent++;
            }

        if (listMsg.isEmpty())
            {
            return 0;
            }
        PartitionedCache$TransferRequest msgLast = (PartitionedCache$TransferRequest) listMsg.get(listMsg.size() - 1);
        // The receiver queues messages and acts only on this flag.
        msgLast.setLastInTransfer(true);
        for (Iterator iter = listMsg.iterator(); iter.hasNext(); )
            {
            PartitionedCache$TransferRequest msg = (PartitionedCache$TransferRequest) iter.next();
            if (msg.getCacheId() != 0L)
                {
                // Departing events are raised only for messages of a real cache.
                getEventsHelper().onEntriesDeparting(msg, null);
                }
            post(msg);
            }
        ctrl.onTransmitCommitted(msgLast);
        return cSent;
        }

    /**
     * Queue the transfer; with the last one of the sender's transfer, take
     * the partitions, tell the others, and answer once the arrival events
     * have been dispatched.
     */
    public void onTransferRequest(PartitionedService$TransferRequest msgRequest)
        {
        final PartitionedService$TransferControl ctrl = getTransferControl();
        // Every message is queued; only the last one of the sender's transfer triggers processing.
        ctrl.onReceiveStarted(msgRequest, null);
        if (!msgRequest.isLastInTransfer())
            {
            return;
            }

        final PartitionedService$TransferRequest msgLast      = msgRequest;
        final List                               listTransfer = new ArrayList(ctrl.getQueuedTransfers(msgRequest.getFromMember()));
        // A stopping service rolls back and rejects the whole transfer.
        if (getServiceState() == SERVICE_STOPPING)
            {
            ctrl.onReceiveRollback(msgRequest.getFromMember());
            respondTransfers(listTransfer, null);
            return;
            }

        int[][]            aaiOwner = getPartitionAssignments();
        // The store of the last message decides for the whole transfer.
        boolean            fBackup  = msgRequest.getStore() > 0;
        final PartitionSet parts    = new PartitionSet(getPartitionCount());
        for (Iterator iter = listTransfer.iterator(); iter.hasNext(); )
            {
            PartitionedCache$TransferRequest msg        = (PartitionedCache$TransferRequest) iter.next();
            int                              iPartition = msg.getPartition();
            // The parts check drops this member's backup copy and blocks transfer once per
            // partition, though a partition comes in one message per cache.
            if (!fBackup && !parts.contains(iPartition))
                {
                releaseBackupPartition(iPartition);
                getPartitionControl(iPartition).preventTransfer();
                }
            // The assignment is taken from the sender before the entries are inserted.
            aaiOwner[iPartition] = msg.getOwners().getOwners();
            if (msg.getCacheId() != 0L)
                {
                ensureStorage(msg.getCacheId(), msg.getCacheName()).insertPartition(msg.getResource(), fBackup);
                }
            parts.add(iPartition);
            }
        // Ownership is published once for all partitions of the transfer.
        publishOwnership(parts);

        if (fBackup)
            {
            ctrl.onReceiveCommitted(msgLast);
            respondTransfers(listTransfer, parts);
            return;
            }
        // Primary transfers are answered only after the arrival events have been dispatched.
        getEventsHelper().onEntriesArrived(listTransfer, new Continuation()
            {
            public void proceed(Object oResult)
                {
                ctrl.onReceiveCommitted(msgLast);
                respondTransfers(listTransfer, parts);
                }
            });
        }

    /**
     * Answer the transfers: BACKUP for backups, RELEASE for the last one of
     * each partition and INCOMPLETE for the others, or REJECT for all if none
     * was taken (parts null); once sent, the last answer lets the partitions
     * move on.
     */
    protected void respondTransfers(List listTransfer, PartitionSet parts)
        {
        for (Iterator iter = listTransfer.iterator(); iter.hasNext(); )
            {
            PartitionedService$TransferRequest  msg         = (PartitionedService$TransferRequest) iter.next();
            PartitionedService$TransferResponse msgResponse = (PartitionedService$TransferResponse) instantiateMessage("TransferResponse");
            msgResponse.respondTo(msg);
            msgResponse.setValue(Base.makeInteger(parts == null ? PartitionedService$TransferRequest.RESPONSE_REJECT
                    : msg.getStore() > 0 ? PartitionedService$TransferRequest.RESPONSE_BACKUP
                    : msg.isLastInPartition() ? PartitionedService$TransferRequest.RESPONSE_RELEASE
                    : PartitionedService$TransferRequest.RESPONSE_INCOMPLETE));
            // Only the last answer of a primary transfer carries the partition set, and it is null
            // on reject.
            if (!iter.hasNext() && msg.getStore() == 0)
                {
                msgResponse.setPrimaryPartitions(parts);
                }
            post(msgResponse);
            }
        }

    /**
     * A released partition leaves this member with its entries; a backup
     * taken replaces the former backup owner, whose copy is released; a
     * rejected partition stays as it was.
     */
    public void onTransferRequestCompleted(PartitionedService$TransferRequest msgRequest, Object oResult)
        {
        // Earlier messages of a partition are answered INCOMPLETE and cause no action here.
        if (!msgRequest.isLastInPartition())
            {
            return;
            }

        PartitionedService$TransferControl ctrl       = getTransferControl();
        int                                iPartition = msgRequest.getPartition();
        int                                iStore     = msgRequest.getStore();
        int                                nResult    = ((Integer) oResult).intValue();
        int[]                              aiOwner    = msgRequest.getOwners().getOwners();
        if (nResult == PartitionedService$TransferRequest.RESPONSE_RELEASE)
            {
            // The entries leave the primary storages before the assignment becomes the receiver's.
            for (Iterator iter = getStorages().values().iterator(); iter.hasNext(); )
                {
                ((PartitionedCache$Storage) iter.next()).removePartition(iPartition, false);
                }
            getPartitionAssignments()[iPartition] = aiOwner;
            ctrl.onTransmitCompleted(iPartition, iStore);
            }
        else if (nResult == PartitionedService$TransferRequest.RESPONSE_BACKUP)
            {
            // The old backup owner is read before the assignment is replaced.
            Member memberOld = getServiceMemberSet().getMember(getPartitionAssignments()[iPartition][iStore]);
            getPartitionAssignments()[iPartition] = aiOwner;
            // The release goes only to a former owner that still exists, differs from the new one
            // and is not this member.
            if (memberOld != null && memberOld.getId() != aiOwner[iStore] && memberOld != getThisMember())
                {
                ctrl.sendBackupRelease(iPartition, iStore, aiOwner[0], aiOwner[iStore], memberOld);
                }
            getPartitionControl(iPartition).enableTransfer();
            ctrl.onTransmitCompleted(iPartition, iStore);
            }
        else if (nResult == PartitionedService$TransferRequest.RESPONSE_REJECT)
            {
            // The assignment and storages stay as they were.
            ctrl.onTransmitRejected(iPartition, iStore);
            }
        }

    /**
     * Move this member's backup copy of the partition to the primary
     * storages, and report the restored entries.
     */
    protected void restorePartition(int iPartition)
        {
        for (Iterator iter = getStorages().values().iterator(); iter.hasNext(); )
            {
            PartitionedCache$Storage storage = (PartitionedCache$Storage) iter.next();
            // The backup entries go into the primary storage before the backup copy is removed, so
            // the entries are held in one map or the other at every step.
            Object[]                 aEntry  = storage.extractPartition(iPartition, true);
            storage.insertPartition(aEntry, false);
            storage.removePartition(iPartition, true);
            getEventsHelper().onEntriesRestored(storage, iPartition, new ImmutableArrayList(aEntry).getSet(), null);
            }
        }

    protected void releaseBackupPartition(int iPartition)
        {
        for (Iterator iter = getStorages().values().iterator(); iter.hasNext(); )
            {
            ((PartitionedCache$Storage) iter.next()).removePartition(iPartition, true);
            }
        }

    public void destroyCache(NamedCache cache)
        {
        PartitionedCache$DestroyCacheRequest msg = (PartitionedCache$DestroyCacheRequest) instantiateMessage("DestroyCacheRequest");
        msg.setCacheId(((PartitionedCache$CacheView) cache).getCacheId());
        // The request goes to the other members and to this one, so every member drops its
        // storage.
        msg.setToMemberSet(getOthersMemberSet());
        msg.addToMember(getThisMember());
        poll(msg);
        }

    /**
     * Drop the cache's storage and view on this member.
     */
    public void onDestroyCacheRequest(PartitionedCache$DestroyCacheRequest msgRequest)
        {
        PartitionedCache$Storage storage = (PartitionedCache$Storage) getStorages().remove(Long.valueOf(msgRequest.getCacheId()));
        if (storage != null)
            {
            getEventsHelper().unregisterStorageDispatcher(storage);
            // The view is found by name, since views are keyed by cache name.
            getCacheViews().remove(storage.getCacheName());
            }
        post(instantiateResponse(msgRequest));
        }

    public BackingMapManager getBackingMapManager()
        {
        return __m_BackingMapManager;
        }

    /**
     * Set the manager that creates the maps of the storages created from now
     * on.
     */
    public void setBackingMapManager(BackingMapManager mgr)
        {
        // The manager is set up before it is stored, and a null manager throws here. Storages that
        // already exist keep their maps.
        mgr.init(getBackingMapManagerContext());
        __m_BackingMapManager = mgr;
        }

    public PartitionedCache$BackingMapManagerContext getBackingMapManagerContext()
        {
        return (PartitionedCache$BackingMapManagerContext) _findChild("BackingMapManagerContext");
        }

    // ----- accessors ------------------------------------------------------

    public Map getCacheViews()
        {
        return __m_CacheViews;
        }

    public PartitionedCache$EventsHelper getEventsHelper()
        {
        return (PartitionedCache$EventsHelper) _findChild("EventsHelper");
        }

    public Map getPendingBackups()
        {
        return __m_PendingBackups;
        }

    public void setPendingBackups(Map map)
        {
        __m_PendingBackups = map;
        }

    public Map getStorages()
        {
        return __m_Storages;
        }
    }
