/*
 * Turns partitioned-cache activity into event dispatches: partitions arriving, departing or
 * restored, entries changing or changed, and entry processors invoking or invoked. Each on* method
 * finds the right dispatcher and checks that it is subscribed to the event type. If so, it builds
 * an event continuation from the dispatcher and proceeds it with TRUE. Otherwise it proceeds the
 * caller's continuation with FALSE. The post-events ARRIVED, DEPARTING, changed and EXECUTED are
 * wrapped as tasks, while changing, EXECUTING and restored events run inline. Dispatchers are
 * created as child components, kept on the helper (service-level) or on the storage (per cache),
 * and registered with the cluster's event registry.
 */
package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.PartitionedService$Continuations;
import com.tangosol.net.events.BackingMapDispatcher;
import com.tangosol.net.events.PartitionedServiceDispatcher;
import com.tangosol.net.events.internal.Registry;
import com.tangosol.net.events.internal.ServiceDispatcher;
import com.tangosol.net.events.internal.StorageDispatcher;
import com.tangosol.util.Continuation;
import com.tangosol.util.Converter;
import com.tangosol.util.ConverterCollections;
import com.tangosol.util.ImmutableArrayList;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ListMap;
import com.tangosol.util.NullImplementation;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartitionedCache$EventsHelper
        extends Util {
    /**
     * Set only by registerServiceDispatcher. The three transfer methods call getDispatcher on it
     * with no null check, so it must be registered before any of them run.
     */
    private PartitionedCache$EventsHelper$ServiceDispatcher __m_ServiceDispatcher;
    /**
     * Maps child names to classes for _newChild. The keys "ServiceDispatcher" and
     * "StorageDispatcher" must match the names used by the register methods.
     */
    private static ListMap __mapChildren;

    static {
        __initStatic();
    }

    public PartitionedCache$EventsHelper() {
        this(null, null, true);
    }

    public PartitionedCache$EventsHelper(String sName, Component compParent, boolean fInit) {
        super(sName, compParent, false);
        if (fInit)
            __init();
    }

    public void __init() {
        __initPrivate();
        set_Constructed(true);
    }

    protected void __initPrivate() {
        super.__initPrivate();
    }

    private static void __initStatic() {
        // state initialization: static initializer and static variable initializations
        com.tangosol.util.ListMap mapChildren = new ListMap();
        mapChildren.put("ServiceDispatcher", PartitionedCache$EventsHelper$ServiceDispatcher.get_CLASS());
        mapChildren.put("StorageDispatcher", PartitionedCache$EventsHelper$StorageDispatcher.get_CLASS());
        __mapChildren = mapChildren;
    }

    protected Set getBinaryEntries(PartitionedCache$Storage storage, PartitionedCache$TransferRequest msgTransfer) {
        // The transfer's resource is wrapped in an ImmutableArrayList and its set view is used as
        // the entries to convert.
        return getBinaryEntries(storage, new ImmutableArrayList(msgTransfer.getResource()).getSet());
    }

    protected Set getBinaryEntries(PartitionedCache$Storage storage, Set setEntries) {
        Converter convUp = storage.getEntryToBinaryEntryConverter();
        Converter convNull = NullImplementation.getConverter();
        // Returns a converting view, not a copy. Each element is converted by the storage's
        // entry-to-binary-entry converter when it is read, and the null converter serves the other
        // direction.
        return ConverterCollections.getSet(setEntries, convUp, convNull);
    }

    protected Registry getEventRegistry() {
        // Registration and unregistration both go through the registry tied to the service's
        // cluster.
        return Registry.ensureRegistry(getService().getCluster());
    }

    public PartitionedCache getService() {
        return (PartitionedCache) get_Module();
    }

    protected PartitionedCache$EventsHelper$ServiceDispatcher getServiceDispatcher() {
        return __m_ServiceDispatcher;
    }

    protected StorageDispatcher getStorageDispatcher(PartitionedCache$Storage storage) {
        PartitionedCache$EventsHelper$StorageDispatcher dispatcher = (PartitionedCache$EventsHelper$StorageDispatcher) storage.getEventDispatcher();
        // Yields null when no dispatcher was registered for the storage or it has been
        // unregistered. Every on* caller treats null as not subscribed.
        return dispatcher == null ? null : dispatcher.getDispatcher();
    }

    public static Class get_CLASS() {
        try {
            return Class.forName("com.tangosol.coherence/component/util/daemon/queueProcessor/service/grid/partitionedService/PartitionedCache$EventsHelper".replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected Map get_ChildClasses() {
        return __mapChildren;
    }

    public static Component get_Instance() {
        return new PartitionedCache$EventsHelper();
    }

    private final Component get_Module() {
        // The helper's parent is the service.
        return get_Parent();
    }

    /**
     * Queues one ARRIVED event task for each transfer message. Only the last message carries the
     * caller's continuation, wrapped as a message, so the caller is resumed once. For example,
     * with messages A, B and C, A and B get a null continuation and C gets the wrapped one. A
     * missing dispatcher, an empty list or no subscription proceeds the caller's continuation with
     * FALSE instead.
     */
    public void onEntriesArrived(List listTransfer, Continuation continuation) {
        ServiceDispatcher dispatcher = getServiceDispatcher().getDispatcher();
        if (dispatcher != null && !listTransfer.isEmpty() && dispatcher.isSubscribed(PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED)) {
            PartitionedCache service = getService();
            PartitionedService$Continuations continuations = service.getContinuations();

            for (Iterator iter = listTransfer.iterator(); iter.hasNext(); ) {
                PartitionedCache$TransferRequest msg = (PartitionedCache$TransferRequest) iter.next();
                PartitionedCache$Storage storage = service.getStorage(msg.getCacheId());
                // fLast is computed before the storage check so the hand-off to the caller still
                // happens when the last message's cache has no storage here.
                boolean fLast = !iter.hasNext();
                // A message whose cache has no storage on this member produces no event. If it is
                // not the last message, nothing at all is done for it.
                if (storage == null) {
                    if (fLast) {
                        // No event carries the continuation in this case. The caller's
                        // continuation is still scheduled with TRUE through the same
                        // message-then-task wrapping.
                        continuations.wrapAsTask(continuations.wrapAsMessage(continuation))
                                .proceed(Boolean.TRUE);
                    }
                } else {
                    continuations.wrapAsTask(
                            dispatcher.getTransferEventContinuation(
                                    PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED,
                                    service, storage.getCacheName(), msg.getPartition(), service.getThisMember(),
                                    msg.getFromMember(),
                                    getBinaryEntries(storage, msg),
                                    fLast ? continuations.wrapAsMessage(continuation) : null))
                            .proceed(Boolean.TRUE);
                }
            }
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    /**
     * The single-message counterpart for DEPARTING. The other member is the transfer's recipient,
     * and the caller's continuation is wrapped as a message inside the queued event task.
     */
    public void onEntriesDeparting(PartitionedCache$TransferRequest msgTransfer, Continuation continuation) {
        ServiceDispatcher dispatcher = getServiceDispatcher().getDispatcher();
        if (dispatcher != null && dispatcher.isSubscribed(PartitionedServiceDispatcher.TransferEvent.Type.DEPARTING)) {
            PartitionedCache service = getService();
            PartitionedService$Continuations continuations = service.getContinuations();

            PartitionedCache$Storage storage = service.getStorage(msgTransfer.getCacheId());

            continuations.wrapAsTask(
                    dispatcher.getTransferEventContinuation(
                            PartitionedServiceDispatcher.TransferEvent.Type.DEPARTING,
                            service, storage.getCacheName(), msgTransfer.getPartition(), service.getThisMember(),
                            msgTransfer.getRecipient(),
                            getBinaryEntries(storage, msgTransfer),
                            continuations.wrapAsMessage(continuation)))
                    .proceed(Boolean.TRUE);
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    /**
     * Restored entries are reported as ARRIVED events with this member as both source and
     * destination. The event runs inline, and the caller's continuation is passed on unwrapped.
     */
    public void onEntriesRestored(PartitionedCache$Storage storage, int iPartition, Set setEntries, Continuation continuation) {
        ServiceDispatcher dispatcher = getServiceDispatcher().getDispatcher();
        if (dispatcher != null && dispatcher.isSubscribed(PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED)) {
            PartitionedCache service = getService();
            dispatcher.getTransferEventContinuation(
                    PartitionedServiceDispatcher.TransferEvent.Type.ARRIVED,
                    service, storage.getCacheName(), iPartition, service.getThisMember(), service.getThisMember(),
                    getBinaryEntries(storage, setEntries),
                    continuation).proceed(Boolean.TRUE);
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    public void onEntryChanged(PartitionedCache$Storage$EntryStatus status, Continuation continuation) {
        // Picks the post-event type. A removed value gives REMOVED, and an updated value gives
        // INSERTED when the old value is null or UPDATED otherwise. Any other status gives null.
        // For example, a status that is updated with getOldValue() null yields INSERTED.
        BackingMapDispatcher.EntryEvent.Type eventType =
                status.isValueRemoved() ? BackingMapDispatcher.EntryEvent.Type.REMOVED :
                        status.isValueUpdated() ? (status.getOldValue() == null ?
                                BackingMapDispatcher.EntryEvent.Type.INSERTED :
                                BackingMapDispatcher.EntryEvent.Type.UPDATED) :
                                null;

        if (eventType == null) {
            // Like the other branches, a null eventType proceeds the continuation.
            _trace("Ignoring unexpected entry-changed event", 2);
            if (continuation != null) {
                continuation.proceed(Boolean.FALSE);
            }
        } else {
            PartitionedCache$Storage storage = status.getStorage();
            StorageDispatcher dispatcher = getStorageDispatcher(storage);
            if (dispatcher != null && dispatcher.isSubscribed(eventType)) {
                // The entry carries the merged new value and is made read-only before dispatch, so
                // interceptors see the final value but cannot change it through this entry.
                PartitionedCache$Storage$BinaryEntry entry =
                        status.ensureBinaryEntry(storage, status.getKey(), status.getMergedNewValue());
                entry.ensureReadOnly();

                // The post-change event is queued as a task with the caller's continuation passed
                // straight through.
                getService().getContinuations()
                        .wrapAsTask(dispatcher.getEntryEventContinuation(eventType, Collections.singleton(
                                entry), continuation)).proceed(Boolean.TRUE);
            } else if (continuation != null) {
                continuation.proceed(Boolean.FALSE);
            }
        }
    }

    /**
     * Dispatches the pre-change event inline. For a removal, only REMOVING matters, and eventType
     * is assigned inside the condition. Otherwise the branch is taken when INSERTING or UPDATING
     * is subscribed, and the type is chosen afterwards.
     */
    public void onEntryChanging(PartitionedCache$Storage$BinaryEntry binEntry, Continuation continuation) {
        BackingMapDispatcher.EntryEvent.Type eventType = null;
        StorageDispatcher dispatcher = getStorageDispatcher(binEntry.getStorage());
        if (dispatcher == null ? false :
                binEntry.isValueRemoved() ?
                        dispatcher.isSubscribed(eventType = BackingMapDispatcher.EntryEvent.Type.REMOVING) :
                        dispatcher.isSubscribed(BackingMapDispatcher.EntryEvent.Type.INSERTING) ||
                                dispatcher.isSubscribed(BackingMapDispatcher.EntryEvent.Type.UPDATING)) {
            // A still-null eventType means the non-removal branch passed. A null original binary
            // value means INSERTING, and anything else means UPDATING.
            if (eventType == null) {
                eventType = binEntry.getOriginalBinaryValue() == null ?
                        BackingMapDispatcher.EntryEvent.Type.INSERTING :
                        BackingMapDispatcher.EntryEvent.Type.UPDATING;
            }

            dispatcher.getEntryEventContinuation(eventType, Collections.singleton(
                    binEntry), continuation).proceed(Boolean.TRUE);
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    /**
     * The post-invocation EXECUTED event is queued as a task, and the caller's continuation rides
     * on it.
     */
    public void onInvoked(PartitionedCache$Storage storage, Set setEntries, InvocableMap.EntryProcessor agent, Continuation continuation) {
        StorageDispatcher dispatcher = getStorageDispatcher(storage);
        if (dispatcher != null &&
                dispatcher.isSubscribed(BackingMapDispatcher.InvocationEvent.Type.EXECUTED)) {
            getService().getContinuations()
                    .wrapAsTask(
                            dispatcher.getInvocationEventContinuation(
                                    BackingMapDispatcher.InvocationEvent.Type.EXECUTED,
                                    agent, setEntries, continuation))
                    .proceed(Boolean.TRUE);
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    /**
     * Unlike onInvoked, the EXECUTING event is proceeded inline on the calling thread rather than
     * wrapped as a task.
     */
    public void onInvoking(PartitionedCache$Storage storage, Set setEntries, InvocableMap.EntryProcessor agent, Continuation continuation) {
        StorageDispatcher dispatcher = getStorageDispatcher(storage);
        if (dispatcher != null &&
                dispatcher.isSubscribed(BackingMapDispatcher.InvocationEvent.Type.EXECUTING)) {
            dispatcher.getInvocationEventContinuation(
                    BackingMapDispatcher.InvocationEvent.Type.EXECUTING,
                    agent, setEntries, continuation).proceed(Boolean.TRUE);
        } else if (continuation != null) {
            continuation.proceed(Boolean.FALSE);
        }
    }

    /**
     * Creates the child, attaches an internal dispatcher built over the service, stores it on the
     * helper, and only then registers it. The transfer methods read the stored field.
     */
    public PartitionedCache$EventsHelper$ServiceDispatcher registerServiceDispatcher() {
        PartitionedCache$EventsHelper$ServiceDispatcher dispatcher =
                (PartitionedCache$EventsHelper$ServiceDispatcher) _newChild("ServiceDispatcher");

        dispatcher.setDispatcher(new ServiceDispatcher(getService()));
        setServiceDispatcher(dispatcher);
        getEventRegistry().registerEventDispatcher(dispatcher);
        return dispatcher;
    }

    /**
     * The dispatcher is attached to the storage before registration, so getStorageDispatcher can
     * find it as soon as it is registered.
     */
    public PartitionedCache$EventsHelper$StorageDispatcher registerStorageDispatcher(PartitionedCache$Storage storage) {
        PartitionedCache$EventsHelper$StorageDispatcher dispatcher =
                (PartitionedCache$EventsHelper$StorageDispatcher) _newChild("StorageDispatcher");
        dispatcher.setDispatcher(new StorageDispatcher(storage));
        storage.setEventDispatcher(dispatcher);
        getEventRegistry().registerEventDispatcher(dispatcher);
        return dispatcher;
    }

    protected void setServiceDispatcher(PartitionedCache$EventsHelper$ServiceDispatcher dispatcher) {
        __m_ServiceDispatcher = dispatcher;
    }

    /**
     * Does nothing when the storage has no dispatcher, so a repeat call is harmless. Afterwards
     * the on* methods for this storage proceed with FALSE.
     */
    public void unregisterStorageDispatcher(PartitionedCache$Storage storage) {
        PartitionedCache$EventsHelper$StorageDispatcher dispatcher =
                (PartitionedCache$EventsHelper$StorageDispatcher) storage.getEventDispatcher();
        if (dispatcher != null) {
            getEventRegistry().unregisterEventDispatcher(dispatcher);
            storage.setEventDispatcher(null);
        }
    }
}
