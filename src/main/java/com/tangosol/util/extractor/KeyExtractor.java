package com.tangosol.util.extractor;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
* A ValueExtractor whose inner extractor is applied to an entry's key (see
* InvocableMapHelper.extractFromEntry).
*/
public class KeyExtractor
        implements ValueExtractor, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty KeyExtractor for deserialization.
    */
    public KeyExtractor()
        {
        }

    /**
    * Construct a KeyExtractor over the extractor.
    */
    public KeyExtractor(ValueExtractor extractor)
        {
        // The extractor is stored as given. The no-argument constructor leaves it null until
        // readExternal fills it in.
        m_extractor = extractor;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the inner extractor.
    */
    public ValueExtractor getExtractor()
        {
        return m_extractor;
        }

    // ----- ValueExtractor interface ---------------------------------------

    /**
    * Extract with the inner extractor.
    */
    public Object extract(Object oTarget)
        {
        // Called directly, this extracts from whatever target is passed. Only
        // InvocableMapHelper.extractFromEntry routes it to the key.
        return m_extractor.extract(oTarget);
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        // Reads the single object that writeExternal wrote. Both methods must stay in step.
        m_extractor = (ValueExtractor) ExternalizableHelper.readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_extractor);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare the inner extractors.
    */
    public boolean equals(Object o)
        {
        // Two wrappers are equal when their inner extractors are equal.
        return o instanceof KeyExtractor
                && Base.equals(m_extractor, ((KeyExtractor) o).m_extractor);
        }

    /**
    * Hash the inner extractor.
    */
    public int hashCode()
        {
        // A null inner extractor hashes as 0, keeping the hash consistent with equals.
        return m_extractor == null ? 0 : m_extractor.hashCode();
        }

    // ----- data members ---------------------------------------------------

    /**
    * The inner extractor.
    */
    private ValueExtractor m_extractor;
    }
