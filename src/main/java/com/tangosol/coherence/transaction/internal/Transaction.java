package com.tangosol.coherence.transaction.internal;

import com.tangosol.coherence.transaction.TransactionId;
import com.tangosol.coherence.transaction.internal.storage.Session;

/**
 * A transaction of a connection.
 */
public interface Transaction
    {
    public boolean isAutoCommit();

    public TransactionId getXid();

    /**
     * Return the session that records the rows this transaction wrote.
     */
    public Session getSession();

    /**
     * Set the version that the commit gives to the written rows.
     */
    public void setCommitVersion(long lVersion);

    /**
     * Makes the rows written so far visible at the commit version, then releases them.
     */
    public void commit();

    /**
     * Removes the rows written so far and releases them.
     */
    public void rollback();
    }
