/*
 * Turns map events raised on a transactional table's synthetic-key storage into events that a
 * reader of the table can use. The key becomes the natural key, the values are read from storage,
 * and the event kind is worked out again from whether the new and the previous versions exist.
 * transform looks up the natural key in the partition's key index and can drop events for other
 * keys. It then reads the current value and the previous transaction's value through the version
 * index, and applies an optional filter before building the outgoing event. Returning null
 * discards the event.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.KeyIndex;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.StorageImpl;
import com.tangosol.coherence.transaction.internal.storage.SyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.CacheFactory;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapEventTransformer;
import com.tangosol.util.NullImplementation;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MapEventTransformerImpl implements MapEventTransformer, ExternalizableLite, PortableObject
    {
    /**
     * Used only for deserialization; readExternal fills the fields.
     */
    public MapEventTransformerImpl()
        {
        }
    
    MapEventTransformerImpl(String sTable, String sService)
        {
        // With neither a key nor a filter set, every event that resolves to something other than
        // NIL on both sides is forwarded.
        m_sTable = sTable;
        m_sService = sService;
        }

    MapEventTransformerImpl(String sTable, String sService, Object oKey)
        {
        m_sTable = sTable;
        m_sService = sService;
        
        // Base.equals treats two nulls as equal, so a null key also matches events whose natural
        // key resolves to null.
        m_oKey = oKey;
        m_fFilterOnKey = true;
        }

    MapEventTransformerImpl(String sTable, String sService, Filter filter)
        {
        m_sTable = sTable;
        m_sService = sService;
        
        // The filter is later evaluated against a MapEvent built from the natural key and the
        // recomputed values, not against the raw event.
        m_filter = filter;
        }

    public MapEvent transform(MapEvent event)
        {
        // The natural key is resolved even without key filtering, because the outgoing event needs
        // it.
        Object naturalKey = getNaturalKey(event);
        
        MapEvent newEvent = null;
        if (m_fFilterOnKey == false || Base.equals(m_oKey, naturalKey))
            {
            Storage   storage   = getStorage();
            TableInfo tableInfo = new TableInfoImpl(m_sTable, m_sService);
        
            // The current value is read by the event's synthetic key; the old value comes from the
            // previous version of the same synthetic key.
            Object oVal    = getValue(event, storage, tableInfo);
            Object oOldVal = getOldValue(event, storage, tableInfo);
            // Worked cases: new value "a" with an old NIL becomes ENTRY_INSERTED with old value
            // null; a new NIL with old value "a" becomes ENTRY_DELETED with new value null; when
            // both values are present it stays ENTRY_UPDATED.
            int  nId     = MapEvent.ENTRY_UPDATED;
            
            // First we have to check if the event is really an insert or delete
            if (Storage.NIL.equals(oVal))
                {
                if (Storage.NIL.equals(oOldVal))
                    {
                    // insert and subsequent delete in the same transaction; no one needs to know.
                    return null;
                    }
                else
                    {
                    nId = MapEvent.ENTRY_DELETED;
                    oVal = null;
                    }
                }
            else if (Storage.NIL.equals(oOldVal))
                {
                nId = MapEvent.ENTRY_INSERTED;
                oOldVal = null;
                }
            
            // The filter sees an event on the empty observable map from NullImplementation,
            // carrying the recomputed id, the natural key and the cleaned values. If the filter
            // rejects it, newEvent stays null.
            if (m_filter == null
                    || m_filter.evaluate(new MapEvent(NullImplementation.getObservableMap(), nId, naturalKey, oOldVal, oVal)))
                {
                newEvent = getNewEvent(event, nId, naturalKey,
                    oOldVal, oVal);
                }
            }
        
        // Null here, meaning the event is discarded, when the key did not match or the filter
        // rejected the event.
        return newEvent;
        }
    
    // ----- ExternalizableLite interface -----------------------------------
    
    public void readExternal(DataInput in) throws IOException
        {
        // The read order must match writeExternal(DataOutput): table, service, key-filter flag,
        // key, filter.
        m_sTable = (String) ExternalizableHelper.readObject(in);
        m_sService = (String) ExternalizableHelper.readObject(in);
        m_fFilterOnKey = in.readBoolean();
        m_oKey = ExternalizableHelper.readObject(in);
        m_filter = (Filter) ExternalizableHelper.readObject(in);        
        }

    public void writeExternal(DataOutput out) throws IOException
        {
        ExternalizableHelper.writeObject(out, m_sTable);
        ExternalizableHelper.writeObject(out, m_sService);
        out.writeBoolean(m_fFilterOnKey);
        ExternalizableHelper.writeObject(out, m_oKey);
        ExternalizableHelper.writeObject(out, m_filter);        
        }

    // ----- PortableObject interface ---------------------------------------

    public void readExternal(PofReader in) throws IOException
        {
        // POF indices 1 to 5 must match writeExternal(PofWriter).
        m_sTable = in.readString(1);
        m_sService = in.readString(2);
        m_fFilterOnKey = in.readBoolean(3);
        m_oKey = in.readObject(4);
        m_filter = (Filter) in.readObject(5);
        }

    public void writeExternal(PofWriter out) throws IOException
        {
        out.writeString(1, m_sTable);
        out.writeString(2, m_sService);
        out.writeBoolean(3, m_fFilterOnKey);
        out.writeObject(4, m_oKey);
        out.writeObject(5, m_filter);
        }
   
    // ----- Implementation -------------------------------------------------
    
    public boolean equals(Object o)
        {
        // Equality compares all five serialized fields.
        if (!(o instanceof MapEventTransformerImpl))
            {
            return false;
            }
        MapEventTransformerImpl that = (MapEventTransformerImpl) o;
        return Base.equals(m_sTable, that.m_sTable) && Base.equals(m_sService, that.m_sService)
                && m_fFilterOnKey == that.m_fFilterOnKey && Base.equals(m_oKey, that.m_oKey)
                && Base.equals(m_filter, that.m_filter);
        }

    public int hashCode()
        {
        // Hashes the table name alone, which stays consistent with equals because equal
        // transformers always share a table name.
        return m_sTable.hashCode();
        }

    protected LocalPartitionState getLocalPartitionState(int iPartition)
        {
        // Partition state is looked up through this service's member state, by partition number.
        return LocalMemberState.getMemberState(m_sService).ensureLocalPartitionState(
            iPartition);        
        }
    
    protected synchronized Storage getStorage()
        {
        // Each call returns a new StorageImpl; transform asks for one per event.
        return new StorageImpl();
        }
    
    private MapEvent getNewEvent(MapEvent event, int nId, Object newKey, Object oOldVal, Object oVal)
        {
        // Keeps the source map and the original event id. The recomputed id travels inside the
        // MapEventValue that wraps the new value.
        return new MapEvent(event.getMap(), event.getId(), newKey, oOldVal,
            new MapEventValue(oVal, nId));        
        }
    
    private Object getNaturalKey(MapEvent event)
        {
        // The event key must be an XidSyntheticKey. Its long key holds both the partition number
        // and the index within the partition's key index, which SyntheticKey extracts.
        XidSyntheticKey xidKey      = (XidSyntheticKey) event.getKey();
        long            lKey        = xidKey.getKey();
        int             iPartition  = SyntheticKey.getPartition(lKey);
        long            index       = SyntheticKey.getIndex(lKey);
        LocalPartitionState     lps        = getLocalPartitionState(iPartition);
        KeyIndex                keyIndex   = lps.getKeyIndex(m_sTable);
        
        Object oNaturalKey = keyIndex.getNaturalKey(index);
        // A null natural key can be a real stored value, so a warning is logged and null returned
        // only when the index has no entry at all.
        if (oNaturalKey == null && !keyIndex.containsNaturalKey(index))
            {
            CacheFactory.log(
                String.format(
                    "%s %s",
                    "Can't find natural key for event transformation. Event:",
                    event.toString()),
                 Base.LOG_WARN);
        
            // Should have a key
            return null;
            }

        return oNaturalKey;
        }
    
    private Object getValue(MapEvent event, Storage storage, TableInfo tableInfo)
        {
        return storage.read(tableInfo, event.getKey());
        }
        
    private Object getOldValue(MapEvent event, Storage storage, TableInfo tableInfo)
        {
        XidSyntheticKey xidKey = (XidSyntheticKey) event.getKey();
        int             iPartition  = SyntheticKey.getPartition(xidKey.getKey());
        SyntheticKey synKey = new SyntheticKey(xidKey.getKey());
        
        // The table's version index gives the transaction that wrote the version before this
        // event's transaction for the same synthetic key.
        TransactionId xidOld = getLocalPartitionState(
                iPartition).ensureVersionIndex(m_sTable).getPreviousXid(synKey, xidKey.getXid());
        // With no earlier transaction the old value stays NIL, which transform reads as an insert.
        Object oOldVal = Storage.NIL;
        if (xidOld != null)
            {
            XidSyntheticKey xidKeyOld = new XidSyntheticKey(synKey, xidOld);
            oOldVal = storage.read(tableInfo, xidKeyOld);            
            }
        
        return oOldVal;
        }
    
    private String m_sTable;
    private String m_sService;
    /**
     * When false, events for every natural key pass the key check.
     */
    private boolean m_fFilterOnKey = false;
    private Object m_oKey;
    private Filter m_filter;
    }
