package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMapHelper;
import com.tangosol.util.ValueExtractor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Map;

/**
* A filter that tests the value its extractor extracts.
*/
public abstract class ExtractorFilter
        extends ExternalizableHelper
        implements EntryFilter, ExternalizableLite, PortableObject
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty ExtractorFilter for deserialization.
    */
    public ExtractorFilter()
        {
        }

    /**
    * Construct an ExtractorFilter over the extractor.
    */
    public ExtractorFilter(ValueExtractor extractor)
        {
        m_extractor = extractor;
        }

    // ----- accessors ------------------------------------------------------

    /**
    * Return the extractor.
    */
    public ValueExtractor getValueExtractor()
        {
        return m_extractor;
        }

    // ----- EntryFilter interface ------------------------------------------

    /**
    * Test the value extracted from the object.
    */
    public boolean evaluate(Object o)
        {
        return evaluateExtracted(m_extractor.extract(o));
        }

    /**
    * Test the value extracted from the entry.
    */
    public boolean evaluateEntry(Map.Entry entry)
        {
        return evaluateExtracted(InvocableMapHelper.extractFromEntry(m_extractor, entry));
        }

    /**
    * Test an extracted value.
    */
    protected abstract boolean evaluateExtracted(Object oExtracted);

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * Read the extractor; subclasses call this first.
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        m_extractor = (ValueExtractor) readObject(in);
        }

    /**
    * Write the extractor; subclasses call this first.
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        writeObject(out, m_extractor);
        }

    // ----- PortableObject interface ---------------------------------------

    /**
    * Read the extractor as property 0.
    */
    public void readExternal(PofReader in)
            throws IOException
        {
        m_extractor = (ValueExtractor) in.readObject(0);
        }

    /**
    * Write the extractor as property 0.
    */
    public void writeExternal(PofWriter out)
            throws IOException
        {
        out.writeObject(0, m_extractor);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The extractor.
    */
    private ValueExtractor m_extractor;
    }
