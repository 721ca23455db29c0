package com.tangosol.coherence.component.util.daemon.queueProcessor.service.grid.partitionedService;

import com.tangosol.coherence.Component;
import com.tangosol.coherence.component.Util;
import com.tangosol.net.BackingMapContext;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Binary;
import com.tangosol.util.Converter;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.InvocableMapHelper;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapIndex;
import com.tangosol.util.MapListener;
import com.tangosol.util.ObservableMap;
import com.tangosol.util.ValueExtractor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The entries of one cache that this member owns, as binary keys and values.
 */
public class PartitionedCache$Storage
        extends    Util
        implements BackingMapContext, MapListener
    {
    // ---- Fields declarations ----

    /**
     * Property BackingMap
     */
    private ObservableMap __m_BackingMap;

    /**
     * Property BackupMap
     *
     * The copies of the entries of the partitions that this member backs up.
     */
    private ObservableMap __m_BackupMap;

    /**
     * Property CacheId
     */
    private long __m_CacheId;

    /**
     * Property CacheName
     */
    private String __m_CacheName;

    /**
     * Property EventDispatcher
     *
     * The dispatcher of the storage's events, or null.
     */
    private PartitionedCache$EventsHelper$StorageDispatcher __m_EventDispatcher;

    // Initializing constructor
    public PartitionedCache$Storage(String sName, Component compParent, boolean fInit)
        {
        super(sName, compParent, false);
        if (fInit)
            {
            __init();
            }
        }

    public static Class get_CLASS()
        {
        return PartitionedCache$Storage.class;
        }

    public PartitionedCache getService()
        {
        return (PartitionedCache) get_Parent();
        }

    // ----- entries --------------------------------------------------------

    /**
     * Run the processor against the entries, with the invocation and entry
     * events around it, and commit the changes; a pre-event interceptor that
     * throws vetoes them. Return the processor's results by key.
     */
    public Map invoke(Set setEntries, InvocableMap.EntryProcessor agent)
        {
        PartitionedCache              service = getService();
        PartitionedCache$EventsHelper helper  = service.getEventsHelper();

        // Raised before the processor runs. If it throws, processAll never runs and nothing
        // changes.
        helper.onInvoking(this, setEntries, agent, null);
        // The results come straight from the processor. Entries it did not change raise no entry
        // or map events below.
        Map mapResult = agent.processAll(setEntries);
        for (Iterator iter = setEntries.iterator(); iter.hasNext(); )
            {
            // Every element must be a BinaryEntry, such as those from collectEntries, or the cast
            // throws ClassCastException.
            PartitionedCache$Storage$BinaryEntry entry = (PartitionedCache$Storage$BinaryEntry) iter.next();
            if (entry.isValueChanged())
                {
                // Called before the backing map is written. Entries are committed one at a time,
                // so if this throws for a later entry, earlier ones are already in the backing map
                // and onInvoked is not raised.
                helper.onEntryChanging(entry, null);

                Binary binKey   = entry.getBinaryKey();
                Binary binValue = entry.getBinaryValue();
                // For a removal, binValue is null, so the status and the map events carry a null
                // new value.
                if (entry.isValueRemoved())
                    {
                    getBackingMap().remove(binKey);
                    }
                else
                    {
                    getBackingMap().put(binKey, binValue);
                    }

                PartitionedCache$Storage$EntryStatus status = new PartitionedCache$Storage$EntryStatus("EntryStatus", this, true);
                status.setKey(binKey);
                status.setOldValue(entry.getOriginalBinaryValue());
                status.setMergedNewValue(binValue);
                status.setValueRemoved(entry.isValueRemoved());
                // Exactly one of removed and updated is true.
                status.setValueUpdated(!entry.isValueRemoved());
                helper.onEntryChanged(status, null);
                // The events compare the value from before processing with the committed one, not
                // with any intermediate value the processor set.
                service.raiseMapEvents(this, binKey, entry.getOriginalBinaryValue(), binValue);
                }
            }
        // This is reached only when every changed entry was committed without an exception.
        helper.onInvoked(this, setEntries, agent, null);
        return mapResult;
        }

    /**
     * The entries of the partition: those of the keys, or those that the
     * filter selects.
     */
    public Set collectEntries(int iPartition, Set setKeys, Filter filter)
        {
        PartitionedCache service    = getService();
        // A LinkedHashSet keeps the order of the keys, or of the backing map's iteration, and
        // drops duplicate keys' entries only if the entries compare equal.
        Set              setEntries = new LinkedHashSet();
        // With a null filter, the keys pick the entries and setKeys must not be null. With a
        // filter, setKeys is ignored and the whole backing map is scanned once per partition.
        if (filter == null)
            {
            for (Iterator iter = setKeys.iterator(); iter.hasNext(); )
                {
                Binary binKey = (Binary) iter.next();
                // Keys of other partitions are skipped. A key with no mapping still yields an
                // entry, with a null value, so isPresent is false.
                if (service.getKeyPartition(binKey) == iPartition)
                    {
                    setEntries.add(instantiateBinaryEntry(binKey, (Binary) getBackingMap().get(binKey)));
                    }
                }
            }
        else
            {
            for (Iterator iter = getBackingMap().entrySet().iterator(); iter.hasNext(); )
                {
                Map.Entry entry  = (Map.Entry) iter.next();
                Binary    binKey = (Binary) entry.getKey();
                if (service.getKeyPartition(binKey) == iPartition)
                    {
                    PartitionedCache$Storage$BinaryEntry binEntry = instantiateBinaryEntry(binKey, (Binary) entry.getValue());
                    if (InvocableMapHelper.evaluateEntry(filter, binEntry))
                        {
                        setEntries.add(binEntry);
                        }
                    }
                }
            }
        return setEntries;
        }

    public PartitionedCache$Storage$BinaryEntry instantiateBinaryEntry(Binary binKey, Binary binValue)
        {
        PartitionedCache$Storage$BinaryEntry entry = new PartitionedCache$Storage$BinaryEntry("BinaryEntry", this, true);
        entry.setBinaryKey(binKey);
        entry.setBinaryValue(binValue);
        // Original and current value start equal; only the processor's setValue or remove makes
        // them differ.
        entry.setOriginalBinaryValue(binValue);
        return entry;
        }

    /**
     * A converter of binary Map.Entry objects to read-only entries of this
     * storage.
     */
    public Converter getEntryToBinaryEntryConverter()
        {
        return new Converter()
            {
            public Object convert(Object o)
                {
                Map.Entry                            entry = (Map.Entry) o;
                PartitionedCache$Storage$BinaryEntry binEntry = instantiateBinaryEntry((Binary) entry.getKey(), (Binary) entry.getValue());
                // Read-only, so setValue or remove on a converted entry throws
                // UnsupportedOperationException.
                binEntry.ensureReadOnly();
                return binEntry;
                }
            };
        }

    // ----- partitions -----------------------------------------------------

    /**
     * The entries of the partition in the primary map or the backup map, as
     * Map.Entry objects.
     */
    public Object[] extractPartition(int iPartition, boolean fBackup)
        {
        PartitionedCache service = getService();
        List             list    = new ArrayList();
        for (Iterator iter = getMap(fBackup).entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            if (service.getKeyPartition((Binary) entry.getKey()) == iPartition)
                {
                // The copy holds the key and value as they are now. Later puts to the map do not
                // alter the returned entries.
                list.add(new AbstractMap.SimpleImmutableEntry(entry));
                }
            }
        // Returns an empty array when the partition has no entries in that map.
        return list.toArray();
        }

    public void insertPartition(Object[] aEntry, boolean fBackup)
        {
        // Existing keys are overwritten. The entries are not checked against any partition number.
        for (int i = 0; i < aEntry.length; i++)
            {
            Map.Entry entry = (Map.Entry) aEntry[i];
            getMap(fBackup).put(entry.getKey(), entry.getValue());
            }
        }

    public void removePartition(int iPartition, boolean fBackup)
        {
        PartitionedCache service = getService();
        for (Iterator iter = getMap(fBackup).keySet().iterator(); iter.hasNext(); )
            {
            if (service.getKeyPartition((Binary) iter.next()) == iPartition)
                {
                // Removing through the key set's iterator removes the mapping from the map itself.
                // It also avoids the ConcurrentModificationException that removing through the map
                // while iterating would cause.
                iter.remove();
                }
            }
        }

    /**
     * The backup map, or the primary backing map.
     */
    public Map getMap(boolean fBackup)
        {
        return fBackup ? getBackupMap() : getBackingMap();
        }

    // ----- MapListener ------------------------------------------------------

    /**
     * A change of the primary map, which the service passes on to the backup
     * owners.
     */
    public void entryInserted(MapEvent evt)
        {
        // Inserts and updates pass the new value, while deletes pass null, the same value that
        // marks an entry absent.
        getService().onBackingMapChange(this, (Binary) evt.getKey(), (Binary) evt.getNewValue());
        }

    public void entryUpdated(MapEvent evt)
        {
        getService().onBackingMapChange(this, (Binary) evt.getKey(), (Binary) evt.getNewValue());
        }

    public void entryDeleted(MapEvent evt)
        {
        getService().onBackingMapChange(this, (Binary) evt.getKey(), null);
        }

    // ----- BackingMapContext ------------------------------------------------

    public BackingMapManagerContext getManagerContext()
        {
        return getService().getBackingMapManagerContext();
        }

    public Map<ValueExtractor, MapIndex> getIndexMap()
        {
        return null;
        }

    public InvocableMap.Entry getBackingMapEntry(Object oKey)
        {
        // Returns a writable entry, unlike the converter's; an absent key gives a null value.
        return instantiateBinaryEntry((Binary) oKey, (Binary) getBackingMap().get(oKey));
        }

    // ----- accessors ------------------------------------------------------

    public ObservableMap getBackingMap()
        {
        return __m_BackingMap;
        }

    public void setBackingMap(ObservableMap map)
        {
        __m_BackingMap = map;
        }

    public ObservableMap getBackupMap()
        {
        return __m_BackupMap;
        }

    public void setBackupMap(ObservableMap map)
        {
        __m_BackupMap = map;
        }

    public long getCacheId()
        {
        return __m_CacheId;
        }

    public void setCacheId(long lId)
        {
        __m_CacheId = lId;
        }

    public String getCacheName()
        {
        return __m_CacheName;
        }

    public void setCacheName(String sName)
        {
        __m_CacheName = sName;
        }

    public PartitionedCache$EventsHelper$StorageDispatcher getEventDispatcher()
        {
        return __m_EventDispatcher;
        }

    public void setEventDispatcher(PartitionedCache$EventsHelper$StorageDispatcher dispatcher)
        {
        __m_EventDispatcher = dispatcher;
        }
    }
