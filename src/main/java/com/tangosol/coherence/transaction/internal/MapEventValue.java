package com.tangosol.coherence.transaction.internal;

import java.io.Serializable;

/**
 * The new value of a transformed event together with the event's real id.
 */
public class MapEventValue
        implements Serializable
    {
    /**
     * The value must be serializable itself for this holder to serialize, since the holder writes
     * it as a field.
     */
    public MapEventValue(Object oValue, int nId)
        {
        m_oValue = oValue;
        m_nId    = nId;
        }

    public Object getValue()
        {
        return m_oValue;
        }

    /**
     * Return the real id of the event: inserted, updated or deleted.
     */
    public int getId()
        {
        // Compared by MapListenerWrapper against the MapEvent id constants.
        return m_nId;
        }

    // ----- data members ---------------------------------------------------

    private final Object m_oValue;
    private final int    m_nId;
    }
