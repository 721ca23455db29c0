package com.tangosol.util.filter;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;

import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.HashSet;
import java.util.Set;

/**
* A filter that matches when the extracted value is in a given set.
*/
public class InFilter
        extends ExtractorFilter
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty InFilter for deserialization.
    */
    public InFilter()
        {
        }

    /**
    * Construct an InFilter of the extractor and values.
    */
    public InFilter(ValueExtractor extractor, Set setValues)
        {
        super(extractor);
        m_setValues = setValues;
        }

    // ----- ExtractorFilter methods ----------------------------------------

    /**
    * {@inheritDoc}
    */
    protected boolean evaluateExtracted(Object oExtracted)
        {
        return m_setValues.contains(oExtracted);
        }

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        super.readExternal(in);
        Set setValues = new HashSet();
        readCollection(in, setValues, null);
        m_setValues = setValues;
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        writeCollection(out, m_setValues);
        }

    /**
    * Read the values as property 1.
    */
    public void readExternal(PofReader in)
            throws IOException
        {
        super.readExternal(in);
        Set setValues = new HashSet();
        in.readCollection(1, setValues);
        m_setValues = setValues;
        }

    /**
    * Write the values as property 1.
    */
    public void writeExternal(PofWriter out)
            throws IOException
        {
        super.writeExternal(out);
        out.writeCollection(1, m_setValues);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The values to match.
    */
    private Set m_setValues;
    }
