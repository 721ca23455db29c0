package com.tangosol.util.filter;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;

import com.tangosol.util.Base;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Objects;

/**
* A filter that matches when the extracted value equals a given value.
*/
public class EqualsFilter
        extends ExtractorFilter
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty EqualsFilter for deserialization.
    */
    public EqualsFilter()
        {
        }

    /**
    * Construct an EqualsFilter of the extractor and value.
    */
    public EqualsFilter(ValueExtractor extractor, Object oValue)
        {
        super(extractor);
        m_oValue = oValue;
        }

    // ----- ExtractorFilter methods ----------------------------------------

    /**
    * {@inheritDoc}
    */
    protected boolean evaluateExtracted(Object oExtracted)
        {
        return Base.equals(oExtracted, m_oValue);
        }

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        m_oValue = readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        writeObject(out, m_oValue);
        }

    /**
    * Read the value as property 1.
    */
    public void readExternal(PofReader in)
            throws IOException
        {
        super.readExternal(in);
        m_oValue = in.readObject(1);
        }

    /**
    * Write the value as property 1.
    */
    public void writeExternal(PofWriter out)
            throws IOException
        {
        super.writeExternal(out);
        out.writeObject(1, m_oValue);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare the extractor and value.
    */
    public boolean equals(Object o)
        {
        if (!(o instanceof EqualsFilter))
            {
            return false;
            }
        EqualsFilter that = (EqualsFilter) o;
        return Base.equals(getValueExtractor(), that.getValueExtractor())
                && Base.equals(m_oValue, that.m_oValue);
        }

    /**
    * Hash the extractor and value.
    */
    public int hashCode()
        {
        return Objects.hashCode(getValueExtractor()) * 31 + Objects.hashCode(m_oValue);
        }

    /**
    * {@inheritDoc}
    */
    public String toString()
        {
        return "EqualsFilter(" + getValueExtractor() + ", " + m_oValue + ')';
        }

    // ----- data members ---------------------------------------------------

    /**
    * The value to match.
    */
    private Object m_oValue;
    }
