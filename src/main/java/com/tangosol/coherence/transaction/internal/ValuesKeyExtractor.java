package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.storage.IndexedXidSyntheticKey;
import com.tangosol.coherence.transaction.internal.storage.Schema;
import com.tangosol.coherence.transaction.internal.storage.Storage;
import com.tangosol.coherence.transaction.internal.storage.TableInfo;
import com.tangosol.coherence.transaction.internal.storage.XidSyntheticKey;
import com.tangosol.net.BackingMapManagerContext;
import com.tangosol.util.Base;
import com.tangosol.util.ValueExtractor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* Extracts the row key of a values table's entry key; its index over a
* values table is computed from the table's entries on this member.
*/
public class ValuesKeyExtractor
        implements ValueExtractor, Serializable
    {
    /**
     * The table is kept only for equals and hashCode; extract never uses it.
     */
    public ValuesKeyExtractor(TableInfo info)
        {
        m_info = info;
        }

    /**
     * Returns the key unchanged. The IndexedXidSyntheticKey of a key comes from the index that
     * getIndex builds, not from this method.
     */
    public Object extract(Object oKey)
        {
        return oKey;
        }

    /**
    * The index of the table's rows on this member, or null if the member
    * holds no values table of that name.
    */
    public static ValuesKeyIndex getIndex(TableInfo info)
        {
        // Looks the table up in the backing maps of the service that the table belongs to, on this
        // member.
        BackingMapManagerContext ctx = ServiceContext.getContext(info.getServiceName()).getService()
                .getBackingMapManager().getContext();
        Map mapValues = ctx.getBackingMap(Schema.getPhysicalValuesTableName(info.getTableName()));
        // This member holds no values table of that name, so there is no index.
        if (mapValues == null)
            {
            return null;
            }

        // Built fresh on each call. It is a snapshot, so later changes to the backing map do not
        // show in it.
        Map mapIndex = new HashMap();
        for (Iterator iter = mapValues.entrySet().iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            // Only the converted key and value are used for the index value. The map key stays in
            // internal form, so lookups must pass internal keys.
            Object    oKey  = ctx.getKeyFromInternalConverter().convert(entry.getKey());
            Object    oVal  = ctx.getValueFromInternalConverter().convert(entry.getValue());
            // Every values key must be an XidSyntheticKey, or the cast throws. The flag is true
            // only where the stored value equals Storage.NIL.
            mapIndex.put(entry.getKey(), new IndexedXidSyntheticKey((XidSyntheticKey) oKey, Storage.NIL.equals(oVal)));
            }
        return new ValuesKeyIndex(mapIndex);
        }

    public boolean equals(Object o)
        {
        // Two extractors are equal when their tables are equal.
        return o instanceof ValuesKeyExtractor && Base.equals(m_info, ((ValuesKeyExtractor) o).m_info);
        }

    public int hashCode()
        {
        return m_info.hashCode();
        }

    /**
    * The values table.
    */
    private final TableInfo m_info;
    }
