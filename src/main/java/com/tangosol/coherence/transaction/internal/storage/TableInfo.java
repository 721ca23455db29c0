package com.tangosol.coherence.transaction.internal.storage;

/**
 * Names a table and the service that holds it.
 */
public interface TableInfo
    {
    /**
     * The logical table name; Schema derives the physical cache names from it.
     */
    public String getTableName();

    public String getServiceName();
    }
