package com.tangosol.coherence.transaction.internal.storage;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.util.Base;
import com.tangosol.util.ExternalizableHelper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A TableInfo that can be used as a map key.
 */
public class TableInfoImpl
        implements TableInfo, ExternalizableLite
    {
    /**
     * The fields are left null until readExternal fills them.
     */
    public TableInfoImpl()
        {
        }

    public TableInfoImpl(String sTable, String sService)
        {
        m_sTable   = sTable;
        m_sService = sService;
        }

    public String getTableName()
        {
        return m_sTable;
        }

    public String getServiceName()
        {
        return m_sService;
        }

    // ----- Object methods -------------------------------------------------

    public boolean equals(Object o)
        {
        if (o instanceof TableInfoImpl)
            {
            TableInfoImpl that = (TableInfoImpl) o;

            return Base.equals(m_sTable, that.m_sTable) && Base.equals(m_sService, that.m_sService);
            }
        return false;
        }

    public int hashCode()
        {
        // Null names hash as 0, matching the null-tolerant equals.
        return (m_sTable == null ? 0 : m_sTable.hashCode()) * 31
                + (m_sService == null ? 0 : m_sService.hashCode());
        }

    public String toString()
        {
        return "TableInfo{table=" + m_sTable + ", service=" + m_sService + '}';
        }

    // ----- ExternalizableLite interface -----------------------------------

    public void readExternal(DataInput in)
            throws IOException
        {
        // The table name comes first, then the service, matching writeExternal.
        m_sTable   = (String) ExternalizableHelper.readObject(in);
        m_sService = (String) ExternalizableHelper.readObject(in);
        }

    public void writeExternal(DataOutput out)
            throws IOException
        {
        ExternalizableHelper.writeObject(out, m_sTable);
        ExternalizableHelper.writeObject(out, m_sService);
        }

    // ----- data members ---------------------------------------------------

    private String m_sTable;
    private String m_sService;
    }
