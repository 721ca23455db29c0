/*
 * Wraps a cache filter so that a query against a transactional table sees only entries visible to
 * one transaction, and tests the inner filter against natural keys rather than the stored
 * synthetic keys. evaluateEntry and applyIndex both turn each stored binary key into an
 * XidSyntheticKey and ask XidManager whether it is visible for the current transaction id, that
 * transaction's own synthetic keys and a read version. Only keys that pass are handed on to the
 * wrapped filter. applyIndex lets the wrapped filter narrow the key set first, then prunes keys
 * that are not visible, then returns a new wrapper whose remaining filter refers to natural keys.
 * Both serialization formats carry the filter, context, table, version and transaction state, so
 * the wrapper can be evaluated on another member.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.LocalMemberState;
import com.tangosol.coherence.transaction.internal.storage.LocalPartitionState;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.TableInfoImpl;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.Serializer;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.Binary;
import com.tangosol.util.BinaryEntry;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.InvocableMapHelper;
import com.tangosol.util.MapIndex;
import com.tangosol.util.SimpleMapEntry;
import com.tangosol.util.filter.ArrayFilter;
import com.tangosol.util.filter.IndexAwareFilter;
import com.tangosol.util.filter.KeyFilter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FilterWrapper
        implements IndexAwareFilter, ExternalizableLite, PortableObject
    {
    /**
     * Used only for deserialization; readExternal fills every field afterwards.
     */
    public FilterWrapper()
        {
        }
    
    /**
     * Sets only the filter, context and table. The version stays 0, the transaction id stays null
     * and the synthetic key set stays empty until the setters are called.
     */
    public FilterWrapper(Filter filter, 
                         ServiceContext context, 
                         String sTable)
        {
        m_filter  = filter;
        m_context = context;
        m_sTable  = sTable;
        }

    /**
     * Carries the full transaction state; applyIndex uses it to wrap the remaining filter. Unlike
     * setCurrentXidSynKeys, this constructor stores a null set as given.
     */
    public FilterWrapper(Filter filter,
                         ServiceContext context,
                         String sTable,
                         long lVersion,
                         TransactionId currentXid,
                         Set currentXidSynKeys)
        {
        m_filter  = filter;
        m_context = context;
        m_sTable  = sTable;

        m_lVersion          = lVersion;
        m_currentXid        = currentXid;
        m_currentXidSynKeys = currentXidSynKeys;
        }

    @Override
    public boolean evaluate(Object oValue)
        {
        // Passes the raw value straight to the inner filter, with no version or visibility check;
        // only evaluateEntry applies those.
        return m_filter.evaluate(oValue);
        }
    
    @Override
    public boolean evaluateEntry(Map.Entry entry)
        {
        Object oValue = entry.getValue();

        // An entry whose stored value is the Storage.NIL marker never matches, and this is decided
        // before any key is decoded.
        if (Storage.NIL.equals(oValue))
            {
            return false;
            }

        String sService = m_context.getServiceName();
        TableInfoImpl info = new TableInfoImpl(m_sTable, sService);
        // The entry must be a BinaryEntry, or this cast throws ClassCastException.
        XidSyntheticKey xidSynKey = XidManager.getXidSynKeyFromEntry((BinaryEntry) entry, info);

        if (includeInResults(xidSynKey, info, getVersion(sService)))
            {
            Object oNaturalKey = XidManager.getNaturalKey(xidSynKey, info);
            // The inner filter sees a SimpleMapEntry keyed by the natural key, so key-based
            // conditions written against the table's natural keys still work.
            return InvocableMapHelper.evaluateEntry(m_filter, new SimpleMapEntry(oNaturalKey, oValue));
            }

        return false;
        }

    // ----- IndexAwareFilter methods ---------------------------------------

    @Override
    public int calculateEffectiveness(Map mapIndex, Set set)
        {
        if (m_filter instanceof IndexAwareFilter)
            {
            // Defers to the inner filter's own estimate when it can use indexes.
            return((IndexAwareFilter) m_filter).calculateEffectiveness(mapIndex, set);
            }
        else
            {
            // A filter that is not index aware gets a fixed effectiveness of 1.
            return 1;
            }
        }

    @Override
    public Filter applyIndex(Map mapIndex, Set setKeys)
        {
        if (m_filter instanceof IndexAwareFilter)
            {
            // The inner filter runs first and may remove keys from setKeys, so the visibility loop
            // below checks only the keys it left.
            Filter filter = ((IndexAwareFilter) m_filter).applyIndex(mapIndex, setKeys);
            Set<Binary> setKeep = new HashSet();
            String sService = m_context.getServiceName();
            TableInfoImpl info = new TableInfoImpl(m_sTable, sService);
            // The key index may be null; getXidSyntheticKey then deserializes each binary key
            // instead of looking it up.
            MapIndex keyIndex = ValuesKeyExtractor.getIndex(info);

            for (Object oKey : setKeys)
                {
                Binary binKey = (Binary) oKey;

                XidSyntheticKey xidSynKey = getXidSyntheticKey(binKey, keyIndex);

                // The version is resolved again for each key, so when it is Long.MAX_VALUE the
                // member's current write version is read on every pass.
                if (includeInResults(xidSynKey, info, getVersion(sService)))
                    {
                    setKeep.add(binKey);
                    }
                }
            // Narrows the caller's set in place. A null remaining filter means the index answered
            // the query fully, so null is returned. Otherwise the remainder is wrapped again, so
            // entries scanned later still get the version check in evaluateEntry.
            setKeys.retainAll(setKeep);

            // convert the synthetic keys in the remaining filter to natural keys
            return (filter == null) ? null :
                new FilterWrapper(
                    convertFilterKeys(filter, keyIndex, info),
                    m_context,
                    m_sTable,
                    m_lVersion,
                    m_currentXid,
                    m_currentXidSynKeys);
            }
        else
            {
            // No point in using the filter for the index we don't know what it is.
            // But this filter needs to be used in evaluateEntry (to do the version filtering)
            return this;
            }
        }

    // ----- ExternalizableLite methods -------------------------------------

    @Override
    public void readExternal(DataInput input) throws IOException
        {
        // The read order must match writeExternal exactly: filter, context, table, version,
        // transaction id, then synthetic keys.
        m_filter               = (Filter)  ExternalizableHelper.readObject(input);
        m_context              = (ServiceContext) ExternalizableHelper.readExternalizableLite(input);
        m_sTable               = (String)  ExternalizableHelper.readObject(input);
        m_lVersion             = input.readLong();
        m_currentXid           = (TransactionId) ExternalizableHelper.readObject(input);
        // A fresh set is created before readCollection fills it, so keys from any earlier state
        // are not kept.
        m_currentXidSynKeys    = new HashSet();

        ExternalizableHelper.readCollection(input, m_currentXidSynKeys, null);
        }

    @Override
    public void writeExternal(DataOutput output) throws IOException
        {
        // The write order must stay in step with readExternal(DataInput).
        ExternalizableHelper.writeObject(output, m_filter);
        ExternalizableHelper.writeExternalizableLite(output, m_context);
        ExternalizableHelper.writeObject(output, m_sTable);
        output.writeLong(m_lVersion);
        ExternalizableHelper.writeObject(output, m_currentXid);
        ExternalizableHelper.writeCollection(output, m_currentXidSynKeys);
        }

    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader input) throws IOException
        {
        // POF indices 1 to 6 must match writeExternal(PofWriter). The transaction id is rebuilt as
        // a SimpleXid from its long id alone.
        m_filter               = (Filter) input.readObject(1);
        m_context              = (ServiceContext) input.readObject(2);
        m_sTable               = input.readString(3);
        m_lVersion             = input.readLong(4);
        m_currentXid           = new SimpleXid(input.readLong(5));
        // Reads into the set that already exists; for a newly built instance this is the empty set
        // from the field initializer.
        input.readCollection(6, m_currentXidSynKeys);
        }

    @Override
    public void writeExternal(PofWriter output) throws IOException
        {
        output.writeObject(1, m_filter);
        output.writeObject(2, m_context);
        output.writeString(3, m_sTable);
        output.writeLong(4, m_lVersion);
        // Only the numeric id of the transaction is written, so m_currentXid must be non-null
        // here.
        output.writeLong(5, m_currentXid.getId());
        output.writeCollection(6, m_currentXidSynKeys);
        }

    // ----- public methods -------------------------------------------------
    
    public void setVersion(long lVersion)
        {
        // Long.MAX_VALUE tells getVersion to use the member's current write version at evaluation
        // time instead of a fixed version.
        m_lVersion = lVersion;
        }
    
    public void setCurrentXid(TransactionId currentXid)
        {
        m_currentXid = currentXid;
        }
    
    public void setCurrentXidSynKeys(Set currentXidSynKeys)
        {
        // A null argument becomes an empty set, so the visibility checks always receive a set.
        if (currentXidSynKeys == null)
            {
            currentXidSynKeys = new HashSet();
            }
        m_currentXidSynKeys = currentXidSynKeys;
        }
    
    // ----- Implementation -------------------------------------------------
    
    private boolean includeInResults(XidSyntheticKey xidSynKey,
                                     TableInfo       tableInfo,
                                     long            lVersion)
        {
        // Visibility is decided entirely by XidManager, from the key, this transaction's id and
        // keys, the version and the table.
        return XidManager.isKeyVisibleByTx(
            xidSynKey,
            m_currentXid,
            m_currentXidSynKeys,
            lVersion,
            tableInfo);
        }


    private long getVersion(String sService)
        {
        // For example, m_lVersion = Long.MAX_VALUE reads the current write version from this
        // service's member state, while m_lVersion = 42 simply returns 42.
        return (m_lVersion == Long.MAX_VALUE) ?
            LocalMemberState.getMemberState(sService).getCurrentWriteVersion() :
            m_lVersion;
        }
    
    private Filter convertFilterKeys(Filter filter, MapIndex index, TableInfo tableInfo)
        {
        if (filter instanceof KeyFilter)
            {
            // For example, a KeyFilter over binary keys {b1, b2} becomes a new KeyFilter over the
            // matching natural keys {n1, n2}.
            Set newKeys = new HashSet();
            Set setKeys = ((KeyFilter) filter).getKeys();

            for (Object oKey : setKeys)
                {
                // Binary keys are synthetic keys and get converted to the
                // appropriate natural keys
                if (oKey instanceof Binary)
                    {
                    XidSyntheticKey xidSynKey = getXidSyntheticKey((Binary) oKey, index);
                    Object oNaturalKey        = XidManager.getNaturalKey(xidSynKey, tableInfo);

                    newKeys.add(oNaturalKey);
                    }
                else
                    {
                    // a key that is not Binary leaves the whole filter unchanged
                    return filter;
                    }
                }
            return new KeyFilter(newKeys);
            }
        else if (filter instanceof ArrayFilter)
            {
            // Each nested filter is converted recursively and stored back into the array that
            // getFilters returned. The same ArrayFilter object is then returned.
            Filter[] aFilter = ((ArrayFilter) filter).getFilters();

            for (int i = 0; i < aFilter.length; ++i)
                {
                aFilter[i] = convertFilterKeys(aFilter[i], index, tableInfo);
                }
            }

        // There may be other filters that contain keys, for example InFilter.
        // If they are index aware, conversion will work fine, but if they are applying
        // a scan, the rest of the filter chain should not get keys.
        return filter;
        }

    private XidSyntheticKey getXidSyntheticKey(Binary binKey, MapIndex index)
        {
        // Use the key index if it exists; otherwise deserialize binKey
        // into the XidSyntheticKey
        XidSyntheticKey xidSynKey = null;
        if (index != null)
            {
            // The index maps a binary key to its XidSyntheticKey, which avoids deserializing the
            // key.
            xidSynKey = (XidSyntheticKey) index.get(binKey);
            }

        // Falls back to deserializing with the schema's storage serializer when there is no index
        // or the index has no entry for the key.
        Serializer serializer = m_context.getSchema().getStorageSerializer();
        return (xidSynKey == null) ?
            (XidSyntheticKey) ExternalizableHelper.fromBinary(binKey, serializer) :
            xidSynKey;
        }

    // ----- data members ---------------------------------------------------
    
    private Filter          m_filter;
    private String          m_sTable;
    /**
     * Declared transient, yet both serializers write and read it explicitly.
     */
    private transient ServiceContext m_context;
    /**
     * Holds the read version; Long.MAX_VALUE means "current write version" (see getVersion).
     */
    private long            m_lVersion;
    private TransactionId   m_currentXid;
    /**
     * The synthetic keys of the current transaction, passed to every visibility check.
     */
    private Set             m_currentXidSynKeys = new HashSet();
    private transient LocalPartitionState m_localPartitionState = null;
    }
