package com.tangosol.coherence.transaction.internal.operation;

import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Moves the version dependencies of a transaction's rows to its commit version.
 */
public class UpdateCommitVersionOperation
        extends Operation
    {
    public UpdateCommitVersionOperation()
        {
        }

    /**
     * The version is the one that the version dependencies move to.
     */
    public UpdateCommitVersionOperation(String sService, long lVersion)
        {
        super(sService);
        m_lVersion = lVersion;
        }

    /**
     * Return the commit version.
     */
    public long getVersion()
        {
        return m_lVersion;
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // The long must follow the superclass's fields in the same order writeExternal writes
        // them.
        super.readExternal(in);
        m_lVersion = ExternalizableHelper.readLong(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        super.writeExternal(out);
        ExternalizableHelper.writeLong(out, m_lVersion);
        }

    // ----- data members ---------------------------------------------------

    private long m_lVersion;
    }
