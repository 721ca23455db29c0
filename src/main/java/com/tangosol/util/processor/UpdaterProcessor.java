package com.tangosol.util.processor;

import com.tangosol.io.ExternalizableLite;

import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.InvocableMap;
import com.tangosol.util.ValueUpdater;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
* A processor that updates an entry's value with a ValueUpdater, or replaces
* the value if there is no updater.
*/
public class UpdaterProcessor
        extends AbstractProcessor
        implements ExternalizableLite
    {
    // ----- constructors ---------------------------------------------------

    /**
    * Construct an empty UpdaterProcessor for deserialization.
    */
    public UpdaterProcessor()
        {
        }

    /**
    * Construct an UpdaterProcessor of the updater (may be null) and value.
    */
    public UpdaterProcessor(ValueUpdater updater, Object oValue)
        {
        m_updater = updater;
        m_oValue  = oValue;
        }

    // ----- EntryProcessor interface ---------------------------------------

    /**
    * Update or replace the entry's value and return Boolean.TRUE.
    */
    public Object process(InvocableMap.Entry entry)
        {
        ValueUpdater updater = m_updater;
        if (updater == null)
            {
            entry.setValue(m_oValue);
            }
        else
            {
            Object oTarget = entry.getValue();
            updater.update(oTarget, m_oValue);
            entry.setValue(oTarget);
            }
        return Boolean.TRUE;
        }

    // ----- ExternalizableLite interface -----------------------------------

    /**
    * {@inheritDoc}
    */
    public void readExternal(DataInput in)
            throws IOException
        {
        m_updater = (ValueUpdater) ExternalizableHelper.readObject(in);
        m_oValue  = ExternalizableHelper.readObject(in);
        }

    /**
    * {@inheritDoc}
    */
    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_updater);
        ExternalizableHelper.writeObject(out, m_oValue);
        }

    // ----- data members ---------------------------------------------------

    /**
    * The updater, or null.
    */
    private ValueUpdater m_updater;

    /**
    * The value.
    */
    private Object m_oValue;
    }
