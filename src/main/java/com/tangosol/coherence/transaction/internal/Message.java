/*
 * Carries one operation between members, together with named bindings, a Results holder and a
 * context object kept only on the local member. Callers set the operation and the bindings, read
 * or replace the results, and may attach a context. Both serialization formats write the
 * operation, the bindings map and the results, in that order. The context is never written, so it
 * is null after deserialization.
 */
package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.internal.operation.Operation;
import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Message
        implements ExternalizableLite, PortableObject
    {
    /**
     * Used for deserialization; the operation starts null, the bindings empty and the results as a
     * new Results.
     */
    public Message()
        {
        }
    
    public Message(Operation op)
        {
        m_operation = op;
        }
    
    public void setOperation(Operation operation)
        {
        m_operation = operation;
        }

    public Operation getOperation()
        {
        return m_operation;
        }

    /**
     * The context is neither serialized nor restored, so it exists only on the member that set it.
     */
    public void setContext(Object oCtx)
        {
        m_ctx = oCtx;
        }

    public Object getContext()
        {
        return m_ctx;
        }

    public void setResults(Results r)
        {
        // Replaces the default Results created by the field initializer.
        m_results = r;
        }
    
    public Results getResults()
        {
        return m_results;
        }
    
    public void bind(String sName, Object oValue)
        {
        // Bindings live in a HashMap, so binding a name that is already bound replaces its earlier
        // value.
        m_mapBindings.put(sName, oValue);
        }
    
    public Object getBinding(String sName)
        {
        return m_mapBindings.get(sName);
        }
    
    public Object removeBinding(String sName)
        {
        // Returns the value that was bound, or null if the name was not bound.
        return m_mapBindings.remove(sName);
        }
    
    public void addBindings(Map<String, ?> mapBindings)
        {
        // Names already bound are overwritten by the incoming values.
        m_mapBindings.putAll(mapBindings);
        }
    
    public Map<String, Object> getBindings()
        {
        // Returns the live map rather than a copy, so a caller's changes alter this message and
        // what gets serialized.
        return m_mapBindings;
        }
    
    // ----- ExternalizableLite methods -------------------------------------
    
    @Override
    public void readExternal(DataInput input)
            throws IOException
        {
        // The read order must match writeExternal(DataOutput): operation, bindings, then results.
        m_operation = (Operation) ExternalizableHelper
                .readExternalizableLite(input);
        // readMap adds to the existing bindings map, merging with any entries already present.
        ExternalizableHelper.readMap(input, m_mapBindings, null);

        m_results = (Results) ExternalizableHelper.readExternalizableLite(input);
        }


    @Override
    public void writeExternal(DataOutput output)
            throws IOException
        {
        ExternalizableHelper.writeExternalizableLite(output, getOperation());
        ExternalizableHelper.writeMap(output, m_mapBindings);
        ExternalizableHelper.writeExternalizableLite(output, getResults());
        }
    
    // ----- PortableObject interface ---------------------------------------

    @Override
    public void readExternal(PofReader input)
            throws IOException
        {
        // POF indices 1 to 3 must match writeExternal(PofWriter).
        m_operation = (Operation) input.readObject(1);

        input.readMap(2, m_mapBindings);

        m_results = (Results) input.readObject(3);
        }


    @Override
    public void writeExternal(PofWriter output)
            throws IOException
        {
        output.writeObject(1, getOperation());
        output.writeMap(2, m_mapBindings);
        output.writeObject(3, getResults());
        }
    
    // ----- data members ---------------------------------------------------
    
    private Map<String, Object> m_mapBindings = new HashMap<String, Object>();
    /**
     * Transient and skipped by both serializers.
     */
    private transient Object               m_ctx;
    /**
     * Starts as a non-null Results, which deserialization replaces.
     */
    private Results             m_results     = new Results();
    private Operation           m_operation;
    }
