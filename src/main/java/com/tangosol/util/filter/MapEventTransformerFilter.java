package com.tangosol.util.filter;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.Filter;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapEventTransformer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import java.util.Objects;

/**
* A filter of MapEvents that also transforms the events it lets through.
*/
public class MapEventTransformerFilter
        implements Filter, MapEventTransformer, ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty MapEventTransformerFilter for deserialization.
    */
    public MapEventTransformerFilter()
        {
        }

    /**
    * Construct a MapEventTransformerFilter of the filter (null matches every
    * event) and the transformer (null leaves events unchanged).
    */
    public MapEventTransformerFilter(Filter filter, MapEventTransformer transformer)
        {
        m_filter      = filter;
        m_transformer = transformer;
        }

    // ----- Filter interface -----------------------------------------------

    /**
    * Test the MapEvent with the filter; true if there is no filter.
    */
    public boolean evaluate(Object o)
        {
        return m_filter == null || m_filter.evaluate(o);
        }

    // ----- MapEventTransformer interface ----------------------------------

    /**
    * Transform the event with the transformer, if there is one.
    */
    public MapEvent transform(MapEvent event)
        {
        return m_transformer == null ? event : m_transformer.transform(event);
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        m_filter      = (Filter) ExternalizableHelper.readObject(in);
        m_transformer = (MapEventTransformer) ExternalizableHelper.readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_filter);
        ExternalizableHelper.writeObject(out, m_transformer);
        }

    // ----- Object methods -------------------------------------------------

    /**
    * Compare the filter and transformer.
    */
    public boolean equals(Object o)
        {
        if (!(o instanceof MapEventTransformerFilter))
            {
            return false;
            }
        MapEventTransformerFilter that = (MapEventTransformerFilter) o;
        return Base.equals(m_filter, that.m_filter)
                && Base.equals(m_transformer, that.m_transformer);
        }

    /**
    * Hash the filter and transformer.
    */
    public int hashCode()
        {
        return Objects.hashCode(m_filter) * 31 + Objects.hashCode(m_transformer);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The filter, or null.
    */
    private Filter m_filter;

    /**
    * The transformer, or null.
    */
    private MapEventTransformer m_transformer;
    }
