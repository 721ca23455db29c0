package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An operation that writes values, optionally only where a predicate accepts the current value.
 */
public abstract class MutatingOperation
        extends Operation
    {
    public MutatingOperation()
        {
        }

    public MutatingOperation(String sService)
        {
        super(sService);
        }

    /**
     * Set the value written for every key that has no value of its own.
     */
    public void setValue(Object oValue)
        {
        m_oValue = oValue;
        }

    /**
     * Set a value per key, and add the map's keys to the keys.
     */
    public void setValues(Map map)
        {
        // Copies the map, so the caller's later changes do not reach the operation. A new call
        // replaces the earlier per-key values, but keys added before stay.
        m_mapValues = new HashMap(map);
        addKeys(map.keySet());
        }

    /**
     * Return the key's own value if it has one, else the single value.
     */
    public Object getValue(Object oKey)
        {
        Map map = m_mapValues;

        // containsKey rather than a null check, so a key mapped to null keeps its null. It does
        // not fall back to the single value.
        return map.containsKey(oKey) ? map.get(oKey) : m_oValue;
        }

    public void setPredicate(Filter filter)
        {
        m_filterPredicate = filter;
        }

    public Filter getPredicate()
        {
        return m_filterPredicate;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        m_oValue          = ExternalizableHelper.readObject(in);
        // readMap adds into the existing map. The reads follow the order of writeExternal: the
        // base fields, single value, per-key values, predicate.
        ExternalizableHelper.readMap(in, m_mapValues, null);
        m_filterPredicate = (Filter) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeObject(out, m_oValue);
        ExternalizableHelper.writeMap(out, m_mapValues);
        ExternalizableHelper.writeObject(out, m_filterPredicate);
        }

    // ----- data members ---------------------------------------------------

    private Object m_oValue;
    /**
     * Never null, so getValue works before setValues is called, and readMap has a map to fill.
     */
    private Map    m_mapValues = new HashMap();
    private Filter m_filterPredicate;
    }
