package com.tangosol.util;

import java.io.Serializable;

import java.util.Map;

/**
* A plain key and value pair.
*/
public class SimpleMapEntry
        implements Map.Entry, Serializable
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an entry of the key and value.
    */
    public SimpleMapEntry(Object oKey, Object oValue)
        {
        m_oKey   = oKey;
        m_oValue = oValue;
        }

    // ----- Map.Entry interface --------------------------------------------

    /**
    * {@inheritDoc}
    */
    public Object getKey()
        {
        return m_oKey;
        }

    /**
    * {@inheritDoc}
    */
    public Object getValue()
        {
        return m_oValue;
        }

    /**
    * Replace the value and return the old one.
    */
    public Object setValue(Object oValue)
        {
        Object oOld = m_oValue;
        // Only the value can change, because the key is final. The hash code changes along with
        // the value.
        m_oValue = oValue;
        return oOld;
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare the key and value with those of any Map.Entry.
    */
    public boolean equals(Object o)
        {
        // Any Map.Entry with an equal key and value is equal to this entry, whatever its class.
        if (!(o instanceof Map.Entry))
            {
            return false;
            }
        Map.Entry entry = (Map.Entry) o;
        return Base.equals(m_oKey, entry.getKey())
                && Base.equals(m_oValue, entry.getValue());
        }

    /**
    * Hash as Map.Entry specifies.
    */
    public int hashCode()
        {
        // This follows the Map.Entry contract, where null hashes as 0. For example, a key hash of
        // 5 and a value hash of 3 give 6.
        return (m_oKey   == null ? 0 : m_oKey.hashCode())
             ^ (m_oValue == null ? 0 : m_oValue.hashCode());
        }

    /**
    * Return "key=value".
    */
    public String toString()
        {
        // A null key or value prints as "null".
        return m_oKey + "=" + m_oValue;
        }

    // ----- data members ---------------------------------------------------

    /**
    * The key.
    */
    private final Object m_oKey;

    /**
    * The value.
    */
    private Object m_oValue;
    }
